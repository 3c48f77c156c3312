/*
 * Hosts the game as a MIDlet: on start it builds a GameScreen and an Input screen bound to it,
 * shows that screen and prepares a name-entry form that showNameForm can bring up. The form's two
 * commands both return to the Input screen, and the OK command first hands the typed name to the
 * game. A static field keeps the MIDlet most recently built by the int constructor or
 * re-initialised by cgconstart, and getInstance returns it. Later starts show the Input screen
 * again if needed and resume the game's music, while pausing goes straight to the game.
 */
package main;

import cg.CL;
import cg.Cs;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameScreen;
import unnamed.Input;

public class MainMIDlet extends MIDlet implements CommandListener, CL {

	public Input screen;

	public GameScreen game;


	/**
	 * Set by the int constructor and by cgconstart, so it stays null until one of them runs.
	 */
	private static MainMIDlet instance = null;
	private Form form;
	private final static Command okCommand = new Command("确定", Command.BACK, 1);
	private final static Command backCommand = new Command("返回", Command.CANCEL,
			2);

	private TextField nameField;

	private static final String someVariable = "shadow";
	public static final MainMIDlet getInstance() {
		return instance;
	}


	/*

	 * initialization

	 */


	public MainMIDlet(int unused) {
		form = new Form("请输入你的名字");
		// The name field starts as "xxxx" and accepts at most 4 characters of any kind.
		nameField = new TextField("名字:", "xxxx", 4, TextField.ANY);
		instance = this;
	}


	public final void cgappstart() throws MIDletStateChangeException  {
		// Only the first call builds the game and its screen, and only then are the field and
		// commands added, so they are never appended to the form twice.
		if (this.game == null) {
			this.game = new GameScreen();
			this.screen = new Input(this, this.game);
			Display.getDisplay(this).setCurrent(this.screen);
			form.append(nameField);
			//如下是显示Form的相应Command
			form.addCommand(okCommand);
			form.addCommand(backCommand);
			//必须要添加命令监听器
			form.setCommandListener(this);
		} else if (Display.getDisplay(this).getCurrent() != this.screen) {
			// Another displayable, such as the name form, is current, so the game screen is
			// brought back before the music resumes.
			Display.getDisplay(this).setCurrent(this.screen); 
			this.game.resumeMusic();
		} else {
			this.game.resumeMusic();
		}
	}


	/*

	 * pause

	 */
	public final void cgpau() {
		this.game.pause();
	}

	/*

	 * 退出应用

	 */
	public final void exitApp() {
		notifyDestroyed();
	}


	/*

	 * destroy

	 */
	public final void cgdes(boolean unused)throws MIDletStateChangeException  {
	}


	/*

	 * implementsCommandListener

	 */

	public final void commandAction(Command c, Displayable s) {
		// Both commands switch back to the game screen; only OK passes the field's current text to
		// the game as the player name.
		if (c == okCommand) {
			this.game.setPlayerName(this.nameField.getString());
			Display.getDisplay(this).setCurrent(screen);
		} else if (c == backCommand) {
			Display.getDisplay(this).setCurrent(screen);
		}
	}


	public final void showNameForm() {
		Display.getDisplay(this).setCurrent(form);
	}


	public void cgconstart() {
		form = new Form("请输入你的名字");
		nameField = new TextField("名字:", "xxxx", 4, TextField.ANY);
		instance = this;
	}
	public void startApp() {
	}
	public void pauseApp() {
	}

	public void destroyApp(boolean unused) {
		notifyDestroyed();
	}

	/**
	 * cgconstart must run first, because cgappstart appends nameField to the form that cgconstart
	 * creates.
	 */
	public void onGS( ) throws MIDletStateChangeException {
		cgconstart();
		cgappstart();
	}
	public void onEx( ) {
		destroyApp(false);
		notifyDestroyed();
	}
	public MainMIDlet() {
		Cs.cg(this, this, 8, someVariable, true);

	}

}
