package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Music through the Player's state: the loaded track, whether MMAPI reports it started (no sound
 * device plays it here) and its level. The tests share one game and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest {

	/** Asks the intro's music question (again) and answers it with the given soft key. */
	private static void answer(int key) throws Exception {
		Emu.start();
		Emu.waitFor("the music question", 20, new Emu.Condition() {
			public boolean holds() throws Exception {
				return Emu.i("introPhase") == 2;
			}
		});
		Emu.set(Emu.game, "nextScreen", Integer.valueOf(0));
		Emu.waitFor("the question's picture", 5, new Emu.Condition() {
			public boolean holds() throws Exception {
				return Emu.get(Emu.game, "introSprite") != null;
			}
		});
		press(key, "nextScreen", 2);
		assertEquals(12, Emu.i("state"));
	}

	private static void press(int key, final String field, final int value) throws Exception {
		Emu.press(key, () -> Emu.i(field) == value);
	}

	/** Waits until the named track is loaded and started at the level; null: none is loaded. */
	private static void playing(final String name, int level) throws Exception {
		final Object box = Emu.get(Emu.game, "musicPlayer");
		Emu.waitFor(name + " playing", 5, new Emu.Condition() {
			public boolean holds() throws Exception {
				Object track = box == null ? null : Emu.get(box, "track");
				return name == null ? track == null
						: name.equals(Emu.get(box, "name")) && Emu.call(track, "getState").equals(400);
			}
		});
		if (name != null) {
			assertEquals(level, Emu.get(box, "level"));
		}
	}

	/** Sets the play clock to the given seconds left, with the loop parked. */
	private static void secondsLeft(long seconds) throws Exception {
		Emu.park(true, 0);
		long limit = ((Number) Emu.get(Emu.game, "timeLimit")).longValue();
		Emu.set(Emu.game, "elapsedTime", Long.valueOf((limit - seconds) * 15));
		Emu.set(Emu.game, "nextScreen", Integer.valueOf(10));
	}

	@Test
	public void introYesPlaysTheMenuTrackAndNoPlaysNone() throws Exception {
		answer(Emu.SOFT_RIGHT);
		assertEquals(0, Emu.i("musicVolume"));
		playing(null, 0);
		answer(Emu.SOFT_LEFT);
		assertEquals(1, Emu.i("musicVolume"));
		playing("menuMusic", 33);
	}

	@Test
	public void settingsVolumeZeroStopsAndTwoPlaysAt66() throws Exception {
		answer(Emu.SOFT_RIGHT);
		// Entry 3 opens settings, whose first row is the volume.
		Emu.set(Emu.game, "balance", Integer.valueOf(3));
		press(Emu.FIRE, "state", 6);
		// Left at volume 0, as before any track has played: the game goes on.
		Emu.set(Emu.game, "musicPlayer", null);
		Emu.key(Emu.LEFT);
		press(Emu.RIGHT, "musicVolume", 1);
		press(Emu.RIGHT, "musicVolume", 2);
		playing("menuMusic", 66);
		press(Emu.LEFT, "musicVolume", 1);
		press(Emu.LEFT, "musicVolume", 0);
		playing(null, 0);
	}

	@Test
	public void whenHiddenInPlayTheGamePausesAndShowingItResumesTheMusic() throws Exception {
		answer(Emu.SOFT_LEFT);
		Emu.set(Emu.game, "balance", Integer.valueOf(0));
		press(Emu.FIRE, "state", 15);
		Emu.waitFor("play", 5, new Emu.Condition() {
			public boolean holds() throws Exception {
				return Emu.i("nextScreen") == 10;
			}
		});
		playing("gameMusic", 33);
		// Under 30 s left the fast track plays, above it the normal one.
		secondsLeft(25);
		playing("gameMusicFast", 33);
		secondsLeft(60);
		playing("gameMusic", 33);
		secondsLeft(25);
		playing("gameMusicFast", 33);
		// Another screen hides the game's canvas, as an incoming call does.
		Display display = Display.getDisplay(Emu.midlet);
		display.setCurrent(new Form("call"));
		Emu.waitFor("the pause screen", 5, new Emu.Condition() {
			public boolean holds() throws Exception {
				return Emu.i("nextScreen") == 2 && Emu.i("state") == 42;
			}
		});
		playing(null, 0);
		display.setCurrent((Displayable) Emu.get(Emu.midlet, "screen"));
		playing("gameMusic", 33);
		press(Emu.FIRE, "nextScreen", 10);
		playing("gameMusicFast", 33);
	}
}
