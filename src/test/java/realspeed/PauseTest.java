/*
 * Checks the in-race pause menu and the pause the game takes when its canvas is hidden. Each test
 * gets a fresh game brought into a running race with five frames painted, so trackPos is already
 * moving. Race time is read through raceStart, which resuming moves forward by the paused span.
 */
package realspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

	final Game game = new Game("memory");

	public PauseTest() throws Exception {
		game.toMenu();
		game.toRace();
		game.frames(5);
	}

	@Test
	public void pauseMenuResumesOpensHelpAndGoesBackToTheMenuThroughItsConfirm() throws Exception {
		long raceStart = ((Long) game.get("raceStart")).longValue();
		game.key(Game.SOFT_LEFT);
		long pausedAt = System.currentTimeMillis();
		assertEquals(1, game.i("paused"));
		assertEquals(1, game.i("menuOpen"));
		int position = game.i("trackPos");
		game.frames(5);
		// Painting while paused leaves the boat where it was.
		assertEquals(position, game.i("trackPos"));
		long paused = System.currentTimeMillis() - pausedAt;
		game.key(Game.SELECT);
		assertEquals(0, game.i("paused"));
		// continue leaves the pause out of the race time
		assertTrue(((Long) game.get("raceStart")).longValue() - raceStart >= paused);
		game.frames(3);
		assertTrue(game.i("trackPos") > position);

		// SOFT_LEFT reopens the pause menu, and DOWN then SELECT picks the choice that opens state
		// 6. SOFT_RIGHT returns to the race with the menu still open.
		game.key(Game.SOFT_LEFT, Game.DOWN, Game.SELECT);
		assertEquals(6, game.i("screenState"));
		game.frames(1);
		game.key(Game.SOFT_RIGHT);
		assertEquals(0, game.i("screenState"));
		assertEquals(1, game.i("menuOpen"));
		game.key(Game.UP);
		// UP lands on choice 2, which opens help in state 4.
		assertEquals(2, game.i("menuChoice"));
		game.key(Game.SELECT);
		assertEquals(4, game.i("screenState"));
		game.frames(1);
		game.key(Game.SOFT_RIGHT);
		assertEquals(0, game.i("screenState"));
		assertEquals(1, game.i("menuOpen"));
		// DOWN then SELECT picks the choice that asks for confirmation, and SOFT_LEFT confirms.
		// The menu, state 1, follows with the pause cleared.
		game.key(Game.DOWN, Game.SELECT, Game.SOFT_LEFT);
		game.until(2000L, () -> game.i("screenState") == 1);
		assertEquals(0, game.i("paused"));
	}

	@Test
	public void hidingTheCanvasPausesTheRaceBehindAResumeScreen() throws Exception {
		// select acts on the pause menu alone
		Object raceStart = game.get("raceStart");
		game.key(Game.SELECT);
		assertEquals(raceStart, game.get("raceStart"));
		long start = System.currentTimeMillis();
		long racing = start - ((Long) game.get("raceStart")).longValue();
		// Making a plain Form current hides the canvas for a second.
		game.show(game.hostClass("javax.microedition.lcdui.Form").getConstructor(String.class).newInstance("Call"));
		Thread.sleep(1000L);
		game.show(game.canvas);
		assertEquals(1, game.i("paused"));
		assertEquals(1, game.i("interrupted"));
		// A pixel of colour 0 at (120, 60) in the next frame shows the resume screen drawn over
		// the race.
		assertEquals(0, game.pixel(game.frames(1), 120, 60));
		// SELECT then SOFT_LEFT leave the resume screen and the pause menu, and the race moves
		// again.
		game.key(Game.SELECT, Game.SOFT_LEFT);
		assertEquals(0, game.i("paused"));
		assertEquals(0, game.i("menuOpen"));
		int position = game.i("trackPos");
		game.frames(3);
		assertTrue(game.i("trackPos") > position);
		// the race time leaves out the time the canvas was hidden
		long now = System.currentTimeMillis();
		long raced = now - ((Long) game.get("raceStart")).longValue();
		// Race time must not shrink, and it may grow by no more than the wall time since hiding
		// minus the second the canvas was away.
		assertTrue(raced + " ms", raced >= racing && raced <= racing + now - start - 1000L);
	}
}
