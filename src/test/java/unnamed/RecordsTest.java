package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The saved records (RMS store SaveEvaRMS, layout in loadRecords): the defaults of the first start,
 * the ranking shift, and a restart that reads them back. Runs in name order: the first test needs
 * the fresh store of a new JVM, the last one ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordsTest {

	/** Records 3, 5 ... 11 hold the ranking's names, the others numbers. */
	static boolean isName(int id) {
		return id % 2 == 1 && id >= 3 && id <= 11;
	}

	static Object rec(Object game, int id) throws Throwable {
		return Emu.call(game, isName(id) ? "loadString" : "loadInt", id);
	}

	@Test
	public void firstStartCreatesTheRecordsWithDefaults() throws Throwable {
		Emu.toMenu(Emu.SOFT_RIGHT);
		assertEquals(19, ((RecordStore) Emu.get(Emu.game, "recordStore")).getNumRecords());
		// saved level and score, five names with scores, double score, three items, max level,
		// challenge best, bonus
		Object[] defaults = { 0, 0, "xxxx", 0, "xxxx", 0, "xxxx", 0, "xxxx", 0, "xxxx", 0, 2, 20, 20, 20, 0, 0, 0 };
		for (int id = 1; id <= 19; id++) {
			assertEquals("record " + id, defaults[id - 1], rec(Emu.game, id));
		}
	}

	@Test
	public void shiftRecordsPutsTheNewEntryOnTopAndDropsTheLast() throws Throwable {
		Emu.park(true, 0);
		Emu.set(Emu.game, "highScoreNames", new String[] { "a", "b", "c", "d", "e" });
		Emu.set(Emu.game, "highScores", new int[] { 50, 40, 30, 20, 10 });
		Emu.set(Emu.game, "playerName", "f");
		Emu.set(Emu.game, "totalScore", Integer.valueOf(60));
		Emu.call(Emu.game, "shiftRecords");
		Emu.park(false, 2);
		assertArrayEquals(new String[] { "f", "a", "b", "c", "d" }, (String[]) Emu.get(Emu.game, "highScoreNames"));
		assertArrayEquals(new int[] { 60, 50, 40, 30, 20 }, (int[]) Emu.get(Emu.game, "highScores"));
		Object[] saved = { "f", 60, "a", 50, "b", 40, "c", 30, "d", 20 };
		for (int id = 3; id <= 12; id++) {
			assertEquals("record " + id, saved[id - 3], rec(Emu.game, id));
		}
	}

	@Test
	public void theExitScreenEndsTheMidletAndARestartReadsTheRecordsBack() throws Throwable {
		Emu.park(true, 0);
		for (int id = 1; id <= 19; id++) {
			if (isName(id)) {
				Emu.call(Emu.game, "saveString", id, "n" + id);
			} else {
				Emu.call(Emu.game, "saveInt", id, 100 + id);
			}
		}
		Emu.park(false, 2);
		MenuTest.choose(8, MenuTest.on(32));
		Emu.press(Emu.SOFT_LEFT, () -> Emu.get(Emu.midlet, "destroyed").equals(Boolean.TRUE));
		// a new start builds the game screen and runs its init, as MainMIDlet and the loop do
		Object game = Emu.type("GameScreen").newInstance();
		Emu.call(game, "init");
		assertEquals(101, Emu.get(game, "musicLevel"));
		assertEquals(102, Emu.get(game, "savedScore"));
		assertArrayEquals(new String[] { "n3", "n5", "n7", "n9", "n11" }, (String[]) Emu.get(game, "highScoreNames"));
		assertArrayEquals(new int[] { 104, 106, 108, 110, 112 }, (int[]) Emu.get(game, "highScores"));
		assertEquals(113, Emu.get(game, "difficulty"));
		assertArrayEquals(new int[] { 114, 115, 116 }, (int[]) Emu.get(game, "inventory"));
		assertEquals(117, Emu.get(game, "maxLevel"));
		assertEquals(118, Emu.get(game, "challengeBest"));
		assertEquals(119, Emu.get(game, "bonusUnlocked"));
	}
}
