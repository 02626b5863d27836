/*
 * Drives the main menu's last two entries to the points where the game hands an address to the
 * host or ends, then checks which host messages appeared. The constructor brings a fresh game to
 * the main menu. open moves the cursor with one key, selects and paints a frame. assertEnded waits
 * for the host to drop the MIDlet and then compares the recorded messages.
 */
package realspeed;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Each test ends the MIDlet, so each starts the game anew. */
public class ExitTest {

	static final List<String> URL_REQUEST = Collections.singletonList(
			"MIDlet requests that the device handle the following URL: http://games.example/go");

	final Game game = new Game("memory");

	public ExitTest() throws Exception {
		game.toMenu();
	}

	void open(int key, int entry) {
		game.key(key);
		assertEquals(entry, game.i("menuIndex"));
		game.key(Game.SELECT);
		// State -4 is the screen that both the exit entry and the visit entry open.
		assertEquals(-4, game.i("screenState"));
		game.frames(1);
	}

	void assertEnded(List<String> messages) throws InterruptedException {
		// The host's current MIDlet changing away from this one is the sign that the game ended.
		game.until(5000L, () -> Game.callStatic(game.hostClass("org.microemu.MIDletBridge"), "getCurrentMIDlet") != game.midlet);
		game.until(5000L, () -> game.messages.size() == messages.size());
		assertEquals(messages, game.messages);
	}

	@Test
	public void exitYesOpensThePromoWhoseSoftRightEndsTheGame() throws Exception {
		open(Game.UP, 6);
		game.key(Game.SOFT_RIGHT);
		assertEquals(-3, game.i("screenState"));
		game.frames(1);
		game.key(Game.SOFT_RIGHT);
		assertEnded(Collections.<String>emptyList());
	}

	@Test
	public void promoSoftLeftHandsThePublisherAddressToTheHostAndEndsTheGame() throws Exception {
		open(Game.UP, 6);
		game.key(Game.SOFT_RIGHT, Game.SOFT_LEFT);
		assertEnded(URL_REQUEST);
	}

	@Test
	public void visitChannelOkHandsThePublisherAddressToTheHostAndEndsTheGame() throws Exception {
		game.key(Game.UP);
		// From entry 0, two UPs wrap to entry 6 and then to entry 5.
		open(Game.UP, 5);
		game.key(Game.SOFT_LEFT);
		assertEnded(URL_REQUEST);
	}
}
