package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen driven by Input: init once on the loop thread, then updateState and paint every tick.
 */
public abstract class BaseScreen {

	public abstract void init();

	public abstract void updateState();

	public abstract void paint(Graphics g);
}
