package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A group child that draws a whole image at the group origin plus an offset. Body: short image
 * id, short dx, short dy, byte flip (as in Sprite.draw).
 */
public final class ImageChild extends Resource {

	private short imageId;
	private short offsetX;
	private short offsetY;
	private byte flip;

	public final void load(DataInputStream din) throws IOException {
		this.imageId = din.readShort();
		this.offsetX = din.readShort();
		this.offsetY = din.readShort();
		this.flip = din.readByte();
	}

	/**
	 * The flip argument is combined with the child's own flip: each bit turns one axis.
	 */
	public final void draw(Graphics g, int x, int y, int flip) {
		Resource.drawIfPresent(g, Resource.getImage(this.imageId), x + this.offsetX,
				y + this.offsetY, this.flip ^ flip);
	}
}
