/*
 * Checks Sprite's fight rules on a quiet stage. collideWithHero covers harm by contact and
 * collideWithHitbox covers loss of hit points. A kill adds to the score and drops an item through
 * GamePanels. Enemies are built at world positions, and strike places the hero's hit box over one,
 * so a test counts hits by calling strike.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** The enemies (Sprite): who hurts whom, hit points, the points a kill gives and what it drops. */
public class EnemiesTest {
	/** Opens the hero's hit box over the enemy and lets the enemy test it. */
	static void strike(Play p, Sprite s) {
		Board b = p.game.board;
		// The hit box lives in screen coordinates, so the enemy's world position goes through
		// Board.toScreenX and toScreenY first.
		p.game.hero.hitbox.setBounds(b.toScreenX(s.x), b.toScreenY(s.y), s.size, s.angle);
		s.collideWithHitbox(p.game.hero.hitbox);
	}

	@Test
	public void contactHurtsOnlyAnUnblinkingHeroAndEnemy1OnlyWhileIdle() {
		Play p = Play.fresh().quietPlay();
		Hero h = p.game.hero;
		Sprite archer = p.enemyAtHero(Sprite.ENEMY1);
		archer.collideWithHero(h);
		assertEquals(8, h.health);
		// With its private state at 0 ENEMY1 does no harm on contact. Forced to state 1, the same
		// contact costs the hero 2 health.
		Play.set(archer, "state", Integer.valueOf(1));
		archer.collideWithHero(h);
		assertEquals(6, h.health);
		// One strike takes the archer to 2 hit points and leaves the hero's hit box active.
		strike(p, archer);
		assertEquals(2, archer.hitPoints);
		assertTrue(h.hitbox.active);

		Sprite bird = p.enemyAtHero(Sprite.BIRD);
		bird.collideWithHero(h);
		assertEquals(6, h.health);
		// The first hit's blink made the bird's contact harmless. Clearing hitTimer ends the
		// blink, so the next contact costs 2.
		h.hitTimer = 0;
		bird.collideWithHero(h);
		assertEquals(4, h.health);
	}

	@Test
	public void skillsTwoAndThreeHurtByBodyOnlyOnTheirStrikingFrames() {
		Play p = Play.fresh().quietPlay();
		Hero h = p.game.hero;
		Sprite water = p.enemyAtHero(Sprite.WATER);
		// SKILL2 and SKILL3 hurt by body only on certain counter values. Over these three contacts
		// the water sprite loses hit points and the hero keeps all 8 health.
		h.kind = Hero.STATE_SKILL2;
		h.counter = 2;
		water.collideWithHero(h);
		assertEquals(3, water.hitPoints);
		h.counter = 1;
		water.collideWithHero(h);
		h.kind = Hero.STATE_SKILL3;
		h.counter = 5;
		water.collideWithHero(h);
		assertEquals(1, water.hitPoints);
		assertEquals(8, h.health);
	}

	@Test
	public void eachStagesBossTakesItsHitsScoresByStageAndDropsTheManualPiece() {
		Play p = Play.fresh().quietPlay();
		// Stage 1's boss is ENEMY3, stage 2's is ENEMY2 and stage 3's is ENEMY4. hits holds the
		// strikes each boss takes, so the loop stops one short and the next strike kills.
		int[] bosses = {Sprite.ENEMY3, Sprite.ENEMY2, Sprite.ENEMY4};
		int[] hits = {10, 3, 10};
		for (int stage = 1; stage <= 3; stage++) {
			p.game.stage = stage;
			p.game.score = 0;
			FallingSprite piece = (FallingSprite) Play.get(p.game.gamePanels, "manualPiece");
			// The piece is deactivated first, so its active flag afterwards shows that this kill
			// dropped it.
			piece.deactivate();
			Sprite boss = new Sprite(300, bosses[stage - 1], 100, 101);
			for (int i = 1; i < hits[stage - 1]; i++)
				strike(p, boss);
			assertTrue(boss.active);
			strike(p, boss);
			assertFalse(boss.active);
			// A boss kill scores 100 times the stage, for example 300 on stage 3.
			assertEquals(100 * stage, p.game.score);
			assertTrue(piece.active);
			assertEquals(1, piece.kind);
		}
	}

	@Test
	public void otherKillsScoreTenAndDropAPotionOnAnEvenDraw() {
		Play p = Play.fresh().quietPlay();
		FallingSprite potion = (FallingSprite) Play.get(p.game.gamePanels, "potion");
		for (int draw = 0; draw < 2; draw++) {
			final int value = draw;
			// nextInt is overridden to return 0 on the first pass and 1 on the second. Only the
			// even draw drops a potion.
			p.game.random = new Random() {
				public int nextInt() {
					return value;
				}
			};
			potion.deactivate();
			p.game.score = 0;
			Sprite snake = new Sprite(300, Sprite.SNAKE, 100, 101);
			strike(p, snake);
			// Two strikes kill the snake, and an ordinary kill scores 10.
			strike(p, snake);
			assertEquals(10, p.game.score);
			assertEquals(draw == 0, potion.active);
		}
		assertEquals(2, potion.kind);
	}

	@Test
	public void enemy4ShootsAnArrowOnceItIsInView() {
		Play p = Play.fresh().quietPlay();
		Sprite archer = new Sprite(300, Sprite.ENEMY4, 100, 101);
		p.enemies().addElement(archer);
		FallingSprite arrow = (FallingSprite) Play.get(p.game.gamePanels, "arrow");
		int frames = 0;
		// Frames run until the archer fires, capped at 60 so a failing run still ends. The arrow
		// starts 28 px left of the archer's world x.
		while (!arrow.active && frames < 60) {
			p.frames(1);
			frames++;
		}
		assertTrue(arrow.active);
		assertEquals(FallingSprite.KIND_ARROW, arrow.kind);
		assertEquals(archer.x - 20 - 8, arrow.x);
	}
}
