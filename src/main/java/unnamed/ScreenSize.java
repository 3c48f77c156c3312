package unnamed;

/**
 * The screen every layout is made for.
 */
public final class ScreenSize {

	public static int width = 240;
	public static int height = 320;
}
