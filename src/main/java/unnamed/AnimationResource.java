package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An animation. Body of type 3: short frameDuration (ms), byte group count, then per group a
 * byte frame count and that many frames. A frame is seven shorts: the id of an image resource,
 * the region x, y, width, height cut from that image, and the offset dx, dy of the frame's
 * top-left corner from the animator's position. frameGroups keeps each frame as that short[7].
 */
public final class AnimationResource extends Resource {

	public Vector frameGroups = new Vector();
	public int frameDuration;

	public final void load(DataInputStream din) throws IOException {
		this.frameDuration = din.readShort();
		int groupCount = din.readByte();
		for (int i = 0; i < groupCount; i++) {
			Vector frames = new Vector();
			int frameCount = din.readByte();
			for (int j = 0; j < frameCount; j++) {
				frames.addElement(readFrame(din));
			}
			this.frameGroups.addElement(frames);
		}
	}

	/**
	 * Reads one frame record (seven shorts, see the class comment).
	 */
	public static final short[] readFrame(DataInputStream din) throws IOException {
		short[] frame = new short[7];
		for (int i = 0; i < frame.length; i++) {
			frame[i] = din.readShort();
		}
		return frame;
	}

	/**
	 * Draws the region of a frame record with its top-left corner at (x, y); the offset is left
	 * to the caller. Nothing is drawn if the image is missing.
	 */
	public static final void drawPiece(Graphics g, short[] frame, int x, int y, int flip) {
		Sprite image = Resource.getImage(frame[0]);
		if (image != null) {
			Resource.drawRegion(g, image.getImage(), frame[1], frame[2], frame[3], frame[4], flip,
					x, y, 0);
		}
	}

	/**
	 * anchor -1 places the frame at its own offset from (x, y); any other anchor puts the frame's
	 * top-left corner at (x, y). extra is the flip, as in Sprite.draw.
	 */
	public final void drawFrame(Graphics g, int x, int y, int anchor, int group, int frame,
			int extra) {
		short[] f = (short[]) ((Vector) this.frameGroups.elementAt(group)).elementAt(frame);
		if (anchor == -1) {
			x += f[5];
			y += f[6];
		}
		drawPiece(g, f, x, y, extra);
	}

	/**
	 * The pixel height of frame frame of group 0.
	 */
	public final int getFrameHeight(int frame) {
		return ((short[]) ((Vector) this.frameGroups.elementAt(0)).elementAt(frame))[4];
	}

	/**
	 * Drops this animation from the cache. frameGroups stays intact for animators that still
	 * hold it.
	 */
	public final void release() {
		ResourceCache.evict(this.id);
	}

	public final void draw(Graphics g, int x, int y, int anchor) {
		drawFrame(g, x, y, anchor, 0, 0, 0);
	}
}
