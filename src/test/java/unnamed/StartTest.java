/*
 * Drives the running game through Emu: one test checks menu selection via its "balance" field, the
 * other calls ResourceCache by reflection to check cacheSize accounting and that an unknown-type
 * resource does not stop later loads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.microemu.app.classloader.MIDletClassLoader;

import org.junit.Test;

public class StartTest {

	@Test
	public void introLeadsToTheMainMenuWhoseArrowsMoveTheSelection() throws Exception {
		Emu.toMenu(Emu.SOFT_RIGHT);
		assertEquals(0, Emu.i("balance"));
		Emu.press(Emu.RIGHT, () -> Emu.i("balance") == 1);
		Emu.press(Emu.LEFT, () -> Emu.i("balance") == 0);
		// entry 7 is stepped over
		Emu.press(Emu.LEFT, () -> Emu.i("balance") == 8);
	}

	/** The game background (86) is evicted, loaded and evicted again; resource 999 has an unknown type. */
	@Test
	public void evictingFreesTheCacheBudgetAndAnUnknownTypeLeavesTheLoaderRunning() throws Exception {
		Emu.toMenu(Emu.SOFT_RIGHT);
		// Resource 999 goes under data/ in a temporary directory, which the game's class loader is
		// then told to search.
		File dir = Files.createTempDirectory("res").toFile();
		new File(dir, "data").mkdir();
		Files.write(new File(dir, "data/999.dat").toPath(), new byte[] { 3, (byte) 0xe7, 99 });
		((MIDletClassLoader) Emu.game.getClass().getClassLoader()).addURL(dir.toURI().toURL());
		Class cache = Emu.type("ResourceCache");
		Method evict = cache.getMethod("evict", int.class);
		Method get = cache.getMethod("get", int.class, boolean.class);
		evict.invoke(null, 86);
		// Read after the first evict, so it excludes 86; loading and evicting again must return to
		// it.
		int size = ((Integer) Emu.get(cache, "cacheSize")).intValue();
		get.invoke(null, 86, true);
		evict.invoke(null, 86);
		assertEquals(size, Emu.get(cache, "cacheSize"));

		get.invoke(null, 999, false);
		get.invoke(null, 86, false);
		// Polling after the 999 request shows the worker still loads 86.
		Emu.waitFor("the worker to load 86", 5, () -> get.invoke(null, 86, false) != null);
	}
}
