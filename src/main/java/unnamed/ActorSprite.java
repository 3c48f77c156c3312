/*
 * Wraps one on-screen actor: its definition comes from the Hud.sprites table keyed by resId, and
 * its visuals come from a SpriteAnimator over the animation resource that definition names,
 * fetched with a blocking load. Draw, play, frame and position calls go to the animator and do
 * nothing while it is null, while the getters read the animator or the definition directly.
 * playEffect replaces the animator with one built from resource 147, after which the actor's own
 * animation is no longer drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActorSprite {

	public SpriteData data;
	public int resId;
	public short state;
	public short kind;
	public int[] skills = {
		-1, -1
	};
	public boolean dirty = false;
	public boolean active = false;

	public SpriteAnimator animator;

	public int x;
	public int y;

	public int row = 0;
	public int column = 0;
	public int dropDistance;

	public boolean falling;
	public boolean dead = false;
	public boolean effectPlaying;
	public int landedTicks = 0;

	public int skillMode;

	public ActorSprite(int resId, int x, int y) {
		this.data = new SpriteData();
		this.resId = resId;
		this.x = x;
		this.y = y;
		// reload replaces data with the Hud.sprites entry, so it must run before skillMode and
		// skills are read.
		reload();
		this.skillMode = this.data.skillMode;
		this.skills = this.data.skills;
		this.dirty = false;
	}

	public final void reload() {
		this.data = (SpriteData) Hud.sprites.get(new Integer(this.resId));
		this.animator = new SpriteAnimator(ResourceCache.fetchSprite(this.data.resourceId, true), this.x, this.y);
		// kind depends only on resId: 0 gives 1, 3 gives 2, 4 gives 3, 8 gives 4, 9 gives 5, and
		// any other id gives 0.
		switch (resId) {
			case 0:
				this.kind = 1;

				break;
			case 3:
				this.kind = 2;
				break;
			case 4:
				this.kind = 3;
				break;
			case 8:
				this.kind = 4;
				break;
			case 9:
				this.kind = 5;
				break;
			default:
				this.kind = 0;
				break;
		}
	}

	public final void draw(Graphics g) {
		if (this.animator != null) {
			this.animator.draw(g, 0);
		}
	}

	public final void playAnim(int index, int flag) {
		if (this.animator != null) {
			this.animator.play(index, flag);
		}
	}

	public final void playEffect() {
		// The effect starts at the x, y stored at construction, because setPosition moves only the
		// animator and leaves these fields unchanged.
		this.animator = new SpriteAnimator(ResourceCache.getSprite(147), this.x, this.y);
		this.animator.play(0, 0);
		this.animator.update();
		this.effectPlaying = true;
	}

	public final void die() {
		if (this.animator != null) {
			// Flag -1 leaves SpriteAnimator with a negative repeat count, so the group 2 animation
			// loops until something replaces it.
			this.animator.play(2, -1);
			this.dead = true;
		}
	}

	public final int getGroupIndex() {
		return this.animator.groupIndex;
	}

	public final short getPoints() {
		return this.data.points;
	}

	public final int getFrameIndex() {
		return this.animator.frameIndex;
	}

	public final void setFrame(int index, int frame) {
		if (this.animator != null) {
			this.animator.setFrame(index, frame);
		}
	}

	public final void setPosition(int x, int y) {
		if (this.animator != null) {
			this.animator.setPosition(x, y);
		}
	}

	public final void update() {
		if (this.animator != null) {
			this.animator.update();
		}
	}

	public final int getGroupId() {
		return this.data.resourceId;
	}
}
