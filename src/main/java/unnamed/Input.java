package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

import main.MainMIDlet;

/**
 * The game canvas and loop. Keys and taps are latched in static fields at the start of the tick
 * after they come; a latch stays set until the game clears it, so a press acts on one tick.
 */
public final class Input extends Canvas implements Runnable {

	/** The loop runs about 15 ticks a second. */
	private static final long TICK = 1000L / 15L;
	/** The bit of a key that has none of its own: no handler tests it, but keyState is not 0. */
	private static final int OTHER_KEY = 524288;

	public static int keyState;
	/** 1 = tapped, 0 = no tap. */
	public static int pointerState;
	public static int pointerX;
	public static int pointerY;

	private MainMIDlet midlet;
	private BaseScreen game;
	/** Set once game.init has returned; nothing is painted before. */
	private volatile boolean loaded;
	/** Set by hideNotify, so that only a later showNotify resumes. */
	private volatile boolean hidden;
	/**
	 * Pause and resume wait for the loop thread, so they never run during a tick. (MicroEmulator
	 * also calls showNotify before the canvas has become current.)
	 */
	private volatile boolean pausePending;
	private volatile boolean resumePending;
	/** Presses and the last tap since the last tick began, kept from the tick's clearKeys. */
	private int keysPending;
	private boolean tapPending;
	private int tapX;
	private int tapY;

	public Input(MainMIDlet midlet, BaseScreen game) {
		this.midlet = midlet;
		this.game = game;
		setFullScreenMode(true);
		new Thread(this).start();
	}

	public final void run() {
		// init blocks on resources, so it runs here rather than on the UI thread.
		this.game.init();
		this.loaded = true;
		while (true) {
			long start = System.currentTimeMillis();
			if (this.pausePending) {
				this.pausePending = false;
				this.midlet.cgpau();
			}
			if (this.resumePending) {
				this.resumePending = false;
				try {
					this.midlet.cgappstart();
				} catch (MIDletStateChangeException e) {
					Log.log(new StringBuffer().append("resume failed: ").append(e).toString());
				}
			}
			synchronized (this) {
				keyState |= this.keysPending;
				this.keysPending = 0;
				if (this.tapPending) {
					this.tapPending = false;
					pointerX = this.tapX;
					pointerY = this.tapY;
					pointerState = 1;
				}
			}
			this.game.updateState();
			repaint();
			serviceRepaints();
			long left = TICK - (System.currentTimeMillis() - start);
			ThreadUtil.sleep(left > 1L ? left : 1L);
		}
	}

	protected final void paint(Graphics g) {
		if (this.loaded) {
			this.game.paint(g);
		}
	}

	protected final synchronized void keyPressed(int keyCode) {
		this.keysPending |= keyBit(keyCode);
	}

	protected final synchronized void pointerPressed(int x, int y) {
		this.tapX = x;
		this.tapY = y;
		this.tapPending = true;
	}

	/**
	 * Soft keys are mapped by raw code first: getGameAction may throw for them.
	 */
	private int keyBit(int keyCode) {
		switch (keyCode) {
			case -6:
				return 131072;
			case -7:
				return 262144;
			case KEY_NUM2:
				return 1;
			case KEY_NUM8:
				return 2;
			case KEY_NUM4:
				return 4;
			case KEY_NUM6:
				return 8;
			case KEY_NUM5:
				return 65536;
			default:
				break;
		}
		int action;
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return OTHER_KEY;
		}
		switch (action) {
			case UP:
				return 1;
			case DOWN:
				return 2;
			case LEFT:
				return 4;
			case RIGHT:
				return 8;
			case FIRE:
				return 65536;
			default:
				return OTHER_KEY;
		}
	}

	public static final boolean isPressed(int mask) {
		return (keyState & mask) != 0;
	}

	public static final boolean isPointerIn(byte type, int x, int y, int w, int h) {
		return pointerState == type && x <= pointerX && pointerX < x + w && y <= pointerY
				&& pointerY < y + h;
	}

	public static final void clearKeys() {
		keyState = 0;
		pointerState = 0;
	}

	/**
	 * Pauses play; before init has finished there is nothing to pause.
	 */
	protected final void hideNotify() {
		if (this.loaded) {
			this.hidden = true;
			this.resumePending = false;
			this.pausePending = true;
		}
	}

	/**
	 * Resumes (music) only after a hide, not on the first show.
	 */
	protected final void showNotify() {
		if (this.hidden) {
			this.hidden = false;
			this.resumePending = true;
		}
	}
}
