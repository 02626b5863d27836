/*
 * Checks the main menu's seven entries, track select, help and about on one game started once for
 * the whole class. open steps DOWN until menuIndex matches and then selects. back presses a key
 * and waits for state 1, the menu, so each test starts where the last one left off.
 */
package realspeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** One start; each test begins and ends on the main menu. */
public class MenuTest {

	static Game game;

	@BeforeClass
	public static void start() throws Exception {
		game = new Game("memory");
		game.toMenu();
	}

	static void open(int entry) {
		// Loops on DOWN alone, so entries above the cursor are reached by wrapping past the last
		// entry.
		while(game.i("menuIndex") != entry)
			game.key(Game.DOWN);
		game.key(Game.SELECT);
	}

	static void back(int key) throws InterruptedException {
		game.key(key);
		game.until(2000L, () -> game.i("screenState") == 1);
	}

	@Test
	public void menuWrapsOverSevenEntriesAndEachOpensItsScreen() throws Exception {
		open(0);
		back(Game.SOFT_RIGHT);
		game.key(Game.UP);
		assertEquals(6, game.i("menuIndex"));
		game.key(Game.DOWN);
		assertEquals(0, game.i("menuIndex"));
		// These are the screen states per entry. Entries 5 and 6 both open -4 and are told apart
		// by exitMode, and entry 6 leaves by SOFT_LEFT instead of SOFT_RIGHT.
		int[] screens = {5, 11, 3, 4, 8, -4, -4};
		int[] backKeys = {Game.SOFT_RIGHT, Game.SOFT_RIGHT, Game.SOFT_RIGHT, Game.SOFT_RIGHT, Game.SOFT_RIGHT, Game.SOFT_RIGHT, Game.SOFT_LEFT};
		for(int entry = 0; entry < 7; entry++) {
			open(entry);
			assertEquals("entry " + entry, screens[entry], game.i("screenState"));
			if(entry >= 5)
				assertEquals(entry == 5 ? 1 : 0, game.i("exitMode"));
			game.frames(1);
			back(backKeys[entry]);
		}
	}

	@Test
	public void trackSelectWrapsTrackAndWeatherOnTheChosenRow() throws Exception {
		open(0);
		game.key(Game.LEFT);
		// LEFT from track 0 wraps to 5, so there are six tracks. Two RIGHTs then go 5, 0, 1.
		assertEquals(5, game.i("trackIndex"));
		game.key(Game.RIGHT, Game.RIGHT);
		assertEquals(1, game.i("trackIndex"));
		game.key(Game.DOWN, Game.LEFT);
		// On the second row, LEFT from column 0 wraps to 3, so there are four columns. Two RIGHTs
		// go 3, 0, 1 and leave the track alone.
		assertEquals(3, game.i("selectColumn"));
		game.key(Game.RIGHT, Game.RIGHT);
		assertEquals(1, game.i("selectColumn"));
		assertEquals(1, game.i("trackIndex"));
		game.key(Game.UP, Game.LEFT);
		// Back on the first row, LEFT changes the track again and keeps the second row's column as
		// it was.
		assertEquals(0, game.i("trackIndex"));
		assertEquals(1, game.i("selectColumn"));
		game.key(Game.SOFT_RIGHT);
		// SOFT_RIGHT passes through state 9 before the menu returns.
		assertEquals(9, game.i("screenState"));
		game.until(2000L, () -> game.i("screenState") == 1);
	}

	@Test
	public void helpHasFourPagesThatWrapAndReturnsToTheMenu() throws Exception {
		open(3);
		assertEquals(4, game.i("screenState"));
		game.key(Game.UP);
		// UP from page 0 wraps to page 3, so there are four pages.
		assertEquals(3, game.i("helpPage"));
		game.key(Game.DOWN);
		assertEquals(0, game.i("helpPage"));
		game.key(Game.DOWN);
		assertEquals(1, game.i("helpPage"));
		back(Game.SOFT_RIGHT);
	}

	@Test
	public void aboutBreaksThePublisherTextIntoLines() throws Exception {
		open(4);
		assertEquals(8, game.i("screenState"));
		String[] lines = (String[]) game.get("aboutLines");
		// The about lines are publisherInfo split at its newlines, and each must be narrower than
		// 180 px in the font df.
		assertArrayEquals(((String) game.get("publisherInfo")).split("\n"), lines);
		Object font = game.get("df");
		for(String line : lines)
			assertTrue(line, (Integer) Game.invoke(font, "stringWidth", line) < 180);
		game.frames(1);
		back(Game.SOFT_RIGHT);
	}
}
