// Stand-in for the entry class of an outside SDK that cannot be had. It only starts the game:
// listener.onGS() once, after the MIDlet is running.
package cg;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class Cs extends Canvas implements Runnable {

	private Display display;
	private CL listener;
	private boolean started;

	private Cs(Display display, CL listener) {
		this.display = display;
		this.listener = listener;
	}

	/**
	 * Called from the MIDlet's constructor. A blank screen is made current; it is shown only once
	 * the MIDlet is active, and its first showNotify then queues onGS. The int, String and boolean
	 * arguments are opaque.
	 */
	public static void cg(MIDlet midlet, CL listener, int a, String s, boolean b) {
		Display display = Display.getDisplay(midlet);
		display.setCurrent(new Cs(display, listener));
	}

	protected void showNotify() {
		if (!this.started) {
			this.started = true;
			// not from inside showNotify: onGS changes the current screen
			this.display.callSerially(this);
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	public void run() {
		try {
			this.listener.onGS();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
