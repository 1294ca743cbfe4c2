/*
 * Checks Board on stage 1 as Play.quietPlay leaves it. moveEntity sets the hero onto a platform
 * span from above, lets him pass beside it, and lets him rise through it. scroll and followPlayer
 * keep the view inside the map. Each step sets hero fields by hand and then makes one call, so
 * each assertion reads the result of that single call.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Board's landing on the spans and its scroll bounds, on stage 1 (view at 0, 204). */
public class BoardTest {
	@Test
	public void theHeroLandsOnTheSpanUnderHimFallsBesideItAndRisesThroughIt() {
		Play p = Play.fresh().quietPlay();
		Board board = p.game.board;
		Hero h = p.game.hero;
		h.y = 168;
		h.velocityY = 5;
		// From y 168 with downward speed 5 he ends on the floor at 174, and the landing zeroes
		// velocityY.
		board.moveEntity(h);
		assertEquals(174, h.y);
		assertEquals(0, h.velocityY);

		// span {290, 304, 348} lies at screen y 110, right of x 290 - scrollX
		h.y = 105;
		// At scrollX 0 the span is not under the hero's effectX, so he moves on down by 3 to 108
		// instead of being set onto its top at 110.
		board.moveEntity(h);
		assertEquals(108, h.y);
		// Scrolling 172 brings the span under effectX 120, so the same step from 105 now snaps him
		// to the span's top at 110.
		board.scroll(172);
		h.effectX = 120;
		h.y = 105;
		board.moveEntity(h);
		assertEquals(110, h.y);

		h.kind = Hero.STATE_JUMPING;
		h.y = 105;
		// With negative velocityY he passes up through the span, staying at 105 and still JUMPING.
		// As soon as velocityY turns positive he lands on it at 110 and becomes READY.
		h.velocityY = -5;
		board.moveEntity(h);
		assertEquals(105, h.y);
		assertEquals(Hero.STATE_JUMPING, h.kind);
		h.velocityY = 1;
		board.moveEntity(h);
		assertEquals(110, h.y);
		assertEquals(Hero.STATE_READY, h.kind);

		h.kind = Hero.STATE_FALLING;
		h.y = 120;
		// A falling hero already below the span's top, at 120, is not pulled back up onto it.
		board.moveEntity(h);
		assertEquals(120, h.y);
	}

	@Test
	public void theViewStaysWithinTheMap() {
		Play p = Play.fresh().quietPlay();
		Board board = p.game.board;
		Hero h = p.game.hero;
		// scroll clamps scrollX between 0 and 348 - 176, which is 172 here.
		board.scroll(-6);
		assertEquals(0, board.scrollX);
		board.scroll(500);
		assertEquals(348 - 176, board.scrollX);

		// followPlayer moves scrollY and h.y by the same amount. From scrollY 6 with the hero at
		// 90, both shift by 4, to 2 and 94. A repeat call changes nothing. Near the bottom it
		// stops at 204.
		board.scrollY = 6;
		h.y = 90;
		board.followPlayer();
		assertEquals(2, board.scrollY);
		assertEquals(94, h.y);
		board.followPlayer();
		assertEquals(2, board.scrollY);
		board.scrollY = 200;
		h.y = 160;
		board.followPlayer();
		assertEquals(204, board.scrollY);
		assertEquals(156, h.y);
		h.y = 160;
		board.followPlayer();
		assertEquals(204, board.scrollY);
	}
}
