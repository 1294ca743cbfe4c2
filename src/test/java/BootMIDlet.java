import javax.microedition.midlet.MIDlet;

/**
 * Does nothing: the tests boot MicroEmulator with it, then build the game's own GameCanvas.
 */
public class BootMIDlet extends MIDlet {
	public void startApp() {
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
