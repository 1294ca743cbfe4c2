import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** FallingSprite's pick-ups, and GamePanels keeping its slots and centre panel in use. */
public class ItemsTest {
	@Test
	public void aDroppedItemIsTakenOnlyAfterItsTenBlinkingFramesAndHealsUpToEight() {
		Play p = Play.fresh().quietPlay();
		Hero h = p.game.levelScreen;
		FallingSprite potion = (FallingSprite) Play.get(p.game.characterView, "topPanel");
		p.game.characterView.addTopItem(h.effectX + p.game.mapView.scrollX, h.y + p.game.mapView.scrollY - 5);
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
		Hero h = p.game.levelScreen;
		FallingSprite piece = (FallingSprite) Play.get(p.game.characterView, "bottomPanel");
		FallingSprite arrow = (FallingSprite) Play.get(p.game.characterView, "sidePanel");
		p.game.characterView.addBottomItem(h.effectX + 60, h.y + p.game.mapView.scrollY - 5);
		p.game.characterView.addSideItem(h.effectX + 100, h.y + p.game.mapView.scrollY - 60);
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
		FallingSprite[] slots = (FallingSprite[]) Play.get(p.game.characterView, "slots");
		FallingSprite centre = (FallingSprite) Play.get(p.game.characterView, "centerPanel");
		for (int i = 0; i < slots.length; i++)
			slots[i].deactivate();
		centre.deactivate();
		p.game.characterView.drawSlots(p.g);
		for (int i = 0; i < slots.length; i++)
			assertTrue(slots[i].active);
		assertTrue(centre.active);
		assertTrue(centre.kind == FallingSprite.KIND_CLOUD || centre.kind == FallingSprite.KIND_WIND);
	}
}
