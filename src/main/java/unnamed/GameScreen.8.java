package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The fields score2 and cursor drive a purchase flow. Its orders are stored as records numbered
 * from 2 in a store opened through shop.
 */
public final class GameScreen extends BaseScreen {
	public int nextScreen;
	public int state;
	public int score2;
	public int state2;
	public static Font font;
	public int boardOffsetX;
	public int levelNumber;
	public int scrollOffset;
	public int balance;
	public int animOffset;
	private int selRow;
	public int musicVolume;
	private RecordStore recordStore;
	public int musicLevel;
	public int[] inventory;
	public static long lastSeed = 0;
	public static short flags = 0;
	public int difficulty;
	public String[] itemNames;
	private int cursor;
	public String pendingText;
	public Player messageBox;
	private String currentText;
	public String chargeKey;
	public Shop shop;
	public Enemy enemy;
	public int channelType;
	private int costIndex;
	public int[] costs;
	public static boolean hasFreeSms = false;
	public static byte limit = 0;
	public static byte altIndex = 0;
	public static byte sentCount = 0;
	public static int score = 0;
	public static String carrierCode = null;
	public static String codeA = null;
	public static String codeC = null;
	public static String codeB = null;
	public static String extraInfo = null;
	
	/**
	 * The image is a strip of ten equal cells, with digit d at source x = d * width / 10. Digits
	 * are drawn right to left, so x is the left edge of the units cell and the number grows
	 * leftward. With width 100 and value 457, 7 is drawn at x, 5 at x - 10 and 4 at x - 20.
	 * Negative values draw nothing.
	 */
	public final void drawDigits(Graphics graphics, Image image, int value, int x, int y) {
		if (value >= 0 && value < 10) {
			Resource.drawRegion(graphics, image, value * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
		}
		if (value >= 10 && value < 100) {
			int tens = value / 10;
			int units = value % 10;
			Resource.drawRegion(graphics, image, units * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
			Resource.drawRegion(graphics, image, tens * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10, y, 0);
			return;
		}
		if (value >= 100 && value < 1000) {
			int hundreds = value / 100;
			int tens = value / 10 % 10;
			int units = value % 10;
			Resource.drawRegion(graphics, image, units * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
			Resource.drawRegion(graphics, image, tens * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10, y, 0);
			Resource.drawRegion(graphics, image, hundreds * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10 * 2, y, 0);
			return;
		}
		if (value >= 1000 && value < 10000) {
			int thousands = value / 1000;
			int hundreds = value / 100 % 10;
			int tens = value / 10 % 10;
			int units = value % 10;
			Resource.drawRegion(graphics, image, units * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
			Resource.drawRegion(graphics, image, tens * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10, y, 0);
			Resource.drawRegion(graphics, image, hundreds * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(graphics, image, thousands * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10 * 3, y, 0);
			return;
		}
		if (value >= 10000 && value < 100000) {
			int tenThousands = value / 10000;
			int thousands = value / 1000 % 10;
			int hundreds = value / 100 % 10;
			int tens = value / 10 % 10;
			int units = value % 10;
			Resource.drawRegion(graphics, image, units * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
			Resource.drawRegion(graphics, image, tens * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10, y, 0);
			Resource.drawRegion(graphics, image, hundreds * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(graphics, image, thousands * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10 * 3, y, 0);
			Resource.drawRegion(graphics, image, tenThousands * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10 * 4, y, 0);
			return;
		}
		if (value >= 100000 && value < 1000000) {
			int hundredThousands = value / 100000;
			int tenThousands = value / 10000 % 10;
			int thousands = value / 1000 % 10;
			int hundreds = value / 100 % 10;
			int tens = value / 10 % 10;
			int units = value % 10;
			Resource.drawRegion(graphics, image, units * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
			Resource.drawRegion(graphics, image, tens * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10, y, 0);
			Resource.drawRegion(graphics, image, hundreds * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(graphics, image, thousands * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10 * 3, y, 0);
			Resource.drawRegion(graphics, image, tenThousands * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10 * 4, y, 0);
			Resource.drawRegion(graphics, image, hundredThousands * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10 * 5, y, 0);
			return;
		}
		if (value >= 1000000) {
			int millions = value / 1000000;
			int hundredThousands = value / 100000 % 10;
			int tenThousands = value / 10000 % 10;
			int thousands = value / 1000 % 10;
			int hundreds = value / 100 % 10;
			int tens = value / 10 % 10;
			int units = value % 10;
			Resource.drawRegion(graphics, image, units * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
			Resource.drawRegion(graphics, image, tens * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10, y, 0);
			Resource.drawRegion(graphics, image, hundreds * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(graphics, image, thousands * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10 * 3, y, 0);
			Resource.drawRegion(graphics, image, tenThousands * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10 * 4, y, 0);
			Resource.drawRegion(graphics, image, hundredThousands * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10 * 5, y, 0);
			Resource.drawRegion(graphics, image, millions * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x - image.getWidth() / 10 * 6, y, 0);
		}
	}
	
	/**
	 * The image holds eleven cells per row in two rows. The top row is used when highlight is set
	 * and the bottom row otherwise. Cell 10 is always drawn just left of x. Values under 10 get a
	 * leading zero cell. With width 110 and value 7, cell 10 lands at x - 10, 0 at x and 7 at x +
	 * 10. Values of 100 or more draw only cell 10.
	 */
	public final void drawDigitsVertical(Graphics graphics, Image image, int value, int x, int y, boolean highlight) {
		if (highlight) {
			Resource.drawRegion(graphics, image, 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight() / 2, 0, x - image.getWidth() / 11, y, 0);
			if (value < 10) {
				Resource.drawRegion(graphics, image, 0, 0, image.getWidth() / 11, image.getHeight() / 2, 0, x, y, 0);
				Resource.drawRegion(graphics, image, value * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight() / 2, 0, x + image.getWidth() / 11, y, 0);
				return;
			}
			if (value >= 10 && value < 100) {
				int tens = value / 10;
				int units = value % 10;
				Resource.drawRegion(graphics, image, units * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight() / 2, 0, x + image.getWidth() / 11, y, 0);
				Resource.drawRegion(graphics, image, tens * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight() / 2, 0, x, y, 0);
				return;
			}
		} else {
			Resource.drawRegion(graphics, image, 10 * image.getWidth() / 11, image.getHeight() / 2, image.getWidth() / 11, image.getHeight() / 2, 0, x - image.getWidth() / 11, y, 0);
			if (value < 10) {
				Resource.drawRegion(graphics, image, 0, image.getHeight() / 2, image.getWidth() / 11, image.getHeight() / 2, 0, x, y, 0);
				Resource.drawRegion(graphics, image, value * image.getWidth() / 11, image.getHeight() / 2, image.getWidth() / 11, image.getHeight() / 2, 0, x + image.getWidth() / 11, y, 0);
				return;
			}
			if (value >= 10 && value < 100) {
				int tens = value / 10;
				int units = value % 10;
				Resource.drawRegion(graphics, image, units * image.getWidth() / 11, image.getHeight() / 2, image.getWidth() / 11, image.getHeight() / 2, 0, x + image.getWidth() / 11, y, 0);
				Resource.drawRegion(graphics, image, tens * image.getWidth() / 11, image.getHeight() / 2, image.getWidth() / 11, image.getHeight() / 2, 0, x, y, 0);
			}
		}
	}
	
	/**
	 * Always fills three ten-cell-strip positions left to right from x, padding with zero cells.
	 * So 7 shows as 007 and 42 as 042. Unlike drawDigits, x here is the left edge.
	 */
	public final void drawPrice(Graphics graphics, Image image, int value, int x, int y) {
		if (value >= 0 && value < 10) {
			Resource.drawRegion(graphics, image, 0, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
			Resource.drawRegion(graphics, image, 0, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10, y, 0);
			Resource.drawRegion(graphics, image, value * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 2, y, 0);
			return;
		}
		if (value >= 10 && value < 100) {
			Resource.drawRegion(graphics, image, 0, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
			Resource.drawRegion(graphics, image, value % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(graphics, image, value / 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10, y, 0);
			return;
		}
		if (value >= 100) {
			Resource.drawRegion(graphics, image, value % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(graphics, image, value / 10 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10, y, 0);
			Resource.drawRegion(graphics, image, value / 100 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
		}
	}
	
	/**
	 * The box is created on first use and cleared first, so only line 0 holds the new text.
	 */
	public final void showMessage(String text, int flags) {
		if (messageBox == null) {
			messageBox = new Player();
		}
		messageBox.clear();
		messageBox.setLine(0, text, flags);
		messageBox.refresh();
	}
	
	/**
	 * When musicVolume is 0 the text is only kept in pendingText and nothing is shown. A null text
	 * is skipped only when it would be shown.
	 */
	public final void showText(String text) {
		if (musicVolume == 0) {
			pendingText = text;
		} else {
			if (text == null) {
				return;
			}
			showMessage(text, -1);
		}
	}
	
	/**
	 * Does nothing while no text is pending.
	 */
	public final void clearMessage() {
		if (pendingText == null) {
			return;
		}
		messageBox.clear();
	}
	
	/**
	 * Returns the new record id, or 0 when adding fails. RecordStore ids start at 1, so 0 never
	 * names a real record.
	 */
	public final int addEmptyRecord() {
		byte[] empty = new byte[1];
		int index = 0;
		try {
			index = this.recordStore.addRecord(empty, 0, empty.length);
		} catch (Exception e) {
			return 0;
		}
		return index;
	}
	
	/**
	 * The record must already exist, since setRecord does not create one. It stores four
	 * big-endian bytes. Failures are printed and otherwise ignored.
	 */
	public final void saveInt(int recordId, int value) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(value);
			dos.flush();
			byte[] data = baos.toByteArray();
			this.recordStore.setRecord(recordId, data, 0, data.length);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 * A missing record, a short record or any failure returns 0, which cannot be told apart from a
	 * stored 0.
	 */
	public final int loadInt(int recordId) {
		try {
			byte[] data = this.recordStore.getRecord(recordId);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			return dis.readInt();
		} catch (Exception e) {
			System.out.println(e.toString());
			return 0;
		}
	}
	
	/**
	 * writeUTF stores a two-byte length followed by the text. A null value or text over 65535
	 * encoded bytes throws, is caught, and nothing is written.
	 */
	public final void saveString(int recordId, String value) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(value);
			byte[] data = baos.toByteArray();
			try {
				this.recordStore.setRecord(recordId, data, 0, data.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			baos.close();
			dos.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Returns null when the record is missing or unreadable.
	 */
	public final String loadString(int recordId) {
		String value = null;
		try {
			byte[] data = this.recordStore.getRecord(recordId);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			value = dis.readUTF();
			bais.close();
			dis.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return value;
	}
	
	/**
	 * score2 steps through 30 (confirm), 33 (waiting for the send), 35 (success) and 38 or 40
	 * (failure).
	 */
	private void updateState4() {
		switch (score2) {
			case 30:
				if (Input.isKeyPressed(131072)) {
					Input.clearKeys();
					if (this.enemy == null) {
						// The Enemy is built once per attempt and cleared in state 33. The code
						// pair is picked from hasFreeSms and altIndex at the moment of sending.
						if (hasFreeSms && altIndex == 0) {
							this.enemy = new Enemy(codeA, carrierCode, 1);
						} else {
							this.enemy = new Enemy(codeB, codeC, 1);
						}
					}
					this.enemy.send();
					score2 = 33;
					return;
				}
				if (Input.isKeyPressed(262144)) {
					Input.clearKeys();
					// Backing out returns to state 12 or 22 depending on costIndex.
					if (this.costIndex == 0) {
						nextScreen = 2;
						state = 12;
					} else {
						nextScreen = 2;
						state = 22;
					}
					return;
				}
				if (Input.isKeyPressed(2)) {
					// cursor is the text scroll position passed to drawWrappedText in state 30,
					// kept within 0..10.
					if (cursor < 10) {
						cursor++;
					}
				} else if (Input.isKeyPressed(1)) {
					if (cursor > 0) {
						cursor--;
					}
				}
				break;
			case 33:
				// Polls each frame until the send finishes. A result of 0 counts as success and
				// anything else leads to 38.
				if (this.enemy != null && !this.enemy.busy) {
					if (this.enemy.result == 0) {
						// The first success on the free code pair only sets altIndex to 1 and does
						// not add to sentCount. Every later send then uses codeB and codeC.
						if (hasFreeSms && altIndex == 0) {
							altIndex = 1;
							// The order is saved after every success, so altIndex and sentCount
							// survive a restart.
							saveOrderRecord(chargeKey, channelType);
							score2 = 35;
						} else {
							sentCount++;
							saveOrderRecord(chargeKey, channelType);
							score2 = 35;
						}
					} else {
						score2 = 38;
					}
					this.enemy = null;
				}
				break;
			case 35:
				if (Input.isKeyPressed(131072)) {
					Input.clearKeys();
					// Once sentCount reaches limit, the order record is removed and the reward is
					// granted and saved at once. Otherwise the flow loops back to 30 with a
					// rebuilt message for the next send.
					if (sentCount >= limit) {
						deleteOrderRecord(chargeKey, channelType);
						if (costIndex == 1) {
							switch (channelType) {
							case 0:
								// Inventory slots 0 to 2 are saved in records 14 to 16. Channel 3
								// instead sets difficulty to 2 in record 13.
								this.inventory[channelType] = 5;
								saveInt(14, this.inventory[channelType]);
								break;
							case 1:
								this.inventory[channelType] = 5;
								saveInt(15, this.inventory[channelType]);
								break;
							case 2:
								this.inventory[channelType] = 5;
								saveInt(16, this.inventory[channelType]);
								break;
							case 3:
								difficulty = 2;
								saveInt(13, difficulty);
								break;
							default:
								break;
							}
							nextScreen = 2;
							state = 22;
						} else if (costIndex == 0) {
							// musicLevel is kept in record 1.
							musicLevel++;
							saveInt(1, musicLevel);
							nextScreen = 2;
							state = 15;
							boardOffsetX = 1;
						}
						Input.clearKeys();
						return;
					}
					score2 = 30;
					currentText = buildPurchaseMessage(itemNames[channelType], channelType, costs[costIndex]);
					return;
				}
				break;
			case 38:
			case 40:
				// Going back retries from state 30, and a fresh Enemy is built on the next
				// confirm.
				if (Input.isKeyPressed(262144)) {
					score2 = 30;
				}
				break;
		}
	}
	
	/**
	 * Layout assumes a fixed 240 by 320 screen, with black fill and white text (16777215).
	 * Soft-key labels sit on the bottom font row.
	 */
	private void renderState(Graphics graphics) {
		switch (score2) {
			case 30: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(16777215);
				drawWrappedText(graphics, currentText, cursor, 10, 10, 220, 320 - font.getHeight(), 5);
				graphics.drawString("\u70b9\u64ad", 0, 320 - font.getHeight(), 0);
				graphics.drawString("\u8fd4\u56de", 240 - font.stringWidth("\u8fd4\u56de"), 320 - font.getHeight(), 0);
				break;
			}
			case 33: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(16777215);
				drawWrappedText(graphics, "\u77ed\u4fe1\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u540e", 0, 120 - font.stringWidth("\u77ed\u4fe1\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u540e") / 2, 160, 220, 150, 5);
				break;
			}
			case 35: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(16777215);
				drawWrappedText(graphics, "\u60a8\u7684\u64cd\u4f5c\u5df2\u6210\u529f\u3002", 0, 10, 10, 220, 150, 5);
				graphics.drawString("\u7ee7\u7eed", 0, 320 - font.getHeight(), 0);
				break;
			}
			case 38: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(16777215);
				graphics.drawString("\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u8fd4\u56de", 0, 160 - font.getHeight() / 2, 0);
				graphics.drawString("\u8fd4\u56de", 240 - font.stringWidth("\u8fd4\u56de"), 320 - font.getHeight(), 0);
				return;
			}
			default: {
				return;
			}
		}
	}
	
	// Updates the stored order whose key matches, or appends a new one after the last record.
	public final void saveOrderRecord(String itemId, int key) {
		// Layout of each record is a short key and a boolean flag. If the flag is set, a byte
		// altIndex and two UTF strings follow. Then come a byte sentCount, a byte limit, an int
		// score and three UTF strings.
		if (!this.shop.openStore(itemId)) {
			this.shop.createStore(itemId);
		}
		// Records are scanned from id 2 upward until the first missing id.
		int recordId = 2;
		byte[] data = this.shop.readRecord(2);
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		while (data != null) {
			if (data == null) {
				continue;
			}
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			try {
				short cmd = dis.readShort();
				// key is stored as a short, so only keys within short range can ever match.
				if (cmd == key) {
					boolean hasCarrier = dis.readBoolean();
					baos = new ByteArrayOutputStream();
					dos = new DataOutputStream(baos);
					// An update rewrites only altIndex and sentCount. Every other field is copied
					// through in the same order it was read.
					dos.writeShort(key);
					dos.writeBoolean(hasCarrier);
					if (hasCarrier) {
						dis.readByte();
						dos.writeByte(altIndex);
						dos.writeUTF(dis.readUTF());
						dos.writeUTF(dis.readUTF());
					}
					dis.readByte();
					dos.writeByte(sentCount);
					dos.writeByte(dis.readByte());
					dos.writeInt(dis.readInt());
					dos.writeUTF(dis.readUTF());
					dos.writeUTF(dis.readUTF());
					dos.writeUTF(dis.readUTF());
					byte[] newData = baos.toByteArray();
					this.shop.writeRecord(recordId, newData);
					try {
						dis.close();
						dos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			recordId++;
			data = this.shop.readRecord(recordId);
		}
		// No match was found, so the order is appended at the first free id after the scan. All
		// current static values are written.
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			dos.writeShort(key);
			if (hasFreeSms) {
				dos.writeBoolean(true);
				dos.writeByte(altIndex);
				dos.writeUTF(carrierCode);
				dos.writeUTF(codeA);
			} else {
				dos.writeBoolean(false);
			}
			dos.writeByte(sentCount);
			dos.writeByte(limit);
			dos.writeInt(score);
			dos.writeUTF(codeC);
			dos.writeUTF(codeB);
			dos.writeUTF(extraInfo);
			data = baos.toByteArray();
			this.shop.writeRecord(recordId, data);
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.shop.close();
	}
	
	/**
	 * Fills the static order fields from the record whose key matches and returns whether one was
	 * found. Fields keep their previous values when nothing matches.
	 */
	public final boolean loadOrderRecord(String itemId, int key) {
		boolean found = false;
		if (!this.shop.openStore(itemId)) {
			this.shop.createStore(itemId);
		}
		int recordId = 2;
		byte[] data = this.shop.readRecord(2);
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		while (data != null) {
			if (data == null) {
				continue;
			}
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			try {
				short cmd = dis.readShort();
				if (cmd == key) {
					hasFreeSms = dis.readBoolean();
					// When the stored flag is false, altIndex, carrierCode and codeA keep whatever
					// they held before.
					if (hasFreeSms) {
						altIndex = dis.readByte();
						carrierCode = dis.readUTF();
						codeA = dis.readUTF();
					}
					sentCount = dis.readByte();
					limit = dis.readByte();
					score = dis.readInt();
					codeC = dis.readUTF();
					codeB = dis.readUTF();
					extraInfo = dis.readUTF();
					found = true;
					try {
						dis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			recordId++;
			data = this.shop.readRecord(recordId);
		}
		this.shop.close();
		return found;
	}
	
	// Removes the matching order by shifting the following records down one slot and dropping the last.
	public final void deleteOrderRecord(String itemId, int key) {
		if (!this.shop.openStore(itemId)) {
			this.shop.createStore(itemId);
		}
		int recordId = 2;
		byte[] data = this.shop.readRecord(recordId);
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		while (data != null) {
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			try {
				short cmd = dis.readShort();
				if (cmd == key) {
					// Shifting keeps ids contiguous from 2, so scans that stop at the first
					// missing id still reach every record. With records 2, 3 and 4 and the match
					// in 3, record 4 is copied to 3 and then 4 is deleted.
					int nextId = recordId + 1;
					for (byte[] nextData = this.shop.readRecord(nextId); nextData != null; nextData = this.shop.readRecord(nextId)) {
						this.shop.writeRecord(nextId - 1, nextData);
						nextId++;
					}
					this.shop.deleteRecord(nextId - 1);
					try {
						dis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			recordId++;
			data = this.shop.readRecord(recordId);
		}
		this.shop.close();
	}
}
