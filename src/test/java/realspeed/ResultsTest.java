/*
 * Checks the results screen's points award and the screens it leads to. finish sets lapCount to 2,
 * moves the boat to 3570 and waits for the results in state 2. awarded sums the player's score and
 * every opponent's total, so one race adds 26 points: 10, 6, 4, 3, 2, 1 and 0.
 */
package realspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultsTest {

	/** A shorter way to the line of the last lap, and the results. */
	static void finish(Game game) throws InterruptedException {
		game.set("lapCount", 2);
		// With lapCount at 2, the next crossing of the line is the last.
		game.moveTo(3570);
		game.until(4000L, () -> game.i("screenState") == 2);
	}

	static int awarded(Game game) {
		int sum = game.i("playerScore");
		for(int total : (int[]) game.get("totalScores"))
			sum += total;
		return sum;
	}

	@Test
	public void resultsAwardPointsByPlaceThenLeadToTrackSelectTheMenuHelpAndTheScoreTable() throws Exception {
		Game game = new Game("memory");
		game.toMenu();
		game.toRace();
		game.key(Game.SOFT_LEFT, Game.SELECT);  // a pause and its resume
		finish(game);

		game.key(Game.SOFT_RIGHT);               // no way back before the award
		assertEquals(2, game.i("screenState"));
		Object results = game.frames(1);
		String[] names = (String[]) game.get("rankNames");
		int[] riders = ((int[]) game.get("rankIndexes")).clone();
		int player = game.i("highlightRank");
		// The player confirmed an empty name in toMenu, so that row's name is empty.
		assertEquals("", names[player]);
		// row 1's leader line starts 4 px after its name, drawn at x 50
		Object font = game.get("df");
		int name = (Integer) Game.invoke(font, "stringWidth", names[0]);
		// The line is sampled 3 px above the bottom of row 1's text, which starts at y 60. It has
		// one colour when the player leads and another otherwise.
		int line = 60 + (Integer) Game.invoke(font, "getHeight") - 3;
		int colour = player == 0 ? 0xff4e00 : 0xff00ff;
		// 50 plus the name width plus 4 puts the line's start at 54 plus width. So x 52 plus width
		// is still before it, and x 55 plus width is on it.
		assertNotEquals(colour, game.pixel(results, 52 + name, line));
		assertEquals(colour, game.pixel(results, 55 + name, line));

		game.key(Game.SELECT);
		// These are points by place: first gets 10 and seventh gets nothing. Rows with rider -1
		// belong to the player.
		int[] points = {10, 6, 4, 3, 2, 1, 0};
		int[] totals = (int[]) game.get("totalScores");
		assertEquals(points[player], game.i("playerScore"));
		for(int row = 0; row < 6; row++)
			if(riders[row] != -1)
				assertEquals(points[row], totals[riders[row]]);
		game.key(Game.SELECT);
		// The first SELECT awards the points, and the second opens track select in state 5.
		assertEquals(5, game.i("screenState"));
		game.key(Game.SOFT_RIGHT);
		game.until(2000L, () -> game.i("screenState") == 1);

		// Three DOWNs from entry 0 reach help, state 4.
		game.key(Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT);
		assertEquals(4, game.i("screenState"));
		game.key(Game.SOFT_RIGHT);
		assertEquals(1, game.i("screenState"));

		// Two UPs from entry 3 reach entry 1, the score table, which is ranked by points with the
		// highest first.
		game.key(Game.UP, Game.UP, Game.SELECT);
		assertEquals(11, game.i("screenState"));
		long[] table = (long[]) game.get("rankTimes");
		player = game.i("highlightRank");
		assertEquals(points[0], table[0]);
		for(int row = 1; row < 7; row++)
			assertTrue(table[row - 1] >= table[row]);
		assertEquals(game.i("playerScore"), table[player]);
		assertEquals("", ((String[]) game.get("rankNames"))[player]);
	}

	@Test
	public void aRaceAfterGoingBackToTheMenuFromTheResultsAwardsItsPoints() throws Exception {
		Game game = new Game("memory");
		game.toMenu();
		game.toRace();
		finish(game);
		game.key(Game.SELECT);
		// The second race's points add to the first's, 26 + 26 = 52, after a trip back to the
		// menu.
		assertEquals(26, awarded(game));
		game.key(Game.SOFT_RIGHT);
		game.until(2000L, () -> game.i("screenState") == 1);
		game.toRace();
		finish(game);
		game.key(Game.SELECT);
		assertEquals(52, awarded(game));
		assertEquals(2, game.i("screenState"));
	}
}
