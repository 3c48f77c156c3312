/*
 * Moves an animation from its start point toward the fixed point (27, 250), ten pixels of x per
 * step, and then slides it straight down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SlideSprite {

	public int startX;
	public int startY;
	public int x;
	public int y;
	private SpriteAnimator animator;

	public SlideSprite(int startX, int startY) {
		this.startX = startX;
		this.startY = startY;
		this.animator = new SpriteAnimator(Resource.getSprite(669), startX, startY);
		this.animator.play(0, -1);
		this.x = startX;
		this.y = startY;
	}

	public final void draw(Graphics g) {
		this.animator.draw(g, 0);
	}

	public final void update() {
		this.animator.update();
	}

	public final void step() {
		// Example: a start of (127, 50) gives x = 117 on the first step and y = -23400/100 +
		// -30400/-100 = -234 + 304 = 70, which lies on the line of slope -2. A startX of 27 would
		// divide by zero.
		this.x -= 10;
		// Once past the left limit, x stays at 25 and y grows by 15 on each step.
		if (this.x < 25) {
			this.x = 25;
			this.y += 15;
		} else {
			// move along the line from (startX, startY) to (27, 250)
			this.y = (this.startY - 250) * this.x / (this.startX - 27)
					+ (this.startY * 27 - 250 * this.startX) / (27 - this.startX);
		}
		this.animator.setPosition(this.x, this.y);
	}
}
