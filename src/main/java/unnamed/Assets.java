package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import main.MainMIDlet;

/**
 * A full-screen dialog: "更多游戏" (moreGames true) or "退出游戏" (moreGames false). The caller
 * passes keys as codes (3 up, 4 down, 1 left, 2 right, 6 confirm) and leaves on the right soft key
 * itself. There is no list of other games, so only the exit dialog has something to confirm.
 */
public final class Assets {

	private Font font;
	private boolean moreGames;
	private boolean open = true;

	public Assets(MIDlet m, Font f, boolean moreGames) {
		this.font = f;
		this.moreGames = moreGames;
	}

	/**
	 * Confirm on the exit dialog ends the application; other keys have nothing to move.
	 */
	public final void handleKey(int code) {
		if (this.open && code == 6 && !this.moreGames) {
			MainMIDlet.getInstance().exitApp();
		}
	}

	/**
	 * After close the dialog takes no keys and draws nothing.
	 */
	public final void close() {
		this.open = false;
	}

	public final void draw(Graphics g, int w, int h) {
		if (!this.open) {
			return;
		}
		int lineH = this.font.getHeight();
		g.setFont(this.font);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		// the panel: a title bar above one line of text
		int top = h / 2 - lineH * 2;
		g.setColor(0x335577);
		g.fillRect(10, top, w - 20, lineH + 4);
		g.setColor(0xffffff);
		g.drawRect(10, top, w - 21, lineH * 4);
		String title = this.moreGames ? "更多游戏" : "退出游戏";
		String text = this.moreGames ? "暂无更多游戏" : "确定退出游戏吗？";
		g.drawString(title, (w - this.font.stringWidth(title)) / 2, top + 2, 0);
		g.drawString(text, (w - this.font.stringWidth(text)) / 2, top + lineH * 2, 0);
		// soft key labels: left confirms the exit, right goes back
		if (!this.moreGames) {
			g.drawString("确定", 0, h - lineH, 0);
		}
		g.drawString("返回", w - this.font.stringWidth("返回"), h - lineH, 0);
	}
}
