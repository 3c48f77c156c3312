package unnamed;

import java.util.Hashtable;

/**
 * The table of actor kinds: resId 0-9 are tiles, 10-21 the characters.
 */
public final class Hud {

	/** Integer resId to SpriteData. */
	public static Hashtable sprites = new Hashtable();

	public Hud() {
		fill();
	}

	public static final void reset() {
		fill();
	}

	private static void fill() {
		sprites.clear();
		// tiles: resId, animation (= match group), points; 0 is kind 1, 3 kind 2, 4 kind 3,
		// 8 kind 4, 9 the blocker
		put(0, 73, 150, 0, -1, -1);
		put(1, 74, 50, 0, -1, -1);
		put(2, 75, 50, 0, -1, -1);
		put(3, 76, 100, 0, -1, -1);
		put(4, 77, 100, 0, -1, -1);
		put(5, 78, 50, 0, -1, -1);
		put(6, 79, 50, 0, -1, -1);
		put(7, 80, 50, 0, -1, -1);
		put(8, 81, 100, 0, -1, -1);
		put(9, 72, 25, 0, -1, -1);
		// characters: resId, animation, points, skill mode, skill types
		put(10, 60, 0, 0, -1, -1);
		put(11, 61, 0, 0, -1, -1);
		put(12, 62, 0, 0, -1, -1);
		put(13, 63, 0, 0, -1, -1);
		put(14, 64, 0, 1, 0, 0);
		put(15, 65, 0, 1, 1, 1);
		put(16, 66, 0, 2, 0, 1);
		put(17, 67, 0, 2, 1, 0);
		put(18, 68, 0, 1, 1, 1);
		put(19, 69, 0, 1, 0, 0);
		put(20, 70, 0, 2, 1, 0);
		put(21, 71, 0, 2, 0, 1);
	}

	private static void put(int resId, int animation, int points, int skillMode, int skill,
			int skill2) {
		SpriteData data = new SpriteData();
		data.resourceId = animation;
		data.points = (short) points;
		data.skillMode = skillMode;
		data.skills = new int[] {
			skill, skill2
		};
		sprites.put(new Integer(resId), data);
	}
}
