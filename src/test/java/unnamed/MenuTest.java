package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The menus reached with keys: main menu entries, pause menu, items, the name form, and the
 * records each of them saves. Every test starts and ends on the main menu.
 */
public class MenuTest {

	/** Paints the current screen as the canvas does; a fault in the painter throws here. */
	static int[] paint() throws Throwable {
		Image img = Image.createImage(240, 320);
		Emu.call(Emu.game, "paint", img.getGraphics());
		int[] px = new int[240 * 320];
		img.getRGB(px, 0, 240, 0, 0, 240, 320);
		return px;
	}

	static int rec(int id) throws Throwable {
		return ((Integer) Emu.call(Emu.game, "loadInt", id)).intValue();
	}


	static Emu.Condition on(int state) {
		return () -> Emu.i("nextScreen") == 2 && Emu.i("state") == state;
	}

	/** Steps a menu's cursor to the entry with the given arrow key and confirms it. */
	static void choose(int arrow, int entry, Emu.Condition opened) throws Exception {
		for (int b = Emu.i("balance"); b != entry; b = Emu.i("balance")) {
			int from = b;
			Emu.press(arrow, () -> Emu.i("balance") != from);
		}
		Emu.press(Emu.FIRE, opened);
	}

	static void choose(int entry, Emu.Condition opened) throws Exception {
		choose(Emu.RIGHT, entry, opened);
	}

	/** Starts a new game from the main menu (past the overwrite question) and waits for play. */
	static void newGame() throws Exception {
		choose(0, () -> Emu.i("state") == 15 || Emu.i("state") == 28);
		if (Emu.i("state") == 28) {
			Emu.press(Emu.SOFT_LEFT, () -> Emu.i("state") == 15);
		}
		Emu.waitFor("the level", 20, Emu.PLAYING);
	}

	/** A key in play, which level 1's tutorial holds off for some seconds after its first ticks. */
	static void playKey(int key, Emu.Condition effect) throws Exception {
		for (int i = 0; i < 5 && !effect.holds(); i++) {
			Emu.waitFor("keys in play", 10, Emu.PLAYING);
			Emu.key(key);
		}
		Emu.waitFor("the effect of key " + key, 2, effect);
	}

	/** In play: pause menu, quit, confirm; the new high score screen, if shown, is left too. */
	static void quit() throws Exception {
		playKey(Emu.SOFT_LEFT, on(4));
		choose(Emu.DOWN, 5, on(32));
		Emu.press(Emu.SOFT_LEFT, () -> on(12).holds() || on(24).holds());
		if (Emu.i("state") == 24) {
			Emu.press(Emu.SOFT_RIGHT, on(12));
		}
	}

	@Before
	public void mainMenu() throws Exception {
		if (Emu.game == null) {
			Emu.toMenu(Emu.SOFT_RIGHT);
		}
		assertTrue(on(12).holds());
	}

	@Test
	public void mainMenuEntriesOpenTheirScreensAndKeysComeBack() throws Throwable {
		int[][] entries = { { 3, 6, Emu.SOFT_LEFT }, { 4, 16, Emu.SOFT_RIGHT }, { 5, 20, Emu.SOFT_LEFT },
				{ 6, 34, Emu.SOFT_RIGHT }, { 2, 40, Emu.FIRE }, { 8, 32, Emu.SOFT_RIGHT } };
		for (int[] e : entries) {
			choose(e[0], on(e[1]));
			paint();
			Emu.press(e[2], on(12));
			paint();
		}
	}

	@Test
	public void helpScrollsWithUpAndDown() throws Throwable {
		choose(4, on(16));
		int[] top = paint();
		Emu.press(Emu.DOWN, () -> Emu.i("cursor") == 1);
		assertFalse(Arrays.equals(top, paint()));
		Emu.press(Emu.UP, () -> Emu.i("cursor") == 0);
		assertTrue(Arrays.equals(top, paint()));
		Emu.press(Emu.SOFT_LEFT, on(12));
	}

	@Test
	public void settingsChangeVolumeAndVibration() throws Throwable {
		choose(3, on(6));
		// the music was turned off at the intro: one more step down must not stop the game
		Emu.key(Emu.LEFT);
		paint();
		for (int v = 1; v <= 3; v++) {
			int want = v;
			Emu.press(Emu.RIGHT, () -> Emu.i("musicVolume") == want);
		}
		Emu.key(Emu.RIGHT);
		assertEquals(3, Emu.i("musicVolume"));
		paint();
		for (int v = 2; v >= 0; v--) {
			int want = v;
			Emu.press(Emu.LEFT, () -> Emu.i("musicVolume") == want);
		}
		Emu.press(Emu.DOWN, () -> Emu.i("balance") == 1);
		Emu.press(Emu.LEFT, () -> Emu.i("vibration") == 0);
		paint();
		Emu.press(Emu.RIGHT, () -> Emu.i("vibration") == 1);
		Emu.press(Emu.SOFT_RIGHT, on(12));
		assertEquals(3, Emu.i("balance"));
	}

	@Test
	public void pauseMenuEntriesOpenTheirScreensAndKeysComeBack() throws Throwable {
		// quits in level 1's first ticks, before the tutorial has loaded its images
		newGame();
		playKey(Emu.SOFT_LEFT, on(4));
		int[][] entries = { { 1, 30, Emu.FIRE }, { 2, 20, Emu.SOFT_LEFT }, { 3, 6, Emu.SOFT_RIGHT },
				{ 4, 16, Emu.SOFT_LEFT }, { 5, 32, Emu.SOFT_RIGHT } };
		for (int[] e : entries) {
			choose(Emu.DOWN, e[0], on(e[1]));
			paint();
			Emu.press(e[2], on(4));
			paint();
		}
		choose(Emu.DOWN, 0, Emu.PLAYING);
		quit();
	}

	@Test
	public void thePauseScreenOfACoveredGameWaitsForAnyKey() throws Throwable {
		newGame();
		Display display = Display.getDisplay(Emu.midlet);
		display.setCurrent(new Form("call"));
		Emu.waitFor("the pause screen", 5, on(42));
		display.setCurrent((Displayable) Emu.get(Emu.midlet, "screen"));
		Thread.sleep(500);
		assertTrue(on(42).holds());
		// key 1 has no bit of its own
		Emu.press(Canvas.KEY_NUM1, Emu.PLAYING);
		quit();
	}

	@Test
	public void quitFromThePauseMenuSavesProgressThatContinueOrANewGameTakesUp() throws Throwable {
		newGame();
		Emu.park(true, 0);
		Emu.set(Emu.game, "levelNumber", Integer.valueOf(3));
		Emu.set(Emu.game, "carriedScore", Integer.valueOf(4000));
		Emu.park(false, 10);
		quit();
		assertEquals(3, rec(1));
		assertEquals(4000, rec(2));
		assertEquals(1, Emu.i("balance"));
		Emu.press(Emu.FIRE, () -> Emu.i("state") == 15);
		Emu.waitFor("the saved level", 20, Emu.PLAYING);
		assertEquals(3, Emu.i("levelNumber"));
		assertEquals(4000, Emu.i("totalScore"));
		quit();
		// a new game over a saved level above 1 asks first: right keeps the save, left starts over
		choose(0, on(28));
		paint();
		Emu.press(Emu.SOFT_RIGHT, on(12));
		assertEquals(3, rec(1));
		choose(0, on(28));
		Emu.press(Emu.SOFT_LEFT, () -> Emu.i("state") == 15);
		Emu.waitFor("level 1", 20, Emu.PLAYING);
		assertEquals(1, Emu.i("levelNumber"));
		quit();
	}

	@Test
	public void anItemIsUsedAndItsCountSavedAndNoneLeftOffersNothing() throws Throwable {
		newGame();
		playKey(Emu.SOFT_RIGHT, on(22));
		paint();
		int count = ((int[]) Emu.get(Emu.game, "inventory"))[0];
		long time = ((Long) Emu.get(Emu.game, "timeLimit")).longValue();
		Emu.press(Emu.FIRE, () -> Emu.i("nextScreen") == 10);
		assertEquals(count - 1, ((int[]) Emu.get(Emu.game, "inventory"))[0]);
		assertEquals(count - 1, rec(14));
		assertEquals(time + 30, ((Long) Emu.get(Emu.game, "timeLimit")).longValue());
		((int[]) Emu.get(Emu.game, "inventory"))[0] = 0;
		playKey(Emu.SOFT_RIGHT, on(22));
		Emu.key(Emu.FIRE);
		paint();
		assertTrue(on(22).holds());
		Emu.press(Emu.SOFT_RIGHT, Emu.PLAYING);
		quit();
	}

	@Test
	public void theNameFormStoresTheNewHighScoreNameInTheRanking() throws Throwable {
		newGame();
		int score = ((int[]) Emu.get(Emu.game, "highScores"))[0] + 1000;
		Emu.set(Emu.game, "totalScore", Integer.valueOf(score));
		playKey(Emu.SOFT_LEFT, on(4));
		choose(Emu.DOWN, 5, on(32));
		Emu.press(Emu.SOFT_LEFT, on(24));
		paint();
		Object form = Emu.get(Emu.midlet, "form");
		Displayable canvas = (Displayable) Emu.get(Emu.midlet, "screen");
		Display display = Display.getDisplay(Emu.midlet);
		// Back leaves the ranking as it is, OK stores the name
		for (String command : new String[] { "backCommand", "okCommand" }) {
			Emu.press(Emu.SOFT_LEFT, () -> display.getCurrent() == form);
			((TextField) Emu.get(Emu.midlet, "nameField")).setString("Ann");
			MIDletBridge.getMIDletAccess(Emu.midlet).getDisplayAccess()
					.commandAction((Command) Emu.get(Emu.midlet.getClass(), command), (Displayable) form);
			Emu.waitFor("the game screen", 2, () -> display.getCurrent() == canvas);
			assertEquals("okCommand".equals(command) ? "Ann" : "xxxx", ((String[]) Emu.get(Emu.game, "highScoreNames"))[0]);
		}
		assertEquals("Ann", Emu.call(Emu.game, "loadString", 3));
		assertEquals(score, rec(4));
		Emu.press(Emu.FIRE, on(20));
		paint();
		Emu.press(Emu.SOFT_LEFT, on(24));
		Emu.press(Emu.SOFT_RIGHT, on(12));
		choose(5, on(20));
		assertEquals(score, ((int[]) Emu.get(Emu.game, "highScores"))[0]);
		Emu.press(Emu.SOFT_LEFT, on(12));
	}

	@Test
	public void challengeModeOpensAtLevel8AndKeepsItsBestScore() throws Throwable {
		int maxLevel = Emu.i("maxLevel");
		Emu.park(true, 0);
		Emu.set(Emu.game, "maxLevel", Integer.valueOf(8));
		// level 8 reached but not cleared: the bonus screen is not shown after the challenge
		Emu.set(Emu.game, "bonusUnlocked", Integer.valueOf(0));
		Emu.park(false, 2);
		choose(2, () -> Emu.i("state") == 15);
		Emu.waitFor("level -1", 20, Emu.PLAYING);
		assertEquals(-1, Emu.i("levelNumber"));
		Emu.park(true, 0);
		int best = Emu.i("challengeBest") + 700;
		Emu.set(Emu.game, "totalScore", Integer.valueOf(best));
		Emu.set(Emu.game, "elapsedTime", Long.valueOf(((Long) Emu.get(Emu.game, "timeLimit")).longValue() * 15));
		Emu.park(false, 10);
		Emu.waitFor("the result", 20, on(13));
		paint();
		Emu.press(Emu.FIRE, on(12));
		assertEquals(best, Emu.i("challengeBest"));
		assertEquals(best, rec(18));
		assertEquals(0, Emu.i("bonusUnlocked"));
		Emu.set(Emu.game, "maxLevel", Integer.valueOf(maxLevel));
	}
}
