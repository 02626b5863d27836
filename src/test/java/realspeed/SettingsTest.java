/*
 * Checks that a name, a track choice, scores and the mini-map switch set in one start come back in
 * the next. Both starts use rms "file" with user.home pointed at a temporary folder, so the record
 * stores land there and the second start reads what the first wrote. restoreHome then puts
 * user.home back.
 */
package realspeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Two starts that share the host's record stores, kept in files under a home of their own. */
public class SettingsTest {

	@Rule
	public final TemporaryFolder home = new TemporaryFolder();
	final String userHome = System.getProperty("user.home");

	@After
	public void restoreHome() {
		System.setProperty("user.home", userHome);
	}

	static Game toNameEntry() throws Exception {
		Game game = new Game("file");
		game.toNameEntry();
		return game;
	}

	@Test
	public void settingsAreSavedAndTheNextStartLoadsThem() throws Exception {
		System.setProperty("user.home", home.getRoot().getPath());
		Game first = toNameEntry();
		assertEquals("", first.get("nameBuffer").toString());
		// In name entry, SELECT types A and SOFT_RIGHT confirms it. The second line opens track
		// select, picks track 1 with RIGHT and leaves with SOFT_RIGHT.
		first.key(Game.SELECT, Game.SOFT_RIGHT);
		first.key(Game.SELECT, Game.RIGHT, Game.SOFT_RIGHT);
		first.until(2000L, () -> first.i("screenState") == 1);
		// points a long championship would have brought
		first.set("playerScore", (short) 130);
		first.onHost(() -> System.arraycopy(new int[] {1, 2, 3, 4, 5, 6}, 0, first.get("totalScores"), 0, 6));
		// Entry 2 is the settings screen in state 3, where each SOFT_LEFT flips miniMapOn. Three
		// flips leave it at 0, the value the next start must load.
		first.key(Game.DOWN, Game.DOWN, Game.SELECT);
		assertEquals(3, first.i("screenState"));
		first.key(Game.SOFT_LEFT);
		assertEquals(0, first.i("miniMapOn"));
		first.key(Game.SOFT_LEFT);
		assertEquals(1, first.i("miniMapOn"));
		first.key(Game.SOFT_LEFT);
		first.frames(1);
		first.key(Game.SOFT_RIGHT);
		assertEquals(1, first.i("screenState"));

		Game next = toNameEntry();
		assertEquals(0, next.i("miniMapOn"));
		assertEquals(1, next.i("trackIndex"));
		assertEquals(130, next.i("playerScore"));
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6}, (int[]) next.get("totalScores"));
		// The saved name comes back as the name-entry buffer, and confirming it unchanged keeps it
		// as playerName.
		assertEquals("A", next.get("nameBuffer").toString());
		next.key(Game.SOFT_RIGHT);
		assertEquals("A", next.get("playerName"));
	}
}
