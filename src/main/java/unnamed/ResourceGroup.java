/*
 * Composite resource whose draw paints its children Vector from last to first, so the first child
 * ends up on top. MarkerChild entries are skipped, and each other child gets the group's x, y with
 * anchor 0. The parallel child arrays come from a layout table in Resource.read.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ResourceGroup extends Resource {

	public Vector children = new Vector();
	public Resource[] childRefs;
	public short[] childIds;
	public short[] childX;
	public short[] childY;
	public byte[] childFlags;
	public byte[] childLayers;
	public byte[] childAnchors;

	public final void draw(Graphics g, int x, int y, int anchor) {
		for (int i = this.children.size() - 1; i >= 0; i--) {
			if (!(this.children.elementAt(i) instanceof MarkerChild)) {
				// reset the clip before each child
				g.setClip(0, 0, 32767, 32767);
				Resource c = (Resource) this.children.elementAt(i);
				c.draw(g, x, y, 0);
			}
		}
	}
}
