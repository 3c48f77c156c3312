/*
 * Plays one AnimationResource: it picks a frame group and a frame, advances frames by elapsed time
 * and moves its position with sub-pixel precision. Callers choose a group with play or setFrame,
 * call update once per tick and then draw. Position is kept both in whole pixels and in
 * hundredths, and setPosition resets both.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteAnimator {

	public AnimationResource sprite;
	private byte anchor = -1;
	public boolean visible;
	public boolean active;
	public boolean animating;
	public int x;
	public int y;
	public int offsetX;
	public int offsetY;
	public int speedX;
	public int speedY;
	/**
	 * Position in hundredths of a pixel; only the remainder below 100 is kept from one update to
	 * the next.
	 */
	private int subX;
	private int subY;
	/**
	 * Scales frame time: a frame lasts frameDuration * frameDelay / 16 ms, so 16 means exactly
	 * frameDuration.
	 */
	private int frameDelay = 16;
	public int frameIndex;
	public int groupIndex;
	private int repeatCount;
	private int repeatLimit;
	public long lastFrameTime = 0L;


	public SpriteAnimator(AnimationResource sprite, int x, int y) {
		this.visible = true;
		this.active = true;
		this.animating = false;
		this.x = x;
		this.y = y;
		this.subX = 100 * this.x;
		this.subY = 100 * this.y;
		this.sprite = sprite;
	}

	public SpriteAnimator(AnimationResource sprite, int x, int y, int anchor) {
		this(sprite, x, y);
		this.anchor = (byte) anchor;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		this.subX = 100 * this.x;
		this.subY = 100 * this.y;
	}

	public final void setVelocity(int vx, int vy) {
		this.speedX = vx;
		this.speedY = vy;
	}

	public final void setFrame(int index, int frame) {
		if (index >= 0 && index < this.sprite.frameGroups.size()) {
			if (frame < 0 || frame >= ((Vector) this.sprite.frameGroups.elementAt(index)).size()) {
				return;
			}
			this.groupIndex = index;
			this.frameIndex = frame;
			this.animating = false;
		}
	}

	public final boolean play(int index, int flag) {
		// A flag above 0 plays the group that many more times after the first, so 2 plays it three
		// times. A negative flag loops forever, and 0 keeps the previous repeatLimit.
		if (flag > 0) {
			this.repeatCount = 0;
			this.repeatLimit = flag;
		} else {
			this.repeatCount = flag;
		}
		// Calling play again for the group already running leaves the frame as it is, so calling
		// play on every tick does not restart it.
		if (this.groupIndex != index || !this.animating) {
			this.frameIndex = 0;
			setFrame(index, this.frameIndex);
		}
		this.animating = true;
		return true;
	}

	public final void update() {
		if (this.active) {
			this.subX %= 100;
			this.subX += 100 * this.x;
			this.subY %= 100;
			this.subY += 100 * this.y;
			// The offset grows by the speed on every update and is added each time, so speed acts
			// like acceleration: speedX 50 from x 0 gives x = 0, 1, 3 over three updates.
			this.offsetX += this.speedX;
			this.offsetY += this.speedY;
			this.subX += this.offsetX;
			this.subY += this.offsetY;
			this.x = this.subX / 100;
			this.y = this.subY / 100;
		}
		if (this.animating) {
			if (this.groupIndex >= this.sprite.frameGroups.size()) {
				this.groupIndex = 0;
			}
			Vector vector = (Vector) this.sprite.frameGroups.elementAt(this.groupIndex);
			// At most one frame is advanced per update, however long the gap since the last one.
			if (System.currentTimeMillis() - this.lastFrameTime > this.sprite.frameDuration * this.frameDelay / 16) {
				this.frameIndex++;
				this.lastFrameTime = System.currentTimeMillis();
			}

			if (this.frameIndex >= vector.size()) {
				this.frameIndex = 0;
				// A negative repeatCount never stops the animation.
				if (this.repeatCount >= 0) {
					if (this.repeatCount < this.repeatLimit) {
						this.repeatCount++;
					} else {
						this.animating = false;
					}
				}
			}
		}
	}

	public final void draw(Graphics g, int index) {
		if (this.active && this.visible) {
			// anchor stays -1 unless the four-argument constructor set it.
			this.sprite.drawFrame(g, this.x, this.y, this.anchor, this.groupIndex, this.frameIndex, index);
		}
	}
}
