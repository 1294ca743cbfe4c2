/*
 * Checks FallingSprite pick-ups, run frame by frame on a quiet stage after GamePanels drops or
 * shoots them, and checks that drawSky respawns ended slots. Positions passed to the drop calls
 * are world coordinates: the hero's screen position plus the board's scroll.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** FallingSprite's pick-ups, and GamePanels keeping its slots and centre panel in use. */
public class ItemsTest {
	@Test
	public void aDroppedItemIsTakenOnlyAfterItsTenBlinkingFramesAndHealsUpToEight() {
		Play p = Play.fresh().quietPlay();
		Hero h = p.game.hero;
		FallingSprite potion = (FallingSprite) Play.get(p.game.gamePanels, "potion");
		// Dropped on a hero at full health, the potion is still active after 9 frames. It is taken
		// on the 10th, and health stays at the cap of 8.
		p.game.gamePanels.dropPotion(h.effectX + p.game.board.scrollX, h.y + p.game.board.scrollY - 5);
		p.frames(9);
		assertTrue(potion.active);
		assertEquals(8, h.health);
		p.frames(1);
		assertFalse(potion.active);
		assertEquals(8, h.health);
	}

	@Test
	public void itemsOutOfReachStayAndAnArrowThatMissesEnds() {
		Play p = Play.fresh().quietPlay();
		Hero h = p.game.hero;
		FallingSprite piece = (FallingSprite) Play.get(p.game.gamePanels, "manualPiece");
		FallingSprite arrow = (FallingSprite) Play.get(p.game.gamePanels, "arrow");
		// The piece falls 60 px right of the hero and the arrow starts 100 px right and 60 px
		// above, both out of reach. The arrow ends after its 8th frame. The piece stays, the stage
		// does not complete and the hero is not hurt.
		p.game.gamePanels.dropManualPiece(h.effectX + 60, h.y + p.game.board.scrollY - 5);
		p.game.gamePanels.shootArrow(h.effectX + 100, h.y + p.game.board.scrollY - 60);
		p.frames(7);
		assertTrue(arrow.active);
		p.frames(1);
		assertFalse(arrow.active);
		p.frames(20);
		assertTrue(piece.active);
		assertEquals(p.game.STATE_GAME, p.game.state);
		assertEquals(8, h.health);
	}

	@Test
	public void endedSlotsAndTheCentrePanelAreSpawnedAgain() {
		Play p = Play.fresh().quietPlay();
		FallingSprite[] slots = (FallingSprite[]) Play.get(p.game.gamePanels, "stars");
		FallingSprite centre = (FallingSprite) Play.get(p.game.gamePanels, "cloud");
		for (int i = 0; i < slots.length; i++)
			slots[i].deactivate();
		centre.deactivate();
		// One drawSky call brings back every ended star slot, and it brings back the centre panel
		// as either cloud or wind.
		p.game.gamePanels.drawSky(p.g);
		for (int i = 0; i < slots.length; i++)
			assertTrue(slots[i].active);
		assertTrue(centre.active);
		assertTrue(centre.kind == FallingSprite.KIND_CLOUD || centre.kind == FallingSprite.KIND_WIND);
	}
}
