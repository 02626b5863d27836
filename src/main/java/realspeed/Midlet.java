/*
 * Keeps one RaceCanvas for the MIDlet's whole life: startApp builds it only on its first call and
 * makes it current again on later calls, so a resume after a pause shows the same game state.
 */
package realspeed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet. The host creates it and calls startApp, which shows the one RaceCanvas.
 * RaceCanvas reaches it through instance to hand URLs to the host and to end the game.
 */
public final class Midlet extends MIDlet {

	public static Midlet instance;
	private RaceCanvas canvas;

	public Midlet() {
		instance = this;
	}

	protected void startApp() {
		if(canvas == null)
			canvas = new RaceCanvas();
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
