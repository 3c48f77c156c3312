/*
 * Calls the game's board rules directly, by reflection, and checks the fields they set, instead of
 * driving them with keys. The setup reuses PlayTest to continue level 2 and then lays NO_MOVE,
 * which parks the game loop. Most tests lay their own board again with PlayTest.lay before making
 * their call. The dirty flags are the result most tests read: a rule marks the tiles it clears,
 * and dirtyCount confirms that no other tile was marked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules play rests on, called on a parked game (nextScreen 1) with a laid-out board.
 */
public class RulesTest {

	/** Five plain kinds with no run and no move. */
	static final int[][] NO_MOVE = { { 0, 1, 2, 3, 4, 0 }, { 2, 3, 4, 0, 1, 2 }, { 4, 0, 1, 2, 3, 4 },
			{ 1, 2, 3, 4, 0, 1 }, { 3, 4, 0, 1, 2, 3 }, { 0, 1, 2, 3, 4, 0 } };

	@BeforeClass
	public static void parkedGame() throws Exception {
		PlayTest.continueLevel2();
		PlayTest.lay(NO_MOVE);
	}

	static boolean dirty(int row, int col) throws Exception {
		return ((Boolean) Emu.get(PlayTest.tile(row, col), "dirty")).booleanValue();
	}

	/**
	 * Counts the marked tiles over the whole 6 by 6 board, so an assertion on the total also
	 * catches tiles that were marked but should not have been.
	 */
	static int dirtyCount() throws Exception {
		int n = 0;
		for (int r = 0; r < 6; r++) {
			for (int c = 0; c < 6; c++) {
				n += dirty(r, c) ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void runsOfThreeToSixAreMarkedAndBlockersNeverMatch() throws Exception {
		// row 0 a run of six, column 0 rows 2-4 a run of three, row 5 three blockers (resId 9)
		PlayTest.lay(new int[][] { { 0, 0, 0, 0, 0, 0 }, { 2, 3, 4, 2, 3, 4 }, { 1, 4, 2, 3, 4, 2 },
				{ 1, 2, 3, 4, 2, 3 }, { 1, 3, 4, 2, 3, 4 }, { 4, 109, 109, 109, 4, 2 } });
		Emu.call(Emu.game, "resolveMatches");
		assertTrue(((Boolean) Emu.get(Emu.game, "cascadeFlag")).booleanValue());
		for (int c = 0; c < 6; c++) {
			assertTrue(dirty(0, c));
		}
		assertTrue(dirty(2, 0) && dirty(3, 0) && dirty(4, 0));
		// Six tiles from row 0 plus three from column 0 make 9. The three blockers in row 5 add
		// none.
		assertEquals(9, dirtyCount());
	}

	@Test
	public void findHintsPointsAtTheOneMoveOrFindsNone() throws Exception {
		PlayTest.lay(NO_MOVE);
		Emu.call(Emu.game, "findHints");
		assertFalse(((Boolean) Emu.get(Emu.game, "hintAvailable")).booleanValue());

		PlayTest.lay(PlayTest.NO_RUN);
		Emu.call(Emu.game, "findHints");
		assertTrue(((Boolean) Emu.get(Emu.game, "hintAvailable")).booleanValue());
		int row = Emu.i("hintRow"), col = Emu.i("hintCol"), dir = Emu.i("hintDirection");
		// Directions 2 and 3 move one column left or right. Directions 0 and 1 move one row up or
		// down.
		int otherCol = col + (dir == 2 ? -1 : dir == 3 ? 1 : 0);
		assertEquals(5, row);
		assertEquals(5, row + (dir == 0 ? -1 : dir == 1 ? 1 : 0));
		// Row 5 of NO_RUN is 3, 3, 0, 3, 1, 2, and only swapping columns 2 and 3 makes a run. The
		// two columns sum to 5 whichever of them the hint names.
		assertEquals(5, col + otherCol);
	}

	@Test
	public void refillColumnDropsTheTilesAboveAGapAndTopsTheColumnUp() throws Exception {
		PlayTest.lay(NO_MOVE);
		Object top = PlayTest.tile(0, 2);
		Object above = PlayTest.tile(2, 2);
		Emu.set(PlayTest.tile(3, 2), "dirty", Boolean.TRUE);
		Emu.set(PlayTest.tile(4, 2), "dirty", Boolean.TRUE);
		// Rows 3 and 4 are the gap, so each tile above it drops two rows: row 2 goes to row 4 and
		// row 0 goes to row 2. Rows 0 and 1 get new, unmarked tiles.
		Emu.call(Emu.game, "refillColumn", 2);
		assertTrue(above == PlayTest.tile(4, 2) && top == PlayTest.tile(2, 2));
		assertEquals(4, Emu.get(above, "row"));
		// 76 is the asserted pixel drop for a fall of two rows.
		assertEquals(76, Emu.get(above, "dropDistance"));
		assertTrue(((Boolean) Emu.get(above, "falling")).booleanValue());
		for (int r = 0; r < 2; r++) {
			assertFalse(dirty(r, 2));
			assertEquals(r, Emu.get(PlayTest.tile(r, 2), "row"));
		}
		assertFalse(dirty(5, 2));
	}

	@Test
	public void specialTilesClearTheirGroupAnAreaOrARowAndColumn() throws Exception {
		// The clone is shallow, but each changed row is a new array, so NO_MOVE stays unchanged.
		int[][] kinds = (int[][]) NO_MOVE.clone();
		// kind 1 (resId 0) at (0, 0) and (5, 5), kind 2 (resId 3) at (2, 2), kind 4 (resId 8) at (2, 4)
		kinds[0] = new int[] { 100, 0, 1, 2, 3, 4 };
		kinds[2] = new int[] { 4, 0, 103, 2, 108, 4 };
		kinds[5] = new int[] { 0, 1, 2, 3, 4, 100 };
		PlayTest.lay(kinds);
		Emu.call(Emu.game, "applyEffect", PlayTest.tile(0, 0));
		// resId 0 clears every tile of its own kind: here (0, 0) and (5, 5), so 2 in all.
		assertTrue(dirty(0, 0) && dirty(5, 5));
		assertEquals(2, dirtyCount());

		PlayTest.lay(kinds);
		Emu.call(Emu.game, "applyEffect", PlayTest.tile(2, 2));
		// resId 3 marks an area around (2, 2). The four corners of the 3 by 3 square are checked,
		// with 8 tiles in all.
		assertTrue(dirty(1, 1) && dirty(3, 3) && dirty(1, 3) && dirty(3, 1));
		assertEquals(8, dirtyCount());

		PlayTest.lay(kinds);
		Emu.call(Emu.game, "applyEffect", PlayTest.tile(2, 4));
		assertTrue(dirty(2, 0) && dirty(5, 4) && dirty(0, 4));
		// resId 8 marks row 2 and column 4: 6 + 6 − 1 = 11, because the crossing tile counts once.
		assertEquals(11, dirtyCount());
	}

	@Test
	public void theFreezeTileStopsTheClockFor225Ticks() throws Exception {
		Emu.set(Emu.game, "playState", 18);
		int[][] kinds = (int[][]) PlayTest.NO_RUN.clone();
		kinds[0] = new int[] { 104, 1, 2, 3, 4, 0 };
		PlayTest.lay(kinds);
		Emu.call(Emu.game, "applyEffect", PlayTest.tile(0, 0));
		Object start = Emu.get(Emu.game, "elapsedTime");
		// With the loop parked, each direct call to update is one tick. The clock holds for 224
		// ticks, the 225th tick clears frozen, and the 226th tick advances it by one.
		for (int i = 0; i < 224; i++) {
			Emu.call(Emu.game, "update");
		}
		assertEquals(start, Emu.get(Emu.game, "elapsedTime"));
		Emu.call(Emu.game, "update");
		assertFalse(((Boolean) Emu.get(Emu.game, "frozen")).booleanValue());
		Emu.call(Emu.game, "update");
		assertEquals(((Long) start).longValue() + 1, ((Long) Emu.get(Emu.game, "elapsedTime")).longValue());
	}

	@Test
	public void aShakeThatHasRunItsTimePutsTheTilesBack() throws Exception {
		PlayTest.lay(NO_MOVE);
		Emu.call(Emu.game, "setShakeMode", (short) 3);
		// The shake timers are static, so they are set on the class. A start of 0 makes a call at
		// time 700 see a shake that has run its time.
		Emu.set(Emu.type("GameScreen"), "shakeStart", 0L);
		Emu.set(Emu.type("GameScreen"), "lastShakeStep", 0L);
		assertEquals(Boolean.FALSE, Emu.call(Emu.game, "updateShake", 700L));
		Object animator = Emu.get(PlayTest.tile(0, 0), "animator");
		assertEquals(26, Emu.get(animator, "x"));
		assertEquals(36, Emu.get(animator, "y"));
	}

	@Test
	public void targetScoresGrowQuadraticallyToLevel16ThenLinearly() throws Exception {
		// Up to level 16 the target is 3000 × n(n+1)/2: 3000, 9000 and 18000 for levels 1 to 3,
		// and 3000 × 136 = 408000 for level 16. Level 17 adds 50000, and level −1, the challenge,
		// has a target of 0.
		int[][] expected = { { 1, 3000 }, { 2, 9000 }, { 3, 18000 }, { 16, 408000 }, { 17, 458000 }, { -1, 0 } };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][1], Emu.call(Emu.game, "getTargetScore", expected[i][0]));
		}
	}

	@Test
	public void characterSkillsDropBlockersOrHighlightATile() throws Exception {
		PlayTest.lay(NO_MOVE);
		Emu.call(Emu.game, "placeSprites", 1, 3);
		int blockers = 0;
		for (int r = 0; r < 6; r++) {
			for (int c = 0; c < 6; c++) {
				blockers += Emu.call(PlayTest.tile(r, c), "getGroupId").equals(72) ? 1 : 0;
			}
		}
		// The count of blockers placed is only bounded, from 1 to 3, not fixed.
		assertTrue(blockers >= 1 && blockers <= 3);

		PlayTest.lay(NO_MOVE);
		Emu.call(Emu.game, "placeSprites", 0, 2);
		int active = 0;
		for (int r = 0; r < 6; r++) {
			for (int c = 0; c < 6; c++) {
				active += Emu.get(PlayTest.tile(r, c), "active").equals(Boolean.TRUE) ? 1 : 0;
			}
		}
		assertEquals(1, active);
		assertTrue(Emu.get(Emu.game, "matchHighlight") != null);
	}
}
