import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Drives a GameCanvas as the host does: paint on a 176 x 208 offscreen image once per frame, and
 * keyPressed / keyReleased with the key codes the game reads. MicroEmulator boots once per test
 * JVM, headless, with its record stores in memory.
 */
public class Play {
	public static final int SOFT_LEFT = -21, SOFT_RIGHT = -22;
	public static final int RED = 0xff0000, WHITE = 0xffffff, FLAG = 0xffff00, STRIP = 0x806040;

	public final GameCanvas game;
	public final Image screen = Image.createImage(176, 208);
	public final Graphics g = screen.getGraphics();
	public final int up, down, left, right, fire;

	static {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--appclassloader", "system", "BootMIDlet"});
	}

	/** A new program start with empty record stores. */
	public static Play fresh() {
		deleteStore("WuDandGameInfo");
		deleteStore("wudangsword");
		return new Play();
	}

	/** A new program start that keeps the record stores of the previous one. */
	public Play() {
		game = new GameCanvas();
		game.random = new Random(7);
		up = game.getKeyCode(Canvas.UP);
		down = game.getKeyCode(Canvas.DOWN);
		left = game.getKeyCode(Canvas.LEFT);
		right = game.getKeyCode(Canvas.RIGHT);
		fire = game.getKeyCode(Canvas.FIRE);
	}

	static void deleteStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++)
			game.paint(g);
	}

	/** Paints until the game reaches the state, at most max frames; returns the frames painted. */
	public int until(int state, int max) {
		int n = 0;
		while (game.state != state && n < max) {
			game.paint(g);
			n++;
		}
		return n;
	}

	public void key(int code) {
		game.keyPressed(code);
		game.keyReleased(code);
	}

	/** From the start through logo1 (18 frames), logo2 (24) and the splash, to the main menu. */
	public Play toMainMenu() {
		frames(44);
		key(fire);
		frames(1);
		return this;
	}

	/** Main menu new game, the loading bar, the story skipped, the stage title: play begins. */
	public Play newGame() {
		toMainMenu();
		key(fire);
		frames(11);
		key(SOFT_LEFT);
		frames(26);
		return this;
	}

	/** Play with the enemies taken away, once the hero stands ready on a platform. */
	public Play quietPlay() {
		newGame();
		enemies().removeAllElements();
		landed();
		return this;
	}

	public void landed() {
		for (int i = 0; i < 60 && game.hero.kind != Hero.STATE_READY; i++)
			frames(1);
	}

	/** Puts the menu backdrop's hero in the dying pose, which draws nothing, so text reads alone. */
	public void hideActor() {
		((Hero) get(get(game, "menuScreen"), "hero")).kind = Hero.STATE_DYING;
	}

	public Vector enemies() {
		return (Vector) get(game.levelMap, "enemies");
	}

	/** Adds an enemy standing where the hero's body is now, in world coordinates. */
	public Sprite enemyAtHero(int kind) {
		Hero h = game.hero;
		Sprite s = new Sprite(h.y + game.board.scrollY, kind, h.x + game.board.scrollX,
				h.x + game.board.scrollX + 1);
		enemies().addElement(s);
		return s;
	}

	public int rgb(int x, int y) {
		int[] px = new int[1];
		screen.getRGB(px, 0, 1, x, y, 1, 1);
		return px[0] & 0xffffff;
	}

	/**
	 * Text is drawn antialiased, so WHITE matches any light grey and RED any strong red; other
	 * colours match exactly. No placeholder image is light grey.
	 */
	public static boolean matches(int c, int colour) {
		int r = c >> 16, g = (c >> 8) & 0xff, b = c & 0xff;
		if (colour == WHITE)
			return Math.min(r, Math.min(g, b)) >= 0xa0 && Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) <= 0x20;
		if (colour == RED)
			return r >= 0x80 && g <= 0x50 && b <= 0x50;
		return c == colour;
	}

	public int count(int colour, int x, int y, int w, int h) {
		int n = 0;
		for (int i = x; i < x + w; i++)
			for (int j = y; j < y + h; j++)
				if (matches(rgb(i, j), colour))
					n++;
		return n;
	}

	/** Where white lies on the screen: the text the menus and pages draw. */
	public String whiteText() {
		StringBuffer b = new StringBuffer();
		for (int j = 0; j < 208; j++)
			for (int i = 0; i < 176; i++)
				if (matches(rgb(i, j), WHITE))
					b.append(i).append(',').append(j).append(' ');
		return b.toString();
	}

	/** The menu row the flag points at (rows 20 px apart from y 42), or -1. */
	public int cursorRow() {
		for (int row = 0; row < 7; row++)
			if (rgb(30, 42 + 20 * row + 5) == FLAG)
				return row;
		return -1;
	}

	public static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object o, String name, Object value) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
