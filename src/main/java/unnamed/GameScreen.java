package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import main.MainMIDlet;

public final class GameScreen extends BaseScreen {

	public boolean loaded = false;
	public int nextScreen;
	public int state;
	public int subState;
	public int state2;
	public static Font font;
	private int cursorX;
	private int cursorY;
	private static short offsetX;
	private static short offsetY;
	private static SoundPlayer soundPlayer;
	private ActorSprite[][] tiles;
	private ActorSprite selectedTile;
	private ActorSprite[][] boardMarks;
	public ActorSprite cursor2;
	private Sprite backgroundSprite;
	private Sprite titleSprite;
	private Sprite logoSprite;
	private SpriteAnimator titleAnim;
	private Sprite menuFrame;
	private Sprite buttonBack;
	private Sprite menuCursor;
	private Sprite dialogFrame;
	private Sprite buttonOk;
	private Sprite buttonCancel;
	private Sprite boardSprite;
	private Sprite buttonExit;
	private Sprite buttonPause;
	private Sprite buttonResume;
	private Sprite buttonScores;
	private Sprite buttonSound;
	private Sprite buttonHelp;
	private Sprite buttonAbout;
	private Sprite buttonMore;
	private Sprite buttonRank;
	private Sprite buttonItems;
	private Sprite itemFrame;
	private Sprite itemCursor;
	private Sprite timeBar;
	private Sprite timeBarFill;
	private Sprite scoreDigits;
	private Sprite levelDigits;
	private Sprite comboDigits;
	private Sprite itemCountDigits;
	private Sprite hintArrow;
	private Sprite buttonInfoA;
	private Sprite buttonInfoB;
	private Sprite buttonInfoC;
	private Sprite infoFrame;
	private Sprite resultFrame;
	private SpriteAnimator loadingAnim;
	private SpriteAnimator matchHighlight;
	public SpriteAnimator enemyAnim;
	private SpriteAnimator plantAnim;
	private SpriteAnimator effectPanel;
	private SpriteAnimator bonusAnim;
	private SpriteAnimator explosionAnim;
	private SpriteAnimator lightningAnim;
	private SpriteAnimator backButton;
	private SpriteAnimator flashAnimAlt;
	public short[] levelLayout;
	public int stageNumber;
	public int levelNumber;
	private int frameCount;
	private int menuIndex;
	private int menuScroll;
	private int settingsIndex;
	public int totalScore;
	private int helpScroll;
	public int timeCounter;
	private int rankIndex;
	private int aboutScroll;
	private int moreIndex;
	private int match;
	private int refreshCount;
	private int cursorCol;
	private int cursorRow;
	private int firstRow;
	private int firstCol;
	private int levelScore;
	private int balance;
	private int comboScore;
	private int dragX;
	private int dragY;
	private int shakeCount;
	private int bestChain;
	public int pageIndex;
	private int slotIndex;
	private int selRow;
	private int selCol;
	private int bonusStage;
	private int comboCount;
	private long timeLeft;
	private long startTime;
	private String[] menuItems;
	private String[] messages;
	public static final String[] skillDescriptions = { "\u6d88\u9664\u540e\uff0c\u80fd\u591f\u91ca\u653e\u51fa\u5f3a\u529b\u95ea\u7535\uff0c\u5c06\u5c4f\u5e55\u5185\u6240\u6709\u8292\u679c\u6d88\u9664",
			"\u6d88\u9664\u540e\uff0c\u4e0d\u518d\u5fcd\u8010\u81ea\u8eab\u6012\u706b\uff0c\u7528\u6012\u6c14\u5f15\u7206\u81ea\u8eab\u5468\u56f49\u683c\u5185\u7684\u540c\u4f34",
			"\u6d88\u9664\u540e\uff0c\u4ee5\u81ea\u8eab\u4e3a\u4e2d\u5fc3\uff0c\u5f15\u7206\u5168\u5c4f\u5341\u5b57\u8303\u56f4\u6240\u6709\u540c\u4f34",
			"\u6d88\u9664\u540e\uff0c\u5c06\u81ea\u8eab\u7075\u9b42\u51dd\u7ed3\u6210\u51b0\uff0c\u51bb\u7ed3\u50f5\u5c38\u884c\u52a8\uff0c\u6301\u7eed15\u79d2\u65f6\u95f4" };
	public static final String[] itemDescriptions = { "\u589e\u52a0\u8fc7\u5173\u65f6\u95f430\u79d2",
			"\u6307\u51fa\u4e00\u5bf9\u53ef\u6d88\u9664\u5bf9\u8c61",
			"\u91cd\u65b0\u6392\u5217\u5173\u5361\u5185\u690d\u7269",
			"\u6d88\u9664\u540e\u79ef\u5206\u83b7\u5f97\u53cc\u500d" };
	public static final String[] aboutText = { "\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4\n\u5ba2\u670d\u7535\u8bdd\uff1a000-0000000\n\u5ba2\u670d\u90ae\u7bb1:support@mail.example" };
	private String[] labels;
	private boolean gameOver;
	public boolean running;
	private boolean levelCleared;
	private boolean showHelp;
	private boolean showAbout;
	private boolean showRank;
	private boolean showSettings;
	private boolean itemMenuOpen;
	private boolean lockSpecialOne;
	private boolean effectA;
	private boolean effectB;
	private boolean effectC;
	private boolean effectD;
	private boolean bonusGiven;
	private boolean animating;
	private boolean needRedraw;
	private int keyState;
	public int lastKey;
	private RecordStore recordStore;
	public int musicLevel;
	private int savedStage;
	private int[] thresholds;
	public int[] inventory;
	private Image bufferImage;
	private Image backgroundImage;
	private Image titleImage;
	private Image logoImage;
	private Image frameImage;
	private Image[] digitImages;
	private Image iconImage;
	private int loadProgress;
	public static long lastSeed = 0L;
	public static long clock = 0L;
	public static short flags = 0;
	public static short[] shakeTable = null;
	public static int shakeIndex = 0;
	private String playerName;
	private int nameIndex;
	public int difficulty;
	private boolean boardChanged;
	private Sprite pauseFrame;
	private Sprite pauseCursor;
	private SpriteAnimator freezeAnim;
	private SpriteAnimator comboSprite;
	private boolean comboPaused;
	private int comboTicks;
	private int freezeTicks;
	private Sprite storyFrame;
	private Sprite storyPortrait;
	private Sprite storyArrow;
	private int storyPage;
	private Image storyImage;
	private int maxLevel;
	private int altValue;
	private int lineX;
	private int lineY;
	private int bonusUnlocked;
	public String[] itemNames;
	public Vector actors;
	private SpriteAnimator chargeAnim;
	private Sprite chargeFrame;
	private int chargeStep;
	private long chargeTime;
	private boolean introActive;
	private boolean chargePending;
	private boolean chargeDone;
	private Sprite shopFrame;
	private Sprite shopCursor;
	private Sprite shopItemIcons;
	private Sprite shopPriceDigits;
	private Sprite shopButtonBuy;
	private Sprite shopButtonBack;
	private Sprite shopSelector;
	private long shopTime;
	private SpriteAnimator shopAnim;
	private Sprite winFrame;
	private Sprite loseFrame;
	private Sprite winText;
	private Sprite loseText;
	private Sprite retryButton;
	private Sprite nextButton;
	private SpriteAnimator resultAnim;
	private int resultStep;
	public String pendingText;
	public ChargeRequest chargeRequest;
	private String chargeCode;
	public String chargeKey;
	public Shop shop;
	public MessageBox messageBox;
	public int messageState;
	private int messageTimer;
	public int[] costs;
	public static boolean chargeEnabled = false;
	public static byte chargeMode = 0;
	public static byte chargeState = 0;
	public static byte chargeRetries = 0;
	public static int chargeCount = 0;
	public static String chargeNumber = null;
	public static String chargeMessage = null;
	public static String chargeOrder = null;
	public static String chargeProduct = null;
	public static String chargeChannel = null;

	/**
	 * Picks the jitter pattern for a shake. Each table holds four (x, y) offset pairs, read two
	 * entries at a time. In every table the x entries sum to zero and so do the y entries, so one
	 * full cycle of four steps puts moved sprites back where they started. A mode other than 1 to
	 * 3 leaves the previous table in place.
	 */
	public static final void setShakeMode(short mode) {
		unnamed.GameScreen.flags = mode;
		unnamed.GameScreen.shakeIndex = 0;

		switch (mode) {
		case 1:
			unnamed.GameScreen.shakeTable = new short[] { 0, -2, 0, 0, 0, 2, 0, 0 };
			break;

		case 2:
			unnamed.GameScreen.shakeTable = new short[] { -2, 0, 0, 0, 2, 0, 0, 0 };
			break;

		case 3:
			unnamed.GameScreen.shakeTable = new short[] { -2, 0, 0, 2, 2, 0, 0, -2 };
			break;
		}

		// clock marks when the shake started and is used for the duration check; lastSeed marks
		// the last step and is used for the 10 ms pacing.
		unnamed.GameScreen.lastSeed = unnamed.GameScreen.clock = System
				.currentTimeMillis();
	}

	/**
	 * Advances the shake by at most one step every 10 ms and reports whether it is still running.
	 * A negative duration means the shake never ends on its own.
	 */
	public final boolean updateShake(long duration) {
		if (System.currentTimeMillis() - unnamed.GameScreen.lastSeed >= 10L) {
			switch (unnamed.GameScreen.flags) {
			case 1:
			case 2:
			case 3:
				unnamed.GameScreen.offsetX = unnamed.GameScreen.shakeTable[unnamed.GameScreen.shakeIndex];
				unnamed.GameScreen.offsetY = unnamed.GameScreen.shakeTable[unnamed.GameScreen.shakeIndex + 1];
				break;
			}

			// Steps to the next pair and wraps to the start; with eight entries the index goes 0,
			// 2, 4, 6, 0.
			unnamed.GameScreen.shakeIndex += 2;
			unnamed.GameScreen.shakeIndex = (unnamed.GameScreen.shakeIndex >= unnamed.GameScreen.shakeTable.length) ? 0
					: unnamed.GameScreen.shakeIndex;
			unnamed.GameScreen.lastSeed = System.currentTimeMillis();

			// Offsets are added to the tiles' current positions, so they accumulate step by step.
			// For mode 3 the x drift goes -2, -2, 0, 0 across one cycle.
			for (int idx = 0; idx < 6; idx++) {
				for (int jdx = 0; jdx < 6; jdx++) {
					tiles[idx][jdx].setPosition(
							tiles[idx][jdx].x
									+ unnamed.GameScreen.offsetX,
							tiles[idx][jdx].y
									+ unnamed.GameScreen.offsetY);
				}
			}

			if (effectPanel != null) {
				effectPanel.setPosition(
						effectPanel.x + unnamed.GameScreen.offsetX,
						effectPanel.y + unnamed.GameScreen.offsetY);
			}

			// Unlike the tiles, cursor2 and bonusAnim are placed at a fixed base plus the offset,
			// so they never drift.
			if (cursor2 != null) {
				cursor2.setPosition(
						0x1b + unnamed.GameScreen.offsetX,
						320 - Resource.getSprite(87).getFrameHeight(0)
								+ unnamed.GameScreen.offsetY);
			}

			if (bonusAnim != null) {
				bonusAnim.setPosition(unnamed.GameScreen.offsetX, 320
						- Resource.getSprite(87).getFrameHeight(0) + 4
						+ unnamed.GameScreen.offsetY);
			}
		}

		if (duration < 0L) {
			return true;
		}

		// Once the duration since setShakeMode has passed, introActive is cleared and false is
		// returned. The tiles keep whatever offset they had reached.
		if (System.currentTimeMillis() - unnamed.GameScreen.clock >= duration) {
			introActive = false;
			return false;
		}
		return true;
	}

	/**
	 * Only zeroes the stored offsets; sprites already moved are left where they are.
	 */
	public final void resetShake() {
		unnamed.GameScreen.offsetX = unnamed.GameScreen.offsetY = 0;
	}

	public GameScreen() {
		new Vector();

		match = 0;
		refreshCount = 2;
		cursorCol = 0;
		cursorRow = 0;
		bestChain = 2;
		pageIndex = 0;
		slotIndex = 1;
		// -1 in selRow and selCol means no tile is selected. drawCursor and the hint action index
		// tiles with these values, so they must be set before either runs.
		selRow = -1;
		selCol = -1;
		bonusStage = -1;
		menuItems = (new String[] { "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f",
				"", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u6392\u884c",
				"\u5173\u4e8e\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u9000\u51fa\u6e38\u620f" });
		messages = (new String[] { "\u5de6\u8f6f\u952e\uff1a\u8fd4\u56de/\u7cfb\u7edf\u83dc\u5355\n\u53f3\u8f6f\u952e\uff1a\u9053\u5177\n\u5bfc\u822a\u4e2d\u952e\u6216\u6570\u5b57\u952e5\uff1a\u786e\u8ba4\n\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e2/8/4/6\uff1a\u4e0a/\u4e0b/\u5de6/\u53f3\n\u50f5\u5c38\u88ab\u653b\u51fb\u4e00\u5b9a\u6b21\u6570\u540e\u4f1a\u4f7f\u7528\u7279\u6b8a\u6280\u80fd" });
		labels = (new String[] { "xxxx", "xxxx", "xxxx", "xxxx", "xxxx" });
		bonusGiven = true;
		thresholds = (new int[] { 0, 0, 0, 0, 0 });
		playerName = "xxxx";
		difficulty = 1;
		itemNames = (new String[] { "\u65f6\u95f4\u9006\u6d41",
				"\u9633\u5149\u6307\u5f15", "\u690d\u7269\u91cd\u5217", "\u53cc\u500d\u79ef\u5206", "\u5b8c\u6574\u5267\u60c5" });
		actors = new Vector();
		pendingText = "";
		chargeKey = "evaCharge";
		shop = new Shop();
		costs = (new int[] { 4, 2 });
		new Hud();
	}

	public final void init() {
		// UI, Resource 초기화
		font = Font.getFont(0, 0, 8);

		ResourceCache.init(null, 10, 1000000);

		nextScreen = 0;
		// The board is always 6x6; every loop over tiles and boardMarks assumes this size.
		tiles = new ActorSprite[6][6];
		boardMarks = new ActorSprite[6][6];

		inventory = new int[3];
		cursorX = 26;
		cursorY = 36;

		loadImages();
		loadRecords();
	}

	/**
	 * Indices below 9 map straight to index + 9. From 9 upward the id cycles through eight values
	 * with period 8. For example, 9 gives 18, 13 gives 14, 16 gives 17 and 17 gives 18 again.
	 */
	public final void spawnItem(int index) {
		if (index < 9) {
			cursor2 = new ActorSprite(index + 9, -20, 197);
		} else {
			if ((index - 1) % 8 == 0) {
				cursor2 = new ActorSprite(18, -20, 197);
			} else if ((index - 2) % 8 == 0) {
				cursor2 = new ActorSprite(19, -20, 197);
			} else if ((index - 3) % 8 == 0) {
				cursor2 = new ActorSprite(20, -20, 197);
			} else if ((index - 4) % 8 == 0) {
				cursor2 = new ActorSprite(21, -20, 197);
			} else if ((index - 5) % 8 == 0) {
				cursor2 = new ActorSprite(14, -20, 197);
			} else if ((index - 6) % 8 == 0) {
				cursor2 = new ActorSprite(15, -20, 197);
			} else if ((index - 7) % 8 == 0) {
				cursor2 = new ActorSprite(16, -20, 197);
			} else if ((index - 8) % 8 == 0) {
				cursor2 = new ActorSprite(17, -20, 197);
			}
		}

		// -1 first takes the index + 9 branch and is then replaced here, so it ends up as id 10,
		// not 8.
		if (index == -1)
			cursor2 = new ActorSprite(10, -20, 197);
	}

	/**
	 * Record layout: 1 is musicLevel, 2 is savedStage, 3 to 12 are five name/score pairs (name at
	 * 2k+3, score at 2k+4 for entry k), 13 is difficulty, 14 to 16 are inventory[0..2], 17 is
	 * maxLevel, 18 is altValue and 19 is bonusUnlocked.
	 */
	private void loadRecords() {
		boolean ret = true;
		try {
			recordStore = RecordStore.openRecordStore("SaveEvaRMS", false);
		} catch (Exception exception) {
			ret = false;
			exception.printStackTrace();
		}
		// The store did not exist, so it is created and filled with the current defaults. Each
		// slot is added before it is written, which keeps the ids in the order the read branch
		// expects.
		if (!ret) {
			try {
				recordStore = RecordStore.openRecordStore("SaveEvaRMS", true);
			} catch (Exception exception2) {
				exception2.printStackTrace();
			}
			addEmptyRecord();
			addEmptyRecord();
			saveInt(1, musicLevel);
			saveInt(2, savedStage);
			int labelIdx = 0;
			// recordIdx also steps inside the body, so it takes 0, 2, 4, 6, 8. Entry 2, for
			// example, writes records 7 and 8.
			for (int recordIdx = 0; recordIdx < 10; recordIdx++) {
				addEmptyRecord();
				addEmptyRecord();
				saveString(recordIdx + 3, labels[labelIdx]);
				saveRecordAt(recordIdx + 4, thresholds[labelIdx]);
				recordIdx++;
				labelIdx++;
			}

			this.addEmptyRecord();
			this.saveRecordAt(13, difficulty);
			this.addEmptyRecord();
			this.saveRecordAt(14, inventory[0]);
			this.addEmptyRecord();
			this.saveRecordAt(15, inventory[1]);
			this.addEmptyRecord();
			this.saveRecordAt(16, inventory[2]);
			this.addEmptyRecord();
			this.saveRecordAt(17, maxLevel);
			this.addEmptyRecord();
			this.saveRecordAt(18, altValue);
			this.addEmptyRecord();
			this.saveRecordAt(19, bonusUnlocked);
		} else {
			musicLevel = loadInt(1);
			savedStage = loadInt(2);
			// Reads the same five pairs that the create branch writes, as 3/4, 5/6 up to 11/12.
			for (int recordIdx = 0; recordIdx < 5; recordIdx++) {
				labels[recordIdx] = loadString(recordIdx * 2 + 3);
				thresholds[recordIdx] = loadInt(recordIdx * 2 + 4);
			}

			difficulty = loadInt(13);
			inventory[0] = loadInt(14);
			inventory[1] = loadInt(15);
			inventory[2] = loadInt(16);
			maxLevel = loadInt(17);
			altValue = loadInt(18);
			bonusUnlocked = loadInt(19);
		}
	}

	private void saveRecordAt(int recordId, int value) {
		saveInt(recordId, value);
	}

	public final void setPlayerName(String newName) {
		playerName = newName;
		labels[0] = newName;
		saveString(3, labels[0]);
	}

	/**
	 * Inserts the current player at the top of the five-entry table and drops the last entry. It
	 * copies from the bottom up so each entry is read before it is overwritten, and every moved
	 * entry is saved straight away.
	 */
	private void shiftRecords() {
		for (int idx = 4; idx > 0; idx--) {
			labels[idx] = labels[idx - 1];
			thresholds[idx] = thresholds[idx - 1];
			saveString(idx * 2 + 3, labels[idx]);
			saveInt(idx * 2 + 4, thresholds[idx]);
		}

		labels[0] = playerName;
		thresholds[0] = balance;
		saveString(3, labels[0]);
		saveInt(4, thresholds[0]);
	}

	/**
	 * Draws a marker 18 px from the selected tile in one of four directions: 0 is above, 1 below,
	 * 2 left and 3 right. Other values draw nothing.
	 */
	public final void drawCursor(Graphics g, int selScrollY) {
		switch (selScrollY) {
		case 0:
			Resource.drawById(g, 646, tiles[selRow][selCol].x - 7,
					tiles[selRow][selCol].y - 18 - 15, 0);
			break;

		case 1:
			Resource.drawById(g, 646, tiles[selRow][selCol].x - 7,
					tiles[selRow][selCol].y + 18 - 15, 0);
			break;

		case 2:
			Resource.drawById(g, 645, tiles[selRow][selCol].x - 18
					- 15, tiles[selRow][selCol].y - 10, 0);
			break;

		case 3:
			Resource.drawById(g, 645, tiles[selRow][selCol].x + 18
					- 15, tiles[selRow][selCol].y - 10, 0);
			break;
		}
	}

	public final void onMenuAction(int keyCode) {
		switch (keyCode) {
		// extra time
		case 0:
			// Adds 30 only while timeLeft is below 970, which keeps it under 1000. The item is
			// used up only when time is actually added.
			if (timeLeft < 970) {
				timeLeft = timeLeft + 30;
				inventory[0]--;
				saveInt(14, inventory[0]);
			}
			nextScreen = 10;
			break;
		// hint
		case 1:
			findHints();
			// findHints sets animating only when it found a pair. If it found none, no item is
			// used and the screen does not change.
			if (animating) {
				cursorX = tiles[selRow][selCol].x;
				cursorY = tiles[selRow][selCol].y;
				cursorRow = tiles[selRow][selCol].startFrame;
				cursorCol = tiles[selRow][selCol].column;
				inventory[1]--;
				saveInt(15, inventory[1]);
				state2 = 30;
				nextScreen = 10;
			}
			break;
		// rearrange the board
		case 2:
			nextScreen = 10;
			state2 = 38;
			inventory[2]--;
			saveInt(16, inventory[2]);
			break;
		// double score
		case 3:
			// This item sets difficulty to 2 and saves it to record 13. It does not decrement any
			// inventory slot.
			difficulty = 2;
			saveInt(13, difficulty);
			nextScreen = 10;
			break;
		}

		// Runs for every keyCode, and the fields are nulled afterwards. These sprites must be
		// loaded again before this method is called another time.
		ResourceCache.evict(buttonBack.resourceId);
		buttonBack = null;
		ResourceCache.evict(boardSprite.resourceId);
		boardSprite = null;

		ResourceCache.evict(buttonExit.resourceId);
		buttonExit = null;
		ResourceCache.evict(buttonScores.resourceId);
		buttonScores = null;
		ResourceCache.evict(buttonPause.resourceId);
		buttonPause = null;
		ResourceCache.evict(buttonInfoC.resourceId);
		buttonInfoC = null;
		ResourceCache.evict(buttonInfoA.resourceId);
		buttonInfoA = null;
		ResourceCache.evict(buttonInfoB.resourceId);
		buttonInfoB = null;
	}

	/*
	 * Applies the special effect of the given tile, chosen by its kind.
	 */
	public final void applyEffect(ActorSprite di) {
		int idx, jdx;
		switch (di.kind) {
		case 1:
			for (idx = 0; idx < 6; idx++) {
				for (jdx = 0; jdx < 6; jdx++) {
					if (tiles[idx][jdx].getGroupId() == di.getGroupId()) {
						// Clearing a matching tile on level 3 moves bonusStage from 2 to 3.
						if (levelNumber == 3 && bonusStage == 2) {
							bonusStage = 3;
						}
						tiles[idx][jdx].dirty = true;
						// One animator is created, at the first matching tile; drawMarkers then
						// draws it again at each tile it covers.
						if (backButton == null) {
							backButton = new SpriteAnimator(
									Resource.getSprite(146),
									tiles[idx][jdx].x,
									tiles[idx][jdx].y);
							backButton.play(0, 0);
						}
					}
				}
			}
			effectA = true;
			introActive = true;
			setShakeMode((short) 3);
			// The device vibrates only while slotIndex is 1.
			if (slotIndex == 1)
				Display.getDisplay(MainMIDlet.getInstance()).vibrate(250);
			break;
		case 3:
			comboSprite = new SpriteAnimator(Resource.getSprite(85), 27, 320
					- Resource.getSprite(87).getFrameHeight(0), 0);
			comboSprite.play(0, -1);
			comboSprite.play(0, 0);
			comboTicks = 0;
			comboPaused = true;
			effectD = true;
			break;

		case 2:
			int idxStart = di.startFrame;
			int jdxStart = di.column;
			dragX = di.x;
			dragY = di.y;

			// clear the 3x3 area around the tile
			idx = idxStart;
			jdx = jdxStart;
			// The eight neighbours are bounds-checked one by one, so a corner tile affects only
			// three. The centre tile itself is not marked here. Each neighbour with group 72
			// lowers bestChain, and clearing an active neighbour drops matchHighlight.
			if (idx - 1 >= 0 && jdx - 1 >= 0) {
				tiles[idx - 1][jdx - 1].dirty = true;
				if (tiles[idx - 1][jdx - 1].getGroupId() == 72) {
					bestChain--;
				}
				if (tiles[idx - 1][jdx - 1].active) {
					matchHighlight = null;
				}
			}
			if (idx - 1 >= 0) {
				tiles[idx - 1][jdx].dirty = true;
				if (tiles[idx - 1][jdx].getGroupId() == 72) {
					bestChain--;
				}
				if (tiles[idx - 1][jdx].active) {
					matchHighlight = null;
				}
			}
			if (idx - 1 >= 0 && jdx + 1 < 6) {
				tiles[idx - 1][jdx + 1].dirty = true;
				if (tiles[idx - 1][jdx + 1].getGroupId() == 72) {
					bestChain--;
				}
				if (tiles[idx - 1][jdx + 1].active) {
					matchHighlight = null;
				}
			}
			if (jdx - 1 >= 0) {
				tiles[idx][jdx - 1].dirty = true;
				if (tiles[idx][jdx - 1].getGroupId() == 72) {
					bestChain--;
				}
				if (tiles[idx][jdx - 1].active) {
					matchHighlight = null;
				}
			}
			if (jdx + 1 < 6) {
				tiles[idx][jdx + 1].dirty = true;
				if (tiles[idx][jdx + 1].getGroupId() == 72) {
					bestChain--;
				}
				if (tiles[idx][jdx + 1].active) {
					matchHighlight = null;
				}
			}
			if (idx + 1 < 6 && jdx - 1 >= 0) {
				tiles[idx + 1][jdx - 1].dirty = true;
				if (tiles[idx + 1][jdx - 1].getGroupId() == 72) {
					bestChain--;
				}
				if (tiles[idx + 1][jdx - 1].active) {
					matchHighlight = null;
				}
			}
			if (idx + 1 < 6) {
				tiles[idx + 1][jdx].dirty = true;
				if (tiles[idx + 1][jdx].getGroupId() == 72)
					bestChain--;
				if (tiles[idx + 1][jdx].active)
					matchHighlight = null;
			}
			if (idx + 1 < 6 && jdx + 1 < 6) {
				tiles[idx + 1][jdx + 1].dirty = true;
				if (tiles[idx + 1][jdx + 1].getGroupId() == 72)
					bestChain--;
				if (tiles[idx + 1][jdx + 1].active)
					matchHighlight = null;
			}
			effectB = true;

			flashAnimAlt = new SpriteAnimator(Resource.getSprite(616),
					di.x, di.y);
			flashAnimAlt.play(0, 0);
			introActive = true;
			setShakeMode((short) 3);
			if (slotIndex == 1)
				Display.getDisplay(MainMIDlet.getInstance()).vibrate(250);
			break;

		case 4:
			int idxStart2 = di.startFrame;
			int jdxStart2 = di.column;
			lineX = di.x;
			lineY = di.y;

			// clear the whole row and column of the tile
			for (idx = 0; idx < 6; idx++) {
				tiles[idxStart2][idx].dirty = true;
				if (tiles[idxStart2][idx].active)
					matchHighlight = null;
			}

			// The centre tile lies on both the row and the column, so it is marked twice; that has
			// no further effect.
			for (idx = 0; idx < 6; idx++) {
				tiles[idx][jdxStart2].dirty = true;
				if (tiles[idx][jdxStart2].active)
					matchHighlight = null;
			}

			effectC = true;

			flashAnimAlt = new SpriteAnimator(Resource.getSprite(616),
					di.x, di.y);
			flashAnimAlt.play(0, 0);
			introActive = true;
			setShakeMode((short) 3);
			if (slotIndex == 1)
				Display.getDisplay(MainMIDlet.getInstance()).vibrate(250);
			break;
		}
		// Set for every kind, including kinds that match no case.
		lockSpecialOne = true;
		comboCount++;
	}

	/**
	 * Draws the effect overlay for an effect kind. Each case relies on the animator that
	 * applyEffect created for that kind.
	 */
	public final void drawMarkers(Graphics g, int wrapX, int wrapY, int effect) {
		int idx, jdx;
		switch (effect) {
		case 2:
			// Draws at the four diagonal corners 38 px out and then at the centre.
			flashAnimAlt.setPosition(wrapX - 38, wrapY - 38);
			flashAnimAlt.draw(g, 0);
			flashAnimAlt.setPosition(wrapX + 38, wrapY - 38);
			flashAnimAlt.draw(g, 0);
			flashAnimAlt.setPosition(wrapX - 38, wrapY + 38);
			flashAnimAlt.draw(g, 0);
			flashAnimAlt.setPosition(wrapX + 38, wrapY + 38);
			flashAnimAlt.draw(g, 0);
			flashAnimAlt.setPosition(wrapX, wrapY);
			flashAnimAlt.draw(g, 0);
			break;

		case 4:
			for (idx = 0; idx < 6; idx++) {
				// Six points at idx * 230 / 5, giving 0, 46, 92, 138, 184 and 230, laid along the
				// row and the column through (wrapX, wrapY).
				flashAnimAlt.setPosition(idx * 230 / 5, wrapY);
				flashAnimAlt.draw(g, 0);

				flashAnimAlt.setPosition(wrapX, idx * 230 / 5);
				flashAnimAlt.draw(g, 0);
			}

			break;

		case 1:
			for (idx = 0; idx < 6; idx++) {
				for (jdx = 0; jdx < 6; jdx++) {
					if (tiles[idx][jdx].getGroupId() == 73) {
						// backButton is only created by applyEffect kind 1, so this case needs
						// that to have run first.
						backButton.setPosition(tiles[idx][jdx].x,
								tiles[idx][jdx].y);
						backButton.draw(g, 0);
					}
				}
			}
			break;
		}
	}

	/**
	 * Type 1 replaces rnd random cells with kind 9 at the same position. Cells may repeat, so
	 * fewer than rnd distinct cells can change. Type 0 activates one random tile and starts
	 * matchHighlight.
	 */
	public final void placeSprites(int spriteType, int rnd) {
		int idx, i, j, n, tileY;
		if (spriteType == 1) {
			// Clearing boardMarks keeps an old mark from staying on the new sprite.
			for (n = 0; n < rnd; n++) {
				i = Random.nextInt(6);
				j = Random.nextInt(6);
				idx = tiles[i][j].x;
				tileY = tiles[i][j].y;
				tiles[i][j] = null;
				boardMarks[i][j] = null;
				tiles[i][j] = new ActorSprite(9, idx, tileY);
			}

		} else if (spriteType == 0) {
			i = Random.nextInt(6);
			j = Random.nextInt(6);
			tiles[i][j].active = true;
			matchHighlight = new SpriteAnimator(Resource.getSprite(82), 0, 0);
			matchHighlight.play(0, -1);
		}
		// Set for every spriteType, including values that change nothing.
		boardChanged = true;
	}
}
