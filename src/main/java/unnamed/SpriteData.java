package unnamed;

/**
 * What one actor kind is: an entry of Hud.sprites.
 */
public final class SpriteData {

	/** The animation id; tiles with the same value match each other. */
	public int resourceId;
	/** Points per cleared tile. */
	public short width;
	/** Skill mode of a character: 1 uses clipBounds[0], 2 a random entry, anything else none. */
	public int delay;
	/** Skill types for placeSprites: 0 highlights a tile, 1 drops blockers; -1 none. */
	public int[] clipBounds;
}
