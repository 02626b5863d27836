/*
 * Runs real races on fresh games: a full run to the results with the boat moved near the line, the
 * controls' effect on speed and steering, and two opponents put on the same spot being separated.
 * Each test starts at the main menu and enters the race through track select, either by hand or
 * through Game.toRace.
 */
package realspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest {

	final Game game = new Game("memory");

	public RaceTest() throws Exception {
		game.toMenu();
	}

	@Test
	public void raceRunsFromItsCountdownOverTheChosenTracksLapsToTheResults() throws Exception {
		// RIGHT on track select picks the second track, whose path holds 3423 offsets.
		game.key(Game.SELECT, Game.RIGHT, Game.SELECT);
		game.until(2000L, () -> game.i("screenState") == 0);
		assertEquals(3423, ((short[]) game.get("pathOffsets")).length);
		// gamePhase 1 is the countdown, and ten frames in it leave trackPos at 0.
		assertEquals(1, game.i("gamePhase"));
		game.frames(10);
		assertEquals(0, game.i("trackPos"));
		game.until(7000L, () -> game.i("gamePhase") == 0);
		game.frames(20);
		assertTrue(game.i("trackPos") > 0);

		// a shorter way to the line
		game.moveTo(3420);
		// From 3420, three short of the path's end, the boat crosses the line. lapCount goes up
		// and trackPos wraps near 0.
		game.until(2000L, () -> game.i("lapCount") == 1);
		assertTrue(game.i("trackPos") < 100);
		assertEquals(0, game.i("gamePhase"));
		game.moveTo(3420);
		// The next crossing ends the race: phase 3 first, then the results in state 2.
		game.until(2000L, () -> game.i("gamePhase") == 3);
		game.until(3000L, () -> game.i("screenState") == 2);

		long[] times = (long[]) game.get("rankTimes");
		int player = game.i("highlightRank");
		// The player's row carries rider index -1 and the player's own time. Rows 0 to 6 are
		// ordered by time, fastest first.
		assertEquals(-1, ((int[]) game.get("rankIndexes"))[player]);
		assertEquals(((Long) game.get("playerTime")).longValue(), times[player]);
		for(int row = 1; row < 7; row++)
			assertTrue(times[row - 1] <= times[row]);
	}

	@Test
	public void throttleBoostSteeringAndLeavingTheRoad() throws Exception {
		game.toRace();
		game.key(Game.POUND);
		// POUND with too little energy leaves the speed under 80.
		assertTrue(game.i("speed") < 80);
		game.frames(20);
		int speed = game.i("speed");
		// Holding DOWN brakes, and two frames are enough to lower the speed.
		game.press(Game.DOWN);
		game.frames(2);
		assertTrue(game.i("speed") < speed);
		game.release(Game.DOWN);

		// energy builds up while the race is paused too
		game.key(Game.SOFT_LEFT);
		// 1220 paused frames build at least 20 energy. Once resumed, POUND sets the speed to 80
		// and spends all of it.
		game.frames(61 * 20);
		assertTrue(game.i("boostEnergy") >= 20);
		game.key(Game.SELECT, Game.POUND);
		assertEquals(80, game.i("speed"));
		assertEquals(0, game.i("boostEnergy"));

		int scroll = game.i("scrollX");
		game.press(Game.LEFT);
		game.frames(1);
		// Holding LEFT raises scrollX within one frame.
		assertTrue(game.i("scrollX") > scroll);
		game.release(Game.LEFT);
		game.press(Game.RIGHT);
		// Sixty frames of RIGHT take the boat off the road, where throttleDir turns -1 and speed
		// falls to 40 or less.
		game.frames(60);
		assertEquals(-1, game.i("throttleDir"));
		assertTrue(game.i("speed") <= 40);
		game.release(Game.RIGHT);
	}

	@Test
	public void opponentsThatMeetArePushedApart() throws Exception {
		game.toRace();
		game.frames(15);
		// opponent 3 takes opponent 0's place, speed and side
		game.onHost(() -> {
			// Every per-rider array is copied from slot 0 to slot 3 inside one event-thread turn,
			// so no paint sees a half-made copy.
			for(String name : new String[] {"riderPos", "riderOffsetX", "riderSpeed", "riderSpeedFrac", "riderAccelDir", "riderOffRoad", "riderScreenX"}) {
				int[] rider = (int[]) game.get(name);
				rider[3] = rider[0];
			}
		});
		game.frames(1);
		int[] position = (int[]) game.get("riderPos");
		// One frame later the two riders no longer share a position.
		assertNotEquals(position[0], position[3]);
	}
}
