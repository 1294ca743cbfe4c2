/*
 * Shows a GameCanvas and runs its loop on a new thread, forwards pause and destroy requests to it,
 * and ends the MIDlet when runLoop returns true.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
	private GameCanvas game;

	public GameMIDlet() {
		game = new GameCanvas();
		Display display = Display.getDisplay(this);
		display.setCurrent(game);
	}

	public void run() {
		if(game.runLoop()) {
			notifyDestroyed();
		}
	}

	public void startApp() {
		new Thread(this).start();
	}

	public void pauseApp() {
		game.pauseLoop();
	}

	public void destroyApp(boolean unconditional) {
		game.requestExit();
	}
}
