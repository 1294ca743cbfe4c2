/*
 * Checks MenuScreen's cursor skips and settings through whole key presses on GameCanvas. Load
 * becomes reachable once a save exists, and save is skipped right after saving. Settings return to
 * the menu that opened them, and sound switched off in the main menu carries into the next game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** MenuScreen's cursor skips and its settings, as the main and game menus use them. */
public class MenuScreenTest {
	@Test
	public void theMainMenuReachesLoadOnceASaveExists() {
		// A first run saves with key 35 during play. The second Play keeps the store, so down
		// stops at row 1 and up from 0 wraps to 6.
		Play.fresh().quietPlay().key(35);
		Play p = new Play().toMainMenu();
		int[] keys = {p.down, p.down, p.up, p.up, p.up};
		int[] rows = {1, 2, 1, 0, 6};
		for (int i = 0; i < keys.length; i++) {
			p.key(keys[i]);
			p.frames(1);
			assertEquals(rows[i], p.cursorRow());
		}
	}

	@Test
	public void theGameMenuSkipsSaveAfterASaveUntilItOpensAgain() {
		Play p = Play.fresh().quietPlay();
		p.key(Play.SOFT_RIGHT);
		p.key(p.down);
		p.key(p.fire);
		assertEquals(6, p.game.state);
		p.key(p.fire);
		p.frames(1);
		// After saving from game menu row 1, the menu reopens at row 0 and down skips row 1 to row
		// 2.
		assertEquals(0, p.cursorRow());
		p.key(p.down);
		p.frames(1);
		assertEquals(2, p.cursorRow());
		p.key(p.up);
		p.frames(1);
		assertEquals(0, p.cursorRow());
		p.key(p.fire);
		assertEquals(p.game.STATE_GAME, p.game.state);
		// Once continue returns to play and the menu opens again, row 1 is reachable.
		p.key(Play.SOFT_RIGHT);
		p.key(p.down);
		p.frames(1);
		assertEquals(1, p.cursorRow());
	}

	@Test
	public void settingsReturnToTheMenuThatOpenedThem() {
		Play p = Play.fresh().quietPlay();
		p.key(Play.SOFT_RIGHT);
		p.key(p.down);
		p.key(p.down);
		p.key(p.fire);
		p.key(p.down);
		p.key(p.fire);
		p.frames(1);
		// Fire on the settings row turns sound off and returns to the game menu with the cursor on
		// row 2, where settings sits.
		assertEquals(2, p.cursorRow());
		assertEquals(Play.STRIP, p.rgb(50, 45 + 5 * 20));
		assertFalse(((MenuScreen) Play.get(p.game, "menuScreen")).isSoundOn());
	}

	@Test
	public void soundTurnedOffInTheMainMenuAfterAGameKeepsTheNextGameSilent() {
		Play p = Play.fresh().newGame();
		assertNotEquals(Player.STARTED, JobsTest.music(p).getState());
		// From play, two presses of up reach game menu row 4, which opens the main menu. There,
		// down then fire opens settings, down then fire turns sound off, and up then fire starts a
		// new game. That game stays silent for 20 frames and reaches state 2.
		p.key(Play.SOFT_RIGHT);
		p.key(p.up);
		p.key(p.up);
		p.key(p.fire);
		p.key(p.down);
		p.key(p.fire);
		p.key(p.down);
		p.key(p.fire);
		p.key(p.up);
		p.key(p.fire);
		for (int i = 0; i < 20; i++) {
			p.frames(1);
			assertNotEquals(Player.STARTED, JobsTest.music(p).getState());
		}
		assertEquals(2, p.game.state);
	}
}
