/*
 * Checks Hero's damage blink and the rule that skills start only from a stand on the ground.
 * Frames are driven through Play, and HERO-coloured pixels are counted to see whether he is drawn.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Hero's hit and blink, and the keys his fight rests on. */
public class HeroTest {
	@Test
	public void aHitCostsTwoHealthAndHidesTheHeroOnSixOfTheNextTwentyFrames() {
		Play p = Play.fresh().quietPlay();
		Hero h = p.game.hero;
		h.takeDamage();
		assertEquals(6, h.health);
		int hidden = 0;
		// Over the 20 frames after the hit the hero is missing on 6 of them, and hitTimer runs
		// down to 0.
		for (int i = 0; i < 20; i++) {
			p.frames(1);
			if (p.count(JobsTest.HERO, 0, 0, 176, 204) == 0)
				hidden++;
		}
		assertEquals(6, hidden);
		assertEquals(0, h.hitTimer);
	}

	@Test
	public void skillsStartOnlyFromAStandOnTheGround() {
		Play p = Play.fresh().quietPlay();
		Hero h = p.game.hero;
		// velocityY 3 means he is in the air, so key 53 is ignored. While key 54 is held he walks
		// and key 51 starts nothing. Once 54 is released, 51 starts SKILL3.
		h.velocityY = 3;
		h.onKeyPressed(53);
		assertEquals(Hero.STATE_READY, h.kind);
		h.velocityY = 0;
		h.onKeyPressed(54);
		h.onKeyPressed(51);
		assertEquals(Hero.STATE_WALKING, h.kind);
		h.onKeyReleased(54);
		h.onKeyPressed(51);
		assertEquals(Hero.STATE_SKILL3, h.kind);
	}
}
