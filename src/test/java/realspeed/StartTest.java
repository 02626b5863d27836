/*
 * Checks the screen sequence from launch to the main menu. It also checks that the host paints the
 * intro at roughly ten frames a second by counting introFrame over three seconds.
 */
package realspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void introThenSplashThenNameEntryThenMainMenu() throws Exception {
		Game game = new Game("memory");
		assertSame(game.canvas, game.current());
		assertEquals(-1, game.i("screenState"));
		game.frames(52);
		game.key(Game.SELECT);
		// SELECT after the intro opens the splash in state 7, which gives way to name entry, state
		// 10, with no more keys.
		assertEquals(7, game.i("screenState"));
		game.until(10000L, () -> game.i("screenState") == 10);
		game.key(Game.SOFT_RIGHT);
		assertEquals(1, game.i("screenState"));
	}

	@Test
	public void paintsAboutTenFramesASecond() throws Exception {
		Game game = new Game("memory");
		int first = game.i("introFrame");
		Thread.sleep(3000L);
		int painted = game.i("introFrame") - first;
		// 15 to 45 frames in 3 s allows five to fifteen frames a second.
		assertTrue(painted + " frames in 3 s", painted >= 15 && painted <= 45);
	}
}
