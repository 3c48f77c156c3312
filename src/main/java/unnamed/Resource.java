/*
 * Base type for loadable game resources, with static helpers around it. read parses one resource
 * from a stream: a short id, a type byte, then a body read by Sprite, by AnimationResource or by
 * the inline ResourceGroup parser. The lookup helpers go through ResourceCache with blocking loads
 * and cast the result to the expected subclass, so asking for the wrong type by id throws
 * ClassCastException. drawRegion and overlaps are small drawing and visibility utilities.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Resource {

	public short id;
	/**
	 * Translates the eight flip codes found in resource data into the transform argument of
	 * Graphics.drawRegion; codes 2 and 4 both give 2.
	 */
	public static final int[] regionMap = {
		0, 1, 2, 3, 2, 7, 1, 4
	};

	public abstract void draw(Graphics g, int x, int y, int anchor);

	public static final Resource read(DataInputStream din) throws IOException {
		short resId = din.readShort();
		byte resType = din.readByte();
		Log.log(new StringBuffer().append("读取资源|| resType = ").append(resType).append(
				"   id = ").append(resId).toString());
		Resource resource = null;
		switch (resType) {
			// Types 1, 5, 6 and 13 all produce a Sprite, and each type is read by a different
			// Sprite loader.
			case 1:
				Sprite image1 = new Sprite(1);
				image1.load(din);
				resource = image1;
				break;
			case 3:
				AnimationResource animation = new AnimationResource();
				animation.load(din);
				resource = animation;
				break;
			case 4:
				// A group returns straight from inside the switch, so its id is set here rather
				// than after the switch.
				ResourceGroup group = new ResourceGroup();
				group.id = resId;
				// Two shorts in the group header are read and dropped.
				din.readShort();
				din.readShort();
				byte childCount = din.readByte();
				// Each child has its own type byte; a type other than 1, 2, 3 or 7 reads no body.
				for (int i = 0; i < childCount; i++) {
					byte childType = din.readByte();
					if (childType == 1) {
						ClipChild child = new ClipChild();
						child.load(din);
						group.children.addElement(child);
					} else if (childType == 2) {
						ImageChild child = new ImageChild();
						child.load(din);
						group.children.addElement(child);
					} else if (childType == 3) {
						MarkerChild child = new MarkerChild();
						child.load(din);
						group.children.addElement(child);
					} else if (childType == 7) {
						// Type 7 is a layout table: width and height are read and dropped, then
						// numChildren entries follow, each holding id, anchor, layer, x, y and
						// flags in that order.
						short width = din.readShort();
						short height = din.readShort();
						short numChildren = din.readShort();
						group.childRefs = new Resource[numChildren];
						group.childIds = new short[numChildren];
						group.childLayers = new byte[numChildren];
						group.childX = new short[numChildren];
						group.childY = new short[numChildren];
						group.childFlags = new byte[numChildren];
						group.childAnchors = new byte[numChildren];
						for (int j = 0; j < group.childIds.length; j++) {
							short childId = din.readShort();
							group.childAnchors[j] = din.readByte();
							// Looked up without blocking, so a child that is not cached yet gets a
							// null reference while its id is still kept in childIds.
							group.childRefs[j] =
									ResourceCache.get(childId, false);
							group.childIds[j] = childId;
							group.childLayers[j] = din.readByte();
							group.childX[j] = din.readShort();
							group.childY[j] = din.readShort();
							group.childFlags[j] = din.readByte();
						}
					}
				}
				return group;
			case 5:
				Sprite image5 = new Sprite(5);
				image5.loadV5(din);
				resource = image5;
				break;
			case 6:
				Sprite image6 = new Sprite(6);
				image6.loadV6(din);
				resource = image6;
				break;
			case 13:
				Sprite image13 = new Sprite(13);
				image13.loadV13(din);
				resource = image13;
				break;
			default:
				// An unknown type closes the caller's stream and returns null.
				din.close();
				return null;
		}
		resource.id = resId;
		return resource;
	}

	public static final Resource getById(int index) {
		return ResourceCache.get(index, true);
	}

	public static final Sprite getImage(int index) {
		Resource resource;
		if ((resource = getById(index)) != null) {
			return (Sprite) resource;
		}
		return null;
	}

	public static final AnimationResource getSprite(int index) {
		Resource resource;
		if ((resource = getById(index)) != null) {
			return (AnimationResource) resource;
		}
		return null;
	}

	public static final void drawRegion(Graphics g, Image img, int srcX, int srcY,
			int width, int height, int flip, int destX, int destY, int anchor) {
		g.drawRegion(img, srcX, srcY, width, height, regionMap[flip], destX, destY, anchor);
	}

	/**
	 * Edges count as touching: with the camera at 0,0, an object at x -10 with width 10 ends at 0
	 * and still overlaps.
	 */
	public static final boolean overlaps(int cameraX, int cameraY,
			int objectX, int objectY, int objectW, int objectH) {
		return objectX + objectW >= cameraX && objectY + objectH >= cameraY
				&& objectX <= cameraX + ScreenSize.width && objectY
				<= cameraY + ScreenSize.height;
	}

	public static final void drawById(Graphics g, int index, int x, int y,
			int anchor) {
		Resource resource;
		if ((resource = getById(index)) != null) {
			resource.draw(g, x, y, anchor);
		} else {
			Log.log(new StringBuffer().append("绘制资源为空 ： ").append(index).toString());
		}
	}

	public static final void drawIfPresent(Graphics g, Resource resource,
			int x, int y, int anchor) {
		if (resource != null) {
			resource.draw(g, x, y, anchor);
		}
	}
}
