package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainMIDlet under MicroEmulator's headless runner, as the program starts (the cg stand-in
 * calls onGS), and reaches into the running game. The game's classes are loaded by the emulator's
 * own class loader, so the test sees them through reflection only.
 */
final class Emu {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static MIDlet midlet;
	static Object game;

	/** Starts the MIDlet once per test JVM and waits until the game has loaded. */
	static void start() throws Exception {
		if (midlet != null) {
			return;
		}
		Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--rms", "memory",
				"--appclasspath", new File("target/classes").getAbsolutePath(), "main.MainMIDlet" });
		long end = System.currentTimeMillis() + 20000;
		while (game == null || !isLoaded()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the game did not start");
			}
			Thread.sleep(50);
			midlet = MIDletBridge.getCurrentMIDlet();
			game = midlet == null ? null : get(midlet, "game");
		}
	}

	private static boolean isLoaded() throws Exception {
		Object screen = get(midlet, "screen");
		return screen != null && get(screen, "loaded").equals(Boolean.TRUE);
	}

	static Field field(Class c, String name) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name);
	}

	static Object get(Object o, String name) throws Exception {
		return field(o instanceof Class ? (Class) o : o.getClass(), name).get(o instanceof Class ? null : o);
	}

	static int i(String name) throws Exception {
		return ((Number) get(game, name)).intValue();
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o instanceof Class ? (Class) o : o.getClass(), name).set(o instanceof Class ? null : o, value);
	}

	static Object call(Object o, String name, Object... args) throws Exception {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(o, args);
				}
			}
		}
		throw new AssertionError("no method " + name);
	}

	/** A class of the game, as the emulator loaded it. */
	static Class type(String name) throws Exception {
		return Class.forName("unnamed." + name, true, game.getClass().getClassLoader());
	}

	/** Presses and releases a key, as the phone's keypad does. */
	static void key(int code) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		display.keyPressed(code);
		display.keyReleased(code);
		Thread.sleep(200);
	}

	/**
	 * Presses a key until its effect shows: a press that reaches a tick before the screen takes
	 * keys does nothing. Each try waits up to 2 s.
	 */
	static void press(int code, Condition effect) throws Exception {
		for (int i = 0; i < 3 && !effect.holds(); i++) {
			key(code);
			for (long end = System.currentTimeMillis() + 2000; !effect.holds() && System.currentTimeMillis() < end;) {
				Thread.sleep(30);
			}
		}
		waitFor("the effect of key " + code, 1, effect);
	}

	/** Play waiting for input. */
	static final Condition PLAYING = () -> i("nextScreen") == 10 && i("playState") == 18;

	/**
	 * parked: stops the game loop (screen 1 has no update or paint), so that several fields can be
	 * set between two ticks; otherwise lets the given screen go on.
	 */
	static void park(boolean parked, int screen) throws Exception {
		set(game, "nextScreen", Integer.valueOf(parked ? 1 : screen));
		Thread.sleep(150);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits until the condition holds, or fails after the given seconds. */
	static void waitFor(String what, int seconds, Condition c) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(30);
		}
	}

	/** Plays through the intro, answering the music question with the given soft key. */
	static void toMenu(int answer) throws Exception {
		start();
		waitFor("the music question", 20, new Condition() {
			public boolean holds() throws Exception {
				return i("introPhase") == 2;
			}
		});
		press(answer, new Condition() {
			public boolean holds() throws Exception {
				return i("nextScreen") == 2 && i("state") == 12;
			}
		});
	}
}
