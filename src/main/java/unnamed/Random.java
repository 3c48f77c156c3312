package unnamed;

/**
 * Shared random numbers. This class shadows java.util.Random inside the package.
 */
public final class Random {

	private static final java.util.Random random = new java.util.Random();

	/**
	 * Uniform in [0, n); n must be at least 1.
	 */
	public static final int nextInt(int n) {
		return random.nextInt(n);
	}
}
