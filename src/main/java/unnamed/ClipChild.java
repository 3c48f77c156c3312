package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A group child that draws a region of an image at the group origin plus an offset. Body: one
 * frame record as in AnimationResource (image id, region x, y, width, height, dx, dy).
 */
public final class ClipChild extends Resource {

	private short[] frame;

	public final void load(DataInputStream din) throws IOException {
		this.frame = AnimationResource.readFrame(din);
	}

	/**
	 * flip as in Sprite.draw.
	 */
	public final void draw(Graphics g, int x, int y, int flip) {
		AnimationResource.drawPiece(g, this.frame, x + this.frame[5], y + this.frame[6], flip);
	}
}
