/*
 * Runs each job end to end through a GameCanvas driven by Play. Results come from pixels of the
 * offscreen screen, from private fields read by reflection and from the record stores. The colour
 * constants are exact colours the screens draw. j17 and j18 instead build a GameMIDlet and run its
 * loop thread. They swap MIDletBridge's emulator for a proxy that counts notifyDestroyed, and each
 * restores the real emulator in finally so later tests get it back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import app.score.ScoreStore;

/** One test for each job of jobs.md, through GameCanvas as GameMIDlet joins it. */
public class JobsTest {
	static final int LOGO1 = 0x202040, LOGO2 = 0x204020, SPLASH = 0x404080, SPLASH_LINE = 0xe0c000,
			OVER = 0x303030, HERO = 0x00e0ff, HERO_SKILL = 0x00c0e0, EXPLOSION = 0xff8000;

	@Test
	public void j1StartShowsTheLogosThenTheBlinkingSplashThenAnyKeyOpensTheMenu() {
		Play p = Play.fresh();
		// After 18 frames the first logo fills the screen centre, and 24 frames later the second.
		p.frames(18);
		assertEquals(LOGO1, p.rgb(88, 100));
		p.frames(24);
		assertEquals(LOGO2, p.rgb(88, 100));
		int shown = 0;
		boolean acted = false;
		Hero actor = (Hero) Play.get(Play.get(p.game, "menuScreen"), "hero");
		// Over 60 splash frames the backdrop stays while the bottom line is drawn on 40 of them,
		// which is the blink. The menu's own hero must reach a skill or sword pose at least once.
		for (int i = 0; i < 60; i++) {
			p.frames(1);
			assertEquals(SPLASH, p.rgb(150, 30));
			if (p.rgb(88, 194) == SPLASH_LINE)
				shown++;
			acted |= actor.kind == Hero.STATE_SKILL2 || actor.kind == Hero.STATE_SKILL3
					|| actor.kind == Hero.STATE_SWORD;
		}
		assertEquals(40, shown);
		assertTrue(acted);
		// Any key leaves the splash. Soft left is used here, and the menu strip then appears at
		// 50,45.
		p.key(Play.SOFT_LEFT);
		p.frames(1);
		assertEquals(Play.STRIP, p.rgb(50, 45));
	}

	@Test
	public void j2MainMenuCursorWrapsOverSevenEntriesAndSkipsLoadWithoutASave() {
		Play p = Play.fresh().toMainMenu();
		assertEquals(0, p.cursorRow());
		// Load is row 1 and there is no save, so down from 0 skips to 2. Up from 0 wraps to 6 and
		// down from 6 wraps to 0, so the cursor cycles over seven rows.
		int[] keys = {p.down, p.up, p.up, p.down, p.down, p.down, p.down, p.down, p.down};
		int[] rows = {2, 0, 6, 0, 2, 3, 4, 5, 6};
		for (int i = 0; i < keys.length; i++) {
			p.key(keys[i]);
			p.frames(1);
			assertEquals(rows[i], p.cursorRow());
		}
		// Four presses of up from row 6 reach row 2, which soft right then opens.
		for (int i = 0; i < 4; i++)
			p.key(p.up);
		p.key(Play.SOFT_RIGHT);
		p.frames(1);
		// the settings page: its flag on the first of its rows, 25 px apart from y 57
		assertEquals(Play.FLAG, p.rgb(30, 62));
		assertEquals(Play.STRIP, p.rgb(50, 60));
	}

	@Test
	public void j3NewGameLoadsInTenStepsTellsTheStoryShowsTheTitleAndStartsStageOne() {
		Play p = Play.fresh().toMainMenu();
		p.key(p.fire);
		// Each loading frame adds a tenth of the 96 px red bar at y 172, that is step * 96 / 10
		// pixels: 0 at step 0, 9 after step 1, 96 after step 10.
		for (int step = 0; step <= 10; step++) {
			p.frames(1);
			assertEquals(step * 96 / 10, p.count(Play.RED, 40, 172, 96, 1));
		}
		assertEquals(p.game.STATE_STORY, p.game.state);
		// During the story, white text shows in the bottom-left corner. Soft left skips to the red
		// stage title, and 25 frames later play starts with 3 lives, score 0 and 8 health.
		p.frames(5);
		assertTrue(p.count(Play.WHITE, 0, 170, 40, 34) > 0);
		p.key(Play.SOFT_LEFT);
		p.frames(1);
		assertTrue(p.count(Play.RED, 0, 100, 176, 40) > 0);
		p.frames(25);
		assertEquals(p.game.STATE_GAME, p.game.state);
		assertEquals(1, p.game.stage);
		assertEquals(3, p.game.lives);
		assertEquals(0, p.game.score);
		assertEquals(8, p.game.hero.health);
	}

	@Test
	public void j4HeroLandsWalksScrollsTurnsJumpsAndFights() {
		Play p = Play.fresh().quietPlay();
		Hero h = p.game.hero;
		assertEquals(174, h.y);
		// Holding right for 30 frames brings the hero to screen x 88 with the board scrolled, so
		// the walk goes on as scrolling.
		p.game.keyPressed(p.right);
		p.frames(30);
		p.game.keyReleased(p.right);
		assertEquals(88, h.x);
		assertTrue(p.game.board.scrollX > 0);
		// Key 52 turns him left. x steps back 10 to 78 and flags becomes 1.
		p.key(52);
		assertEquals(78, h.x);
		assertEquals(1, h.flags);
		// Up starts a jump that lifts him above 174 within 4 frames. Play.landed then waits until
		// he is READY again on the floor.
		p.key(p.up);
		p.frames(4);
		assertTrue(h.y < 174);
		p.landed();
		assertEquals(174, h.y);
		// Fire and key 51 must each open the hit box within 8 frames, with a landing between them.
		// Key 49 starts SKILL2 on the next frame.
		int[] skills = {p.fire, 51};
		for (int i = 0; i < skills.length; i++) {
			p.key(skills[i]);
			boolean opened = false;
			for (int f = 0; f < 8; f++) {
				p.frames(1);
				opened |= h.hitbox.active;
			}
			assertTrue(opened);
			p.landed();
		}
		p.key(49);
		p.frames(1);
		assertEquals(Hero.STATE_SKILL2, h.kind);
		p.landed();
		assertEquals(Hero.STATE_READY, h.kind);

		// up two spans at the right end the view scrolls up; off the left edge back to the floor
		p.game.keyPressed(p.right);
		// The frame counts give each jump time to land before the next: 20 frames after the first
		// and 25 after the second.
		p.frames(60);
		p.game.keyReleased(p.right);
		p.key(p.up);
		p.frames(20);
		p.key(p.up);
		p.frames(25);
		assertEquals(164, p.game.board.scrollY);
		p.game.keyPressed(p.left);
		p.frames(20);
		p.game.keyReleased(p.left);
		p.frames(30);
		assertEquals(204, p.game.board.scrollY);
		assertEquals(174, h.y);
	}

	@Test
	public void j5EnemiesAppearActHurtTheHeroAndDieToTheHitBox() {
		// newGame keeps stage 1's enemies, and an ENEMY3 boss is among them. Their x positions are
		// recorded so that 3 frames later at least one must have moved.
		Play p = Play.fresh().newGame();
		Vector enemies = p.enemies();
		int[] before = new int[enemies.size()];
		boolean boss = false;
		for (int i = 0; i < enemies.size(); i++) {
			Sprite s = (Sprite) enemies.elementAt(i);
			before[i] = s.x;
			boss |= s.kind == Sprite.ENEMY3;
		}
		assertTrue(boss);
		p.frames(3);
		boolean moved = false;
		for (int i = 0; i < enemies.size(); i++)
			moved |= ((Sprite) enemies.elementAt(i)).x != before[i];
		assertTrue(moved);

		// With the others removed, a bird placed on the hero costs 2 health within one frame, and
		// the screen centre flashes red.
		enemies.removeAllElements();
		p.landed();
		Sprite bird = p.enemyAtHero(Sprite.BIRD);
		p.frames(1);
		assertEquals(6, p.game.hero.health);
		assertEquals(Play.RED, p.rgb(88, 100));
		bird.deactivate();

		Hero h = p.game.hero;
		// The snake stands 45 px right of the hero in world coordinates. The first swing takes it
		// to 1 hit point. The second kills it, scoring 10 and leaving explosion pixels on screen.
		Sprite snake = new Sprite(h.y + p.game.board.scrollY, Sprite.SNAKE,
				h.x + 45 + p.game.board.scrollX, h.x + 46 + p.game.board.scrollX);
		enemies.addElement(snake);
		p.key(p.fire);
		p.frames(8);
		assertEquals(1, snake.hitPoints);
		p.landed();
		p.key(p.fire);
		for (int i = 0; i < 10 && snake.active; i++)
			p.frames(1);
		assertFalse(snake.active);
		assertEquals(10, p.game.score);
		assertTrue(p.count(EXPLOSION, 0, 0, 176, 204) > 0);
	}

	@Test
	public void j6ItemsHealHurtAndTheManualPiecesLeadThroughTheStagesToTheEnding() {
		Play p = Play.fresh().quietPlay();
		Hero h = p.game.hero;
		int sx = p.game.board.scrollX, sy = p.game.board.scrollY;
		h.health = 6;
		// A potion dropped on the hero heals one point, 6 to 7, within 12 frames. An arrow shot 8
		// px right and 10 px up hits on the next frame for 2 and flashes red.
		p.game.gamePanels.dropPotion(h.effectX + sx, h.y + sy - 5);
		p.frames(12);
		assertEquals(7, h.health);
		p.game.gamePanels.shootArrow(h.effectX + sx + 8, h.y + sy - 10);
		p.frames(1);
		assertEquals(5, h.health);
		assertEquals(Play.RED, p.rgb(88, 100));

		// These are the titles expected as stages 2 and 3 begin. They are compared only by where
		// centred() says they start.
		String[] titles = {"失落的剑谱", "寻找剩余剑谱"};
		for (int stage = 1; stage < 3; stage++) {
			pickManualPiece(p, "找到部分剑谱");
			// After a piece is taken, 36 frames (25 + 11) pass before state 2, and the stage has
			// then advanced. The title must start within 2 px of centre, and 25 frames later play
			// resumes.
			assertEquals(25 + 11, p.until(2, 60));
			assertEquals(stage + 1, p.game.stage);
			p.frames(1);
			assertEquals(centred(titles[stage - 1]), leftmost(p, Play.RED, 100, 40), 2);
			assertEquals(25, p.until(p.game.STATE_GAME, 60));
		}
		// The third piece leads to state 8 after 25 frames, whose screen shows the OVER colour. 25
		// more frames return to state 0 and the menu strip.
		pickManualPiece(p, "找到剩余剑谱");
		assertEquals(25, p.until(8, 60));
		p.frames(1);
		assertEquals(OVER, p.rgb(88, 60));
		assertEquals(25, p.until(0, 60));
		p.frames(1);
		assertEquals(Play.STRIP, p.rgb(50, 45));
	}

	/**
	 * Returns the x at which a string of this width starts when centred on the 176 px screen.
	 */
	static int centred(String text) {
		return (176 - app.ui.ScreenUtil.font.stringWidth(text)) / 2;
	}

	/**
	 * Scans columns from the left for the first that holds the colour within the band starting at
	 * top; returns -1 if none does.
	 */
	static int leftmost(Play p, int colour, int top, int height) {
		for (int x = 0; x < 176; x++)
			if (p.count(colour, x, top, 1, height) > 0)
				return x;
		return -1;
	}

	/**
	 * Clears the enemies so nothing else interferes, then drops a manual piece onto the standing
	 * hero. It waits up to 20 frames for STATE_COMPLETE and then checks that the message starts
	 * within 2 px of centre.
	 */
	static void pickManualPiece(Play p, String message) {
		p.enemies().removeAllElements();
		p.landed();
		Hero h = p.game.hero;
		p.game.gamePanels.dropManualPiece(h.effectX + p.game.board.scrollX, h.y + p.game.board.scrollY - 5);
		p.until(p.game.STATE_COMPLETE, 20);
		assertEquals(p.game.STATE_COMPLETE, p.game.state);
		p.frames(1);
		assertEquals(centred(message), leftmost(p, Play.WHITE, 92, 16), 2);
	}

	@Test
	public void j7DeathCostsALifeAndTheLastOneEndsTheGame() {
		Play p = Play.fresh().quietPlay();
		Hero h = p.game.hero;
		// At 2 health a bird's contact kills. The hero turns DYING and the effect list holds one
		// entry.
		h.health = 2;
		Sprite bird = p.enemyAtHero(Sprite.BIRD);
		p.frames(1);
		bird.deactivate();
		assertEquals(Hero.STATE_DYING, h.kind);
		assertEquals(1, ((Vector) Play.get(p.game.effects, "effects")).size());
		// Neither hero colour is drawn for the next 9 frames. On the 10th he returns READY at 8
		// health, one life fewer.
		for (int i = 0; i < 9; i++) {
			p.frames(1);
			assertEquals(0, p.count(HERO, 0, 0, 176, 204) + p.count(HERO_SKILL, 0, 0, 176, 204));
		}
		p.frames(1);
		assertEquals(2, p.game.lives);
		assertEquals(8, h.health);
		assertEquals(Hero.STATE_READY, h.kind);

		// With one life left the same death takes 11 frames to reach game over with lives at 0.
		// The OVER screen then lasts 25 frames before state 0.
		p.game.lives = 1;
		h.health = 2;
		p.enemyAtHero(Sprite.BIRD);
		assertEquals(11, p.until(p.game.STATE_GAME_OVER, 20));
		assertEquals(0, p.game.lives);
		p.frames(1);
		assertEquals(OVER, p.rgb(88, 60));
		assertEquals(25, p.until(0, 60));
		p.frames(1);
		assertEquals(Play.STRIP, p.rgb(50, 45));
	}

	@Test
	public void j8TheScoreEntersTheRankingWhenTheGameEnds() {
		Play p = Play.fresh();
		// The table is stored before quietPlay, so it is full when the game ends. A score of 60
		// lands between 70 and 50 and pushes 10 out.
		new ScoreStore().saveScores(new int[] {90, 70, 50, 30, 10});
		p.quietPlay();
		p.game.score = 60;
		p.game.lives = 1;
		p.game.hero.health = 2;
		p.enemyAtHero(Sprite.BIRD);
		p.until(0, 60);
		assertArrayEquals(new int[] {90, 70, 60, 50, 30}, new ScoreStore().loadScores());
	}

	@Test
	public void j9PauseFreezesThePictureUnderThePauseText() {
		Play p = Play.fresh().quietPlay();
		// Soft left pauses, and the screen after one frame is kept. Five frames later the state is
		// 4, white text lies in rows 92 to 107, and every pixel outside rows 90 to 110 is
		// unchanged.
		p.key(Play.SOFT_LEFT);
		p.frames(1);
		// The buffer covers the whole 176 x 208 screen, row after row, so i / 176 is the pixel's
		// row.
		int[] frozen = new int[176 * 208];
		p.screen.getRGB(frozen, 0, 176, 0, 0, 176, 208);
		int x = p.game.hero.x, y = p.game.hero.y;
		p.frames(5);
		assertEquals(4, p.game.state);
		assertTrue(p.count(Play.WHITE, 0, 92, 176, 16) > 0);
		int[] now = new int[176 * 208];
		p.screen.getRGB(now, 0, 176, 0, 0, 176, 208);
		for (int i = 0; i < now.length; i++)
			if (i / 176 < 90 || i / 176 > 110)
				assertEquals(frozen[i], now[i]);
		assertEquals(x, p.game.hero.x);
		assertEquals(y, p.game.hero.y);
		// A second soft left resumes play at once, with no frame needed.
		p.key(Play.SOFT_LEFT);
		assertEquals(p.game.STATE_GAME, p.game.state);
	}

	@Test
	public void j10GameMenuHasSixEntriesAndContinueReturnsToPlay() {
		Play p = Play.fresh().quietPlay();
		// Soft right opens the game menu in state 0 at row 0. Up wraps to row 5, the last of six,
		// and down then fire on row 0 continues play.
		p.key(Play.SOFT_RIGHT);
		p.frames(1);
		assertEquals(0, p.game.state);
		assertEquals(0, p.cursorRow());
		p.key(p.up);
		p.frames(1);
		assertEquals(5, p.cursorRow());
		p.key(p.down);
		p.key(p.fire);
		assertEquals(p.game.STATE_GAME, p.game.state);
	}

	@Test
	public void j11SaveWritesTheGameShowsTheMessageAndTheMainMenuOffersLoad() throws Exception {
		Play p = Play.fresh().quietPlay();
		// Key 35 saves straight from play. The game shows state 6 with white text near y 87, and
		// record 1 of the store holds more than 12 bytes.
		p.key(35);
		p.frames(1);
		assertEquals(6, p.game.state);
		assertTrue(p.count(Play.WHITE, 40, 87, 96, 10) > 0);
		RecordStore rs = RecordStore.openRecordStore("WuDandGameInfo", false);
		assertTrue(rs.getRecordSize(1) > 12);
		rs.closeRecordStore();
		p.key(p.fire);
		assertEquals(p.game.STATE_GAME, p.game.state);
		// After fire returns to play, two presses of up in the game menu wrap to row 4, whose
		// entry leads to the main menu. There, down now stops at row 1, load.
		p.key(Play.SOFT_RIGHT);
		p.key(p.up);
		p.key(p.up);
		p.key(p.fire);
		p.frames(1);
		p.key(p.down);
		p.frames(1);
		assertEquals(1, p.cursorRow());
	}

	@Test
	public void j12LoadBringsTheSavedGameBackAfterARestart() {
		Play p = Play.fresh().newGame();
		p.landed();
		p.game.keyPressed(p.right);
		p.frames(20);
		p.game.keyReleased(p.right);
		p.game.stage = 2;
		p.game.lives = 2;
		p.game.score = 30;
		p.game.hero.health = 5;
		p.game.gamePanels.dropPotion(100, 300);
		p.game.effects.addBlood(50, 50);
		// Key 35 saves the changed stage, lives, score, health, potion and blood, and fire
		// dismisses the message. The writeState bytes are kept for comparison.
		p.key(35);
		p.key(p.fire);
		byte[] saved = state(p.game);

		// new Play() keeps the record stores. Main menu row 1 loads in 11 frames, and the restored
		// game must match the saved enemy count and every writeState byte.
		Play again = new Play().toMainMenu();
		again.key(again.down);
		again.key(again.fire);
		again.frames(11);
		assertEquals(again.game.STATE_GAME, again.game.state);
		assertEquals(2, again.game.stage);
		assertEquals(5, again.game.hero.health);
		assertEquals(p.enemies().size(), again.enemies().size());
		assertArrayEquals(saved, state(again.game));
	}

	static byte[] state(GameCanvas game) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		game.writeState(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	@Test
	public void j13SoundSettingDecidesWhetherTheTitleMusicPlays() {
		Play p = Play.fresh().toMainMenu();
		// Both runs open settings from main menu row 2 and move down one row. Soft left leaves
		// with sound untouched, while fire there turns sound off and returns to row 2. Up then
		// fire starts a new game.
		p.key(p.down);
		p.key(p.fire);
		p.key(p.down);
		p.key(Play.SOFT_LEFT);
		p.key(p.up);
		p.key(p.fire);
		p.frames(11);
		// With sound on, the music is STARTED once the 10-step loading ends. It drops back to
		// PREFETCHED once play has begun.
		assertEquals(Player.STARTED, music(p).getState());
		p.key(Play.SOFT_LEFT);
		p.frames(26);
		assertEquals(Player.PREFETCHED, music(p).getState());

		Play off = Play.fresh().toMainMenu();
		off.key(off.down);
		off.key(off.fire);
		off.key(off.down);
		off.key(off.fire);
		off.key(off.up);
		off.key(off.fire);
		for (int i = 0; i < 40; i++) {
			off.frames(1);
			// With sound off the music must not be STARTED on any of the 40 frames.
			assertNotEquals(Player.STARTED, music(off).getState());
		}
	}

	static Player music(Play p) {
		// Reads the Player stored in the game's bgmPlayer field.
		return (Player) Play.get(Play.get(p.game, "bgmPlayer"), "player");
	}

	@Test
	public void j14HelpListsFourTopicsEachOpeningItsPageAndTheThirdScrolls() {
		Play p = Play.fresh().toMainMenu();
		// Row 3 opens help. The menu hero is hidden so that whiteText compares text alone.
		p.key(p.down);
		p.key(p.down);
		p.key(p.fire);
		p.hideActor();
		p.frames(1);
		String list = p.whiteText();
		for (int topic = 0; topic < 4; topic++) {
			// Topic flags sit 20 px apart from y 72. Each topic opens a page with text different
			// from the list. Down scrolls only the third page, and soft left then down moves to
			// the next topic.
			assertEquals(Play.FLAG, p.rgb(30, 72 + 20 * topic + 5));
			p.key(p.fire);
			p.frames(1);
			String page = p.whiteText();
			assertNotEquals(list, page);
			p.key(p.down);
			p.frames(1);
			if (topic == 2)
				assertNotEquals(page, p.whiteText());
			else
				assertEquals(page, p.whiteText());
			p.key(Play.SOFT_LEFT);
			p.key(p.down);
			p.frames(1);
		}
		// Leaving help returns the main menu's cursor to row 3.
		p.key(Play.SOFT_LEFT);
		p.frames(1);
		assertEquals(3, p.cursorRow());
	}

	@Test
	public void j15RankingShowsTheFiveStoredScoresBestFirst() {
		Play p = Play.fresh();
		new ScoreStore().saveScores(new int[] {80, 60, 40, 20, 5});
		p.toMainMenu();
		// The menu has not read the scores while the menu itself is showing. They are in its field
		// once ranking, row 4, has opened.
		assertNull(Play.get(Play.get(p.game, "menuScreen"), "scores"));
		p.key(p.down);
		p.key(p.down);
		p.key(p.down);
		p.key(p.fire);
		p.frames(1);
		assertArrayEquals(new int[] {80, 60, 40, 20, 5}, (int[]) Play.get(Play.get(p.game, "menuScreen"), "scores"));
		assertTrue(p.count(Play.WHITE, 0, 30, 176, 130) > 0);
		p.key(Play.SOFT_LEFT);
		p.frames(1);
		assertEquals(4, p.cursorRow());
	}

	@Test
	public void j16InfoShowsItsLinesOverTwoPages() {
		Play p = Play.fresh().toMainMenu();
		// Row 5 opens info. Down and up switch between its two pages, and soft left returns to row
		// 5.
		for (int i = 0; i < 4; i++)
			p.key(p.down);
		p.key(p.fire);
		p.hideActor();
		p.frames(1);
		String first = p.whiteText();
		p.key(p.down);
		p.frames(1);
		String second = p.whiteText();
		assertNotEquals(first, second);
		p.key(p.up);
		p.frames(1);
		assertEquals(first, p.whiteText());
		p.key(Play.SOFT_LEFT);
		p.frames(1);
		assertEquals(5, p.cursorRow());
	}

	@Test
	public void j17ExitEndsTheLoopAndTheMIDletReportsItselfDestroyed() throws Exception {
		Play p = Play.fresh();
		int[] destroyed = watchDestroyed();
		try {
			// The MIDlet is built directly. 44 paints reach the splash's end, then fire opens the
			// menu, up wraps to row 6 and fire takes that last entry. run must then return within
			// a second, calling notifyDestroyed once.
			GameMIDlet midlet = new GameMIDlet();
			GameCanvas game = (GameCanvas) Play.get(midlet, "game");
			for (int i = 0; i < 44; i++)
				game.paint(p.g);
			game.keyPressed(p.fire);
			game.keyPressed(p.up);
			game.keyPressed(p.fire);
			Thread loop = new Thread(midlet);
			loop.start();
			loop.join(1000);
			assertFalse(loop.isAlive());
			assertEquals(1, destroyed[0]);
		} finally {
			// Reinstalls the real emulator even when an assertion fails, so later tests do not see
			// the proxy.
			MIDletBridge.setMicroEmulator(host);
		}
	}

	@Test
	public void j18HostPauseStopsTheLoopAndStartAppRunsItAgain() throws Exception {
		Play.fresh();
		int[] destroyed = watchDestroyed();
		try {
			GameMIDlet midlet = new GameMIDlet();
			// startApp runs a thread with runLoop on its stack. pauseApp ends it without
			// notifyDestroyed. A second startApp starts a new loop, and destroyApp ends that one
			// and reports destroyed once.
			midlet.startApp();
			Thread loop = loopThread();
			assertNotNull(loop);
			midlet.pauseApp();
			loop.join(1000);
			assertFalse(loop.isAlive());
			assertEquals(0, destroyed[0]);
			midlet.startApp();
			loop = loopThread();
			assertNotNull(loop);
			midlet.destroyApp(true);
			loop.join(1000);
			assertFalse(loop.isAlive());
			assertEquals(1, destroyed[0]);
		} finally {
			MIDletBridge.setMicroEmulator(host);
		}
	}

	/**
	 * Holds the real emulator that watchDestroyed replaces, so the finally blocks can put it back.
	 */
	static MicroEmulator host;

	/** Counts the MIDlet's notifyDestroyed calls, and passes every other call on to the host. */
	static int[] watchDestroyed() {
		// A one-element array lets the anonymous handler increment a count the caller reads
		// afterwards.
		final int[] destroyed = {0};
		host = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(JobsTest.class.getClassLoader(),
				new Class[] {MicroEmulator.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("notifyDestroyed")) {
							destroyed[0]++;
							return null;
						}
						return m.invoke(host, args);
					}
				}));
		return destroyed;
	}

	/**
	 * Polls up to 50 times, 20 ms apart, for a live thread with runLoop on its stack; returns null
	 * if none appears.
	 */
	static Thread loopThread() throws InterruptedException {
		for (int tries = 0; tries < 50; tries++) {
			// Eight spare slots allow for threads started between activeCount and enumerate, since
			// enumerate silently drops any that do not fit.
			Thread[] all = new Thread[Thread.activeCount() + 8];
			int n = Thread.enumerate(all);
			for (int i = 0; i < n; i++) {
				StackTraceElement[] stack = all[i].getStackTrace();
				for (int j = 0; j < stack.length; j++)
					if (stack[j].getMethodName().equals("runLoop") && all[i].isAlive())
						return all[i];
			}
			Thread.sleep(20);
		}
		return null;
	}
}
