/*
 * Drives whole turns of level play through emulated keys and checks the results in the game's
 * fields. The class setup continues a saved level 2 once. Each test then calls board, which
 * rewrites the existing tile objects in place and resumes play. Because the objects stay the same,
 * a test can compare tiles by identity to see whether a clear or a rebuild put new objects on the
 * grid.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Playing a level: the saved level 2 is continued from the main menu (level 1 runs the tutorial).
 */
public class PlayTest {

	/** Plain tiles of levels 1 and 2, by index. */
	static final int[] PLAIN = { 1, 2, 5, 6, 7 };
	/** No run anywhere; swapping row 5's columns 2 and 3 makes one. */
	static final int[][] NO_RUN = { { 0, 1, 2, 3, 4, 0 }, { 2, 3, 4, 0, 1, 2 }, { 4, 0, 1, 2, 3, 4 }, { 1, 2, 3, 4, 0, 1 },
			{ 3, 4, 0, 1, 2, 3 }, { 3, 3, 0, 3, 1, 2 } };

	@BeforeClass
	public static void continueLevel2() throws Exception {
		Emu.toMenu(Emu.SOFT_RIGHT);
		// The saved level is loaded into musicLevel (record 1, as RecordsTest shows), so a value
		// of 2 makes the Continue entry, one step right of entry 0, start level 2 instead of level
		// 1's tutorial.
		Emu.set(Emu.game, "musicLevel", 2);
		Emu.press(Emu.RIGHT, () -> Emu.i("balance") == 1);
		Emu.press(Emu.FIRE, () -> Emu.i("state") == 15);
		waitForInput();
		assertEquals(2, Emu.i("levelNumber"));
	}

	static void waitForInput() throws Exception {
		Emu.waitFor("play waiting for input", 20, Emu.PLAYING);
	}

	/**
	 * Reads the board by reflection as a two-level array: the outer index is the row, the inner
	 * index the column.
	 */
	static Object tile(int row, int col) throws Exception {
		return Array.get(Array.get(Emu.get(Emu.game, "tiles"), row), col);
	}

	/** Parks the game loop and gives every tile the resId PLAIN[kinds], or kinds - 100 from 100 up. */
	static void lay(int[][] kinds) throws Exception {
		Emu.park(true, 0);
		for (int r = 0; r < 6; r++) {
			for (int c = 0; c < 6; c++) {
				Object t = tile(r, c);
				// A kind below 100 goes through PLAIN, so 0 becomes resId 1 and 4 becomes resId 7;
				// from 100 up the resId is given directly, so 109 becomes resId 9.
				Emu.set(t, "resId", kinds[r][c] < 100 ? PLAIN[kinds[r][c]] : kinds[r][c] - 100);
				// Clearing dirty and active and resetting row and column puts every tile back on
				// its own grid place unmarked, whatever the last test left behind.
				Emu.set(t, "dirty", Boolean.FALSE);
				Emu.set(t, "active", Boolean.FALSE);
				Emu.set(t, "row", r);
				Emu.set(t, "column", c);
				Emu.call(t, "reload");
			}
		}
	}

	/** Lays the board out as lay does, puts the cursor at (0, 0) and lets play go on. */
	static void board(int[][] kinds) throws Exception {
		lay(kinds);
		Emu.set(Emu.game, "cursorRow", 0);
		Emu.set(Emu.game, "cursorCol", 0);
		// 26 and 36 are the pixel position of tile (0, 0), the same x and y its animator rests at
		// in the swap and shake tests.
		Emu.set(Emu.game, "cursorX", 26);
		Emu.set(Emu.game, "cursorY", 36);
		Emu.set(Emu.game, "totalScore", 0);
		// Returning to screen 10 hands the laid-out board back to play.
		Emu.set(Emu.game, "nextScreen", 10);
	}

	/** Selects the tile under the cursor. */
	static void select() throws Exception {
		Emu.press(Emu.FIRE, () -> Emu.get(Emu.game, "tileSelected").equals(Boolean.TRUE));
	}

	@Test
	public void aMatchingSwapClearsAndScores() throws Exception {
		// The clone is shallow, but row 0 is replaced with a new array, so NO_RUN itself is left
		// unchanged. Swapping (0, 0) and (0, 1) turns row 0 into 1, 0, 0, 0, 2, 3: a run of kind 0
		// in columns 1 to 3.
		int[][] kinds = (int[][]) NO_RUN.clone();
		kinds[0] = new int[] { 0, 1, 0, 0, 2, 3 };
		board(kinds);
		Object third = tile(0, 3);
		select();
		// Waits for playState to leave 18 first, so that the later wait for 18 sees the end of
		// this swap and not the state from before it.
		Emu.press(Emu.RIGHT, () -> Emu.i("playState") != 18);
		Emu.waitFor("the run to clear and score", 10, new Emu.Condition() {
			public boolean holds() throws Exception {
				return Emu.i("totalScore") > 0 && Emu.i("playState") == 18;
			}
		});
		// A lower bound of 60 only: cascades after the refill can add more.
		assertTrue(Emu.i("totalScore") >= 3 * 10 * 2);
		// (0, 3) was in the run, so a new object must now fill its place.
		assertTrue(third != tile(0, 3));
	}

	@Test
	public void aSwapWithNoRunSlidesBack() throws Exception {
		// Swapping (0, 0) and (0, 1) of NO_RUN gives column 0 the kinds 1, 2, 4 and column 1 the
		// kinds 0, 3, 0, so no run forms and the swap slides back.
		board(NO_RUN);
		Object first = tile(0, 0);
		Object second = tile(0, 1);
		select();
		Emu.press(Emu.RIGHT, () -> Emu.i("playState") != 18);
		waitForInput();
		assertSame(first, tile(0, 0));
		assertSame(second, tile(0, 1));
		assertEquals(26, Emu.get(Emu.get(first, "animator"), "x"));
		assertEquals(0, Emu.i("totalScore"));
	}

	static void waitForState(final int screen, final int state) throws Exception {
		Emu.waitFor("screen " + screen + " state " + state, 30, new Emu.Condition() {
			public boolean holds() throws Exception {
				return Emu.i("nextScreen") == screen && Emu.i("state") == state;
			}
		});
	}

	@Test
	public void reachingTheTargetClearsTheLevelSavesProgressAndStartsTheNext() throws Exception {
		board(NO_RUN);
		// The score is set to exactly the target, so carriedScore must end up equal to it.
		Emu.set(Emu.game, "totalScore", Emu.i("targetScore"));
		waitForState(2, 13);
		assertEquals(Emu.i("targetScore"), Emu.i("carriedScore"));
		// level 2 announces the new kind (state 38) before level 3
		Emu.press(Emu.FIRE, () -> Emu.i("state") == 38);
		// Record 1 holds the saved level and record 2 the carried score.
		assertEquals(3, Emu.call(Emu.game, "loadInt", 1));
		assertEquals(Emu.i("carriedScore"), Emu.call(Emu.game, "loadInt", 2));
		Emu.press(Emu.FIRE, () -> Emu.i("state") == 15);
		waitForInput();
		assertEquals(3, Emu.i("levelNumber"));
		assertEquals(Emu.call(Emu.game, "getTargetScore", 3), Emu.get(Emu.game, "targetScore"));
	}

	@Test
	public void runningOutOfTimeEndsTheGameAndRetryRestartsTheLevel() throws Exception {
		board(NO_RUN);
		int level = Emu.i("levelNumber");
		// The clock counts 15 per second of the limit, so this spends the whole time limit at
		// once.
		Emu.set(Emu.game, "elapsedTime", new Long(((Long) Emu.get(Emu.game, "timeLimit")).longValue() * 15));
		waitForState(2, 11);
		waitForState(2, 18);
		Emu.press(Emu.SOFT_LEFT, () -> Emu.i("state") == 15);
		waitForInput();
		assertEquals(level, Emu.i("levelNumber"));
		// Fewer than 30 ticks, which is two seconds at 15 per second, shows the clock was
		// restarted.
		assertTrue(((Long) Emu.get(Emu.game, "elapsedTime")).longValue() < 30);
	}

	@Test
	public void aBoardWithNoMoveIsRebuilt() throws Exception {
		// No legal swap exists on NO_MOVE, so the game must enter playState 38, the rebuild,
		// without any key being pressed.
		board(RulesTest.NO_MOVE);
		Object first = tile(0, 0);
		Emu.waitFor("the rebuild", 5, new Emu.Condition() {
			public boolean holds() throws Exception {
				return Emu.i("playState") == 38;
			}
		});
		waitForInput();
		assertTrue(first != tile(0, 0));
	}
}
