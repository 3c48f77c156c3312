package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A non-visual point or box of a group; groups never draw it. Body: short x, y, width, height
 * (width and height 0 for a point).
 */
public final class MarkerChild {

	public short x;
	public short y;
	public short width;
	public short height;

	public final void load(DataInputStream din) throws IOException {
		this.x = din.readShort();
		this.y = din.readShort();
		this.width = din.readShort();
		this.height = din.readShort();
	}
}
