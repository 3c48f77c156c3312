package unnamed;

/**
 * What one actor kind is: an entry of Hud.sprites.
 */
public final class SpriteData {

	/** The animation id; tiles with the same value match each other. */
	public int resourceId;
	/** Points per cleared tile. */
	public short points;
	/** Skill mode of a character: 1 uses skills[0], 2 a random entry, anything else none. */
	public int skillMode;
	/** Skill types for placeSprites: 0 highlights a tile, 1 drops blockers; -1 none. */
	public int[] skills;
}
