package unnamed;

/**
 * Debug output to the console.
 */
public final class Log {

	public static final void log(String text) {
		System.out.println(text);
	}
}
