/*
 * Types a name on the letter grid of a fresh game. It checks the cursor's wraps, the delete entry,
 * the seven-letter limit, and that the confirmed name reaches both the menu and the score table.
 */
package realspeed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameEntryTest {

	@Test
	public void lettersTypedOnTheGridBecomeThePlayersNameInTheScoreTable() throws Exception {
		Game game = new Game("memory");
		game.toNameEntry();

		game.key(Game.SELECT);                 // A at (0, 0)
		game.key(Game.LEFT, Game.SELECT);      // wraps to F at (5, 0)
		assertEquals("AF", game.get("nameBuffer").toString());
		game.key(Game.UP);                     // wraps to the short last row, column 3: '<'
		assertEquals(3, game.i("nameCursorX"));
		game.key(Game.SELECT);
		assertEquals("A", game.get("nameBuffer").toString());
		game.key(Game.RIGHT, Game.SELECT);     // wraps to Y at (0, 4)
		game.key(Game.DOWN);                   // wraps to row 0
		game.key(Game.RIGHT, Game.SELECT, Game.SELECT, Game.SELECT, Game.SELECT, Game.SELECT);
		assertEquals("AYBBBBB", game.get("nameBuffer").toString());
		game.key(Game.SELECT);                 // an eighth letter is refused
		assertEquals("AYBBBBB", game.get("nameBuffer").toString());

		game.key(Game.SOFT_RIGHT);
		// SOFT_RIGHT copies the buffer into playerName and shows the menu, state 1.
		assertEquals(1, game.i("screenState"));
		assertEquals("AYBBBBB", game.get("playerName"));
		// DOWN then SELECT opens entry 1, the score table in state 11, where highlightRank marks
		// the player's row.
		game.key(Game.DOWN, Game.SELECT);
		assertEquals(11, game.i("screenState"));
		assertEquals("AYBBBBB", ((String[]) game.get("rankNames"))[game.i("highlightRank")]);
	}
}
