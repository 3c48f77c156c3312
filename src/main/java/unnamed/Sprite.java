package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The image resource. Body of type 1: int length, then that many bytes of a PNG file. Types 5, 6
 * and 13 carry the same body.
 */
public final class Sprite extends Resource {

	/** The resource type the body was read as: 1, 5, 6 or 13. */
	public final int type;
	private Image image;

	public Sprite(int type) {
		this.type = type;
	}

	public final void load(DataInputStream din) throws IOException {
		byte[] png = new byte[din.readInt()];
		din.readFully(png);
		this.image = Image.createImage(png, 0, png.length);
	}

	public final void loadV5(DataInputStream din) throws IOException {
		load(din);
	}

	public final void loadV6(DataInputStream din) throws IOException {
		load(din);
	}

	public final void loadV13(DataInputStream din) throws IOException {
		load(din);
	}

	public final Image getImage() {
		return this.image;
	}

	public final int getWidth() {
		return this.image.getWidth();
	}

	public final int getHeight() {
		return this.image.getHeight();
	}

	/**
	 * Draws the whole image with its top-left corner at (x, y). flip: 0 none, 1 upside down, 2
	 * mirrored, 3 both.
	 */
	public final void draw(Graphics g, int x, int y, int flip) {
		Resource.drawRegion(g, this.image, 0, 0, this.image.getWidth(), this.image.getHeight(),
				flip, x, y, 0);
	}
}
