/*
 * Runs a match-three game on a 6x6 grid of ActorSprite tiles, together with its intro, menus,
 * result screens, saved records, music and an SMS purchase screen. init() must run first: it
 * creates the font and the tile grids, loads the HUD images and opens or creates the record store.
 * After that, updateState() and paint() both branch on nextScreen, so the intro (0), the menus (2,
 * by state), the purchase screen (4, by score2) and play (10, by playState) each have an update
 * half and a paint half that share these fields. During play, a swap is animated and then made in
 * the array; resolveMatches marks runs dirty, phase 20 scores them, refillColumn and phase 22 drop
 * replacements, and phase 24 checks for chains. Progress, high scores, stock and settings are
 * written to fixed record ids as they change, and purchase orders go to a separate store through
 * shop.
 */
package unnamed;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import main.MainMIDlet;

public final class GameScreen extends BaseScreen {

	// current screen state, dispatched by updateState() and paint()
	public int nextScreen;
	/**
	 * Selects the menu sub-screen while nextScreen is 2. updateMenus and drawState both switch on
	 * it, for example 12 for the main menu, 15 for the level transition, 22 for the item menu and
	 * 13 for the level result.
	 */
	public int state;
	/**
	 * Phase of the play loop while nextScreen is 10. 18 waits for input, 1 and 15 animate a swap
	 * and a swap back, 20 scores cleared tiles, 24 refills and looks for chains, 22 animates
	 * falling tiles, 38 rebuilds a board with no moves, 30 shows a hint, 40 steps the tutorial,
	 * and 32, 36, 34 and 26 run the end of a level.
	 */
	public int playState;
	/**
	 * Shared with the static drawWrappedText, which measures text with it. init sets it, so text
	 * can only be laid out after init has run.
	 */
	public static Font font;
	// cursor position in pixels
	private int cursorX;
	/**
	 * cursorX and cursorY always sit on a cell: x is 26 + 38 * cursorCol and y is 36 + 38 *
	 * cursorRow, so cell (0, 0) is at (26, 36) and cell (5, 5) at (216, 226).
	 */
	private int cursorY;
	/**
	 * Shake offsets written by updateShake. They shift the tiles, effectPanel, character and
	 * bottomStrip there, and paintScene adds them to gameBackground and cursorEffect. Being
	 * static, they are shared by every instance.
	 */
	private static short offsetX;
	private static short offsetY;
	/**
	 * The live board, indexed [row][column]. Each tile's row and column fields are kept equal to
	 * its slot by refillBoard, refillColumn and swapWithNeighbor, and at rest its x and y are 26 +
	 * 38 * column and 36 + 38 * row.
	 */
	private ActorSprite[][] tiles;
	/**
	 * Staging grid for new tiles. refillBoard and refillColumn create each new piece here and then
	 * copy the reference into tiles.
	 */
	private ActorSprite[][] newTiles;
	/**
	 * The figure drawn beside the board. spawnCharacter replaces it for each level, and phase 26
	 * and several menu exits release it and set it to null, which is why most uses check it first.
	 */
	public ActorSprite character;
	private Sprite menuBackground;
	private Sprite boardSprite;
	private Sprite screenTitles;
	private Sprite titlePlate;
	private Sprite buttonScores;
	private Sprite buttonSound;
	private Sprite itemLabels;
	private Sprite itemIcons;
	private Sprite itemDigits;
	// ---- animators ----
	private SpriteAnimator matchHighlight;
	private SpriteAnimator effectPanel;
	private SpriteAnimator bottomStrip;
	private SpriteAnimator lightningAnim;
	private SpriteAnimator blastAnim;
	public int levelNumber;
	private int match;
	private int refreshCount;
	/**
	 * Cell indices matching cursorX and cursorY. Every cursor move changes both pairs together and
	 * wraps them together at the edges.
	 */
	private int cursorCol;
	private int cursorRow;
	/**
	 * Pixel position of the last kind-2 tile. paintScene centres the 3x3 markers on it and also
	 * passes it for the kind-1 markers.
	 */
	private int blastX;
	private int blastY;
	/**
	 * Set by findHints to the cell the player should move. hintDirection gives the side it should
	 * move toward.
	 */
	private int hintRow;
	private int hintCol;
	/**
	 * Drives the level-1 tutorial from 0 up to 10. update, handleInput, applyEffect, triggerBonus
	 * and paintScene each read or advance it, and startLevel sets it back to 0 unless it holds
	 * 100.
	 */
	private int tutorialStep;
	/**
	 * Counts applyEffect calls since startLevel, so one chained effect that repeats in a later
	 * pass counts again. The result screen prints it.
	 */
	private int comboCount;
	/**
	 * Level time in the units shown by the countdown. The amount left is timeLimit - elapsedTime /
	 * 15, so the count drops by one every 15 unfrozen ticks.
	 */
	private long timeLimit;
	/**
	 * Main-menu labels. updateMenus uses only the length, 9, to wrap the selection. Entry 2 is an
	 * empty string.
	 */
	private String[] menuItems;
	/**
	 * Help text. Only entry 0 is drawn, on screen 16, scrolled by cursor.
	 */
	private String[] messages;
	/**
	 * Drawn on the award screen (state 38): entry 0 after level 2, 1 after level 4, 2 after level
	 * 6 and 3 after level 7.
	 */
	public static final String[] helpTexts = { "\u6d88\u9664\u540e\uff0c\u80fd\u591f\u91ca\u653e\u51fa\u5f3a\u529b\u95ea\u7535\uff0c\u5c06\u5c4f\u5e55\u5185\u6240\u6709\u8292\u679c\u6d88\u9664",
			"\u6d88\u9664\u540e\uff0c\u4e0d\u518d\u5fcd\u8010\u81ea\u8eab\u6012\u706b\uff0c\u7528\u6012\u6c14\u5f15\u7206\u81ea\u8eab\u5468\u56f49\u683c\u5185\u7684\u540c\u4f34",
			"\u6d88\u9664\u540e\uff0c\u4ee5\u81ea\u8eab\u4e3a\u4e2d\u5fc3\uff0c\u5f15\u7206\u5168\u5c4f\u5341\u5b57\u8303\u56f4\u6240\u6709\u540c\u4f34",
			"\u6d88\u9664\u540e\uff0c\u5c06\u81ea\u8eab\u7075\u9b42\u51dd\u7ed3\u6210\u51b0\uff0c\u51bb\u7ed3\u50f5\u5c38\u884c\u52a8\uff0c\u6301\u7eed15\u79d2\u65f6\u95f4" };
	/**
	 * Shown under the item menu and indexed by balance 0 to 3. Entries 0 to 2 match the inventory
	 * slots, and entry 3 is the double-score entry tied to difficulty.
	 */
	public static final String[] itemDescriptions = { "\u589e\u52a0\u8fc7\u5173\u65f6\u95f430\u79d2",
			"\u6307\u51fa\u4e00\u5bf9\u53ef\u6d88\u9664\u5bf9\u8c61",
			"\u91cd\u65b0\u6392\u5217\u5173\u5361\u5185\u690d\u7269",
			"\u6d88\u9664\u540e\u79ef\u5206\u83b7\u5f97\u53cc\u500d" };
	/**
	 * The single text drawn on the about screen (state 34) by drawWrappedText; it contains
	 * newlines that force line breaks.
	 */
	public static final String[] aboutText = { "\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4\n\u5ba2\u670d\u7535\u8bdd\uff1a000-0000000\n\u5ba2\u670d\u90ae\u7bb1:support@mail.example" };
	/**
	 * Five name and score pairs kept in records 3 to 12. shiftRecords puts a new result at index 0
	 * only when it reaches highScores[0], so the list stays in descending order of score.
	 */
	private String[] highScoreNames;
	/**
	 * Set by every applyEffect call and cleared when a fall ends in phase 22. While it is set,
	 * resolveMatches raises no new pending bonus.
	 */
	private boolean specialsLocked;
	// bonus kinds that may not be released
	private boolean kind1Active;
	/**
	 * kind1Active to kind4Active are set by applyEffect for the kind it ran. They make paintScene
	 * draw that kind's markers (kind 1 also blanks the background), and they stop resolveMatches
	 * from raising the same kind again. Phase 22 clears all four when a fall ends.
	 */
	private boolean kind2Active;
	private boolean kind4Active;
	private boolean kind3Active;
	/**
	 * Opened or created by loadRecords. Every saveInt, loadInt, saveString and loadString call
	 * goes through it.
	 */
	private RecordStore recordStore;
	/**
	 * Stored as record 1 and used as the level to resume from, whatever the name says. State 13
	 * saves levelNumber + 1 after a win, the menus resume at it, and 0 means there is no saved
	 * game.
	 */
	public int musicLevel;
	/**
	 * Record 2. It is copied into carriedScore when a game is resumed (playMode 3).
	 */
	private int savedScore;
	private int[] highScores;
	/**
	 * Stock for items 0 to 2, saved as records 14 to 16. The double-score entry has no stock; it
	 * is tracked through difficulty.
	 */
	public int[] inventory;
	private Image bufferImage;
	private Image backgroundImage;
	private Image titleImage;
	private Image logoImage;
	private Image frameImage;
	private Image[] digitImages;
	private Image iconImage;
	private int loadProgress;
	public static long lastShakeStep = 0L;
	public static long shakeStart = 0L;
	/**
	 * Modes 1 to 3 choose a table in setShakeMode; with any other value updateShake leaves the
	 * offsets as they are.
	 */
	public static short shakeMode = 0;
	/**
	 * Pairs of x and y offsets that updateShake reads two entries at a time. It stays null until
	 * setShakeMode is first called with a mode from 1 to 3.
	 */
	public static short[] shakeTable = null;
	public static int shakeIndex = 0;
	/**
	 * Name used for the next high-score entry. setPlayerName changes it and shiftRecords stores
	 * it.
	 */
	private String playerName;
	private int nameIndex;
	/**
	 * Score multiplier: each cleared tile adds getPoints() * difficulty to totalScore. It is 1 or
	 * 2, saved as record 13, and set to 2 by the double-score purchase.
	 */
	public int difficulty;
	private Sprite pauseFrame;
	private Sprite pauseCursor;
	private SpriteAnimator freezeAnim;
	private SpriteAnimator freezeEffect;
	/**
	 * While set, update stops advancing elapsedTime, the character, hudLeft and timeBar, so the
	 * countdown pauses. frozenTicks counts up until the check in update clears it.
	 */
	private boolean frozen;
	private int frozenTicks;
	private int freezeTicks;
	private Sprite storyFrame;
	private Sprite storyPortrait;
	private Sprite storyArrow;
	private int storyPage;
	private Image storyImage;
	/**
	 * Highest level finished, saved as record 17. It unlocks challenge mode (levelNumber -1) once
	 * it reaches 8.
	 */
	private int maxLevel;
	/**
	 * Best score in challenge mode, saved as record 18. State 13 updates it when mode -1 ends.
	 */
	private int challengeBest;
	/**
	 * Pixel position of the last kind-4 tile. The row and column markers are drawn through it.
	 */
	private int lineX;
	private int lineY;
	/**
	 * Record 19. Set once, the first time maxLevel reaches 8 on a numbered level, so the bonus
	 * screen (46) appears only once.
	 */
	private int bonusUnlocked;
	/**
	 * Product names for the purchase text. Indices 0 to 3 follow the item-menu entries, and index
	 * 4 is used when the main menu sets channelType to 4.
	 */
	public String[] itemNames;
	/**
	 * SlideSprite effects created in phase 20, one per cleared tile. update steps them and removes
	 * each one that reaches the bottom-left corner, which also plays the character's hit
	 * animation.
	 */
	public Vector actors;
	private SpriteAnimator chargeAnim;
	private Sprite chargeFrame;
	private int chargeStep;
	private long chargeTime;
	private boolean shaking;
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
	/**
	 * Holds the track asked for while musicVolume is 0, since playMusic stores the name here
	 * instead of playing it.
	 */
	public String pendingTrack;
	private String chargeCode;
	/**
	 * Name of the order store passed to shop by saveOrderRecord, loadOrderRecord and
	 * deleteOrderRecord.
	 */
	public String chargeKey;
	/**
	 * Access to the order store. Each order method first opens the store named by chargeKey,
	 * creating it when it cannot be opened, and ends with close().
	 */
	public Shop shop;
	public int messageState;
	private int messageTimer;
	/**
	 * Prices indexed by costIndex: 4 for the main-menu purchase (costIndex 0) and 2 for an item
	 * purchase (costIndex 1). buildPurchaseMessage divides the price by score to get the number of
	 * messages.
	 */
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

	// when set, the item stock starts smaller
	public boolean easyMode = false;

	// ---- screen sprites ----
	private Sprite gameBackground;
	private Sprite hudDigits;
	private Sprite digitSprite;
	/**
	 * Slides with the time left: update places it at timeBarX - 197 every tick, and paintScene
	 * hides it in phase 26.
	 */
	private SpriteAnimator timeBar;
	private Sprite arrowImage;
	private Sprite footerBar;
	private Sprite volumeFrame;
	private Sprite volumeBar;
	private Sprite chainPanel;
	private Sprite chainDigits;
	private Sprite bannerLeft;
	private Sprite bonusIcon;
	private Sprite vibrationIcon;
	private Sprite choiceImage;
	private Sprite rainbowIcon;
	private Sprite floatDigitsOne;
	private Sprite floatDigitsTwo;
	private Sprite floatDigitsThree;
	private Sprite floatDigitsFour;
	private Sprite finishSprite;
	public SpriteAnimator headerStrip;
	private SpriteAnimator hudLeft;
	private SpriteAnimator cursorEffect;
	private SpriteAnimator cursorSprite;

	// level data array
	public short[] levelData;

	// score gauge panel offset
	private int timeBarX;
	/**
	 * Tick counter shared by several phases and menu states, such as slides, scoring and the level
	 * transition. Each user sets it back to 0 when it hands over.
	 */
	public int stateTicks;
	private int introTimer;  // intro ticks between phase steps
	/**
	 * The selected entry of whichever menu is open, whatever the name says. Each state wraps it to
	 * its own range: 0 to 5 in the game menu, 0 to 1 in settings, 0 to 8 in the main menu and 0 to
	 * 3 in the item menu.
	 */
	public int balance;
	private int introPhase;  // intro overlay state
	private int hitCount;  // matched tile count
	private int selectionTicks;
	/**
	 * X position of headerStrip during the transitions. The character follows at animOffset - 55.
	 */
	public int animOffset;
	/**
	 * Set by resolveMatches whenever it marks a run. refillBoard and phases 1, 20 and 24 read it
	 * to decide whether clears follow, and they reset it themselves because resolveMatches never
	 * clears it.
	 */
	private boolean cascadeFlag;
	// bonus kinds waiting to be released
	private boolean pendingKind1;
	/**
	 * Like pendingKind1 above: resolveMatches sets these flags, triggerBonus acts on them, and
	 * phase 22 clears all four when a fall ends.
	 */
	private boolean pendingKind2;
	private boolean pendingKind3;
	private boolean pendingKind4;
	/**
	 * Result of the last findHints call. Phase 18 rebuilds the board when it is false, and the
	 * hint item is only spent when it is true.
	 */
	private boolean hintAvailable;
	/**
	 * Ranges from 0 to 3, and the player's volume is set to musicVolume * 33, so the levels are 0,
	 * 33, 66 and 99.
	 */
	public int musicVolume;

	// ---- intro images ----
	private Image imgBackground;
	private Image introLogo;
	private Image introCharacter;
	private Image introPanel;
	private Image introText;
	private Image[] frameImages;
	private Image introOverlay;

	private int introFrameTicks;

	private Sprite gameOverPanel;
	private Sprite introSprite;
	/**
	 * Direction for the hinted cell, using the same codes as slideDirection: 0 up, 1 down, 2 left
	 * and 3 right. drawCursor and the tutorial arrows point by it.
	 */
	private int hintDirection;
	private Sprite scorePanel;
	private Sprite levelResultSprite;
	private int introFrame;  // animation frame of the intro character
	private Image introTitle;
	/**
	 * Selects the page of the purchase screen while nextScreen is 4, whatever the name says. 30
	 * shows the offer, 33 waits for the message to send, 35 reports success and 38 reports a
	 * failure.
	 */
	public int score2;
	/**
	 * Static and shared by states 36 and 44. State 12 builds a new one for entries 7 and 8, and
	 * state 36 closes it and sets it to null.
	 */
	private static Assets popupDialog;
	private Sprite mainMenuBackground;
	private Sprite buttonLevel2;
	private Sprite menuButton;
	private Sprite cornerImage;
	private Sprite backdrop;
	/**
	 * Tells state 15 how to start play: 1 is a new game, 2 the next or a retried level, 3 a
	 * resumed game and 4 challenge mode with levelNumber -1.
	 */
	public int playMode;
	/**
	 * Clears chained within one move. It rises each time phase 24 finds a new run and drops back
	 * to 0 when the board settles.
	 */
	private int chainCount;
	private int bestChain;
	/**
	 * Score brought into a level. startLevel copies it into totalScore, and phase 26 sets it from
	 * totalScore after a win, so the score keeps growing across levels.
	 */
	private int carriedScore;
	/**
	 * Running score. startLevel sets it from carriedScore, phase 20 adds points * difficulty for
	 * every cleared tile, and reaching targetScore ends a numbered level.
	 */
	private int totalScore;
	/**
	 * Set by startLevel from getTargetScore. It is 0 for mode -1, where no target check is made.
	 */
	private int targetScore;
	/**
	 * Number of cells placeSprites changes. startLevel sets it to 2, and a kind-2 blast lowers it
	 * by one for every group-72 neighbour it clears.
	 */
	private int skillCount;
	/**
	 * 1 lets effects and the first clear of a chain vibrate for 250 ms; 0 turns vibration off. The
	 * settings screen toggles it.
	 */
	private int vibration;
	/**
	 * Ticks since the level started. It stops while frozen and in the end phases 32, 34, 26 and
	 * 36, and the countdown shows timeLimit - elapsedTime / 15.
	 */
	private long elapsedTime;
	/**
	 * True from the first transition tick of a game until it ends. It decides whether menus go
	 * back to the game menu (4) or the main menu (12), and which track plays.
	 */
	public boolean inGame;
	/**
	 * True while a tile is picked up, so arrow keys request a swap instead of moving the cursor.
	 * slideTile and the soft keys clear it.
	 */
	private boolean tileSelected;
	private boolean warningShown;
	private boolean comboShown;
	private boolean clearShown;
	private boolean timeUpShown;
	private boolean hintActive;
	private boolean timeFrozen;
	private boolean removeActive;
	private boolean shuffleActive;
	private boolean canSelect;
	/**
	 * Set when state 24 leaves for the high-score screen, so that screen returns to state 24
	 * instead of the game menu.
	 */
	private boolean bonusPending;
	private boolean hintShown;
	private Sprite mainMenuEntries;
	private Sprite buttonRetry;
	/**
	 * Marks that the character's skill has been applied this level. Phase 18 applies it only while
	 * it is false, and refillBoard applies it again after a rebuild only while it is true.
	 */
	private boolean skillUsed;
	private Sprite tipPanel;
	private Sprite tutorialTip0;
	private Sprite tutorialTip1;
	private Sprite tutorialArrows;
	private Sprite tutorialTip10;
	private SpriteAnimator cursorHint;
	private Sprite tutorialTip3;
	private Sprite tutorialTip5;
	private Sprite tutorialTip7;
	private Sprite awardPanel;
	private Sprite awardIcons;
	private Sprite noticeImage;
	/**
	 * First line shown by the scrollable text screens: help (0 to 5) and the purchase offer (0 to
	 * 10).
	 */
	private int cursor;
	/**
	 * Created by the first playTrack call, so it stays null while music has never been started.
	 */
	public Player musicPlayer;
	/**
	 * Offer text drawn by the purchase screen, built by buildPurchaseMessage.
	 */
	private String currentText;
	/**
	 * Product the purchase screen is for: 0 to 3 for an item-menu entry and 4 for the main-menu
	 * purchase. It also picks the code suffix and serves as the order key.
	 */
	public int channelType;
	/**
	 * 0 for the main-menu purchase and 1 for an item purchase. It indexes costs and decides where
	 * the purchase screen returns.
	 */
	private int costIndex;
	private SpriteAnimator dialog;
	/**
	 * The value 4 is stored when a selection is cancelled. slideTile and swapWithNeighbor treat it
	 * as no movement.
	 */
	private int slideDirection; // 方块移动方向(swapWithNeighbor用)
	private int randomIndex; // 随机数索引
	/**
	 * Pixels moved so far in the current slide or fall, in 19-pixel steps. The slide phases reset
	 * it to 0 as they finish.
	 */
	private int dropOffset;
	/**
	 * Number of falling tiles counted in phase 24. Phase 22 ends once landedTiles equals it.
	 */
	private int pendingSlides;
	/**
	 * Tiles that have reached their drop distance during the current fall. Each one is counted
	 * once, on its first landed tick.
	 */
	private int landedTiles;
	/**
	 * Ticks spent in phase 32. The outer columns start falling later than the middle ones.
	 */
	private int fallTicks;
	/**
	 * Set by phase 24 when refillColumn left any tile falling, and cleared by phase 22 once all
	 * have landed.
	 */
	private boolean tilesFalling;
	/**
	 * Hides hudLeft while the character plays its hit animation; it is shown again when that
	 * animation reaches frame 4.
	 */
	private boolean hudLeftShown;
	/**
	 * Ticks spent in phase 30; after 30 the hint gives way to the idle phase.
	 */
	private int hintTicks;
	private SpriteAnimator defeatAnim;
	private SpriteAnimator extraEffect;
	/**
	 * 5 for 15 ticks after a SlideSprite reaches the character, which moves the time bar 5 px to
	 * the right; otherwise 0.
	 */
	private int hitShift;
	/**
	 * elapsedTime at the last hit, used to end hitShift 15 ticks later.
	 */
	private long lastHitTime;
	/**
	 * True while the fast game track plays, so update switches tracks only when the time left
	 * crosses 30.
	 */
	private boolean fastMusic;
	/**
	 * Set in phase 38 once the new board has been built, so the rebuild happens once and the
	 * second movement loop starts.
	 */
	private boolean boardRefilled;
	/**
	 * elapsedTime when a tutorial step began. Tip 10 stays up for 25 ticks after it.
	 */
	private long phaseStart;
	private SpriteAnimator endDialog;
	/**
	 * Holds the cursor tile during swapWithNeighbor while its slot is overwritten.
	 */
	private ActorSprite selectedCell;
	private Sprite bottomPanel;
	/**
	 * Offset from 0 to 5 that bobs the menu arrows one pixel per frame.
	 */
	private int animFrame;
	private Sprite levelBanner;
	private Sprite imageOn;
	private Sprite imageOff;
	/**
	 * One counter shared by every tile playing an effect, so each paintHitEffect call advances it.
	 */
	private int hitStep;
	/**
	 * Sender for one purchase message. updateState4 creates it, calls send() and drops it once
	 * busy turns false.
	 */
	public Enemy enemy;
	/* SMS billing state */
	public static boolean hasFreeSms = false;
	/** Number of paid messages needed for the purchase */
	public static byte limit = 0;
	/**
	 * 0 until the free message of an order has been sent and 1 afterwards. It is stored with the
	 * order so a restart does not repeat it.
	 */
	public static byte altIndex = 0;
	/** Number of messages already sent */
	public static byte sentCount = 0;
	/**
	 * Price per message in the order. buildPurchaseMessage sets limit to price / score, so with 1
	 * the number of messages equals the price.
	 */
	public static int score = 0;
	/**
	 * When set, the first message goes to codeA and this value instead of codeB and codeC.
	 * buildPurchaseMessage clears it for a new order.
	 */
	public static String carrierCode = null;
	/**
	 * Used only for the free first message, together with carrierCode.
	 */
	public static String codeA = null;
	/** Number the SMS are sent to */
	public static String codeC = null;
	/**
	 * Passed to Enemy with codeC for every paid message. buildPurchaseMessage builds it from a
	 * fixed prefix and a suffix per product.
	 */
	public static String codeB = null;
	/** Service notice shown with the purchase message */
	public static String extraInfo = null;

	/**
	 * Starts a shake: picks the offset table for the mode, restarts the step index and sets both
	 * timers to now. A mode outside 1 to 3 keeps the previous table.
	 */
	public static final void setShakeMode(short mode) {
		shakeMode = mode;
		shakeIndex = 0;

		switch (mode) {
		case 1:
			// Read as (x, y) pairs: (0, -2), (0, 0), (0, 2), (0, 0), which moves things only
			// vertically.
			shakeTable = new short[] { 0, -2, 0, 0, 0, 2, 0, 0 };
			break;

		case 2:
			// Pairs (-2, 0), (0, 0), (2, 0), (0, 0), which move things only horizontally.
			shakeTable = new short[] { -2, 0, 0, 0, 2, 0, 0, 0 };
			break;

		case 3:
			// Mode 3 moves on both axes around a small square. applyEffect and the first clear of
			// a chain both use it.
			shakeTable = new short[] { -2, 0, 0, 2, 2, 0, 0, -2 };
			break;
		}

		// shakeStart marks when the shake started and is used for the duration check;
		// lastShakeStep marks the last step and is used for the 10 ms pacing.
		lastShakeStep = shakeStart = System
				.currentTimeMillis();
	}

	/**
	 * Takes one shake step when at least 10 ms have passed since the last one, moving the tiles
	 * and HUD pieces by the next offset pair. It returns false once duration ms have passed since
	 * setShakeMode, while a negative duration keeps shaking. update calls it with 700 every tick
	 * while shaking is set.
	 */
	public final boolean updateShake(long duration) {
		if (System.currentTimeMillis() - lastShakeStep >= 10L) {
			// The table is read only for modes 1 to 3, so shakeTable must already be set when
			// shaking starts; setShakeMode always sets it for mode 3.
			switch (shakeMode) {
			case 1:
			case 2:
			case 3:
				// shakeIndex is always even and below the table length, so the pair at shakeIndex
				// and shakeIndex + 1 is always in range.
				offsetX = shakeTable[shakeIndex];
				offsetY = shakeTable[shakeIndex + 1];
				break;
			}
			// The step that ends the shake puts everything back where it stood before it.
			if (duration >= 0L && System.currentTimeMillis() - shakeStart >= duration) {
				offsetX = offsetY = 0;
			}

			// Advances two entries and wraps to 0, so an eight-entry table repeats every four
			// steps, that is every 40 ms or more.
			shakeIndex += 2;
			shakeIndex = (shakeIndex >= shakeTable.length) ? 0
					: shakeIndex;
			lastShakeStep = System.currentTimeMillis();

			// Tiles are placed at their own x and y plus the offset: only their animators move.
			// For mode 3 the offset goes (-2, 0), (0, 2), (2, 0), (0, -2) across one cycle.
			for (int idx = 0; idx < 6; idx++) {
				for (int jdx = 0; jdx < 6; jdx++) {
					tiles[idx][jdx].setPosition(
							tiles[idx][jdx].x
									+ offsetX,
							tiles[idx][jdx].y
									+ offsetY);
				}
			}

			if (effectPanel != null) {
				effectPanel.setPosition(
						effectPanel.x + offsetX,
						effectPanel.y + offsetY);
			}

			// Unlike the tiles, character and bottomStrip are placed at a fixed base plus the offset,
			// so they never drift.
			if (character != null) {
				character.setPosition(
						27 + offsetX,
						ScreenSize.height - Resource.getSprite(87).getFrameHeight(0)
								+ offsetY);
			}

			if (bottomStrip != null) {
				bottomStrip.setPosition(offsetX, ScreenSize.height
						- Resource.getSprite(87).getFrameHeight(0) + 4
						+ offsetY);
			}
		}

		// A negative duration never ends the shake here, so shaking stays set until the caller
		// clears it.
		if (duration < 0L) {
			return true;
		}

		// Once the duration since setShakeMode has passed, shaking is cleared and false is
		// returned.
		if (System.currentTimeMillis() - shakeStart >= duration) {
			// Clearing shaking makes update call resetShake from the next tick on, so the offsets
			// go back to zero.
			shaking = false;
			return false;
		}
		return true;
	}

	/**
	 * Only zeroes the offsets and moves nothing. update calls it every tick without a shake, and
	 * paintScene then draws the background and cursor effect unshifted.
	 */
	public final void resetShake() {
		offsetX = offsetY = 0;
	}

	/**
	 * Sets defaults that loadRecords may overwrite. The tile grids and inventory are created
	 * later, in init, so this object cannot update or paint before init runs.
	 */
	public GameScreen() {
		match = 0;
		refreshCount = 2;
		cursorCol = 0;
		cursorRow = 0;
		// Two cells are changed by the character's skill each time placeSprites runs; startLevel
		// sets it to 2 again for every level.
		skillCount = 2;
		animOffset = 0;
		// Vibration is on until the settings screen turns it off; this value is not saved.
		vibration = 1;
		// -1 in hintRow and hintCol means no tile is selected. drawCursor and the hint action index
		// tiles with these values, so they must be set before either runs.
		hintRow = -1;
		// Both hint indices must be valid before paintScene draws the tutorial hint, so findHints
		// must have found a move before tutorial step 2 is reached.
		hintCol = -1;
		// -1 is outside every tutorial step that paintScene or update reacts to, so nothing shows
		// before startLevel sets it to 0.
		tutorialStep = -1;
		// Only the length of this array matters to updateMenus; the labels themselves are not
		// drawn.
		menuItems = new String[] { "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f",
				"", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u6392\u884c",
				"\u5173\u4e8e\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u9000\u51fa\u6e38\u620f" };
		messages = new String[] { "\u5de6\u8f6f\u952e\uff1a\u8fd4\u56de/\u7cfb\u7edf\u83dc\u5355\n\u53f3\u8f6f\u952e\uff1a\u9053\u5177\n\u5bfc\u822a\u4e2d\u952e\u6216\u6570\u5b57\u952e5\uff1a\u786e\u8ba4\n\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e2/8/4/6\uff1a\u4e0a/\u4e0b/\u5de6/\u53f3\n\u50f5\u5c38\u88ab\u653b\u51fb\u4e00\u5b9a\u6b21\u6570\u540e\u4f1a\u4f7f\u7528\u7279\u6b8a\u6280\u80fd" };
		// Placeholder names written to records 3 to 11 when the store is first created.
		highScoreNames = new String[] { "xxxx", "xxxx", "xxxx", "xxxx", "xxxx" };
		hudLeftShown = true;
		highScores = new int[] { 0, 0, 0, 0, 0 };
		playerName = "xxxx";
		// Difficulty 1 means normal points. loadImages sets the final value from easyMode, and
		// loadRecords may then replace it with record 13.
		difficulty = 1;
		itemNames = (new String[] { "\u65f6\u95f4\u9006\u6d41",
				"\u9633\u5149\u6307\u5f15", "\u690d\u7269\u91cd\u5217", "\u53cc\u500d\u79ef\u5206", "\u5b8c\u6574\u5267\u60c5" });
		actors = new Vector();
		pendingTrack = "";
		// Name of the order store; each order method passes it to shop.openStore or
		// shop.createStore.
		chargeKey = "evaCharge";
		shop = new Shop();
		// Index 0 is the main-menu price and index 1 the item price, picked by costIndex.
		costs = (new int[] { 4, 2 });
		new Hud();
	}

	/**
	 * Must be called once before any update or paint. It creates the font, the cache and the 6x6
	 * grids, then loads images before the records, so on a later run the saved stock and
	 * difficulty replace the defaults that loadImages sets.
	 */
	public final void init() {
		// UI, Resource 초기화
		font = Font.getFont(0, 0, 8);

		// The cache must be set up before loadImages, which fetches its images through Resource.
		ResourceCache.init(null, 10, 1000000);

		nextScreen = 0;
		// The board is always 6x6; every loop over tiles and newTiles assumes this size.
		tiles = new ActorSprite[6][6];
		// Both grids are created empty here. refillBoard fills tiles when a level starts, so any
		// code that reads tiles needs startLevel to have run.
		newTiles = new ActorSprite[6][6];

		// Three stock slots for the items at menu entries 0 to 2.
		inventory = new int[3];
		// The cursor starts on cell (0, 0), matching the zero values of cursorCol and cursorRow.
		cursorX = 26;
		cursorY = 36;

		// loadImages calls spawnCharacter with levelNumber still 0, so the first character uses
		// sprite 9.
		loadImages();
		loadRecords();
	}

	/**
	 * Creates the character for a level at (-20, 197). Levels below 9 use sprite index + 9 (level
	 * 1 gives 10, level 8 gives 17). Later levels cycle every eight levels through 18, 19, 20, 21,
	 * 14, 15, 16 and 17, so level 9 gives 18 and level 13 gives 14.
	 */
	public final void spawnCharacter(int index) {
		// Every value below 9 takes this branch, including 0 and -1, so the else branch only sees
		// 9 and above.
		if (index < 9) {
			character = new ActorSprite(index + 9, -20, 197);
		} else {
			// Exactly one of the eight remainders matches any index of 9 or more, so character is
			// always replaced here; for example index 17 gives (17 - 1) % 8 == 0 and sprite 18.
			if ((index - 1) % 8 == 0) {
				character = new ActorSprite(18, -20, 197);
			} else if ((index - 2) % 8 == 0) {
				character = new ActorSprite(19, -20, 197);
			} else if ((index - 3) % 8 == 0) {
				character = new ActorSprite(20, -20, 197);
			} else if ((index - 4) % 8 == 0) {
				character = new ActorSprite(21, -20, 197);
			} else if ((index - 5) % 8 == 0) {
				character = new ActorSprite(14, -20, 197);
			} else if ((index - 6) % 8 == 0) {
				character = new ActorSprite(15, -20, 197);
			} else if ((index - 7) % 8 == 0) {
				character = new ActorSprite(16, -20, 197);
			} else if ((index - 8) % 8 == 0) {
				character = new ActorSprite(17, -20, 197);
			}
		}

		// -1 first receives sprite 8 from the first branch and is then replaced with sprite 10,
		// the same as level 1.
		if (index == -1)
			character = new ActorSprite(10, -20, 197);
	}

	/**
	 * Record layout: 1 is musicLevel, 2 is savedScore, 3 to 12 are five name/score pairs (name at
	 * 2k+3, score at 2k+4 for entry k), 13 is difficulty, 14 to 16 are inventory[0..2], 17 is
	 * maxLevel, 18 is challengeBest and 19 is bonusUnlocked.
	 */
	private void loadRecords() {
		// The store is first opened without creating it, and a failure is taken to mean this is
		// the first run.
		boolean exists = true;
		try {
			recordStore = RecordStore.openRecordStore("SaveEvaRMS", false);
		} catch (Exception exception) {
			exists = false;
			exception.printStackTrace();
		}
		if (!exists) {
			try {
				// Creates the empty store. From here on records are added in order, so each one
				// gets the next id.
				recordStore = RecordStore.openRecordStore("SaveEvaRMS", true);
			} catch (Exception exception2) {
				exception2.printStackTrace();
			}
			// On a fresh store the first two added records get ids 1 and 2, which saveInt then
			// fills with the level to resume and the saved score.
			addEmptyRecord();
			addEmptyRecord();
			saveInt(1, musicLevel);
			saveInt(2, savedScore);
			// labelIdx walks the five name and score pairs while recordIdx picks their record ids.
			int labelIdx = 0;
			// recordIdx rises by two on each pass, once in the loop header and once in the body,
			// so five passes add ten records: names at 3, 5, 7, 9 and 11 and scores at 4, 6, 8, 10
			// and 12.
			for (int recordIdx = 0; recordIdx < 10; recordIdx++) {
				addEmptyRecord();
				addEmptyRecord();
				saveString(recordIdx + 3, highScoreNames[labelIdx]);
				saveRecordAt(recordIdx + 4, highScores[labelIdx]);
				recordIdx++;
				labelIdx++;
			}

			// Each addEmptyRecord comes just before the write to the id it creates, filling ids 13
			// to 19 in order.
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
			this.saveRecordAt(18, challengeBest);
			this.addEmptyRecord();
			this.saveRecordAt(19, bonusUnlocked);
		} else {
			// Existing store: every field is read back by id. loadInt gives 0 and loadString gives
			// null for a record that cannot be read.
			musicLevel = loadInt(1);
			savedScore = loadInt(2);
			for (int recordIdx = 0; recordIdx < 5; recordIdx++) {
				highScoreNames[recordIdx] = loadString(recordIdx * 2 + 3);
				highScores[recordIdx] = loadInt(recordIdx * 2 + 4);
			}

			difficulty = loadInt(13);
			inventory[0] = loadInt(14);
			inventory[1] = loadInt(15);
			inventory[2] = loadInt(16);
			maxLevel = loadInt(17);
			challengeBest = loadInt(18);
			bonusUnlocked = loadInt(19);
		}
	}

	/**
	 * Same as saveInt; the menu code uses this name for progress records.
	 */
	private void saveRecordAt(int recordId, int value) {
		saveInt(recordId, value);
	}

	/**
	 * Renames the top high-score entry in memory and in record 3, and keeps the name for later
	 * entries.
	 */
	public final void setPlayerName(String newName) {
		playerName = newName;
		highScoreNames[0] = newName;
		saveString(3, highScoreNames[0]);
	}

	/**
	 * Inserts the current result at the top of the table. Entries 0 to 3 move down one place,
	 * entry 4 is dropped, and every moved pair is written to its new records (name at 2k + 3,
	 * score at 2k + 4).
	 */
	private void shiftRecords() {
		// The loop runs from the bottom up so each entry is copied down before it is overwritten;
		// going upward would repeat entry 0 in every row.
		for (int idx = 4; idx > 0; idx--) {
			highScoreNames[idx] = highScoreNames[idx - 1];
			highScores[idx] = highScores[idx - 1];
			saveString(idx * 2 + 3, highScoreNames[idx]);
			saveInt(idx * 2 + 4, highScores[idx]);
		}

		highScoreNames[0] = playerName;
		highScores[0] = totalScore;
		saveString(3, highScoreNames[0]);
		saveInt(4, highScores[0]);
	}

	/**
	 * Draws the hint arrow beside the hinted tile on the side given by direction: 0 above, 1
	 * below, 2 left, 3 right. Image 646 is used for vertical moves and 645 for horizontal ones.
	 * paintScene calls it only in phase 30, which is entered only after findHints found a move.
	 */
	public final void drawCursor(Graphics g, int direction) {
		switch (direction) {
		case 0:
			Resource.drawById(g, 646, tiles[hintRow][hintCol].x - 7,
					tiles[hintRow][hintCol].y - 18 - 15, 0);
			break;

		case 1:
			Resource.drawById(g, 646, tiles[hintRow][hintCol].x - 7,
					tiles[hintRow][hintCol].y + 18 - 15, 0);
			break;

		case 2:
			Resource.drawById(g, 645, tiles[hintRow][hintCol].x - 18
					- 15, tiles[hintRow][hintCol].y - 10, 0);
			break;

		case 3:
			Resource.drawById(g, 645, tiles[hintRow][hintCol].x + 18
					- 15, tiles[hintRow][hintCol].y - 10, 0);
			break;
		}
	}

	/**
	 * Applies an entry of the in-game item menu and returns to play: 0 adds time, 1 shows a hint,
	 * 2 rebuilds the board and 3 sets double points. Stock and difficulty changes are saved as
	 * soon as they happen.
	 */
	public final void onMenuAction(int item) {
		switch (item) {
		// extra time
		case 0:
			// Adds 30 only while timeLimit is below 970, which keeps it under 1000. The item is
			// used up only when time is actually added.
			if (timeLimit < 970) {
				timeLimit = timeLimit + 30;
				inventory[0]--;
				saveInt(14, inventory[0]);
			}
			// Play resumes whether or not time was added.
			nextScreen = 10;
			break;
		// hint
		case 1:
			// When no move exists the hint is not spent and nextScreen stays 2, so the item menu
			// remains open and reloads its images on the next paint.
			findHints();
			if (hintAvailable) {
				// The cursor jumps onto the hinted tile, and phase 30 then lets OK pick it up at
				// once.
				cursorX = tiles[hintRow][hintCol].x;
				cursorY = tiles[hintRow][hintCol].y;
				cursorRow = tiles[hintRow][hintCol].row;
				cursorCol = tiles[hintRow][hintCol].column;
				inventory[1]--;
				saveInt(15, inventory[1]);
				playState = 30;
				nextScreen = 10;
			}
			break;
		// rearrange the board
		case 2:
			nextScreen = 10;
			// Phase 38 drops the board away and builds a new one with refillBoard.
			playState = 38;
			inventory[2]--;
			saveInt(16, inventory[2]);
			break;
		// double score
		case 3:
			// Sets the multiplier to 2 without touching any stock, since this entry has none.
			difficulty = 2;
			saveInt(13, difficulty);
			nextScreen = 10;
			break;
		}

		// Runs for every item, and the fields are nulled afterwards. These sprites must be
		// loaded again before this method is called another time.
		ResourceCache.evict(menuBackground.id);
		menuBackground = null;
		ResourceCache.evict(boardSprite.id);
		boardSprite = null;

		ResourceCache.evict(screenTitles.id);
		screenTitles = null;
		ResourceCache.evict(buttonScores.id);
		buttonScores = null;
		ResourceCache.evict(titlePlate.id);
		titlePlate = null;
		ResourceCache.evict(itemDigits.id);
		itemDigits = null;
		ResourceCache.evict(itemLabels.id);
		itemLabels = null;
		ResourceCache.evict(itemIcons.id);
		itemIcons = null;
	}

	/*
	 * Applies the special effect of the given tile, chosen by its kind.
	 */
	public final void applyEffect(ActorSprite tile) {
		// Each tile kind has its own effect. Kinds 1, 2 and 4 shake the screen with mode 3 and
		// vibrate when vibration is 1, while kind 3 freezes the clock. resolveMatches calls this
		// for every dead tile that is also dirty.
		int idx, jdx;
		switch (tile.kind) {
		// Kind 1 marks every tile in this tile's group, the tile itself included, and starts one
		// lightning animation at the first such tile found in row order.
		case 1:
			for (idx = 0; idx < 6; idx++) {
				for (jdx = 0; jdx < 6; jdx++) {
					if (tiles[idx][jdx].getGroupId() == tile.getGroupId()) {
						// Clearing a matching tile on level 3 moves tutorialStep from 2 to 3.
						if (levelNumber == 3 && tutorialStep == 2) {
							tutorialStep = 3;
						}
						tiles[idx][jdx].dirty = true;
						// Only one lightning animator exists at a time; update drops it at frame
						// 6, after which the next kind-1 effect may create another.
						if (lightningAnim == null) {
							lightningAnim = new SpriteAnimator(
									Resource.getSprite(146),
									tiles[idx][jdx].x,
									tiles[idx][jdx].y);
							lightningAnim.play(0, 0);
						}
					}
				}
			}
			// kind1Active also makes paintScene draw black instead of the background and HUD until
			// the fall ends.
			kind1Active = true;
			shaking = true;
			setShakeMode((short) 3);
			// The device vibrates only while vibration is 1.
			if (vibration == 1)
				Display.getDisplay(MainMIDlet.getInstance()).vibrate(250);
			break;
		// Kind 3 freezes the clock. freezeEffect is placed at the character's spot, and update
		// keeps it on its last intro frame until the freeze ends.
		case 3:
			freezeEffect = new SpriteAnimator(Resource.getSprite(85), 27, ScreenSize.height
					- Resource.getSprite(87).getFrameHeight(0), 0);
			freezeEffect.play(0, -1);
			freezeEffect.play(0, 0);
			frozenTicks = 0;
			frozen = true;
			kind3Active = true;
			break;

		// Kind 2 clears the ring of cells around the tile. blastX and blastY keep its pixel centre
		// for drawMarkers.
		case 2:
			blastX = tile.x;
			blastY = tile.y;

			// clear the 3x3 area around the tile
			idx = tile.row;
			jdx = tile.column;
			// The eight neighbours are bounds-checked one by one, so a corner tile affects only
			// three. The centre tile itself is not marked here. Each neighbour with group 72
			// lowers skillCount, and clearing an active neighbour drops matchHighlight.
			if (idx - 1 >= 0 && jdx - 1 >= 0) {
				tiles[idx - 1][jdx - 1].dirty = true;
				if (tiles[idx - 1][jdx - 1].getGroupId() == 72) {
					skillCount--;
				}
				if (tiles[idx - 1][jdx - 1].active) {
					matchHighlight = null;
				}
			}
			if (idx - 1 >= 0) {
				tiles[idx - 1][jdx].dirty = true;
				if (tiles[idx - 1][jdx].getGroupId() == 72) {
					skillCount--;
				}
				if (tiles[idx - 1][jdx].active) {
					matchHighlight = null;
				}
			}
			if (idx - 1 >= 0 && jdx + 1 < 6) {
				tiles[idx - 1][jdx + 1].dirty = true;
				if (tiles[idx - 1][jdx + 1].getGroupId() == 72) {
					skillCount--;
				}
				if (tiles[idx - 1][jdx + 1].active) {
					matchHighlight = null;
				}
			}
			if (jdx - 1 >= 0) {
				tiles[idx][jdx - 1].dirty = true;
				if (tiles[idx][jdx - 1].getGroupId() == 72) {
					skillCount--;
				}
				if (tiles[idx][jdx - 1].active) {
					matchHighlight = null;
				}
			}
			if (jdx + 1 < 6) {
				tiles[idx][jdx + 1].dirty = true;
				if (tiles[idx][jdx + 1].getGroupId() == 72) {
					skillCount--;
				}
				if (tiles[idx][jdx + 1].active) {
					matchHighlight = null;
				}
			}
			if (idx + 1 < 6 && jdx - 1 >= 0) {
				tiles[idx + 1][jdx - 1].dirty = true;
				if (tiles[idx + 1][jdx - 1].getGroupId() == 72) {
					skillCount--;
				}
				if (tiles[idx + 1][jdx - 1].active) {
					matchHighlight = null;
				}
			}
			if (idx + 1 < 6) {
				tiles[idx + 1][jdx].dirty = true;
				if (tiles[idx + 1][jdx].getGroupId() == 72)
					skillCount--;
				if (tiles[idx + 1][jdx].active)
					matchHighlight = null;
			}
			if (idx + 1 < 6 && jdx + 1 < 6) {
				tiles[idx + 1][jdx + 1].dirty = true;
				if (tiles[idx + 1][jdx + 1].getGroupId() == 72)
					skillCount--;
				if (tiles[idx + 1][jdx + 1].active)
					matchHighlight = null;
			}
			// Set after all eight neighbours are marked, so paintScene starts drawing the blast
			// markers on the next frame.
			kind2Active = true;

			blastAnim = new SpriteAnimator(Resource.getSprite(616),
					tile.x, tile.y);
			blastAnim.play(0, 0);
			shaking = true;
			setShakeMode((short) 3);
			if (vibration == 1)
				Display.getDisplay(MainMIDlet.getInstance()).vibrate(250);
			break;

		// Kind 4 marks the whole row and column of the tile: eleven distinct cells, because the
		// crossing cell is marked by both loops.
		case 4:
			int row = tile.row;
			int col = tile.column;
			lineX = tile.x;
			lineY = tile.y;

			// clear the whole row and column of the tile
			for (idx = 0; idx < 6; idx++) {
				// Unlike kind 2, this marks cells without checking for group 72, so skillCount is
				// not lowered.
				tiles[row][idx].dirty = true;
				if (tiles[row][idx].active)
					matchHighlight = null;
			}

			for (idx = 0; idx < 6; idx++) {
				tiles[idx][col].dirty = true;
				if (tiles[idx][col].active)
					matchHighlight = null;
			}

			// The same animator as kind 2, drawn along the row and column by drawMarkers case 4.
			kind4Active = true;

			blastAnim = new SpriteAnimator(Resource.getSprite(616),
					tile.x, tile.y);
			blastAnim.play(0, 0);
			shaking = true;
			setShakeMode((short) 3);
			if (vibration == 1)
				Display.getDisplay(MainMIDlet.getInstance()).vibrate(250);
			break;
		}
		// Any effect sets specialsLocked until the fall ends, and comboCount counts every call;
		// the result screen prints it.
		specialsLocked = true;
		comboCount++;
	}

	/**
	 * Draws the area of an effect by stamping one animator at several points. paintScene calls it
	 * only while the matching animator is non-null.
	 */
	public final void drawMarkers(Graphics g, int x, int y, int effect) {
		int idx, jdx;
		switch (effect) {
		case 2:
			// The five kind-2 points are the centre and the four diagonal neighbours, each one
			// cell (38 px) away.
			blastAnim.setPosition(x - 38, y - 38);
			blastAnim.draw(g, 0);
			blastAnim.setPosition(x + 38, y - 38);
			blastAnim.draw(g, 0);
			blastAnim.setPosition(x - 38, y + 38);
			blastAnim.draw(g, 0);
			blastAnim.setPosition(x + 38, y + 38);
			blastAnim.draw(g, 0);
			blastAnim.setPosition(x, y);
			blastAnim.draw(g, 0);
			break;

		case 4:
			for (idx = 0; idx < 6; idx++) {
				// Six points at idx * 230 / 5, giving 0, 46, 92, 138, 184 and 230, laid along the
				// row and the column through (x, y).
				blastAnim.setPosition(idx * 230 / 5, y);
				blastAnim.draw(g, 0);

				blastAnim.setPosition(x, idx * 230 / 5);
				blastAnim.draw(g, 0);
			}

			break;

		// Kind 1 draws the lightning at every tile in group 73, wherever it stands on the board.
		case 1:
			for (idx = 0; idx < 6; idx++) {
				for (jdx = 0; jdx < 6; jdx++) {
					if (tiles[idx][jdx].getGroupId() == 73) {
						// lightningAnim is only created by applyEffect kind 1, so this case needs
						// that to have run first.
						lightningAnim.setPosition(tiles[idx][jdx].x,
								tiles[idx][jdx].y);
						lightningAnim.draw(g, 0);
					}
				}
			}
			break;
		}
	}

	/**
	 * Type 1 replaces count random cells with kind 9 at the same position. Cells may repeat, so
	 * fewer than count distinct cells can change. Type 0 activates one random tile and starts
	 * matchHighlight.
	 */
	public final void placeSprites(int skill, int count) {
		// Called with character.skills entries from phase 18 and refillBoard. Skill 1 replaces
		// cells in place, and skill 0 makes one tile active so matches cannot clear it.
		int tileX, i, j, n, tileY;
		if (skill == 1) {
			// Clearing newTiles keeps an old tile from staying on the new sprite.
			for (n = 0; n < count; n++) {
				// Row and column are picked at random each time, so with count 2 the same cell may
				// be picked twice.
				i = Random.nextInt(6);
				j = Random.nextInt(6);
				tileX = tiles[i][j].x;
				tileY = tiles[i][j].y;
				tiles[i][j] = null;
				newTiles[i][j] = null;
				// The new piece is built at the old tile's pixels so nothing moves on screen.
				tiles[i][j] = new ActorSprite(9, tileX, tileY);
			}

		} else if (skill == 0) {
			// Picks one random tile to become active. resolveMatches and applyEffect leave an
			// active tile in place and drop matchHighlight instead.
			i = Random.nextInt(6);
			j = Random.nextInt(6);
			tiles[i][j].active = true;
			// Created at (0, 0); update moves it onto the active tile every tick, and matches drop
			// it again.
			matchHighlight = new SpriteAnimator(Resource.getSprite(82), 0, 0);
			matchHighlight.play(0, -1);
		}
		// Set for every skill, including values that change nothing.
		skillUsed = true;
	}


    // ============================================================
    // resolveMatches — marks all current matches on the board
    // ============================================================
    public final void resolveMatches() {
        // Marks every horizontal and vertical run of three or more tiles with the same group as
        // dirty, sets cascadeFlag when any run is found, then applies the effects of dead dirty
        // tiles and raises pending bonus kinds. Group 72 never starts a run. board is only another
        // name for tiles.
        ActorSprite[][] board = tiles;
        // horizontal pass: extend each pair as far as the run goes
        for (int row = 0; row < 6; ++row) {
            // col stops at 3 because a run needs col, col + 1 and col + 2.
            for (int col = 0; col < 4; ++col) {
                // A pair on its own never marks anything; marking starts only when a third cell
                // with the same group id follows. Example: groups A A A B at second indices 0 to 3
                // mark cells 0, 1 and 2 from col = 0, while col = 1 stops at the B and marks
                // nothing new.
                if (board[row][col].getGroupId() == board[row][col + 1].getGroupId()) {
                    // end starts at the third cell and walks right while the group continues, so a
                    // run of five marks all five cells from its first pair.
                    int end = col + 2;
                    do {
                        // The loop ends when end reaches 6, so end > 5 never holds here.
                        if (board[row][col].getGroupId() != board[row][end].getGroupId()
                                || end > 5
                                || board[row][col].getGroupId() == 72) {
                            break;
                        }
                        cascadeFlag = true;
                        // An active tile in a run is switched back to inactive instead of being
                        // marked dirty. It stays on the board, and the match highlight and its
                        // counter are cleared.
                        if (board[row][end].active) {
                            board[row][end].active = false;
                            matchHighlight = null;
                            selectionTicks = 0;
                        } else {
                            board[row][end].dirty = true;
                        }

                        if (board[row][col].active) {
                            board[row][col].active = false;
                            matchHighlight = null;
                            selectionTicks = 0;
                        } else {
                            tiles[row][col].dirty = true;
                        }

                        if (board[row][col + 1].active) {
                            board[row][col + 1].active = false;
                            matchHighlight = null;
                            selectionTicks = 0;
                        } else {
                            board[row][col + 1].dirty = true;
                        }
                    } while (++end != 6);
                }
            }
        }

        // vertical pass
        for (int col = 0; col < 6; ++col) {
            for (int row = 0; row < 4; ++row) {
                if (board[row][col].getGroupId() == board[row + 1][col].getGroupId()) {
                    int end = row + 2;
                    do {
                        if (board[end][col].getGroupId() != board[row][col].getGroupId()
                                || end > 5
                                || board[row][col].getGroupId() == 72) {
                            break;
                        }
                        cascadeFlag = true;
                        if (board[end][col].active) {
                            board[end][col].active = false;
                            matchHighlight = null;
                            selectionTicks = 0;
                        } else {
                            board[end][col].dirty = true;
                        }

                        if (board[row][col].active) {
                            board[row][col].active = false;
                            matchHighlight = null;
                            selectionTicks = 0;
                        } else {
                            board[row][col].dirty = true;
                        }

                        if (board[row + 1][col].active) {
                            board[row + 1][col].active = false;
                            matchHighlight = null;
                            selectionTicks = 0;
                        } else {
                            board[row + 1][col].dirty = true;
                        }
                    } while (++end != 6);
                }
            }
        }
        // Each pass calls applyEffect on every tile that is both dead and dirty, including tiles
        // handled in an earlier pass, so an effect that marks another dead tile has it applied in
        // the next pass, up to three passes.
        for (int row = 0; row < 6; ++row) {
            for (int col = 0; col < 6; ++col) {
                if (board[row][col].dead && tiles[row][col].dirty) {
                    applyEffect(board[row][col]);
                }
            }
        }

        // second wave
        for (int row = 0; row < 6; ++row) {
            // Same as the first pass; a dead tile still dirty here has its effect applied again.
            for (int col = 0; col < 6; ++col) {
                if (board[row][col].dead && tiles[row][col].dirty) {
                    applyEffect(board[row][col]);
                }
            }
        }

        // third wave
        for (int row = 0; row < 6; ++row) {
            // The last pass. A dead tile first reached by an effect applied here is not handled
            // until the next call.
            for (int col = 0; col < 6; ++col) {
                if (board[row][col].dead && tiles[row][col].dirty) {
                    applyEffect(board[row][col]);
                }
            }
        }

        // matched tiles of a bonus kind mark that kind as pending
        for (int row = 0; row < 6; ++row) {
            for (int col = 0; col < 6; ++col) {
                // Only dirty tiles in state 0 raise a bonus, and specialsLocked suppresses all four
                // kinds. This method only sets the pending flags and never clears them.
                if (tiles[row][col].dirty && board[row][col].state == 0 && !specialsLocked) {
                    // Only kinds 1 to 4 raise a pending flag, and a kind whose effect already ran
                    // during this fall is skipped.
                    switch (board[row][col].kind) {
                        case 1:
                            if (!kind1Active) {
                                pendingKind1 = true;
                            }
                            break;
                        case 2:
                            if (!kind2Active) {
                                pendingKind2 = true;
                            }
                            break;
                        case 3:
                            if (!kind3Active) {
                                pendingKind3 = true;
                            }
                            break;
                        case 4:
                            if (!kind4Active) {
                                pendingKind4 = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // ============================================================
    // findHints — finds matches within one move on the board
    // ============================================================
    public final void findHints() {
        // Looks for one swap that would make a run of three. It records the cell to move in
        // hintRow and hintCol and the side it moves toward in hintDirection. Only the two cells
        // being swapped are checked for being active, and group 72 never takes part.
        ActorSprite[][] board = tiles;
        // Reset on every call, so no hint survives a board with no move. Each later find
        // overwrites hintRow, hintCol and hintDirection, so the last match in scan order is the one
        // reported.
        hintAvailable = false;

        // horizontal scan: look for x . x  and  x x .  patterns
        for (int row = 0; row < 6; ++row) {
            for (int col = 0; col < 6; ++col) {
                // The pieces being matched share this tile's group, so none of them can be group
                // 72 either.
                if (board[row][col].getGroupId() != 72) {

                    // col < 4 keeps col + 2 inside the row for the gap and trailing-cell patterns.
                    if (col < 4) {
                        if (board[row][col].getGroupId() == board[row][col + 2].getGroupId()
                                && !board[row][col + 1].active) {
                            // Gap pattern x . x: the hint cell is the middle one, and the third
                            // tile must sit beside it in a neighbouring row. Example: groups A B A
                            // at second indices 0 to 2, plus an A at [row - 1][1], give a hint at
                            // [row][1] with direction 0.
                            if (row - 1 >= 0
                                    && board[row - 1][col + 1].getGroupId() == board[row][col].getGroupId()
                                    && !board[row - 1][col + 1].active) {
                                hintAvailable = true;
                                // Hint coordinates come from the target tile's row and column
                                // fields, not from the loop indices.
                                hintRow = board[row][col + 1].row;
                                hintCol = board[row][col + 1].column;
                                hintDirection = 0;
                            }
                            if (row + 1 < 6
                                    && board[row + 1][col + 1].getGroupId() == board[row][col].getGroupId()
                                    && !board[row + 1][col + 1].active) {
                                hintAvailable = true;
                                hintRow = board[row][col + 1].row;
                                hintCol = board[row][col + 1].column;
                                hintDirection = 1;
                            }
                        }
                        // Pattern x x .: the hinted cell is the empty third place at col + 2,
                        // filled from the row above, the row below or col + 3.
                        if (board[row][col].getGroupId() == board[row][col + 1].getGroupId()
                                && !board[row][col + 2].active) {
                            if (row - 1 >= 0
                                    && board[row - 1][col + 2].getGroupId() == board[row][col].getGroupId()
                                    && !board[row - 1][col + 2].active) {
                                hintAvailable = true;
                                hintRow = board[row][col + 2].row;
                                hintCol = board[row][col + 2].column;
                                hintDirection = 0;
                            }
                            if (row + 1 < 6
                                    && board[row + 1][col + 2].getGroupId() == board[row][col].getGroupId()
                                    && !board[row + 1][col + 2].active) {
                                hintAvailable = true;
                                hintRow = board[row][col + 2].row;
                                hintCol = board[row][col + 2].column;
                                hintDirection = 1;
                            }
                            // Pattern x x . with the partner one further along the same row at
                            // col + 3: the hint cell is col + 2, with direction 3.
                            if (col + 3 < 6
                                    && board[row][col + 3].getGroupId() == board[row][col].getGroupId()
                                    && !board[row][col + 3].active) {
                                hintAvailable = true;
                                hintRow = board[row][col + 2].row;
                                hintCol = board[row][col + 2].column;
                                hintDirection = 3;
                            }
                        }
                    }

                    // pair with a free cell before it: . x x
                    if (col > 0 && col < 5
                            && board[row][col].getGroupId() == board[row][col + 1].getGroupId()
                            && !board[row][col - 1].active) {
                        // Pattern . x x: the hinted cell is the place before the pair, at col - 1,
                        // filled from above, from below, or from col - 2 to its left.
                        if (row - 1 >= 0
                                && board[row - 1][col - 1].getGroupId() == board[row][col].getGroupId()
                                && !board[row - 1][col - 1].active) {
                            hintAvailable = true;
                            hintRow = board[row][col - 1].row;
                            hintCol = board[row][col - 1].column;
                            hintDirection = 0;
                        }
                        if (row + 1 < 6
                                && board[row + 1][col - 1].getGroupId() == board[row][col].getGroupId()
                                && !board[row + 1][col - 1].active) {
                            hintAvailable = true;
                            hintRow = board[row][col - 1].row;
                            hintCol = board[row][col - 1].column;
                            hintDirection = 1;
                        }
                        // For example, groups A . A A at indices 0 to 3 with the pair at col 2
                        // give a hint at [row][1] moving left, which brings the A at index 0 into
                        // place.
                        if (col - 2 >= 0
                                && board[row][col - 2].getGroupId() == board[row][col].getGroupId()
                                && !board[row][col - 2].active) {
                            hintAvailable = true;
                            hintRow = board[row][col - 1].row;
                            hintCol = board[row][col - 1].column;
                            hintDirection = 2;
                        }
                    }
                }
            }
        }

        // vertical scan
        for (int col = 0; col < 6; ++col) {
            for (int row = 0; row < 6; ++row) {
                // Mirror of the horizontal scan using the same direction codes. A partner at row
                // + 3 gets 1, one at row - 2 gets 0, and one at a lower second index gets 2.
                if (board[row][col].getGroupId() != 72) {

                    if (row < 4) {
                        if (board[row][col].getGroupId() == board[row + 2][col].getGroupId()
                                && !board[row + 1][col].active) {
                            if (col - 1 >= 0
                                    && board[row + 1][col - 1].getGroupId() == board[row][col].getGroupId()
                                    && !board[row + 1][col - 1].active) {
                                hintAvailable = true;
                                hintRow = board[row + 1][col].row;
                                hintCol = board[row + 1][col].column;
                                hintDirection = 2;
                            }
                            if (col + 1 < 6
                                    && board[row + 1][col + 1].getGroupId() == board[row][col].getGroupId()
                                    && !board[row + 1][col + 1].active) {
                                hintAvailable = true;
                                hintRow = board[row + 1][col].row;
                                hintCol = board[row + 1][col].column;
                                hintDirection = 3;
                            }
                        }
                        if (board[row][col].getGroupId() == board[row + 1][col].getGroupId()
                                && !board[row + 2][col].active) {
                            if (col - 1 >= 0
                                    && board[row + 2][col - 1].getGroupId() == board[row][col].getGroupId()
                                    && !board[row + 2][col - 1].active) {
                                hintAvailable = true;
                                hintRow = board[row + 2][col].row;
                                hintCol = board[row + 2][col].column;
                                hintDirection = 2;
                            }
                            if (row + 3 < 6
                                    && board[row + 3][col].getGroupId() == board[row][col].getGroupId()
                                    && !board[row + 3][col].active) {
                                hintAvailable = true;
                                hintRow = board[row + 2][col].row;
                                hintCol = board[row + 2][col].column;
                                hintDirection = 1;
                            }
                            if (col + 1 < 6
                                    && board[row + 2][col + 1].getGroupId() == board[row][col].getGroupId()
                                    && !board[row + 2][col + 1].active) {
                                hintAvailable = true;
                                hintRow = board[row + 2][col].row;
                                hintCol = board[row + 2][col].column;
                                hintDirection = 3;
                            }
                        }
                    }

                    // vertical pair with a free cell above it
                    if (row > 0 && row < 5
                            && board[row][col].getGroupId() == board[row + 1][col].getGroupId()
                            && !board[row - 1][col].active) {
                        if (col - 1 >= 0
                                && board[row - 1][col - 1].getGroupId() == board[row][col].getGroupId()
                                && !board[row - 1][col - 1].active) {
                            hintAvailable = true;
                            hintRow = board[row - 1][col].row;
                            hintCol = board[row - 1][col].column;
                            hintDirection = 2;
                        }
                        if (row - 2 >= 0
                                && board[row - 2][col].getGroupId() == board[row][col].getGroupId()
                                && !board[row - 2][col].active) {
                            hintAvailable = true;
                            hintRow = board[row - 1][col].row;
                            hintCol = board[row - 1][col].column;
                            hintDirection = 0;
                        }
                        if (col + 1 < 6
                                && board[row - 1][col + 1].getGroupId() == board[row][col].getGroupId()
                                && !board[row - 1][col + 1].active) {
                            hintAvailable = true;
                            hintRow = board[row - 1][col].row;
                            hintCol = board[row - 1][col].column;
                            hintDirection = 3;
                        }
                    }
                }
            }
        }
    }

    // ============================================================
    // triggerBonus — for each pending bonus kind, kills the first
    // tile of that kind unless one is already dead
    // ============================================================
    public final void triggerBonus() {
        // Called from phase 22 once every falling tile has landed. The four blocks are the same
        // apart from the kind they handle.
        ActorSprite[][] board = tiles;
        if (pendingKind1) {
            // The search stops after the first row that holds a dead tile of the kind, since one
            // is enough to skip it.
            boolean alreadyDead = false;

            // check if any kind-1 tile is already dead
            for (int row = 0; row < 6; ++row) {
                for (int col = 0; col < 6; ++col) {
                    if (board[row][col].kind == 1 && board[row][col].dead) {
                        alreadyDead = true;
                    }
                }
                if (alreadyDead) {
                    break;
                }
            }

            if (!alreadyDead) {
                boolean killed = false;
                for (int row = 0; row < 6; ++row) {
                    for (int col = 0; col < 6; ++col) {
                        if (board[row][col].kind == 1) {
                            // Only the first tile of the kind in row order gets die(); each kind
                            // releases at most one tile per call.
                            board[row][col].die();
                            // tutorialStep is set once, and only on level 3 when a kind-1 tile is
                            // killed.
                            if (levelNumber == 3 && tutorialStep == 0) {
                                tutorialStep = 1;
                            }
                            killed = true;
                            break;
                        }
                    }
                    if (killed) {
                        break;
                    }
                }
            }
        }

        if (pendingKind2) {
            boolean alreadyDead = false;

            for (int row = 0; row < 6; ++row) {
                for (int col = 0; col < 6; ++col) {
                    if (board[row][col].kind == 2 && board[row][col].dead) {
                        alreadyDead = true;
                    }
                }
                if (alreadyDead) {
                    break;
                }
            }

            if (!alreadyDead) {
                boolean killed = false;
                for (int row = 0; row < 6; ++row) {
                    for (int col = 0; col < 6; ++col) {
                        if (board[row][col].kind == 2) {
                            board[row][col].die();
                            killed = true;
                            break;
                        }
                    }
                    if (killed) {
                        break;
                    }
                }
            }
        }

        if (pendingKind3) {
            boolean alreadyDead = false;

            for (int row = 0; row < 6; ++row) {
                for (int col = 0; col < 6; ++col) {
                    if (board[row][col].kind == 3 && board[row][col].dead) {
                        alreadyDead = true;
                    }
                }
                if (alreadyDead) {
                    break;
                }
            }

            if (!alreadyDead) {
                boolean killed = false;
                for (int row = 0; row < 6; ++row) {
                    for (int col = 0; col < 6; ++col) {
                        if (board[row][col].kind == 3) {
                            board[row][col].die();
                            killed = true;
                            break;
                        }
                    }
                    if (killed) {
                        break;
                    }
                }
            }
        }

        if (pendingKind4) {
            boolean alreadyDead = false;

            for (int row = 0; row < 6; ++row) {
                for (int col = 0; col < 6; ++col) {
                    if (board[row][col].kind == 4 && board[row][col].dead) {
                        alreadyDead = true;
                    }
                }
                if (alreadyDead) {
                    break;
                }
            }

            if (!alreadyDead) {
                boolean killed = false;
                for (int row = 0; row < 6; ++row) {
                    for (int col = 0; col < 6; ++col) {
                        if (board[row][col].kind == 4) {
                            board[row][col].die();
                            killed = true;
                            break;
                        }
                    }
                    if (killed) {
                        break;
                    }
                }
            }
        }
    }

    // ============================================================
    // countMatchedTiles — counts dirty tiles on board
    // ============================================================
    public final void countMatchedTiles() {
        // Adds to hitCount without resetting it, so the total accumulates over calls until
        // hitCount is set back to zero.
        for (int row = 0; row < 6; ++row) {
            // Counts every dirty tile on the board; phase 20 calls it once per scored clear.
            for (int col = 0; col < 6; ++col) {
                if (tiles[row][col].dirty) {
                    ++hitCount;
                }
            }
        }
    }

    // ============================================================
    // updateState — main update dispatcher by screen state
    // ============================================================
    public final void updateState() {
        // Values other than 0, 2, 4 and 10 update nothing, and paint draws nothing for them
        // either.
        switch (nextScreen) {
            case 0:
                updateIntro();
                break;
            case 2:
                updateMenus();
                break;
            case 4:
                updateState4();
                break;
            case 10:
                update();
        }
    }

    // ============================================================
    // paint — main paint dispatcher by screen state
    // ============================================================
    public final void paint(Graphics g) {
        // The font is set every frame because drawString and drawWrappedText measure with the
        // static font, so the Graphics font must match it.
        g.setFont(font);
        switch (nextScreen) {
            case 0:
                paintIntro(g);
                break;
            case 2:
                drawState(g);
                break;
            case 4:
                renderState(g);
                break;
            case 10:
                paintScene(g);
        }
    }

    // ============================================================
    // loadImages — sets up items, HUD sprites and level
    // ============================================================
    private void loadImages() {
        // Sets the item stock and difficulty for the mode, loads the HUD images that menus and
        // results draw without checks, builds the first character and loads the intro bitmaps.
        Hud.reset();

        if (easyMode) {
            inventory[0] = 5;
            inventory[1] = 5;
            inventory[2] = 5;
            difficulty = 1;
        } else {
            inventory[0] = 20;
            inventory[1] = 20;
            inventory[2] = 20;
            difficulty = 2;
        }

        footerBar = Resource.getImage(308);
        volumeBar = Resource.getImage(313);
        volumeFrame = Resource.getImage(312);

        // character is used right after spawnCharacter, so it must be non-null by this point.
        spawnCharacter(levelNumber);
        // The character starts on animation 5, which startLevel and the time-up path also use.
        character.playAnim(5, -1);

        headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
        headerStrip.play(0, -1);

        bonusIcon = Resource.getImage(563);
        arrowImage = Resource.getImage(314);
        vibrationIcon = Resource.getImage(589);
        choiceImage = Resource.getImage(590);
        rainbowIcon = Resource.getImage(345);
        bannerLeft = Resource.getImage(598);
        digitSprite = Resource.getImage(1);
        gameOverPanel = Resource.getImage(636);
        // When a saved game beyond level 1 is known here, the main menu opens with entry 1
        // selected.
        if (musicLevel > 1) {
            balance = 1;
        }

        // The intro bitmaps are plain PNG files in the jar, drawn by paintIntro in intro phase 1.
        try {
            imgBackground = Image.createImage("/intro/panel.png");
            frameImages = new Image[4];
            for (int i = 0; i < 4; i++) {
                frameImages[i] = Image.createImage("/intro/frame" + i + ".png");
            }
            introLogo = Image.createImage("/intro/logo.png");
            introOverlay = Image.createImage("/intro/overlay.png");
            introText = Image.createImage("/intro/bottom.png");
        } catch (IOException e) {
            Log.log("intro images missing");
        }
    }

    // ============================================================
    // createUi — creates board UI elements
    // ============================================================
    private void createUi() {
        // Loads the play-screen images and animators. State 15 calls it before startLevel for a
        // new, resumed or challenge game, and update and paintScene use these fields without
        // checks.
        gameBackground = Resource.getImage(86);
        Resource.getImage(344);
        hudDigits = Resource.getImage(0);

        // Both cursor animators start on the cursor cell; paintScene moves cursorEffect every
        // frame and phase 30 and handleInput move cursorSprite.
        cursorEffect = new SpriteAnimator(Resource.getSprite(92), cursorX, cursorY);
        cursorEffect.play(0, -1);

        cursorSprite = new SpriteAnimator(Resource.getSprite(84), cursorX, cursorY);
        chainPanel = Resource.getImage(597);

        // bars anchored to the bottom of the 320 px screen
        hudLeft = new SpriteAnimator(Resource.getSprite(632), 27, ScreenSize.height - Resource.getSprite(87).getFrameHeight(0));
        hudLeft.play(0, -1);

        bottomStrip = new SpriteAnimator(Resource.getSprite(87), 0, ScreenSize.height - Resource.getSprite(87).getFrameHeight(0) + 4);
        bottomStrip.play(0, -1);

        // The bar's x is timeBarX - 197, the same offset update uses each tick, so it starts where
        // update will keep it.
        timeBar = new SpriteAnimator(Resource.getSprite(382), timeBarX - 184 - 13, ScreenSize.height - Resource.getSprite(87).getFrameHeight(0) - 13);
        timeBar.play(0, -1);

        // timeBarX must be set before this method, because the panel and score animators take their
        // x from it.
        effectPanel = new SpriteAnimator(Resource.getSprite(83), timeBarX, 300);
        effectPanel.play(0, -1);

        chainDigits = Resource.getImage(600);
        finishSprite = Resource.getImage(599);

        floatDigitsOne = Resource.getImage(385);
        floatDigitsTwo = Resource.getImage(386);
        floatDigitsThree = Resource.getImage(387);
        floatDigitsFour = Resource.getImage(388);

        levelBanner = Resource.getImage(644);
        scorePanel = Resource.getImage(639);
        levelResultSprite = Resource.getImage(647);
    }

    // ============================================================
    // updateIntro — level intro animation
    // ============================================================
    private void updateIntro() {
        // Intro clock: after 20 ticks phase 0 becomes phase 1 and stays there, introFrameTicks
        // then paces the animation, and after 80 of those ticks phase 2 waits for a choice.
        ++introTimer;
        if (introTimer > 20) {
            if (introPhase < 1) {
                ++introPhase;
            }
            introTimer = 0;
        }

        if (introPhase == 1) {
            // step the character animation frames over time
            ++introFrameTicks;
            // Each frame is held for 4 ticks at first, then 2 ticks during the middle run that
            // reaches frame 5, then 4 again. After tick 46 introFrame stays at 3.
            if (introFrameTicks < 4) introFrame = 0;
            else if (introFrameTicks < 8) introFrame = 1;
            else if (introFrameTicks < 12) introFrame = 2;
            else if (introFrameTicks < 16) introFrame = 3;
            else if (introFrameTicks < 20) introFrame = 0;
            else if (introFrameTicks < 22) introFrame = 1;
            else if (introFrameTicks < 24) introFrame = 2;
            else if (introFrameTicks < 26) introFrame = 3;
            else if (introFrameTicks < 28) introFrame = 4;
            else if (introFrameTicks < 30) introFrame = 5;
            else if (introFrameTicks < 34) introFrame = 0;
            else if (introFrameTicks < 38) introFrame = 1;
            else if (introFrameTicks < 42) introFrame = 2;
            else if (introFrameTicks < 46) introFrame = 3;
            if (introFrameTicks > 80) {
                introPhase = 2;
            }
        }

        if (introPhase == 2) {
            // either choice dismisses the intro; the first one turns music on
            if (Input.isPressed(131072) || Input.isPointerIn((byte) 1, 0, 300, 40, 20)) {
                // Both choices free every intro image and open the main menu (state 12).
                ResourceCache.evict(introSprite.id);
                introSprite = null;
                imgBackground = null;
                introCharacter = null;
                introPanel = null;
                introText = null;
                introLogo = null;
                introOverlay = null;
                introTitle = null;
                frameImages = null;
                musicVolume = 1;
                playMusic("menuMusic");
                // musicPlayer exists here because playMusic has just created it, since musicVolume
                // is already 1.
                musicPlayer.setVolume(musicVolume * 33);
                nextScreen = 2;
                state = 12;
            } else if (Input.isPressed(262144) || Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
                ResourceCache.evict(introSprite.id);
                introSprite = null;
                imgBackground = null;
                introCharacter = null;
                introPanel = null;
                introText = null;
                introLogo = null;
                introOverlay = null;
                introTitle = null;
                frameImages = null;
                musicVolume = 0;
                // A known saved game makes the main menu open with entry 1 selected; with music
                // on, loadImages made that choice.
                if (musicLevel != 0) balance = 1;
                nextScreen = 2;
                state = 12;
            }
        }

        Input.clearKeys();
    }


    // Handles key and pointer input for the current menu state.
    private void updateMenus() {
        switch (this.state) {
            // In-game menu with six entries wrapping from 0 to 5: resume, show the target (30),
            // high scores, settings, help and quit.
            case 4:
                if (Input.isPressed(2)) {
                    this.balance++;
                    if (this.balance == 6) {
                        this.balance = 0;
                    }
                    break;
                }
                if (Input.isPressed(1)) {
                    this.balance--;
                    if (this.balance < 0) {
                        this.balance = 5;
                    }
                    break;
                }
                if (!Input.isPressed(65536) && !Input.isPointerIn((byte) 1, 100, 300, 40, 20)) {
                    break;
                }
                // OK or a tap in the bottom-middle box picks the highlighted entry.
                switch (this.balance) {
                    case 0:
                        if (this.menuBackground != null) {
                            ResourceCache.evict(this.menuBackground.id);
                            this.menuBackground = null;
                        }
                        if (this.menuButton != null) {
                            ResourceCache.evict(this.menuButton.id);
                            this.menuButton = null;
                        }
                        if (this.cornerImage != null) {
                            ResourceCache.evict(this.cornerImage.id);
                            this.cornerImage = null;
                        }
                        if (this.titlePlate != null) {
                            ResourceCache.evict(this.titlePlate.id);
                            this.titlePlate = null;
                        }
                        if (this.screenTitles != null) {
                            ResourceCache.evict(this.screenTitles.id);
                            this.screenTitles = null;
                        }
                        // Resume frees the menu images first, because drawState reloads them on
                        // demand the next time they are needed.
                        this.nextScreen = 10;
                        break;
                    case 1:
                        this.state = 30;
                        break;
                    case 2:
                        this.state = 20;
                        break;
                    case 3:
                        this.balance = 0;
                        this.state = 6;
                        break;
                    case 4:
                        this.state = 16;
                        break;
                    case 5:
                        this.state = 32;
                        break;
                    default:
                        break;
                }
                break;
            // Settings: up and down move between music (0) and vibration (1), left and right
            // change the chosen one, and either soft key leaves.
            case 6:
                if (!Input.isPressed(131072) && !Input.isPressed(262144)
                        && !Input.isPointerIn((byte) 1, 0, 300, 40, 20)
                        && !Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
                    if (Input.isPressed(2)) {
                        this.balance++;
                        if (this.balance == 2) {
                            this.balance = 0;
                        }
                        break;
                    }
                    if (Input.isPressed(1)) {
                        this.balance--;
                        if (this.balance < 0) {
                            this.balance = 1;
                        }
                        break;
                    }
                    if (Input.isPressed(4)) {
                        if (this.balance == 0) {
                            // Volume is clamped to 0–3. At 0, stopMusic runs instead of setting
                            // a volume.
                            if (this.musicVolume > 0) {
                                this.musicVolume--;
                            }
                            if (this.musicVolume > 0) {
                                if (this.musicPlayer != null) {
                                    this.musicPlayer.setVolume(this.musicVolume * 33);
                                }
                                break;
                            }
                            this.stopMusic();
                            break;
                        }
                        if (this.vibration == 1) {
                            this.vibration = 0;
                            break;
                        }
                        this.vibration = 1;
                        break;
                    }
                    // Raising the volume from 0 to 1 also starts the track that fits the screen,
                    // since stopMusic stopped it when the volume reached 0.
                    if (Input.isPressed(8)) {
                        if (this.balance == 0) {
                            if (this.musicVolume < 3) {
                                this.musicVolume++;
                            }
                            if (this.musicVolume > 0) {
                                if (this.musicVolume == 1) {
                                    if (this.inGame) {
                                        this.playMusic("gameMusic");
                                    } else {
                                        this.playMusic("menuMusic");
                                    }
                                }
                                if (this.musicPlayer != null) {
                                    this.musicPlayer.setVolume(this.musicVolume * 33);
                                }
                                break;
                            }
                            this.stopMusic();
                            break;
                        }
                        if (this.vibration == 1) {
                            this.vibration = 0;
                            break;
                        }
                        this.vibration = 1;
                    }
                    break;
                }
                // Leaving settings goes back to the game menu or the main menu and selects entry
                // 3.
                if (this.inGame) {
                    this.state = 4;
                } else {
                    this.state = 12;
                }
                this.balance = 3;
                break;
            // Time-up sequence: the strip and character slide right 10 px a tick to x 150, then
            // play their end animations. After 32 more ticks the retry screen (18) opens.
            case 11:
                if (this.headerStrip == null) {
                    this.headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
                }
                this.headerStrip.update();
                if (this.character != null) {
                    this.character.update();
                }
                if (this.animOffset < 150) {
                    this.animOffset += 10;
                    this.headerStrip.setPosition(this.animOffset, 197);
                    if (this.character != null) {
                        this.character.setPosition(this.animOffset - 55, 192);
                    }
                    break;
                }
                this.stateTicks++;
                if (this.stateTicks == 1) {
                    this.headerStrip.play(1, 0);
                }
                if (!this.headerStrip.animating) {
                    this.headerStrip.setPosition(this.animOffset - 10, 187);
                    this.headerStrip.play(2, 0);
                    if (this.character != null) {
                        this.character.playAnim(0, 0);
                    }
                }
                if (this.stateTicks == 32) {
                    this.state = 18;
                    this.stateTicks = 0;
                    this.animOffset = 0;
                }
                break;
            // Main menu: left and right move through entries 0 to 8, wrapping, and OK or a tap in
            // the bottom-middle box picks one.
            case 12:
                if (Input.isPressed(8)) {
                    this.balance++;
                    // Entry 7 is skipped in both directions: moving right from 6 lands on 8 and
                    // moving left from 8 lands on 6.
                    if (this.balance == 7) {
                        this.balance = 8;
                    }
                    if (this.balance == this.menuItems.length) {
                        this.balance = 0;
                    }
                } else if (Input.isPressed(4)) {
                    this.balance--;
                    if (this.balance == 7) {
                        this.balance = 6;
                    }
                    if (this.balance < 0) {
                        this.balance = this.menuItems.length - 1;
                    }
                }
                if (!Input.isPressed(65536) && !Input.isPointerIn((byte) 1, 100, 300, 40, 20)) {
                    break;
                }
                switch (this.balance) {
                    // New game: with no saved game, easyMode first opens the purchase screen for
                    // product 4; a saved game past level 1 asks for confirmation (28) before it is
                    // replaced.
                    case 0:
                        if (this.musicLevel == 0) {
                            if (this.easyMode) {
                                this.costIndex = 0;
                                this.channelType = 4;
                                this.nextScreen = 4;
                                this.score2 = 30;
                                this.currentText = this.buildPurchaseMessage(this.itemNames[this.channelType],
                                        this.channelType,
                                        this.costs[this.costIndex]);
                                break;
                            }
                            ResourceCache.evict(this.mainMenuBackground.id);
                            this.mainMenuBackground = null;
                            ResourceCache.evict(this.mainMenuEntries.id);
                            this.mainMenuEntries = null;
                            ResourceCache.evict(this.buttonLevel2.id);
                            this.buttonLevel2 = null;
                            this.state = 15;
                            this.playMode = 1;
                            break;
                        }
                        if (this.musicLevel > 1) {
                            this.state = 28;
                            break;
                        }
                        ResourceCache.evict(this.mainMenuBackground.id);
                        this.mainMenuBackground = null;
                        ResourceCache.evict(this.mainMenuEntries.id);
                        this.mainMenuEntries = null;
                        ResourceCache.evict(this.buttonLevel2.id);
                        this.buttonLevel2 = null;
                        this.state = 15;
                        this.playMode = 1;
                        break;
                    // Continue works only with a saved game and keeps the strip's slide state for
                    // the transition.
                    case 1:
                        if (this.musicLevel != 0) {
                            this.stateTicks = 0;
                            this.animOffset = 0;
                            if (this.headerStrip == null) {
                                this.headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
                            }
                            this.headerStrip.setPosition(this.animOffset, 197);
                            if (this.character != null) {
                                this.character.setPosition(this.animOffset - 55, 192);
                            }
                            this.playMode = 3;
                            this.headerStrip.play(0, -1);
                            // playMode 3 also copies savedScore into carriedScore on the first
                            // transition frame, so both the level and carriedScore are restored.
                            this.levelNumber = this.musicLevel;
                            this.state = 15;
                            ResourceCache.evict(this.buttonLevel2.id);
                            this.buttonLevel2 = null;
                            ResourceCache.evict(this.mainMenuBackground.id);
                            this.mainMenuBackground = null;
                            ResourceCache.evict(this.mainMenuEntries.id);
                            this.mainMenuEntries = null;
                        }
                        break;
                    case 2:
                        // Mode -1 stays unavailable until maxLevel reaches 8. Until then, state 40
                        // shows noticeImage.
                        if (this.maxLevel < 8) {
                            this.state = 40;
                            break;
                        }
                        this.playMode = 4;
                        if (this.headerStrip == null) {
                            this.headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
                        }
                        this.headerStrip.play(0, -1);
                        if (this.character != null) {
                            this.character.setPosition(this.animOffset - 55, 192);
                        }
                        ResourceCache.evict(this.buttonLevel2.id);
                        this.buttonLevel2 = null;
                        ResourceCache.evict(this.mainMenuBackground.id);
                        this.mainMenuBackground = null;
                        ResourceCache.evict(this.mainMenuEntries.id);
                        this.mainMenuEntries = null;
                        this.state = 15;
                        break;
                    case 3:
                        this.balance = 0;
                        this.state = 6;
                        break;
                    case 4:
                        this.state = 16;
                        break;
                    case 5:
                        this.state = 20;
                        break;
                    case 6:
                        this.state = 34;
                        break;
                    case 7:
                        // popupDialog is static and replaced on every open. Entry 7 builds it with
                        // true and goes to state 36; entry 8 builds it with false and goes to state
                        // 32.
                        popupDialog = new Assets(MainMIDlet.getInstance(), font, true);
                        this.state = 36;
                        break;
                    case 8:
                        popupDialog = new Assets(MainMIDlet.getInstance(), font, false);
                        this.state = 32;
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                if (!Input.isPressed(65536) && !Input.isPointerIn((byte) 1, 100, 300, 40, 20)) {
                    break;
                }
                ResourceCache.evict(this.boardSprite.id);
                this.boardSprite = null;
                ResourceCache.evict(318);
                ResourceCache.evict(this.buttonSound.id);
                this.buttonSound = null;
                ResourceCache.evict(this.buttonScores.id);
                this.buttonScores = null;
                ResourceCache.evict(this.titlePlate.id);
                this.titlePlate = null;
                ResourceCache.evict(this.screenTitles.id);
                this.screenTitles = null;
                ResourceCache.evict(this.menuBackground.id);
                this.menuBackground = null;
                // Winning a level updates maxLevel and saves levelNumber + 1 with the carried
                // score, so continue starts at the next level.
                if (this.levelNumber > this.maxLevel) {
                    this.maxLevel = this.levelNumber;
                    this.saveRecordAt(17, this.maxLevel);
                }
                if (this.levelNumber != -1) {
                    this.musicLevel = this.levelNumber + 1;
                    this.savedScore = this.carriedScore;
                    this.saveRecordAt(1, this.musicLevel);
                    this.saveRecordAt(2, this.savedScore);
                }
                if (this.maxLevel == 8 && this.bonusUnlocked == 0 && this.levelNumber != -1) {
                    this.state = 46;
                    this.bonusUnlocked = 1;
                    this.saveInt(19, this.bonusUnlocked);
                    break;
                }
                // These sprites are freed after level 1. Only tutorialTip10 is null-checked here;
                // the others must still be loaded.
                if (this.levelNumber == 1) {
                    ResourceCache.evict(this.tipPanel.id);
                    this.tipPanel = null;
                    ResourceCache.evict(this.tutorialTip0.id);
                    this.tutorialTip0 = null;
                    ResourceCache.evict(this.tutorialTip1.id);
                    this.tutorialTip1 = null;
                    ResourceCache.evict(this.tutorialArrows.id);
                    this.tutorialArrows = null;
                    if (this.tutorialTip10 != null) {
                        ResourceCache.evict(this.tutorialTip10.id);
                        this.tutorialTip10 = null;
                    }
                    ResourceCache.evict(this.tutorialTip3.id);
                    this.tutorialTip3 = null;
                    ResourceCache.evict(this.tutorialTip5.id);
                    this.tutorialTip5 = null;
                    ResourceCache.evict(this.tutorialTip7.id);
                    this.tutorialTip7 = null;
                    this.cursorHint.sprite.release();
                    this.cursorHint = null;
                }
                // After levels 2, 4, 6 and 7 the award screen (38) appears before the next level
                // starts.
                if (this.levelNumber != 2 && this.levelNumber != 4
                        && this.levelNumber != 6
                        && this.levelNumber != 7) {
                    if (this.levelNumber != -1) {
                        this.levelNumber++;
                        this.state = 15;
                        this.playMode = 2;
                        if (this.headerStrip == null) {
                            this.headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
                        }
                        this.headerStrip.play(0, -1);
                    }
                } else {
                    this.state = 38;
                }
                if (this.levelNumber == -1) {
                    // Mode -1 keeps its best score in challengeBest (record 18) and returns to
                    // the main menu instead of advancing.
                    if (this.totalScore > this.challengeBest) {
                        this.challengeBest = this.totalScore;
                        this.saveInt(18, this.challengeBest);
                    }
                    this.inGame = false;
                    if (this.musicVolume > 0) {
                        this.playMusic("menuMusic");
                    }
                    this.state = 12;
                    ResourceCache.evict(this.gameBackground.id);
                    this.gameBackground = null;
                }
                break;
            // Level transition: on its first tick playMode sets up the level, then the strip
            // slides right 10 px a tick. Once animOffset passes 270, after 28 ticks, play starts
            // in phase 18.
            case 15:
                this.stateTicks++;
                if (this.stateTicks == 1) {
                    switch (this.playMode) {
                        // playMode 1 is a new game: level 1 with carriedScore 0.
                        case 1:
                            this.inGame = true;
                            this.createUi();
                            this.levelNumber = 1;
                            this.carriedScore = 0;
                            this.balance = 0;
                            this.startLevel(this.levelNumber);
                            break;
                        case 2:
                            this.tileSelected = false;
                            this.startLevel(this.levelNumber);
                            break;
                        // playMode 3 resumes at levelNumber with carriedScore taken from savedScore.
                        case 3:
                            this.inGame = true;
                            this.createUi();
                            this.carriedScore = this.savedScore;
                            this.balance = 0;
                            this.startLevel(this.levelNumber);
                            break;
                        case 4:
                            this.inGame = true;
                            this.createUi();
                            this.balance = 0;
                            this.levelNumber = -1;
                            this.startLevel(this.levelNumber);
                            break;
                        default:
                            break;
                    }
                }
                if (this.headerStrip == null) {
                    this.headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
                }
                this.animOffset += 10;
                this.headerStrip.setPosition(this.animOffset, 197);
                if (this.character != null) {
                    this.character.setPosition(this.animOffset - 55, 192);
                    this.character.update();
                }
                this.headerStrip.update();
                if (this.animOffset > 270) {
                    this.animOffset = 0;
                    this.headerStrip.sprite.release();
                    this.headerStrip = null;
                    if (this.character != null) {
                        // hudLeft and effectPanel are used only under the character check, so they
                        // must exist whenever character does.
                        this.character.setFrame(1, 0);
                        this.hudLeft.setFrame(0, 0);
                        this.character.playAnim(1, -1);
                        this.hudLeft.play(0, -1);
                        this.effectPanel.play(0, -1);
                        // This places character so that frame 0 of sprite 87 sits at the bottom of a
                        // 320-pixel-high screen.
                        this.character.setPosition(27, ScreenSize.height - Resource.getSprite(87).getFrameHeight(0));
                    }
                    if (this.musicVolume > 0) {
                        this.playMusic("gameMusic");
                        // There is no null check here, so musicPlayer must exist whenever
                        // musicVolume is above 0.
                        this.musicPlayer.setVolume(this.musicVolume * 33);
                    }
                    this.nextScreen = 10;
                    this.playState = 18;
                    if (this.backdrop != null) {
                        ResourceCache.evict(this.backdrop.id);
                        this.backdrop = null;
                    }
                    this.stateTicks = 0;
                }
                break;
            // Help: up and down scroll the text one line within 0 to 5, and either soft key
            // leaves.
            case 16:
                if (!Input.isPressed(131072) && !Input.isPressed(262144)
                        && !Input.isPointerIn((byte) 1, 0, 300, 40, 20)
                        && !Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
                    if (Input.isPressed(1)) {
                        if (this.cursor > 0) {
                            this.cursor--;
                        }
                        break;
                    }
                    if (Input.isPressed(2) && this.cursor < 5) {
                        this.cursor++;
                    }
                    break;
                }
                if (this.inGame) {
                    this.state = 4;
                } else {
                    this.state = 12;
                }
                this.cursor = 0;
                break;
            // Retry after time up: key 131072 (or the bottom-left box) replays the level with
            // playMode 2, and key 262144 (or the bottom-right box) ends the game. Both paths need
            // headerStrip, buttonRetry and menuBackground loaded.
            case 18:
                if (!Input.isPressed(131072) && !Input.isPointerIn((byte) 1, 0, 300, 40, 20)) {
                    if (!Input.isPressed(262144) && !Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
                        break;
                    }
                    // headerStrip, buttonRetry, menuBackground and gameBackground are all used
                    // without null checks, so each must be loaded when state 18 takes this key.
                    this.headerStrip.sprite.release();
                    this.headerStrip = null;
                    ResourceCache.evict(this.buttonRetry.id);
                    this.buttonRetry = null;
                    ResourceCache.evict(this.menuBackground.id);
                    this.menuBackground = null;
                    ResourceCache.evict(this.gameBackground.id);
                    this.gameBackground = null;
                    // Only a result of at least highScores[0] goes to state 24, after
                    // shiftRecords. Mode -1 never goes there.
                    if (this.totalScore >= this.highScores[0] && this.levelNumber != -1) {
                        this.shiftRecords();
                        this.state = 24;
                        this.musicLevel = this.levelNumber;
                        this.savedScore = this.carriedScore;
                        this.saveRecordAt(1, this.musicLevel);
                        this.saveRecordAt(2, this.savedScore);
                        if (this.levelNumber > this.maxLevel) {
                            this.maxLevel = this.levelNumber;
                            this.saveRecordAt(17, this.maxLevel);
                        }
                        break;
                    }
                    this.inGame = false;
                    this.musicLevel = this.levelNumber;
                    this.savedScore = this.carriedScore;
                    this.saveRecordAt(1, this.musicLevel);
                    this.saveRecordAt(2, this.savedScore);
                    if (this.levelNumber > this.maxLevel) {
                        this.maxLevel = this.levelNumber;
                        this.saveRecordAt(17, this.maxLevel);
                    }
                    if (this.musicVolume > 0) {
                        this.playMusic("menuMusic");
                    }
                    this.nextScreen = 2;
                    this.state = 12;
                    break;
                }
                this.nextScreen = 2;
                this.state = 15;
                this.animOffset = 0;
                this.headerStrip.setPosition(this.animOffset, 197);
                if (this.character != null) {
                    this.character.setPosition(this.animOffset - 55, 192);
                }
                this.stateTicks = 0;
                this.headerStrip.play(0, -1);
                this.playMode = 2;
                ResourceCache.evict(this.buttonRetry.id);
                this.buttonRetry = null;
                ResourceCache.evict(this.menuBackground.id);
                this.menuBackground = null;
                break;
            // High scores: either soft key leaves, to the record screen (24) when bonusPending was
            // set, else to the game menu or the main menu.
            case 20:
                if (!Input.isPressed(131072) && !Input.isPressed(262144)
                        && !Input.isPointerIn((byte) 1, 0, 300, 40, 20)
                        && !Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
                    break;
                }
                if (this.inGame) {
                    if (this.bonusPending) {
                        this.state = 24;
                        break;
                    }
                    this.state = 4;
                    break;
                }
                this.state = 12;
                break;
            // Item menu: up and down wrap from 0 to 3, key 262144 closes it, and OK uses the item
            // when stock remains; otherwise only easyMode offers a purchase.
            case 22:
                if (!Input.isPressed(262144) && !Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
                    if (Input.isPressed(1)) {
                        this.balance--;
                        if (this.balance < 0) {
                            this.balance = 3;
                        }
                        break;
                    }
                    if (Input.isPressed(2)) {
                        this.balance++;
                        if (this.balance > 3) {
                            this.balance = 0;
                        }
                        break;
                    }
                    if (!Input.isPressed(131072) && !Input.isPressed(65536)
                            && !Input.isPointerIn((byte) 1, 100, 300, 40, 20)
                            && !Input.isPointerIn((byte) 1, 0, 300, 40, 20)) {
                        break;
                    }
                    if (this.balance != 3) {
                        if (this.inventory[this.balance] > 0) {
                            this.onMenuAction(this.balance);
                            break;
                        }
                        if (this.easyMode) {
                            this.nextScreen = 4;
                            this.costIndex = 1;
                            this.channelType = this.balance;
                            this.score2 = 30;
                            this.currentText = this.buildPurchaseMessage(this.itemNames[this.channelType],
                                    this.channelType,
                                    this.costs[this.costIndex]);
                        }
                        break;
                    }
                    // Entry 3 is never applied from here; it only offers a purchase while
                    // difficulty is still 1 in easyMode.
                    if (this.difficulty == 1 && this.easyMode) {
                        this.nextScreen = 4;
                        this.costIndex = 1;
                        this.channelType = this.balance;
                        this.score2 = 30;
                        this.currentText = this.buildPurchaseMessage(this.itemNames[this.channelType],
                                this.channelType,
                                this.costs[this.costIndex]);
                    }
                    break;
                }
                // Closing the menu frees every item-menu image; drawState loads them again the
                // next time the menu opens.
                this.nextScreen = 10;
                ResourceCache.evict(this.menuBackground.id);
                this.menuBackground = null;
                ResourceCache.evict(this.boardSprite.id);
                this.boardSprite = null;
                ResourceCache.evict(this.screenTitles.id);
                this.screenTitles = null;
                ResourceCache.evict(this.buttonScores.id);
                this.buttonScores = null;
                ResourceCache.evict(this.titlePlate.id);
                this.titlePlate = null;
                ResourceCache.evict(this.itemDigits.id);
                this.itemDigits = null;
                ResourceCache.evict(this.itemLabels.id);
                this.itemLabels = null;
                ResourceCache.evict(this.itemIcons.id);
                this.itemIcons = null;
                break;
            // Record screen: OK opens the high scores, key 131072 asks for a name, and key 262144
            // returns to the main menu with entry 1 selected.
            case 24:
                if (!Input.isPressed(65536) && !Input.isPointerIn((byte) 1, 100, 300, 40, 20)) {
                    if (!Input.isPressed(131072) && !Input.isPointerIn((byte) 1, 0, 300, 40, 20)) {
                        if (!Input.isPressed(262144) && !Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
                            break;
                        }
                        // After releaseResources, titlePlate must still be loaded because it is
                        // evicted without a check; screenTitles may already be gone.
                        this.releaseResources();
                        ResourceCache.evict(this.titlePlate.id);
                        this.titlePlate = null;
                        if (this.screenTitles != null) {
                            ResourceCache.evict(this.screenTitles.id);
                            this.screenTitles = null;
                        }
                        if (this.musicVolume > 0) {
                            this.playMusic("menuMusic");
                            this.musicPlayer.setVolume(this.musicVolume * 33);
                        }
                        this.balance = 1;
                        this.inGame = false;
                        this.state = 12;
                        this.animOffset = 0;
                        this.stateTicks = 0;
                        break;
                    }
                    MainMIDlet.getInstance().showNameForm();
                    break;
                }
                this.bonusPending = true;
                this.state = 20;
                break;
            // Confirm new game: key 131072 starts level 1 through the transition, and key 262144
            // frees the play images and returns to the main menu.
            case 28:
                if (!Input.isPressed(131072) && !Input.isPointerIn((byte) 1, 0, 300, 40, 20)) {
                    if (!Input.isPressed(262144) && !Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
                        break;
                    }
                    if (this.character != null) {
                        this.character.animator.sprite.release();
                        this.character = null;
                    }
                    if (this.gameBackground != null) {
                        ResourceCache.evict(this.gameBackground.id);
                        this.gameBackground = null;
                    }
                    if (this.bottomStrip != null) {
                        this.bottomStrip.sprite.release();
                        this.bottomStrip = null;
                    }
                    if (this.effectPanel != null) {
                        this.effectPanel.sprite.release();
                        this.effectPanel = null;
                    }
                    this.state = 12;
                    break;
                }
                ResourceCache.evict(this.mainMenuBackground.id);
                this.mainMenuBackground = null;
                ResourceCache.evict(this.mainMenuEntries.id);
                this.mainMenuEntries = null;
                ResourceCache.evict(this.buttonLevel2.id);
                this.buttonLevel2 = null;
                this.playMode = 1;
                this.stateTicks = 0;
                this.animOffset = 0;
                if (this.headerStrip == null) {
                    this.headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
                }
                this.headerStrip.setPosition(this.animOffset, 197);
                if (this.character != null) {
                    this.character.setPosition(this.animOffset - 55, 192);
                }
                this.headerStrip.play(0, -1);
                this.state = 15;
                break;
            // Target screen opened from the game menu: OK returns to that menu.
            case 30:
                if (!Input.isPressed(65536) && !Input.isPointerIn((byte) 1, 100, 300, 40, 20)) {
                    break;
                }
                this.state = 4;
                ResourceCache.evict(this.menuBackground.id);
                this.menuBackground = null;
                break;
            // Quit confirmation: inside a game key 131072 saves the level to resume and the score
            // and then shows the record screen or the main menu; outside a game it exits the app.
            // Key 262144 cancels.
            case 32:
                if (Input.isPressed(131072) || Input.isPointerIn((byte) 1, 0, 300, 40, 20)) {
                    if (this.inGame) {
                        this.releaseResources();
                        if (this.levelNumber != -1) {
                            this.musicLevel = this.levelNumber;
                            this.savedScore = this.carriedScore;
                            this.saveRecordAt(1, this.musicLevel);
                            this.saveRecordAt(2, this.savedScore);
                        }
                        if (this.totalScore > this.highScores[0]) {
                            this.shiftRecords();
                            this.state = 24;
                        } else {
                            this.balance = 1;
                            this.inGame = false;
                            if (this.musicVolume > 0) {
                                this.playMusic("menuMusic");
                                this.musicPlayer.setVolume(this.musicVolume * 33);
                            }
                            // These sprites are freed when quitting during level 1. Unlike state
                            // 13, each one is null-checked, as the tutorial loads them late.
                            if (this.levelNumber == 1) {
                                if (this.tipPanel != null) {
                                    ResourceCache.evict(this.tipPanel.id);
                                }
                                this.tipPanel = null;
                                if (this.tutorialTip0 != null) {
                                    ResourceCache.evict(this.tutorialTip0.id);
                                    this.tutorialTip0 = null;
                                }
                                if (this.tutorialTip1 != null) {
                                    ResourceCache.evict(this.tutorialTip1.id);
                                    this.tutorialTip1 = null;
                                }
                                if (this.tutorialArrows != null) {
                                    ResourceCache.evict(this.tutorialArrows.id);
                                    this.tutorialArrows = null;
                                }
                                if (this.tutorialTip10 != null) {
                                    ResourceCache.evict(this.tutorialTip10.id);
                                    this.tutorialTip10 = null;
                                }
                                if (this.tutorialTip3 != null) {
                                    ResourceCache.evict(this.tutorialTip3.id);
                                    this.tutorialTip3 = null;
                                }
                                if (this.tutorialTip5 != null) {
                                    ResourceCache.evict(this.tutorialTip5.id);
                                    this.tutorialTip5 = null;
                                }
                                if (this.tutorialTip7 != null) {
                                    ResourceCache.evict(this.tutorialTip7.id);
                                    this.tutorialTip7 = null;
                                }
                                if (this.cursorHint != null) {
                                    this.cursorHint.sprite.release();
                                    this.cursorHint = null;
                                }
                            }
                            this.nextScreen = 2;
                            this.state = 12;
                        }
                    } else {
                        MainMIDlet.getInstance().exitApp();
                    }
                }
                if (!Input.isPressed(262144) && !Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
                    break;
                }
                if (this.inGame) {
                    this.state = 4;
                    break;
                }
                this.state = 12;
                break;
            case 34:
                if (!Input.isPressed(131072) && !Input.isPressed(262144)
                        && !Input.isPointerIn((byte) 1, 0, 300, 40, 20)
                        && !Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
                    break;
                }
                this.state = 12;
                break;
            // More-games dialog: arrow keys and key 131072 are passed on as dialog codes, and key
            // 262144 closes it.
            case 36:
                // keyState is matched exactly, so a frame with two keys held sends nothing. Each
                // key is remapped to a different code for popupDialog.
                switch (Input.keyState) {
                    case 1:
                        popupDialog.handleKey(3);
                        break;
                    case 2:
                        popupDialog.handleKey(4);
                        break;
                    case 4:
                        popupDialog.handleKey(1);
                        break;
                    case 8:
                        popupDialog.handleKey(2);
                        break;
                    case 131072:
                        popupDialog.handleKey(6);
                        break;
                    case 262144:
                        this.state = 12;
                        // popupDialog is static, so it is closed and set to null on leaving, and
                        // the next selection in state 12 builds a new one.
                        popupDialog.close();
                        popupDialog = null;
                        break;
                    default:
                        break;
                }
                break;
            // Award screen: OK starts the next level through the transition and frees the award
            // images.
            case 38:
                if (!Input.isPressed(65536) && !Input.isPointerIn((byte) 1, 100, 300, 40, 20)) {
                    break;
                }
                this.state = 15;
                this.levelNumber++;
                this.playMode = 2;
                if (this.headerStrip == null) {
                    this.headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
                }
                this.headerStrip.play(0, -1);
                // State 13 has already freed titlePlate and screenTitles, and this screen's painter
                // does not load them again.
                if (this.titlePlate != null) {
                    ResourceCache.evict(this.titlePlate.id);
                    this.titlePlate = null;
                }
                if (this.screenTitles != null) {
                    ResourceCache.evict(this.screenTitles.id);
                    this.screenTitles = null;
                }
                ResourceCache.evict(this.menuBackground.id);
                this.menuBackground = null;
                ResourceCache.evict(this.awardIcons.id);
                this.awardIcons = null;
                ResourceCache.evict(this.awardPanel.id);
                this.awardPanel = null;
                break;
            // Notice that challenge mode is still locked: OK returns to the main menu.
            case 40:
                if (!Input.isPressed(65536) && !Input.isPointerIn((byte) 1, 100, 300, 40, 20)) {
                    break;
                }
                this.state = 12;
                ResourceCache.evict(this.noticeImage.id);
                this.noticeImage = null;
                break;
            // Pause screen set by pause(): any key or a tap anywhere on the 240 by 240 area
            // returns straight to play.
            case 42:
                if (Input.keyState == 0 && Input.pointerState == 0 && !Input.isPointerIn((byte) 1, 0, 0, 240, 240)) {
                    break;
                }
                this.nextScreen = 10;
                break;
            // Any key or a tap on the screen closes the app.
            case 44:
                if (Input.keyState == 0 && !Input.isPointerIn((byte) 1, 0, 0, ScreenSize.width, ScreenSize.height)) {
                    break;
                }
                MainMIDlet.getInstance().exitApp();
                break;
            // Bonus screen shown once after maxLevel reaches 8: OK starts the next level.
            case 46:
                if (!Input.isPressed(65536) && !Input.isPointerIn((byte) 1, 100, 300, 40, 20)) {
                    break;
                }
                this.state = 15;
                this.levelNumber++;
                this.playMode = 2;
                if (this.headerStrip == null) {
                    this.headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
                }
                this.headerStrip.play(0, -1);
                if (this.titlePlate != null) {
                    ResourceCache.evict(this.titlePlate.id);
                    this.titlePlate = null;
                }
                if (this.screenTitles != null) {
                    ResourceCache.evict(this.screenTitles.id);
                    this.screenTitles = null;
                }
                if (this.menuBackground != null) {
                    ResourceCache.evict(this.menuBackground.id);
                    this.menuBackground = null;
                }
                break;
            default:
                break;
        }
        // Keys are cleared every tick, so each press acts only once.
        Input.clearKeys();
    }

    // Score needed to clear a level: grows quadratically up to level 16, then linearly.
    public final int getTargetScore(int level) {
        int score;
        if (level < 17) {
            // Level 1 needs 3000, level 2 9000 and level 3 18000. Level 16 needs 3000 + 90000 +
            // 315000 = 408000, and the second branch continues from there, so level 17 needs
            // 458000. For -1 this gives 3000 - 12000 + 9000 = 0.
            score = 3000 + (level - 1) * 6000 + 3000 * (level - 1) * (level - 2) / 2;
        } else {
            score = 408000 + 50000 * (level - 16);
        }
        return score;
    }

    /**
     * Resets the per-level counters and flags, chooses the target and the time, and builds a board
     * without ready-made runs. It must run after createUi for the first level of a game.
     */
    public final void startLevel(int level) {
        // spawnCharacter and the totalScore choice below read this.levelNumber, not the level
        // argument. Callers must set levelNumber first and pass that same value, and every call in
        // updateMenus does.
        this.spawnCharacter(this.levelNumber);
        // character is used here without a null check, so it must exist whenever a level starts.
        this.character.playAnim(5, -1);
        if (this.gameBackground == null) {
            this.gameBackground = Resource.getImage(86);
        }
        this.bestChain = 0;
        this.chainCount = 0;
        this.elapsedTime = 0L;
        this.targetScore = this.getTargetScore(level);
        if (level != -1) {
            // Levels 1 to 8 get 180, levels 9 to 16 get 240, and each later group of eight gets 60
            // more.
            this.timeLimit = (3 + (level - 1) / 8) * 60;
        } else {
            this.timeLimit = 100L;
        }
        if (this.levelNumber != -1) {
            // Numbered levels start totalScore from carriedScore, which carries over between
            // levels. Mode -1 always starts at 0.
            this.totalScore = this.carriedScore;
        } else {
            this.totalScore = 0;
        }
        this.hitCount = 0;
        this.comboCount = 0;
        this.skillCount = 2;
        this.frozenTicks = 0;
        // Every start except after tutorial step 100 restarts the tutorial from 0; update only
        // acts on it on level 1.
        if (this.tutorialStep != 100) {
            this.tutorialStep = 0;
        }
        if (this.matchHighlight != null) {
            this.matchHighlight = null;
        }
        if (this.cursorHint != null) {
            this.cursorHint.sprite.release();
            this.cursorHint = null;
        }
        this.hintShown = false;
        this.skillUsed = false;
        this.canSelect = true;
        this.tileSelected = false;
        this.bonusPending = false;
        this.frozen = false;
        // levelData is rebuilt before refillBoard runs, so refillBoard sees this level's data.
        this.levelData = this.loadPieceTypes(level);
        // The board is rebuilt from levelData after every reset above, and the dirty marks left by
        // refillBoard's checks are cleared next.
        this.refillBoard(level);
        // This assumes refillBoard has filled a 6×6 tiles grid with no null cells. A smaller grid
        // or a null cell throws here.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                this.tiles[row][col].dirty = false;
            }
        }
        // These flags are only reset here; nothing else in this class reads them.
        this.hintActive = false;
        this.timeFrozen = false;
        this.removeActive = false;
        this.shuffleActive = false;
        this.warningShown = false;
        this.comboShown = false;
        this.clearShown = false;
        this.timeUpShown = false;
    }

/*
 * This is the match-three screen for a 6x6 board. Each call to update() is one tick, and playState
 * selects the phase.
 */

	public final void refillBoard(int level) {
		// 清空游戏版面(6x6)
		for (int y = 0; y < 6; y++) {
			// Both grids are emptied before the new board is built, so no tile from the previous
			// board is reused.
			for (int x = 0; x < 6; x++) {
				tiles[y][x] = null;
				newTiles[y][x] = null;
			}
		}

		// Builds a board with no ready-made runs: every cell gets a random piece from levelData,
		// then runs found by resolveMatches are replaced column by column until none remain. At
		// the end the character's skill is applied again if it was already used this level.
		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 6; x++) {
				// Each entry of levelData is equally likely for every cell.
				randomIndex = Random.nextInt(levelData.length);
				// 创建方块精灵对象(sp:index, pX, pY)
				this.tiles[y][x] = new ActorSprite(levelData[randomIndex], x * 38 + 26, y * 38 + 36);
				tiles[y][x].row = y;
				this.tiles[y][x].column = x;
			}
		}
		resolveMatches(); // 查找消除
		while (cascadeFlag) { // 有重复
			cascadeFlag = false;
			for (int col = 0; col < 6; col++) {
				int count = 0;
				// Each column is scanned from the bottom, and only the lowest dirty block is
				// handled; the break below leaves the rest for the next round of the while loop.
				for (int row = 5; row >= 0; row--) {
					if (tiles[row][col].dirty) { // 该块重复了
						int i = row;
						while (i >= 0 && tiles[i][col].dirty) { // 重复的个数
							tiles[i][col] = null;
							++count;
							--i;
						}

						// Tiles above the removed block move down 38 px for each removed tile. For
						// example, with rows 3 and 4 dirty, row is 4 and count is 2, so rows 0 to
						// 2 move down 76 px.
						for (int k = i; k >= 0; --k) {
							tiles[k][col].y += 38 * count;
							tiles[k][col].setPosition(tiles[k][col].x,
									tiles[k][col].y);
						}

						// Array slots are shifted to follow the new pixel positions, and
						// each tile's row and column fields are kept equal to its cell. In the
						// same example, row 4 takes row 2, row 3 takes row 1 and row 2 takes row
						// 0, which leaves rows 0-1 for new pieces.
						for (int destRow = row; destRow - count >= 0; --destRow) {
							tiles[destRow][col] = tiles[destRow - count][col];
							tiles[destRow][col].row = destRow;
							tiles[destRow][col].column = col;
						}

						// New pieces fill rows 0 to count - 1 at their resting positions, so the
						// rebuilt board shows no fall animation.
						for (int top = 0; top < count; ++top) {
							randomIndex = Random.nextInt(levelData.length);
							this.newTiles[top][col] = new ActorSprite(levelData[randomIndex], col * 38 + 26, 36 + top * 38);
							tiles[top][col] = this.newTiles[top][col];
							tiles[top][col].row = top;
							this.tiles[top][col].column = col;
							newTiles[top][col] = null;
						}

						break; // 重复数处理完毕 跳出for
					}
				}
			}

			resolveMatches(); // 再次查找重复
		}

		// After a rebuild, a skill already used this level is applied again so the new board
		// carries the same changes.
		if (skillUsed && skillCount > 0 && character != null) {
			if (character.skillMode == 1)
				placeSprites(character.skills[0], skillCount);
			else if (character.skillMode == 2) {
				placeSprites(character.skills[Random.nextInt(2)], skillCount);
			}
		}
	} // end refillBoard()

	/**
	 * Lifts every tile 228 px, six 38-px cells, so a new board built at rest starts just above the
	 * board area. Phase 38 then moves it back down into place.
	 */
	public final void scrollBoard() {
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 6; col++) {
				tiles[row][col].y = tiles[row][col].y - 228;
				tiles[row][col].setPosition(tiles[row][col].x, tiles[row][col].y);
			}
		}
	} // end scrollBoard()

	/**
	 * Shuffles in place by swapping two random slots once for each element and returns the same
	 * array. A slot may be swapped with itself.
	 */
	public final short[] shuffle(short[] in) {
		for (int i = 0; i < in.length; i++) {
			int first = Random.nextInt(in.length);
			int second = Random.nextInt(in.length);
			short backup = in[first];
			in[first] = in[second];
			in[second] = backup;
		}
		return in;
	}

	/**
	 * Chooses the piece types for a level, stores them in levelData and returns them. Levels 1 to
	 * 8 use fixed lists. Later levels take the five plain types in a random order plus two of 0,
	 * 3, 4 and 8, and -1 uses 0, 3, 4 and 8.
	 */
	public final short[] loadPieceTypes(int level) {
		if (level < 9) {
			switch (level) {
				case 1:
					levelData = new short[] { 1, 2, 5, 6, 7 };
					break;
				case 2:
					levelData = new short[] { 1, 2, 5, 6, 7 };
					break;
				case 3:
					levelData = new short[] { 1, 2, 5, 6, 0 };
					break;
		
				case 4:
					levelData = new short[] { 1, 2, 5, 6, 7, 0 };
					break;

				case 5:
				case 6:
					levelData = new short[] { 1, 2, 5, 6, 0, 3 };
					break;
		
				case 7:
					levelData = new short[] { 1, 2, 5, 7, 3, 8 };
					break;
		
				case 8:
					levelData = new short[] { 1, 2, 5, 6, 7, 8, 4 };
					break;
			}
		} else {
			short[] plainPieces = { 1, 2, 5, 6, 7 };
			short[] specialPieces = { 0, 3, 4, 8 };
			plainPieces = shuffle(plainPieces);
			specialPieces = shuffle(specialPieces);
			levelData = new short[] { plainPieces[0], plainPieces[1], plainPieces[2], plainPieces[3], plainPieces[4], specialPieces[0], specialPieces[1] };
		}
		// -1 falls into the level < 9 switch, which has no case for it, so its list is set here;
		// other values below 1 keep the previous list.
		if (level == -1)
			levelData = new short[] { 0, 3, 4, 8 };
		return levelData;
	} // end loadPieceTypes(int level)

	/**
	 * One tick of play: it advances the music choice, shake, freeze, flying effects and
	 * animations, then runs the current playState phase. Afterwards it checks for a reached
	 * target, time running out and the start of the tutorial.
	 */
	public final void update() {
		// Tutorial step 4 on level 1 waits here for the cursor to reach the hinted tile.
		if (levelNumber == 1) {
			// Tutorial stage 4 ends when the cursor sits on the tile at hintRow/hintCol.
			if (tutorialStep == 4) {
				if (cursorX == tiles[hintRow][hintCol].x && cursorY == tiles[hintRow][hintCol].y) {
					tutorialStep = 5;
					phaseStart = elapsedTime;
					playState = 40;
				}
			}
		}
		if (musicVolume > 0) {
			// Switches to the fast track when fewer than 30 units are left and back once more than
			// 30 remain; at exactly 30 neither test fires, so the current track stays.
			if (timeLimit - elapsedTime / 15L < 30L && !fastMusic) {
				fastMusic = true;
				playMusic("gameMusicFast");
				musicPlayer.setVolume(musicVolume * 33);
			}
			if (timeLimit - elapsedTime / 15L > 30L && fastMusic) {
				fastMusic = false;
				playMusic("gameMusic");
				musicPlayer.setVolume(musicVolume * 33);
			}
		}
		if (shaking) {
			updateShake(700L);
		} else {
			resetShake();
		}
		if (!frozen) {
			// The clock stops during the level-end phases, so time cannot run out while a level is
			// ending.
			if (playState != 32 && playState != 34 && playState != 26 && playState != 36)
				++elapsedTime;
			if (character != null)
				character.update();
			if (hudLeft != null)
				hudLeft.update();
			if (timeBar != null)
				timeBar.update();
		} else {
			++frozenTicks;

			// The freeze lasts 15*15 = 225 ticks.
			if (frozenTicks / 15 >= 15) {
				frozen = false;
				this.freezeEffect.play(1, 0);
			}
		}
		SlideSprite s;
		int i;
		// Walks the Vector from the end so removeElement does not skip the next element.
		for (i = actors.size() - 1; i >= 0; --i) {
			(s = (SlideSprite) actors
					.elementAt(i)).update();
			s.step();
			// A SlideSprite that reaches the bottom-left corner, x at most 26 and y at least 245,
			// counts as hitting the character.
			if (s.x <= 26 && s.y >= 245) {
				actors.removeElement(s);
				character.playAnim(2, 0);
				hudLeftShown = false;
				hitShift = 5;
				lastHitTime = elapsedTime;
				if (tutorialStep == 9) {
					tutorialStep = 10;
					phaseStart = elapsedTime;
				}
			}
		}

		// The 5-px time-bar shift from a hit lasts 15 ticks.
		if (hitShift == 5 && elapsedTime - lastHitTime > 15L)
			hitShift = 0;
			
		if (character != null) {
			// When the hit animation reaches frame 4, the character and hudLeft go back to their
			// looping animations and hudLeft is shown again.
			if (character.getGroupIndex() == 2 && character.getFrameIndex() == 4) {
				hudLeftShown = true;
				character.setFrame(1, 0);
				hudLeft.setFrame(0, 0);
				character.playAnim(1, -1);
				hudLeft.play(0, -1);
			}
		}

		if (freezeEffect != null)
			freezeEffect.update();
		// Holds freezeEffect on frame 5 of its first animation while the freeze lasts; once the
		// second animation reaches frame 5 it is dropped.
		if (freezeEffect != null && freezeEffect.groupIndex == 0 && freezeEffect.frameIndex == 5)
			this.freezeEffect.setFrame(0, 5);
		if (freezeEffect != null && freezeEffect.groupIndex == 1 && freezeEffect.frameIndex == 5)
			freezeEffect = null;

		// 时间条位置
		timeBarX = (int) ((timeLimit - elapsedTime / 15L) * 75L / timeLimit + 70L) + hitShift;
				
		// timeBarX comes from the line above: with timeLimit 180 and 90 left it is 90 * 75 / 180 +
		// 70 = 107, plus hitShift, so the bar moves from 145 at the start to 70 at zero.
		if (timeBar != null)
			timeBar.setPosition(timeBarX - 184 - 13, ScreenSize.height - Resource.getSprite(87).getFrameHeight(0) - 13);

		// Every 10 ticks six random cells, possibly the same cell more than once, play their first
		// animation unless the tile is dead.
		if (elapsedTime % 10L == 0L) {
			i = Random.nextInt(6);
			int col = Random.nextInt(6);
			if (!this.tiles[i][col].dead) {
				this.tiles[i][col].playAnim(0, 0);
			}
			i = Random.nextInt(6);
			col = Random.nextInt(6);
			if (!this.tiles[i][col].dead) {
				this.tiles[i][col].playAnim(0, 0);
			}
			i = Random.nextInt(6);
			col = Random.nextInt(6);
			if (!this.tiles[i][col].dead) {
				this.tiles[i][col].playAnim(0, 0);
			}
			i = Random.nextInt(6);
			col = Random.nextInt(6);
			if (!this.tiles[i][col].dead) {
				this.tiles[i][col].playAnim(0, 0);
			}
			i = Random.nextInt(6);
			col = Random.nextInt(6);
			if (!this.tiles[i][col].dead) {
				this.tiles[i][col].playAnim(0, 0);
			}
			i = Random.nextInt(6);
			col = Random.nextInt(6);
			if (!this.tiles[i][col].dead) {
				this.tiles[i][col].playAnim(0, 0);
			}
		}

		int bRow;
		int bCol;

		// 更新(每个方块)
		for (bRow = 0; bRow < 6; bRow++) {
			for (bCol = 0; bCol < 6; bCol++) {
				tiles[bRow][bCol].update();
			}
		}

		if (bottomStrip != null)
			bottomStrip.update();

		if (this.effectPanel != null)
			effectPanel.update();

		// cursorEffect is used without a check, so createUi must have run before the first tick of
		// play.
		cursorEffect.update();

		if (cursorHint != null)
			cursorHint.update();

		if (cursorSprite != null)
			this.cursorSprite.update();
			
		// 方块闪闪闪动画(6x6)
		if (matchHighlight != null) {
			matchHighlight.update();
			for (bRow = 0; bRow < 6; bRow++) {
				for (bCol = 0; bCol < 6; bCol++) {
					if (tiles[bRow][bCol].active) {
						matchHighlight.setPosition(tiles[bRow][bCol].x, tiles[bRow][bCol].y);
					}
				}
			}
		}

		// Lightning and blast animators are dropped when they reach frame 6; paintScene stops
		// drawing their markers then.
		if (lightningAnim != null) {
			lightningAnim.update();
			if (lightningAnim.frameIndex == 6)
				lightningAnim = null;
		}

		if (blastAnim != null) {
			blastAnim.update();
			if (blastAnim.frameIndex == 6)
				blastAnim = null;
		}

		switch (playState) { // 状态转移标识
			// Level end: columns fall away from the centre outward at 20 px a tick. Columns 2 and
			// 3 start on tick 1, columns 1 and 4 on tick 3, and columns 0 and 5 on tick 5.
			case 32:
				fallTicks++;
				if (fallTicks >= 1) { // 第3、4列开始下落
					for (bRow = 0; bRow < 6; bRow++) {
						tiles[bRow][2].y += 20;
						tiles[bRow][3].y += 20;
						tiles[bRow][2].setPosition(tiles[bRow][2].x,
								tiles[bRow][2].y);
						tiles[bRow][3].setPosition(tiles[bRow][3].x,
								tiles[bRow][3].y);
					}
				}
				if (fallTicks >= 3) { // 第2、5列开始下落
					for (bRow = 0; bRow < 6; bRow++) {
						tiles[bRow][1].y += 20;
						tiles[bRow][4].y += 20;
						tiles[bRow][1].setPosition(tiles[bRow][1].x,
								tiles[bRow][1].y);
						tiles[bRow][4].setPosition(tiles[bRow][4].x,
								tiles[bRow][4].y);
					}
				}
				if (fallTicks >= 5) { // 第1、6列开始下落
					for (bRow = 0; bRow < 6; bRow++) {
						tiles[bRow][0].y += 20;
						tiles[bRow][5].y += 20;
						tiles[bRow][0].setPosition(tiles[bRow][0].x,
								tiles[bRow][0].y);
						tiles[bRow][5].setPosition(tiles[bRow][5].x,
								tiles[bRow][5].y);
					}
				}

				// 进入动画&动画结束后进入状态
				if (tiles[0][0].y >= 290) {
					// Once the top-left tile passes y 290, phase 36 waits for the end banner's
					// animation.
					playState = 36;
					stateTicks = 0;
				}

				// The end banner appears once row 3 of column 0 passes 270: extraEffect for
				// numbered levels and endDialog for mode -1.
				if (tiles[3][0].y >= 270) {
					if (levelNumber != -1) {
						if (extraEffect == null) {
							extraEffect = new SpriteAnimator(Resource.getSprite(655), 120, 160, 0);
							extraEffect.play(0, -1);
						}
					} else {
						if (endDialog == null) {
							endDialog = new SpriteAnimator(Resource.getSprite(715), 120, 160, 0);
							endDialog.play(0, -1);
						}
					}
				}
				break;

			// Runs for one tick: it plays the character's animation 4 and defeatAnim once, ends
			// any freeze and moves on to 26.
			case 34:
				if (character != null) {
					hudLeftShown = false;
					effectPanel.play(1, -1);
					character.playAnim(4, 0);
					defeatAnim = new SpriteAnimator(Resource.getSprite(299), 55, ScreenSize.height - Resource.getSprite(87).getFrameHeight(0) - 13);
					defeatAnim.play(0, 0);
					if (freezeEffect != null) {
						freezeEffect.play(1, 0);
						frozen = false;
					}
					playState = 26;
					break;
				}
				break;

			// Waits on the character's frames: at frame 17 the dialog starts and at frame 18 the
			// character is released. When the dialog reaches frame 5, the score is carried over
			// and the result screen (13) opens.
			case 26:
				if (character != null) {
					if (character.getFrameIndex() == 17) {
						dialog = new SpriteAnimator(Resource.getSprite(340), 70, ScreenSize.height);
						dialog.play(0, 0);
					}
					if (character.getFrameIndex() == 18) {
						character.animator.sprite.release();
						character = null;
					}
				}
				if (dialog != null)
					dialog.update();
				if (dialog != null && dialog.frameIndex == 5) {
					dialog = null;
					// extraEffect exists here because only numbered levels reach this phase,
					// through 36 and 34, and phase 32 created it for them.
					extraEffect.sprite.release();
					extraEffect = null;

					if (levelNumber != -1)
						carriedScore = totalScore;
					nextScreen = 2;
					state = 13;
					break;
				}
				break;

			case 30:
				// 选择方块
				if (Input.isPressed(65536)) {
					// OK picks up the hinted tile directly, as if the player had moved there and
					// pressed OK.
					tileSelected = true;
					cursorSprite.setPosition(cursorX, cursorY);
					if (!tiles[cursorRow][cursorCol].dead) {
						cursorSprite.play(0, -1); // 选择
						tiles[this.cursorRow][this.cursorCol].setFrame(1, 0); // 选择
					}
					playState = 18;
					hintTicks = 0;
					if (tutorialStep == 2) {
						tutorialStep = 3;
					}
				}
				// Without a press the hint stays for 30 ticks, then play returns to the idle
				// phase.
				this.hintTicks++;
				if (hintTicks > 30) {
					playState = 18;
					hintTicks = 0;
				}
				break;

			case 18: // 操作等待
				// Idle phase: handleInput may start a swap or open a menu. Then, on levels above
				// 8, the character's skill may be applied, and the board is rebuilt when no move
				// is left.
				boardRefilled = false;
				handleInput();
				// The skill fires at most once per level, and not while frozen.
				if (levelNumber > 8) {
					// For levels above 8 the bonus is placed once, when totalScore reaches the
					// midpoint between the previous and current level targets. For example,
					// targets 1000 and 2000 give 1500.
					if (totalScore >= (getTargetScore(levelNumber) - getTargetScore(levelNumber - 1)) / 2 + getTargetScore(levelNumber - 1)) {
						if (!skillUsed && !frozen) {
							if (character != null) {
								if (character.skillMode == 1) {
									placeSprites(character.skills[0], skillCount);
									skillUsed = true;
								} else if (character.skillMode == 2) {
									placeSprites(character.skills[Random.nextInt(2)], skillCount);
									skillUsed = true;
								}
							}
						}
					}
				}
				findHints(); // 提示寻找
				// When findHints leaves hintAvailable false, the board drops away and is rebuilt in
				// state 38.
				if (!hintAvailable) {
					playState = 38;
				}
				break;

			case 1: // first move(if待swapWithNeighbor()执行成功)
				// Runs for five ticks, but slideTile only moves while dropOffset is below 38, so
				// the pair travels 38 px in the first two ticks and waits during the other three.
				slideTile(this.slideDirection);
				stateTicks++;
				if (stateTicks == 5) { // 滑动完毕
					// The array swap happens only after the animation. When it makes no run, phase
					// 15 slides the pair back.
					swapWithNeighbor(slideDirection);
					resolveMatches();
					if (cascadeFlag) {
						this.dropOffset = 0;
						stateTicks = 0;
						playState = 20;
					} else {
						this.dropOffset = 0;
						this.stateTicks = 0;
						playState = 15;
						break;
					}
				}
				break;

			case 15: // second move(if待swapWithNeighbor()执行成功)
				// Slides the pair back: after the swap the cursor slot holds the other tile, so
				// the same direction moves each tile back, and swapping again restores the array.
				// Two ticks cover the 38 px.
				slideTile(this.slideDirection);
				stateTicks++;
				if (stateTicks == 2) { // 滑动完毕
					swapWithNeighbor(this.slideDirection);
					this.dropOffset = 0;
					this.stateTicks = 0;
					playState = 18;
					break;
				}
				break;

			case 20: // "消失"动画对象放入Vector
				if (tutorialStep == 8)
					tutorialStep = 9;
				// The cursor wraps: columns 0-5 map to x 26..216 and rows 0-5 to y 36..226. While
				// a tile is selected (tileSelected), an arrow starts a swap only away from the edge
				// and only if neither tile is active. tutorialStep 6 blocks all movement.
				if (Input.isPressed(1)) { // up
					if (tutorialStep != 6) {
						if (!tileSelected) {
							cursorY -= 38;
							cursorRow--;
							if (cursorY < 36) {
								cursorY = 226;
								cursorRow = 5;
							}
						} else {
							if (cursorRow != 0) {
								if (!tiles[cursorRow][cursorCol].active
										&& !tiles[cursorRow - 1][cursorCol].active) {
									slideDirection = 0;
									playState = 1;
								}
							}
						}
					}
				} else if (Input.isPressed(2)) { // down
					if (tutorialStep != 6) {
						if (!tileSelected) {
							cursorY += 38;
							cursorRow++;
							if (cursorY > 226) {
								cursorY = 36;
								cursorRow = 0;
							}
						} else {
							if (cursorRow != 5) {
								if (!tiles[cursorRow][cursorCol].active
										&& !tiles[cursorRow + 1][cursorCol].active) {
									slideDirection = 1;
									playState = 1;
								}
							}
						}
					}
				} else if (Input.isPressed(4)) { // left
					if (tutorialStep != 6) {
						if (!tileSelected) {
							cursorX -= 38;
							cursorCol--;
							if (cursorX < 26) {
								cursorX = 216;
								cursorCol = 5;
							}
						} else {
							if (cursorCol != 0) {
								if (!tiles[cursorRow][cursorCol].active
										&& !tiles[cursorRow][cursorCol - 1].active) {
									slideDirection = 2;
									playState = 1;
								}
							}
						}
					}
				} else if (Input.isPressed(8)
						&& tutorialStep != 6) {
					if (!tileSelected) {
						cursorX += 38;
						++cursorCol;
						if (cursorX > 216) {
							cursorX = 26;
							cursorCol = 0;
						}
					} else {
						if (cursorCol != 5) {
							if (!tiles[this.cursorRow][this.cursorCol].active
									&& !tiles[this.cursorRow][this.cursorCol + 1].active) {
								slideDirection = 3;
								playState = 1;
							}
						}
					}
				}
				// On the first tick every cleared tile starts its effect and gets a SlideSprite
				// that flies toward the character.
				stateTicks++;
				if (stateTicks == 1) {
					updateTiles();
					for (bRow = 0; bRow < 6; bRow++) {
						for (bCol = 0; bCol < 6; bCol++) {
							if (tiles[bRow][bCol].dirty) {
								actors
										.addElement(new SlideSprite(
												tiles[bRow][bCol].x,
												tiles[bRow][bCol].y));
							}
						}
					}
				}
				boolean scored = false;
				// Scoring runs once for all matched tiles, each adding points * difficulty to
				// totalScore, and scored then ends the scan.
				for (bRow = 0; bRow < 6 && !scored; bRow++) {
					for (bCol = 0; bCol < 6 && !scored; bCol++) {
						// Scoring waits until any dirty tile's frame index reaches 6, then scores
						// every dirty tile at once and moves on to 24.
						if (tiles[bRow][bCol].dirty
								&& tiles[bRow][bCol].getFrameIndex() == 6) {
							// 计分并清除消失方块的动画
							for (int row = 0; row < 6; row++) {
								for (int col = 0; col < 6; col++) {
									if (tiles[row][col].dirty) {
										// For example, three cleared tiles whose getPoints()
										// returns 10 add 60 when difficulty is 2. The animators
										// are dropped so the cleared tiles stop drawing.
										totalScore += tiles[row][col]
												.getPoints()
												* difficulty;
										tiles[row][col].animator = null;
									}
								}
							}
							countMatchedTiles();
							cascadeFlag = false;
							stateTicks = 0;
							playState = 24;
							scored = true;
						}
					}
				}
				break;

			case 22: // 方块下落
				// The key handling here is the same as in state 20: the cursor wraps, a swap needs
				// a selected tile with an inactive neighbour, and tutorialStep 6 blocks it.
				if (Input.isPressed(1)) { // up
					if (tutorialStep != 6) {
						if (!tileSelected) {
							cursorY -= 38;
							cursorRow--;
							if (cursorY < 36) {
								cursorY = 226;
								cursorRow = 5;
							}
						} else {
							if (cursorRow != 0) {
								if (!tiles[cursorRow][cursorCol].active
										&& !tiles[cursorRow - 1][cursorCol].active) {
									slideDirection = 0;
									playState = 1;
								}
							}
						}
					}
				} else if (Input.isPressed(2)) { // down
					if (tutorialStep != 6) {
						if (!tileSelected) {
							cursorY += 38;
							cursorRow++;
							if (cursorY > 226) {
								cursorY = 36;
								cursorRow = 0;
							}
						} else {
							if (cursorRow != 5) {
								if (!tiles[cursorRow][cursorCol].active
										&& !tiles[cursorRow + 1][cursorCol].active) {
									slideDirection = 1;
									playState = 1;
								}
							}
						}
					}
				} else if (Input.isPressed(4)) { // left
					if (tutorialStep != 6) {
						if (!tileSelected) {
							cursorX -= 38;
							cursorCol--;
							if (cursorX < 26) {
								cursorX = 216;
								cursorCol = 5;
							}
						} else {
							if (cursorCol != 0) {
								if (!tiles[cursorRow][cursorCol].active
										&& !tiles[cursorRow][cursorCol - 1].active) {
									slideDirection = 2;
									playState = 1;
								}
							}
						}
					}
				} else if (Input.isPressed(8)
						&& tutorialStep != 6) {
					if (!tileSelected) {
						cursorX += 38;
						cursorCol++;
						if (cursorX > 216) {
							cursorX = 26;
							cursorCol = 0;
						}
					} else {
						if (cursorCol != 5) {
							if (!tiles[cursorRow][cursorCol].active
									&& !tiles[cursorRow][cursorCol + 1].active) {
								slideDirection = 3;
								playState = 1;
							}
						}
					}
				}

				// 向下滑动(6x6)
				for (bRow = 0; bRow < 6; bRow++) {
					// A falling tile moves 19 px on each tick while dropOffset is below its
					// dropDistance, so a distance of 38 takes two ticks.
					for (bCol = 0; bCol < 6; bCol++) {
						if (tiles[bRow][bCol].falling
								&& dropOffset < tiles[bRow][bCol].dropDistance) {
							tiles[bRow][bCol].y += 19;
							tiles[bRow][bCol].setPosition(
									tiles[bRow][bCol].x, tiles[bRow][bCol].y);
						}
					}
				}

				// 对应方块动画(设置6x6)
				for (bRow = 0; bRow < 6; bRow++) {
					for (bCol = 0; bCol < 6; bCol++) {
						if (tiles[bRow][bCol].falling
								&& dropOffset >= tiles[bRow][bCol].dropDistance) {
							tiles[bRow][bCol].landedTicks++;
							if (tiles[bRow][bCol].landedTicks == 1)
								landedTiles++;
						}
					}
				}

				// Drop example: a tile with dropDistance 76 moves 19 px on each of the first four
				// ticks. On the fifth tick its landedTicks reaches 1 and it is counted once in
				// landedTiles.
				dropOffset += 19;

				// 动画结束后进入状态
				if (landedTiles == pendingSlides) {
					// Every tile has landed: the per-tile fall state is cleared, triggerBonus
					// releases pending bonus tiles, and phase 24 refills and checks again.
					landedTiles = 0;
					pendingSlides = 0;
					for (bRow = 0; bRow < 6; bRow++) {
						for (bCol = 0; bCol < 6; bCol++) {
							tiles[bRow][bCol].falling = false;
							tiles[bRow][bCol].landedTicks = 0;
						}
					}
					triggerBonus();
					tilesFalling = false;
					dropOffset = 0;
					playState = 24;
					kind1Active = false;
					kind2Active = false;
					kind4Active = false;
					kind3Active = false;
					pendingKind1 = false;
					pendingKind2 = false;
					pendingKind3 = false;
					pendingKind4 = false;
					specialsLocked = false;
				}

				break;

			case 24: // 下落与连锁检查
				// refillColumn handles at most one dirty block per column on each call. When
				// anything falls, phase 22 animates it and returns here, so several gaps in one
				// column take several rounds.
				for (bCol = 0; bCol < 6; bCol++) {
					refillColumn(bCol);
				}
				// The loop stops at the first falling tile; only whether any tile falls matters
				// here.
				for (bRow = 0; bRow < 6; bRow++) {
					for (bCol = 0; bCol < 6; bCol++) {
						if (tiles[bRow][bCol].falling) {
							tilesFalling = true;
						}
						if (tilesFalling) {
							break;
						}
					}
					if (tilesFalling) {
						break;
					}
				}

				// pendingSlides counts the falling tiles that state 22 must land before it moves
				// on.
				if (tilesFalling) {
					// Every falling tile is counted so phase 22 knows how many landings to wait
					// for.
					for (bRow = 0; bRow < 6; bRow++) {
						for (bCol = 0; bCol < 6; bCol++) {
							if (tiles[bRow][bCol].falling) {
								pendingSlides++;
							}
						}
					}
					playState = 22; // 设置每个"slided Piece"的状态
				} else {
					// With nothing falling the board is settled, so it is checked again for runs
					// the fall created.
					resolveMatches(); // 再次查找
					// chainCount counts chained clears within one move. Vibration, if enabled,
					// and the shake start only on the first clear.
					if (cascadeFlag) { // 新的可消除方块
						playState = 20;
						chainCount++;
						if (vibration == 1) {
							if (chainCount == 1) {
								// 手机震动
								Display.getDisplay(
										MainMIDlet
												.getInstance())
										.vibrate(250);
							}
						}
						if (chainCount == 1) {
							shaking = true;
							setShakeMode((short) 3);
						}
					} else {
						// When a chain ends the longest one is kept in bestChain; the result
						// screen shows bestChain + 1.
						if (chainCount >= bestChain) {
							bestChain = chainCount;
						}
						chainCount = 0;
						playState = 18; // 返回原始状态
					}
				}
				break;

			case 38: // 画面动画(掉落方块)
				// 向下滑动(6x6)
				for (bRow = 0; bRow < 6; bRow++) {
					// No-moves rebuild: the old board falls 19 px a tick until its top-left tile
					// reaches 250.
					for (bCol = 0; bCol < 6; bCol++) {
						tiles[bRow][bCol].y += 19;
						tiles[bRow][bCol].setPosition(tiles[bRow][bCol].x, tiles[bRow][bCol].y);
					}
				}

				// 向下滑动一定距离后重画内容
				if (tiles[0][0].y >= 250 && !boardRefilled) {
					// The new board is built at rest and lifted 228 px, so row 5 starts at -2.
					// From the next tick both loops move it, 38 px a tick.
					refillBoard(levelNumber);
					scrollBoard();
					boardRefilled = true;
				}

				if (boardRefilled) { // 画新的内容
					for (bRow = 0; bRow < 6; bRow++) {
						for (bCol = 0; bCol < 6; bCol++) {
							tiles[bRow][bCol].y += 19;
							tiles[bRow][bCol].setPosition(tiles[bRow][bCol].x,
									tiles[bRow][bCol].y);
						}
					}
				}

				// 画面动画结束后(x=26,y=36)
				if (boardRefilled) {
					// When row 5 passes 226, every tile is snapped to its grid position in case
					// the last step overshot.
					if (tiles[5][0].y >= 226) {
						playState = 18;
						for (bRow = 0; bRow < 6; bRow++) {
							for (bCol = 0; bCol < 6; bCol++) {
								tiles[bRow][bCol].x = bCol * 38 + 26;
								tiles[bRow][bCol].y = bRow * 38 + 36;
								tiles[bRow][bCol].setPosition(
										tiles[bRow][bCol].x,
										tiles[bRow][bCol].y);
							}
						}
					}
				}
				break;

			case 36:
				// Numbered levels hold the banner on frame 10 and go on to 34; mode -1 opens the
				// result screen (13) directly.
				if (levelNumber != -1) {
					if (extraEffect.frameIndex == 10) {
						playState = 34;
						extraEffect.setFrame(0, 10);
						break;
					}
				} else {
					if (endDialog.frameIndex == 10) {
						nextScreen = 2;
						state = 13;
						endDialog.sprite.release();
						endDialog = null;
					}
					break;
				}
				break;

			case 40:
				// Tutorial steps that need no input are advanced here. Step 0 moves on after tick
				// 35 and step 1 after tick 65, when findHints picks the tile to show.
				if (tutorialStep == 0) {
					if (elapsedTime > 35L) {
						tutorialStep = 1;
					}
				}
				if (tutorialStep == 1) {
					if (elapsedTime > 65L) {
						tutorialStep = 2;
						findHints(); // 提醒
					}
				}
				// Once step 2 is reached it passes through 3 to 4 in the same tick and hands back
				// to the idle phase.
				if (tutorialStep == 2) {
					tutorialStep = 3;
				}
				if (tutorialStep == 3) {
					tutorialStep = 4;
					playState = 18;
				}
				if (tutorialStep == 5) {
					tutorialStep = 6;
					playState = 18;
				}
				if (tutorialStep == 7) {
					tutorialStep = 8;
					playState = 18;
				}
				break;
		} // end switch playState
		Input.clearKeys();

		// The target is checked only in the idle phase, so a chain in progress finishes before the
		// level ends. Mode -1 has no target check.
		if (levelNumber != -1) {
			if (totalScore >= targetScore && playState == 18) {
				playState = 32;
				fallTicks = 0;
			}
		}
		if (defeatAnim != null)
			defeatAnim.update();

		if (defeatAnim != null && defeatAnim.frameIndex == 3)
			defeatAnim = null;

		// 时间减到0后
		if (timeLimit - elapsedTime / 15L <= 0L && playState == 18) {
			// Time up also waits for the idle phase. Numbered levels go to the time-up screen
			// (11), while mode -1 ends through the same fall-away as a win.
			if (levelNumber != -1) {
				if (headerStrip == null)
					headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
				headerStrip.play(0, -1);
				if (character != null)
					character.playAnim(5, -1);
				stateTicks = 0;
				nextScreen = 2;
				state = 11;
			} else {
				playState = 32;
				fallTicks = 0;
			}
		}

		if (extraEffect != null)
			extraEffect.update();
		if (endDialog != null)
			endDialog.update();

		// For level 1, state 40 is entered on every tick after tick 10 until tutorialStep leaves 0.
		if (elapsedTime > 10L && levelNumber == 1) {
			if (tutorialStep == 0) {
				playState = 40;
			}
		}
	} // end update()



    /**
     * Finds the lowest block of dirty tiles in the column, shifts the tiles above it down into the
     * gap and puts new random tiles above the board to fall into the top cells. It returns after
     * one block, so dirty tiles higher up wait for the next call.
     */
    public final void refillColumn(int col) {
        int holeCount = 0; // gap count in column
        // The scan runs from the bottom row up, so the first dirty tile found is the bottom of the
        // lowest block.
        for (int outerRow = 5; outerRow >= 0; outerRow--) {
            if (tiles[outerRow][col].dirty) {
                // holeCount is the length of the block; for example, dirty rows 4 and 5 give 2.
                for (int scanRow = outerRow; scanRow >= 0 && tiles[scanRow][col].dirty; scanRow--) {
                    holeCount++;
                }
                // shift the tiles above the gap down
                for (int destRow = outerRow; destRow - holeCount >= 0; destRow--) {
                    tiles[destRow][col] = tiles[destRow - holeCount][col];
                    // Row and column are rewritten to the new cell, and dropDistance gets 38 per
                    // missing row, e.g. 76 for two.
                    tiles[destRow][col].row = destRow;
                    tiles[destRow][col].column = col;
                    tiles[destRow][col].falling = true;
                    tiles[destRow][col].dropDistance = holeCount * 38;
                }
                // drop new random tiles in from above the board
                for (int fillRow = 0; fillRow < holeCount; fillRow++) {
                    randomIndex = Random.nextInt(levelData.length);
                    // Each new tile starts one extra cell above its final row. With holeCount 2,
                    // fillRow 0 starts at y -78 and fillRow 1 at -40, both 114 px above rows 0 and
                    // 1.
                    newTiles[fillRow][col] = new ActorSprite(levelData[randomIndex], (col * 38) + 26, (36 - ((holeCount - fillRow) * 38)) - 38);
                    // holeCount * 240 * 38 / 240 reduces to holeCount * 38, and the extra 38
                    // covers the cell above, so holeCount 2 gives 114 and each tile lands exactly
                    // on its row.
                    newTiles[fillRow][col].dropDistance = holeCount * 240 * 38 / 240 + 38;
                    newTiles[fillRow][col].falling = true;
                    tiles[fillRow][col] = newTiles[fillRow][col];
                    tiles[fillRow][col].row = fillRow;
                    tiles[fillRow][col].column = col;
                }
                return;
            }
        }
    }

    /**
     * Does nothing unless stateTicks is 1.
     */
    public final void updateTiles() {
        // Starts the effect of every cleared tile once. Phase 20 then waits for a dirty tile's
        // frame index to reach 6 before it scores.
        if (stateTicks == 1) {
            for (int r = 0; r < 6; r++) {
                for (int c = 0; c < 6; c++) {
                    if (tiles[r][c].dirty) {
                        tiles[r][c].playEffect();
                    }
                }
            }
        }
    }

    /**
     * Exchanges the cursor tile with its neighbour and rewrites both tiles' row and
     * column. The neighbour must exist; handleInput only requests a slide when it does.
     * Other direction values change nothing.
     */
    public final void swapWithNeighbor(int direction) {
        // Directions 0 to 3 exchange with the tile above, below, left or right; handleInput checks
        // the board edge before it requests a move.
        switch (direction) {
            case 0:
                // selectedCell holds the cursor tile while its slot is overwritten by the
                // neighbour.
                selectedCell = tiles[cursorRow][cursorCol];
                tiles[cursorRow][cursorCol] = tiles[cursorRow - 1][cursorCol];
                tiles[cursorRow][cursorCol].row = cursorRow;
                tiles[cursorRow][cursorCol].column = cursorCol;
                tiles[cursorRow - 1][cursorCol] = selectedCell;
                tiles[cursorRow - 1][cursorCol].row = cursorRow - 1;
                tiles[cursorRow - 1][cursorCol].column = cursorCol;
                break;
            case 1:
                selectedCell = tiles[cursorRow][cursorCol];
                tiles[cursorRow][cursorCol] = tiles[cursorRow + 1][cursorCol];
                tiles[cursorRow][cursorCol].row = cursorRow;
                tiles[cursorRow][cursorCol].column = cursorCol;
                tiles[cursorRow + 1][cursorCol] = selectedCell;
                tiles[cursorRow + 1][cursorCol].row = cursorRow + 1;
                tiles[cursorRow + 1][cursorCol].column = cursorCol;
                break;
            case 2:
                selectedCell = tiles[cursorRow][cursorCol];
                tiles[cursorRow][cursorCol] = tiles[cursorRow][cursorCol - 1];
                tiles[cursorRow][cursorCol].row = cursorRow;
                tiles[cursorRow][cursorCol].column = cursorCol;
                tiles[cursorRow][cursorCol - 1] = selectedCell;
                tiles[cursorRow][cursorCol - 1].row = cursorRow;
                tiles[cursorRow][cursorCol - 1].column = cursorCol - 1;
                break;
            case 3:
                selectedCell = tiles[cursorRow][cursorCol];
                tiles[cursorRow][cursorCol] = tiles[cursorRow][cursorCol + 1];
                tiles[cursorRow][cursorCol].row = cursorRow;
                tiles[cursorRow][cursorCol].column = cursorCol;
                tiles[cursorRow][cursorCol + 1] = selectedCell;
                tiles[cursorRow][cursorCol + 1].row = cursorRow;
                tiles[cursorRow][cursorCol + 1].column = cursorCol + 1;
                break;
            default:
                break;
        }
    }

    /**
     * Moves the cursor tile 19 pixels toward its neighbour and the neighbour 19 pixels back, so
     * two calls make one 38-pixel cell. Once dropOffset reaches 38, calls do nothing until it
     * drops below 38 again.
     */
    public final void slideTile(int direction) {
        // Only pixel positions change here; swapWithNeighbor later makes the change in the array.
        if (dropOffset < 38) {
            switch (direction) {
                case 0:
                    // Any slide ends the selection, so the cursor sprite is no longer drawn.
                    tileSelected = false;
                    tiles[cursorRow][cursorCol].y -= 19;
                    tiles[cursorRow - 1][cursorCol].y += 19;
                    dropOffset += 19;
                    tiles[cursorRow][cursorCol].setPosition(tiles[cursorRow][cursorCol].x, tiles[cursorRow][cursorCol].y);
                    tiles[cursorRow - 1][cursorCol].setPosition(tiles[cursorRow - 1][cursorCol].x, tiles[cursorRow - 1][cursorCol].y);
                    if (!tiles[cursorRow][cursorCol].dead) {
                        tiles[cursorRow][cursorCol].playAnim(0, -1);
                    } 
                    break;
                case 1:
                    tileSelected = false;
                    tiles[cursorRow][cursorCol].y += 19;
                    tiles[cursorRow + 1][cursorCol].y -= 19;
                    dropOffset += 19;
                    tiles[cursorRow][cursorCol].setPosition(tiles[cursorRow][cursorCol].x, tiles[cursorRow][cursorCol].y);
                    tiles[cursorRow + 1][cursorCol].setPosition(tiles[cursorRow + 1][cursorCol].x, tiles[cursorRow + 1][cursorCol].y);
                    if (!tiles[cursorRow][cursorCol].dead) {
                        tiles[cursorRow][cursorCol].playAnim(0, -1);
                    } 
                    break;
                case 2:
                    tileSelected = false;
                    tiles[cursorRow][cursorCol].x -= 19;
                    tiles[cursorRow][cursorCol - 1].x += 19;
                    dropOffset += 19;
                    tiles[cursorRow][cursorCol].setPosition(tiles[cursorRow][cursorCol].x, tiles[cursorRow][cursorCol].y);
                    tiles[cursorRow][cursorCol - 1].setPosition(tiles[cursorRow][cursorCol - 1].x, tiles[cursorRow][cursorCol - 1].y);
                    if (!tiles[cursorRow][cursorCol].dead) {
                        tiles[cursorRow][cursorCol].playAnim(0, -1);
                    } 
                    break;
                case 3:
                    tileSelected = false;
                    tiles[cursorRow][cursorCol].x += 19;
                    tiles[cursorRow][cursorCol + 1].x -= 19;
                    dropOffset += 19;
                    tiles[cursorRow][cursorCol].setPosition(tiles[cursorRow][cursorCol].x, tiles[cursorRow][cursorCol].y);
                    tiles[cursorRow][cursorCol + 1].setPosition(tiles[cursorRow][cursorCol + 1].x, tiles[cursorRow][cursorCol + 1].y);
                    if (!tiles[cursorRow][cursorCol].dead) {
                        tiles[cursorRow][cursorCol].playAnim(0, -1);
                    }  
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads one key per tick in the idle phase. Key 131072 opens the game menu (4), key 262144 the
     * item menu (22), arrows move the cursor or request a swap, and OK picks a tile up or puts it
     * down.
     */
    private void handleInput() {
        if (Input.isPressed(131072) || Input.isPointerIn((byte) 1, 0, 300, 40, 20)) {
            tileSelected = false;
            if (!tiles[cursorRow][cursorCol].dead) {
                tiles[cursorRow][cursorCol].playAnim(0, -1);
                // slideDirection 4 means no slide is pending.
                slideDirection = 4;
            } 
            nextScreen = 2;
            state = 4;
        } else if (Input.isPressed(262144) || Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
            tileSelected = false;
            if (!tiles[cursorRow][cursorCol].dead) {
                tiles[cursorRow][cursorCol].playAnim(0, -1);
                slideDirection = 4;
            } 
            nextScreen = 2;
            state = 22;
            balance = 0;  
        } else if (Input.isPressed(1)) {
            // Direction keys are ignored while tutorialStep is 6. Without a selection they move the
            // cursor with wrap-around. With one they request a slide.
            if (tutorialStep != 6) {
                if (!tileSelected) {
                    cursorY -= 38;
                    cursorRow--;
                    if (cursorY < 36) {
                        cursorY = 226;
                        cursorRow = 5;
                    } 
                } else if (cursorRow != 0 && !tiles[cursorRow][cursorCol].active && !tiles[cursorRow - 1][cursorCol].active) {
                    slideDirection = 0;
                    playState = 1;
                } 
            } 
        } else if (Input.isPressed(2)) {
            if (tutorialStep != 6) {
                if (!tileSelected) {
                    cursorY += 38;
                    cursorRow++;
                    if (cursorY > 226) {
                        cursorY = 36;
                        cursorRow = 0;
                    } 
                } else if (cursorRow != 5 && !tiles[cursorRow][cursorCol].active && !tiles[cursorRow + 1][cursorCol].active) {
                    slideDirection = 1;
                    playState = 1;
                } 
            } 
        } else if (Input.isPressed(4)) {
            if (tutorialStep != 6) {
                if (!tileSelected) {
                    cursorX -= 38;
                    cursorCol--;
                    if (cursorX < 26) {
                        cursorX = 216;
                        cursorCol = 5;
                    } 
                } else if (cursorCol != 0 && !tiles[cursorRow][cursorCol].active && !tiles[cursorRow][cursorCol - 1].active) {
                    slideDirection = 2;
                    playState = 1;
                } 
            } 
        } else if (Input.isPressed(8)) {
            if (tutorialStep != 6) {
                if (!tileSelected) {
                    cursorX += 38;
                    cursorCol++;
                    if (cursorX > 216) {
                        cursorX = 26;
                        cursorCol = 0;
                    } 
                } else if (cursorCol != 5 && !tiles[cursorRow][cursorCol].active && !tiles[cursorRow][cursorCol + 1].active) {
                    slideDirection = 3;
                    playState = 1;
                }
            }
        } else if (Input.isPressed(65536) && !tiles[cursorRow][cursorCol].active && (levelNumber != 1 || tutorialStep != 4)) {
            if (tileSelected) {
                tileSelected = false;
            } else {
                tileSelected = true;
            }
            if (tileSelected) {
                cursorSprite.setPosition(cursorX, cursorY);
                if (!tiles[cursorRow][cursorCol].dead) {
                    cursorSprite.play(0, -1);
                    tiles[cursorRow][cursorCol].setFrame(1, 0);
                } 
                // Selecting while tutorialStep is 6 moves it to 7, stamps phaseStart with
                // elapsedTime and sets playState to 40.
                if (tutorialStep == 6) {
                    tutorialStep = 7;
                    phaseStart = elapsedTime;
                    playState = 40;
                } 
            } else if (!tiles[cursorRow][cursorCol].dead) {
                tiles[cursorRow][cursorCol].playAnim(0, -1);
                slideDirection = 4;
            } 
        } 
        Input.clearKeys();
    }

    /**
     * introPhase 0 draws an outline, 1 a sequence timed by introFrameTicks, and 2 a static panel.
     */
    private void paintIntro(Graphics g) {
        // introPhase picks the picture; update raises it and paint only draws.
        switch (introPhase) {
            case 0:
                // Phase 0 shows only a white outline of the screen.
                g.setColor(16777215);
                g.drawRect(0, 0, ScreenSize.width, ScreenSize.height);
                return;
            case 1:
                g.drawImage(introText, 0, 277, 0);
                if (introFrameTicks < 16) {
                    // Draws the right half of frame introFrame, centred; the frame images are
                    // assumed to share imgBackground's size, which gives the source rectangle.
                    g.drawRegion(frameImages[introFrame], imgBackground.getWidth() / 2, 0, imgBackground.getWidth() / 2, imgBackground.getHeight(), 0, (ScreenSize.width - (imgBackground.getWidth() / 2)) / 2, (ScreenSize.height - imgBackground.getHeight()) / 2, 0);
                } 
                if (introFrameTicks >= 16) {
                    g.drawRegion(frameImages[3], imgBackground.getWidth() / 2, 0, imgBackground.getWidth() / 2, imgBackground.getHeight(), 0, (ScreenSize.width - (imgBackground.getWidth() / 2)) / 2, (ScreenSize.height - imgBackground.getHeight()) / 2, 0);
                }
                if (introFrameTicks > 20 && introFrameTicks < 30) {
                    // introLogo is a strip of 6 equal frames, so introFrame must stay below 6 here.
                    // It sits 92 pixels right of the panel's left edge.
                    g.drawRegion(introLogo, (introLogo.getWidth() / 6) * introFrame, 0, introLogo.getWidth() / 6, introLogo.getHeight(), 0, ((ScreenSize.width - (imgBackground.getWidth() / 2)) / 2) + 92, (ScreenSize.height - imgBackground.getHeight()) / 2, 0);
                }
                if (introFrameTicks >= 30) {
                    g.drawRegion(frameImages[3], imgBackground.getWidth() / 2, 0, imgBackground.getWidth() / 2, imgBackground.getHeight(), 0, (ScreenSize.width - (imgBackground.getWidth() / 2)) / 2, (ScreenSize.height - imgBackground.getHeight()) / 2, 0);
                }
                if (introFrameTicks >= 34 && introFrameTicks < 48) {
                    // From tick 34 the left half of the frame is drawn in the same place.
                    g.drawRegion(frameImages[introFrame], 0, 0, imgBackground.getWidth() / 2, imgBackground.getHeight(), 0, (ScreenSize.width - (imgBackground.getWidth() / 2)) / 2, (ScreenSize.height - imgBackground.getHeight()) / 2, 0);
                } 
                if (introFrameTicks >= 48) {
                    g.drawRegion(frameImages[3], 0, 0, imgBackground.getWidth() / 2, imgBackground.getHeight(), 0, (ScreenSize.width - (imgBackground.getWidth() / 2)) / 2, (ScreenSize.height - imgBackground.getHeight()) / 2, 0);
                }
                if (introFrameTicks >= 48) {
                    // The clip width grows 6 pixels per tick from tick 52, revealing introOverlay
                    // left to right. At tick 57 it is 30 pixels wide.
                    g.setClip(((ScreenSize.width - (imgBackground.getWidth() / 2)) / 2) + 45, ((ScreenSize.height - imgBackground.getHeight()) / 2) + 42, (introFrameTicks - 52) * 6, 9);
                    g.drawImage(introOverlay, ((ScreenSize.width - (imgBackground.getWidth() / 2)) / 2) + 45, ((ScreenSize.height - imgBackground.getHeight()) / 2) + 42, 0);
                    return;
                }
                return;
            case 2:
                // Phase 2 loads its images when first drawn and shows two buttons in the bottom
                // corners, matching the two boxes updateIntro accepts.
                if (backdrop == null) {
                    backdrop = Resource.getImage(348);
                } 
                backdrop.draw(g, 0, 0, 1);
                backdrop.draw(g, 0, ScreenSize.height - backdrop.getHeight(), 0);
                if (introSprite == null) {
                    introSprite = Resource.getImage(685);
                } 
                Resource.drawIfPresent(g, introSprite, (ScreenSize.width - introSprite.getWidth()) / 2, (ScreenSize.height - introSprite.getHeight()) / 2, 0);
                Resource.drawById(g, 637, 0, 295, 0);
                Resource.drawById(g, 638, 215, 295, 0);
                return;
            default:
                return;
        }
    }

    /**
     * 按当前状态绘制对应界面。
     * @param graphics  绘图上下文
     */
    private void drawState(Graphics graphics) {

        // Each value of state selects one screen, and any other value draws nothing. Coordinates
        // assume a 240x320 canvas, so 120 and 160 are the centre. An image is fetched on first use
        // and kept in its field, so later frames skip the lookup. This method never loads
        // digitSprite, footerBar, arrowImage, volumeFrame, volumeBar, choiceImage, vibrationIcon,
        // bonusIcon, rainbowIcon, levelBanner, gameOverPanel, font or popupDialog, so they must be
        // set before a state that uses them is drawn.
        switch (this.state) {
            // Game menu: six buttons cut from menuButton, one per sixth of its height, in rows 30
            // px apart centred on the screen.
            case 4:
                if (menuButton == null) {
                    menuButton = Resource.getImage(311);
                }
                if (cornerImage == null) {
                    cornerImage = Resource.getImage(300);
                }
                if (menuBackground == null) {
                    menuBackground = Resource.getImage(303);
                }

                menuBackground.draw(graphics, 0, 0, 0);

                // 绘制左右装饰条
                Resource.drawById(graphics, 328, 0, 152, 0);
                Resource.drawById(graphics, 328, 174, 152, 2);

                // 绘制四角装饰
                cornerImage.draw(graphics, 120 - cornerImage.getWidth(), 0, 0);
                cornerImage.draw(graphics, 120, 0, 2);
                cornerImage.draw(graphics, 120 - cornerImage.getWidth(), ScreenSize.height - cornerImage.getHeight(), 1);
                cornerImage.draw(graphics, 120, ScreenSize.height - cornerImage.getHeight(), 3);

                // 绘制选项按钮
                for (int i = 0; i < 6; i++) {
                    // The selected entry uses the left half of its row in menuButton and every
                    // other entry the right half.
                    if (this.balance == i) {
                        Resource.drawRegion(graphics, menuButton.getImage(), 0,
                                i * menuButton.getHeight() / 6, menuButton.getWidth() / 2,
                                menuButton.getHeight() / 6, 0,
                                120 - menuButton.getWidth() / 4,
                                160 - menuButton.getHeight() / 2 + i * 30 + 5, 0);
                    } else {
                        Resource.drawRegion(graphics, menuButton.getImage(),
                                menuButton.getWidth() / 2,
                                i * menuButton.getHeight() / 6, menuButton.getWidth() / 2,
                                menuButton.getHeight() / 6, 0,
                                120 - menuButton.getWidth() / 4,
                                160 - menuButton.getHeight() / 2 + i * 30 + 5, 0);
                    }
                }
                break;

            // Settings screen: music and vibration rows with arrows that point at the selected
            // row.
            case 6:
                if (menuBackground == null) {
                    menuBackground = Resource.getImage(303);
                }
                if (titlePlate == null) {
                    titlePlate = Resource.getImage(305);
                }
                if (screenTitles == null) {
                    screenTitles = Resource.getImage(307);
                }
                if (cornerImage == null) {
                    cornerImage = Resource.getImage(300);
                }
                boolean firstSelected = false;
                if (balance == 0) firstSelected = true;

                menuBackground.draw(graphics, 0, 0, 0);

                cornerImage.draw(graphics, 110, 60, 2);
                cornerImage.draw(graphics, 10, 60, 0);
                cornerImage.draw(graphics, 10, cornerImage.getHeight() - 50, 1);
                cornerImage.draw(graphics, 110, cornerImage.getHeight() - 50, 3);

                // 绘制方向箭头动画
                arrowImage.draw(graphics, 180 + animFrame, balance * 320 * 60 / 320 + 110, 0);
                arrowImage.draw(graphics, 100 - animFrame, balance * 320 * 60 / 320 + 110, 2);
                animFrame++;
                if (animFrame > 5) {
                    animFrame = 0;
                }

                // 绘制标题和图标
                Resource.drawRegion(graphics, vibrationIcon.getImage(),
                        vibration * vibrationIcon.getWidth() / 2, 0, vibrationIcon.getWidth() / 2, vibrationIcon.getHeight(), 0, 135, 168, 0
                );
                // The progress bar is drawn over this image at the same point, (119,114), and is
                // cut to musicVolume thirds of its width. For example, width 90 with
                // musicVolume 2 shows 60 px. The vibration icon before it takes the left or right
                // half of its sheet according to vibration.
                volumeFrame.draw(graphics, 119, 114, 0);

                // 绘制进度条
                Resource.drawRegion(graphics, volumeBar.getImage(),
                        0, 16, musicVolume * volumeBar.getWidth() / 3,
                        volumeBar.getHeight() - 16, 0, 119, 114, 0
                );

                // 绘制选项
                Resource.drawRegion(graphics, choiceImage.getImage(),
                        balance * choiceImage.getWidth() / 2, 0,
                        choiceImage.getWidth() / 2, choiceImage.getHeight() / 2, 0, 40, 105, 0
                );

                // The second row uses the left half of its sheet cell when music is selected and
                // the right half otherwise.
                Resource.drawRegion(graphics, choiceImage.getImage(),
                        (firstSelected ? 1 : 0) * choiceImage.getWidth() / 2, choiceImage.getHeight() / 2,
                        choiceImage.getWidth() / 2, choiceImage.getHeight() / 2, 0, 40, 165, 0
                );

                // screenTitles is a sheet of seven rows, and each screen takes its own row. This
                // screen uses row 5, centred at y 30.
                titlePlate.draw(graphics, (ScreenSize.width - titlePlate.getWidth()) / 2, 0, 0);
                Resource.drawRegion(graphics, screenTitles.getImage(),
                        0, screenTitles.getHeight() / 7 * 5, screenTitles.getWidth(), screenTitles.getHeight() / 7, 0,
                        (ScreenSize.width - screenTitles.getWidth()) / 2, 30, 0
                );

                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(), 0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0, 0,
                        ScreenSize.height - footerBar.getHeight() / 6 + 5, 0
                );
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, footerBar.getHeight() / 6, footerBar.getWidth(), footerBar.getHeight() / 6, 0, ScreenSize.width - footerBar.getWidth(), ScreenSize.height -
                        footerBar.getHeight() / 6 + 5, 0
                );
                break;

            // Time-up screen: headerStrip is drawn without a check, because the time-up path
            // always creates it before state 11.
            case 11:
                if (backdrop == null) {
                    backdrop = Resource.getImage(348);
                }
                backdrop.draw(graphics, 0, 0, 1); // 顶部背景图
                backdrop.draw(graphics, 0, ScreenSize.height - backdrop.getHeight(), 0); // 底部背景图
                headerStrip.draw(graphics, 0); // 头部动画条
                // When character is null, only the background and the strip are shown.
                if (character != null) {
                    character.draw(graphics);
                }
                break;

            // Main menu: the entry chosen by balance is cut from mainMenuEntries and drawn between
            // bobbing arrows.
            case 12:
                if (mainMenuBackground == null) {
                    mainMenuBackground = Resource.getImage(342);
                }
                if (mainMenuEntries == null) {
                    mainMenuEntries = Resource.getImage(648);
                }
                if (buttonLevel2 == null) {
                    buttonLevel2 = Resource.getImage(341);
                }
                mainMenuBackground.draw(graphics, 0, 0, 0);
                buttonLevel2.draw(graphics, (ScreenSize.width - buttonLevel2.getWidth()) / 2, 285, 0);
                // mainMenuEntries has nine rows, and balance picks one (0–8). It is centred 10 px
                // above the bottom.
                Resource.drawRegion(graphics, mainMenuEntries.getImage(),
                        0, balance * mainMenuEntries.getHeight() / 9, mainMenuEntries.getWidth(), mainMenuEntries.getHeight() / 9, 0,
                        (ScreenSize.width - mainMenuEntries.getWidth()) / 2, ScreenSize.height - mainMenuEntries.getHeight() / 9 - 10, 0
                );

                // 绘制方向箭头动画
                arrowImage.draw(graphics, (ScreenSize.width + mainMenuEntries.getWidth()) / 2 + animFrame, 286, 0);
                // The arrows flank mainMenuEntries. The right arrow starts at its right edge, and the
                // left arrow sits 20 px past its left edge; both drift outward with animFrame.
                arrowImage.draw(graphics, (ScreenSize.width - mainMenuEntries.getWidth()) / 2 - 20 - animFrame, 286, 2);
                animFrame++;
                if (animFrame > 5) {
                    animFrame = 0;
                }
                break;

            // Level result screen: the labels come from buttonSound and five numbers are drawn
            // beside them.
            case 13:
                if (menuBackground == null) {
                    menuBackground = Resource.getImage(303);
                }
                if (titlePlate == null) {
                    titlePlate = Resource.getImage(305);
                }
                if (screenTitles == null) {
                    screenTitles = Resource.getImage(307);
                }
                if (buttonSound == null) {
                    buttonSound = Resource.getImage(310);
                }

                menuBackground.draw(graphics, 0, 0, 0);
                paintBackdrop(graphics);

                // This screen uses row 0 of screenTitles.
                Resource.drawRegion(graphics, screenTitles.getImage(),
                        0, 0, screenTitles.getWidth(), screenTitles.getHeight() / 7, 0,
                        (ScreenSize.width - screenTitles.getWidth()) / 2, 30, 0
                );

                //根据状态显示不同内容
                if (levelNumber != -1) {

                    graphics.setClip(30, 100, 80, 135);
                    buttonSound.draw(graphics, 30, 100, 0);
                    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);

                    //定义数字横坐标
                    int x = 130;
                    // Rows show bestChain + 1, elapsedTime / 15, tiles cleared, effects applied
                    // and the final score.
                    drawNumber(graphics, digitSprite.getImage(), this.bestChain + 1, x, 105);
                    drawNumber(graphics, digitSprite.getImage(), (int) this.elapsedTime / 15, x, 132);
                    drawNumber(graphics, digitSprite.getImage(), this.hitCount, x, 160);
                    drawNumber(graphics, digitSprite.getImage(), this.comboCount, x, 190);
                    drawNumber(graphics, digitSprite.getImage(), this.totalScore, x, 215);

                } else {
                    // 绘制标签标题

                    Resource.drawById(graphics, 705, 30, 100, 0);
                    Resource.drawById(graphics, 707, 30, 130, 0);
                    Resource.drawById(graphics, 708, 30, 160, 0);
                    Resource.drawById(graphics, 711, 30, 190, 0);
                    Resource.drawById(graphics, 710, 30, 220, 0);

                    //定义数字横坐标
                    int x = 130;
                    drawNumber(graphics, digitSprite.getImage(), this.bestChain + 1, x, 105);
                    drawNumber(graphics, digitSprite.getImage(), this.hitCount, x, 135);
                    drawNumber(graphics, digitSprite.getImage(), this.comboCount, x, 165);
                    drawNumber(graphics, digitSprite.getImage(), this.totalScore, x, 195);
                    // A challengeBest of 0 means nothing separate to show, so the fifth row repeats
                    // totalScore.
                    if (this.challengeBest == 0) {
                        drawNumber(graphics, digitSprite.getImage(), this.totalScore, x, 225);
                    } else {
                        drawNumber(graphics, digitSprite.getImage(), this.challengeBest, x, 225);
                    }
                }
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0,
                        120 - footerBar.getWidth() / 2, ScreenSize.height - footerBar.getHeight() / 6 + 7,
                        0
                );

                break;

            // Transition screen: everything but the target is drawn while the strip slides; the
            // target shown is the one startLevel set.
            case 15:
                if (backdrop == null) {
                    backdrop = Resource.getImage(348);
                }
                backdrop.draw(graphics, 0, 0, 1); // 顶部背景图
                backdrop.draw(graphics, 0, ScreenSize.height - backdrop.getHeight(), 0); // 底部背景图
                if (headerStrip == null) {
                    headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
                }
                headerStrip.draw(graphics, 0); // 头部动画条
                if (character != null) {
                    character.draw(graphics);
                }
                // A playMode of 4 hides the bonus icon and the target score.
                if (playMode != 4) {
                    bonusIcon.draw(graphics, (ScreenSize.width - bonusIcon.getWidth()) / 2 - 35, 240, 0);
                    drawNumber(graphics, digitSprite.getImage(), targetScore, 130, 245);
                }
                break;

            // Help screen: ten lines of messages[0] starting at line cursor.
            case 16:
                if (menuBackground == null) {
                    menuBackground = Resource.getImage(303);
                }
                if (titlePlate == null) {
                    titlePlate = Resource.getImage(305);
                }
                if (screenTitles == null) {
                    screenTitles = Resource.getImage(307);
                }

                menuBackground.draw(graphics, 0, 0, 0);

                paintBackdrop(graphics);
                graphics.setColor(0x00fddd7b); // 浅黄色文字
                drawWrappedText(
                        graphics, messages[0], cursor, 20, 80,
                        200, font.getHeight() * 10, 0
                );

                // This screen uses row 1 of screenTitles.
                Resource.drawRegion(graphics, screenTitles.getImage(),
                        0, screenTitles.getHeight() / 7, screenTitles.getWidth(), screenTitles.getHeight() / 7, 0,
                        (ScreenSize.width - screenTitles.getWidth()) / 2, 30, 0
                );

                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0, 0, ScreenSize.height -
                        footerBar.getHeight() / 6 + 5, 0
                );
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, footerBar.getHeight() / 6, footerBar.getWidth(), footerBar.getHeight() /
                        6, 0, ScreenSize.width - footerBar.getWidth(), ScreenSize.height - footerBar.getHeight() / 6 +
                        5, 0
                );
                break;

            // Retry screen after time up, with two buttons at the bottom corners.
            case 18:
                if (menuBackground == null) {
                    menuBackground = Resource.getImage(303);
                }

                menuBackground.draw(graphics, 0, 0, 0);

                if (buttonRetry == null) {
                    buttonRetry = Resource.getImage(649);
                }
                Resource.drawIfPresent(graphics, buttonRetry, 120 -
                        buttonRetry.getWidth() / 2, 160 - buttonRetry.getHeight() / 2, 0);

                // 绘制选项按钮
                Resource.drawById(graphics, 652, 0, 295, 0);
                Resource.drawById(graphics, 653, 165, 295, 0);
                break;

            // High-score screen: three image pieces at the top and five ranked rows below.
            case 20:
                if (menuBackground == null) {
                    menuBackground = Resource.getImage(303);
                }
                if (titlePlate == null) {
                    titlePlate = Resource.getImage(305);
                }
                if (screenTitles == null) {
                    screenTitles = Resource.getImage(307);
                }

                menuBackground.draw(graphics, 0, 0, 0);

                paintBackdrop(graphics);
                Resource.drawRegion(graphics, rainbowIcon.getImage(),
                        0, 0, rainbowIcon.getWidth() / 3, rainbowIcon.getHeight(), 0,
                        (ScreenSize.width - rainbowIcon.getWidth() / 3) / 2 - 80, 78, 0
                );
                Resource.drawRegion(graphics, rainbowIcon.getImage(),
                        rainbowIcon.getWidth() / 3, 0, rainbowIcon.getWidth() / 3, rainbowIcon.getHeight(),
                        0, (ScreenSize.width - rainbowIcon.getWidth() / 3) / 2 - 20, 78, 0
                );
                Resource.drawRegion(graphics, rainbowIcon.getImage(),
                        rainbowIcon.getWidth() / 3 * 2, 0, rainbowIcon.getWidth() / 3,
                        rainbowIcon.getHeight(), 0, ((ScreenSize.width - rainbowIcon.getWidth() / 3) / 2) +
                        80, 78, 0
                );

                titlePlate.draw(graphics, (ScreenSize.width - titlePlate.getWidth()) / 2, -5, 0);
                // This screen uses row 4 of screenTitles.
                Resource.drawRegion(graphics, screenTitles.getImage(),
                        0, 4 * screenTitles.getHeight() / 7, screenTitles.getWidth(), screenTitles.getHeight() /
                        7, 0, (ScreenSize.width - screenTitles.getWidth()) / 2, 30, 0
                );

                // This draws five rows, so highScoreNames and highScores need at least five
                // entries. The numbers step 30 px and the labels step 31 px; by row 4, the numbers
                // are at y 230 and the label at y 224.
                for (int i = 0; i < 5; i++) {
                    drawNumber(graphics, digitSprite.getImage(), i + 1, 30,
                            110 + i * 30
                    );
                    graphics.drawString(this.highScoreNames[i], (ScreenSize.width - font.stringWidth(this.highScoreNames[i])) / 2 - 25, 100 + i * 31, 0);
                    drawDigits(graphics, digitSprite.getImage(), this.highScores[i], 205,
                            110 + i * 30
                    );
                }

                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0, 0,
                        ScreenSize.height - footerBar.getHeight() / 6 + 5, 0
                );
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, footerBar.getHeight() / 6, footerBar.getWidth(),
                        footerBar.getHeight() / 6, 0, ScreenSize.width - footerBar.getWidth(), ScreenSize.height -
                        footerBar.getHeight() / 6 + 5, 0
                );
                break;

            // Item menu: four slots, each with an icon, a label, and either a stock count or the
            // double-score banner.
            case 22:
                if (menuBackground == null) {
                    menuBackground = Resource.getImage(303);
                }
                if (titlePlate == null) {
                    titlePlate = Resource.getImage(305);
                }
                if (screenTitles == null) {
                    screenTitles = Resource.getImage(307);
                }
                if (buttonScores == null) {
                    buttonScores = Resource.getImage(304);
                }
                if (boardSprite == null) {
                    boardSprite = Resource.getImage(301);
                }
                if (itemDigits == null) {
                    itemDigits = Resource.getImage(617);
                }
                if (itemLabels == null) {
                    itemLabels = Resource.getImage(343);
                }
                if (itemIcons == null) {
                    itemIcons = Resource.getImage(93);
                }

                menuBackground.draw(graphics, 0, 0, 0);

                buttonScores.draw(graphics, 25, -15, 0);
                buttonScores.draw(graphics, ScreenSize.width - buttonScores.getWidth() - 30, -15, 2);

                // 绘制 4 个条目底板
                for (int i = 0; i < 4; i++) {
                    // Each slot is built from boardSprite pieces: a 54-px left edge, two 66-px
                    // middles overlapping at x 79 and 90, a 54-px right edge, and a 20-px bottom
                    // strip 43 px lower.
                    Resource.drawRegion(graphics, boardSprite.getImage(),
                            0, 0, 54, 43, 0, 25, 35 + i * 55, 0
                    );

                    Resource.drawRegion(graphics, boardSprite.getImage(),
                            54, 0, 66, 43, 0, 79, 35 + i * 55, 0
                    );

                    Resource.drawRegion(graphics, boardSprite.getImage(),
                            54, 0, 66, 43, 0, 90, 35 + i * 55, 0
                    );

                    Resource.drawRegion(graphics, boardSprite.getImage(),
                            120, 0, 54, 43, 0, 155, 35 + i * 55, 0
                    );

                    Resource.drawRegion(graphics, boardSprite.getImage(),
                            0, 75, 54, 20, 0, 25, 78 + i * 55, 0
                    );

                    Resource.drawRegion(graphics, boardSprite.getImage(),
                            54, 75, 66, 20, 0, 79, 78 + i * 55, 0
                    );
                    Resource.drawRegion(graphics, boardSprite.getImage(),
                            54, 75, 66, 20, 0, 90, 78 + i * 55, 0
                    );
                    Resource.drawRegion(graphics, boardSprite.getImage(),
                            120, 75, 54, 20, 0, 155, 78 + i * 55, 0
                    );
                }

                // 绘制条目按钮和状态
                for (int i = 0; i < 4; i++) {
                    // itemLabels has four rows in two columns. The selected entry takes the right
                    // half and the others the left half.
                    if (this.balance == i) {
                        Resource.drawRegion(graphics, itemLabels.getImage(),
                                itemLabels.getWidth() / 2, (i * itemLabels.getHeight() / 4),
                                itemLabels.getWidth() / 2, itemLabels.getHeight() / 4, 0, 80, 55 * i + 60, 0
                        );
                        // Entry 3 shows levelBanner only once double points is active; the
                        // selected entry uses the banner's right half.
                        if (i == 3) {
                            if (this.difficulty == 2) {
                                Resource.drawRegion(graphics, levelBanner.getImage(),
                                        levelBanner.getWidth() / 2, 0, levelBanner.getWidth() / 2,
                                        levelBanner.getHeight(), 0, 165, 227, 0
                                );
                            }
                        } else {
                            drawItemCount(graphics, itemDigits.getImage(), this.inventory[i], 165, i * 55 + 65, false);
                        }
                    } else {
                        Resource.drawRegion(graphics, itemLabels.getImage(),
                                0, i * itemLabels.getHeight() / 4, itemLabels.getWidth() / 2,
                                itemLabels.getHeight() / 4, 0, 80, 55 * i + 60, 0
                        );
                        if (i == 3) {
                            if (this.difficulty == 2) {
                                Resource.drawRegion(graphics, levelBanner.getImage(),
                                        0, 0, levelBanner.getWidth() / 2, levelBanner.getHeight(),
                                        0, 165, 227, 0
                                );
                            }
                        } else {
                            drawItemCount(graphics, itemDigits.getImage(), this.inventory[i], 165, i * 55 + 65, true);
                        }
                    }
                }

                // itemIcons holds four icons side by side. Entries 0–3 take columns 1, 0, 2, 3
                // in that order, at y 58, 113, 168 and 223.
                Resource.drawRegion(graphics, itemIcons.getImage(),
                        itemIcons.getWidth() / 4, 0, itemIcons.getWidth() / 4,
                        itemIcons.getHeight(), 0, 55, 58, 0
                );
                Resource.drawRegion(graphics, itemIcons.getImage(),
                        0, 0, itemIcons.getWidth() / 4, itemIcons.getHeight(), 0, 55, 113,
                        0
                );
                Resource.drawRegion(graphics, itemIcons.getImage(),
                        2 * itemIcons.getWidth() / 4, 0, itemIcons.getWidth() / 4,
                        itemIcons.getHeight(), 0, 55, 168, 0
                );
                Resource.drawRegion(graphics, itemIcons.getImage(),
                        3 * itemIcons.getWidth() / 4, 0, itemIcons.getWidth() / 4,
                        itemIcons.getHeight(), 0, 55, 223, 0
                );

                // y -40 puts most of titlePlate above the top edge. The title uses row 2, drawn
                // at y 0.
                titlePlate.draw(graphics, (ScreenSize.width - titlePlate.getWidth()) / 2, -40, 0);
                Resource.drawRegion(graphics, screenTitles.getImage(),
                        0, 2 * screenTitles.getHeight() / 7, screenTitles.getWidth(), screenTitles.getHeight() /
                        7, 0, (ScreenSize.width - screenTitles.getWidth()) / 2, 0, 0
                );

                // 绘制底部状态条
                if (this.balance == 3) {
                    // The left key depends on the selected entry. Entry 3 shows footer row 3 only
                    // when difficulty is 1. Entries with stock show row 5. Empty entries show row
                    // 3 only in easyMode. Otherwise there is no left key. balance must be 0–3 here
                    // because it indexes inventory and itemDescriptions.
                    if (this.difficulty == 1) {
                        Resource.drawRegion(graphics, footerBar.getImage(),
                                0, footerBar.getHeight() / 6 * 3, footerBar.getWidth(),
                                footerBar.getHeight() / 6, 0, 0, ScreenSize.height - footerBar.getHeight() / 6, 0
                        );
                    }
                } else if (this.inventory[this.balance] > 0) {
                    Resource.drawRegion(graphics, footerBar.getImage(),
                            0, footerBar.getHeight() / 6 * 5, footerBar.getWidth(), footerBar.getHeight() /
                            6, 0, 0, ScreenSize.height - footerBar.getHeight() / 6, 0
                    );
                } else {
                    if (this.easyMode) {
                        Resource.drawRegion(graphics, footerBar.getImage(),
                                0, footerBar.getHeight() / 6 * 3, footerBar.getWidth(), footerBar.getHeight() /
                                6, 0, 0, ScreenSize.height - footerBar.getHeight() / 6, 0
                        );
                    }
                }
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, footerBar.getHeight() / 6, footerBar.getWidth(), footerBar.getHeight() / 6, 0,
                        ScreenSize.width - footerBar.getWidth(), ScreenSize.height - footerBar.getHeight() / 6, 0
                );
                graphics.setColor(0x00ffffff); // 白色文字
                // itemDescriptions needs an entry for each balance from 0 to 3. The text is centred
                // on x 120 at y 265.
                graphics.drawString(
                        itemDescriptions[this.balance],
                        120 - font.stringWidth(itemDescriptions[this.balance]) / 2,
                        265, 0 // 提示文字
                );
                break;

            // Record screen: rows of tiles from images 320 and 322, then titlePlate, bottomPanel
            // and the footer keys.
            case 24:
                if (menuBackground == null) {
                    menuBackground = Resource.getImage(303);
                }
                if (titlePlate == null) {
                    titlePlate = Resource.getImage(305);
                }
                Resource.drawIfPresent(graphics, menuBackground, 0, 0, 0);

                // Copies 66 px apart until the width is covered; 240 px takes four copies, at 0,
                // 66, 132 and 198.
                for (int i = 0; i * 66 < ScreenSize.width; i++) {
                    Resource.drawById(graphics, 320, i * 66, 50, 0);
                }
                for (int i = 0; i * 66 < ScreenSize.width; i++) {
                    Resource.drawById(graphics, 322, i * 66, 93, 0);
                }
                for (int i = 0; i * 66 < ScreenSize.width; i++) {
                    Resource.drawById(graphics, 322, i * 66, 125, 0);
                }
                for (int i = 0; i * 66 < ScreenSize.width; i++) {
                    Resource.drawById(graphics, 322, i * 66, 157, 0);
                }
                for (int i = 0; i * 66 < ScreenSize.width; i++) {
                    Resource.drawById(graphics, 320, i * 66, 170, 1);
                }

                Resource.drawIfPresent(graphics, titlePlate, 0, -10, 0);

                if (this.bottomPanel == null) {
                    this.bottomPanel = Resource.getImage(601);
                }
                Resource.drawIfPresent(graphics, this.bottomPanel,
                        (ScreenSize.width - this.bottomPanel.getWidth()) / 2,
                        ScreenSize.height - this.bottomPanel.getHeight() - 3, 0
                );
                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, footerBar.getHeight() / 6 * 4, footerBar.getWidth(),
                        footerBar.getHeight() / 6, 0, -5, ScreenSize.height - footerBar.getHeight() / 6, 0
                );
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, footerBar.getHeight() / 6, footerBar.getWidth(), footerBar.getHeight() /
                        6, 0, ScreenSize.width - footerBar.getWidth() + 5, ScreenSize.height - footerBar.getHeight() / 6,
                        0
                );
                Resource.drawById(graphics, 346, 14, 97, 0);
                Resource.drawById(graphics, 347, 50, 145, 0);
                break;

            // Confirmation before a new game replaces the saved one, with two buttons in the
            // bottom corners.
            case 28:
                if (backdrop == null) {
                    backdrop = Resource.getImage(348);
                }
                backdrop.draw(graphics, 0, 0, 1); // 顶部背景
                backdrop.draw(graphics, 0, ScreenSize.height - backdrop.getHeight(), 0); // 底部背景
                graphics.setColor(0);
                graphics.drawString("开始新游戏存档将丢失",
                        120 - font.stringWidth("开始新游戏存档将丢失") / 2,
                        160 - font.getHeight(), 0
                );
                graphics.drawString("是否继续",
                        120 - font.stringWidth("是否继续") / 2, 160, 0
                );
                Resource.drawById(graphics, 637, 0, 295, 0);
                Resource.drawById(graphics, 638, 215, 295, 0);
                break;

            // Target screen opened from the game menu: the target for the level below bonusIcon.
            case 30:
                if (menuBackground == null) {
                    menuBackground = Resource.getImage(303);
                }
                menuBackground.draw(graphics, 0, 0, 0);

                for (int i = 0; i * 66 < ScreenSize.width; i++) {
                    Resource.drawById(graphics, 320, i * 66, 50, 0);
                }
                for (int i = 0; i * 66 < ScreenSize.width; i++) {
                    Resource.drawById(graphics, 322, i * 66, 93, 0);
                }
                for (int i = 0; i * 66 < ScreenSize.width; i++) {
                    Resource.drawById(graphics, 322, i * 66, 125, 0);
                }
                for (int i = 0; i * 66 < ScreenSize.width; i++) {
                    Resource.drawById(graphics, 322, i * 66, 157, 0);
                }
                for (int i = 0; i * 66 < ScreenSize.width; i++) {
                    Resource.drawById(graphics, 320, i * 66, 170, 1);
                }

                bonusIcon.draw(graphics, (ScreenSize.width - bonusIcon.getWidth()) / 2, 106, 0);
                if (levelNumber != -1) {
                    // When levelNumber is -1, the screen shows 0 at x 120 instead of targetScore
                    // at x 95.
                    drawNumber(graphics, digitSprite.getImage(), targetScore, 95, 150);
                } else {
                    drawNumber(graphics, digitSprite.getImage(), 0, 120, 150);
                }
                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0,
                        (ScreenSize.width - footerBar.getWidth()) / 2, ScreenSize.height - footerBar.getHeight() / 6, 0
                );
                break;

            // Quit confirmation: a different centred image in and out of a game, and two buttons
            // at the bottom.
            case 32:
                if (backdrop == null) {
                    backdrop = Resource.getImage(348);
                }
                backdrop.draw(graphics, 0, 0, 1); // 顶部背景
                backdrop.draw(graphics, 0, ScreenSize.height - backdrop.getHeight(), 0); // 底部背景
                // inGame picks which of the two images is centred on the screen.
                if (inGame) {
                    if (imageOn == null) {
                        imageOn = Resource.getImage(684);
                    }
                    Resource.drawIfPresent(graphics, imageOn, (ScreenSize.width - imageOn.getWidth()) / 2, (ScreenSize.height - imageOn.getHeight()) / 2, 0);
                } else {
                    if (imageOff == null) {
                        imageOff = Resource.getImage(683);
                    }
                    Resource.drawIfPresent(graphics, imageOff, (ScreenSize.width - imageOff.getWidth()) / 2, (ScreenSize.height - imageOff.getHeight()) / 2, 0);
                }

                // gameOverPanel is drawn nowhere; only its size is used to place the two buttons.
                Resource.drawById(graphics, 637, 0, ScreenSize.height - this.gameOverPanel.getHeight(), 0);
                Resource.drawById(graphics, 638, ScreenSize.width - this.gameOverPanel.getWidth() / 2, ScreenSize.height - this.gameOverPanel.getHeight(), 0);
                break;

            // About screen: aboutText wrapped to a 200-px box over the shared backdrop.
            case 34:
                if (menuBackground == null) {
                    menuBackground = Resource.getImage(303);
                }
                if (titlePlate == null) {
                    titlePlate = Resource.getImage(305);
                }
                if (screenTitles == null) {
                    screenTitles = Resource.getImage(307);
                }

                menuBackground.draw(graphics, 0, 0, 0);

                paintBackdrop(graphics);
                drawWrappedText(
                        graphics, aboutText[0],
                        0, 20,
                        80, 200,
                        200, 0
                );

                Resource.drawRegion(graphics, screenTitles.getImage(),
                        0, screenTitles.getHeight() / 7 * 3, screenTitles.getWidth(), screenTitles.getHeight() /
                        7, 0, (ScreenSize.width - screenTitles.getWidth()) / 2, 30, 0
                );

                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0, 0,
                        ScreenSize.height - footerBar.getHeight() / 6 + 5, 0
                );
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, footerBar.getHeight() / 6, footerBar.getWidth(), footerBar.getHeight() /
                        6, 0, ScreenSize.width - footerBar.getWidth(), ScreenSize.height - footerBar.getHeight() / 6 +
                        5, 0
                );
                break;

            case 36:
                // popupDialog is static and shared with state 44, and it is given the screen size.
                popupDialog.draw(graphics, ScreenSize.width, ScreenSize.height);
                break;

            // Award screen after levels 2, 4, 6 and 7: a picture, one row of awardIcons and the
            // matching help text.
            case 38:
                if (menuBackground == null) {
                    menuBackground = Resource.getImage(303);
                }
                if (awardPanel == null) {
                    awardPanel = Resource.getImage(699);
                }
                if (awardIcons == null) {
                    awardIcons = Resource.getImage(700);
                }

                menuBackground.draw(graphics, 0, 0, 0);
                paintBackdrop(graphics);
                Resource.drawIfPresent(graphics, awardPanel, 120 - awardPanel.getWidth() / 2, 96, 0);
                graphics.setColor(0x00fddd7b); // 浅黄色文字
                // Each level has its own image id and icon row; the rows run 0, 1, 3 and 2 for
                // levels 2, 4, 6 and 7.
                if (levelNumber == 2) {
                    Resource.drawById(graphics, 22, 102, 106 + awardPanel.getHeight() - 10, 0);
                    Resource.drawRegion(graphics, awardIcons.getImage(),
                            0, 0, awardIcons.getWidth(), awardIcons.getHeight() / 4, 0,
                            120 - awardIcons.getWidth() / 2, 106 + awardPanel.getHeight() + 50 - 22, 0
                    );
                    drawWrappedText(graphics, helpTexts[0], 0, 20,
                            106 + awardPanel.getHeight() + 56 + font.getHeight() - 22, 200, font.getHeight() * 4, 0);
                } else if (levelNumber == 4) {
                    Resource.drawById(graphics, 44, 102, 106 + awardPanel.getHeight() - 10, 0);
                    Resource.drawRegion(graphics, awardIcons.getImage(),
                            0, awardIcons.getHeight() / 4, awardIcons.getWidth(), awardIcons.getHeight() / 4, 0,
                            120 - awardIcons.getWidth() / 2, 106 + awardPanel.getHeight() + 50 - 22, 0
                    );
                    drawWrappedText(graphics, helpTexts[1], 0, 20,
                            106 + awardPanel.getHeight() + 56 + font.getHeight() - 22, 200, font.getHeight() * 4, 0);
                } else if (levelNumber == 6) {
                    Resource.drawById(graphics, 29, 102, 106 + awardPanel.getHeight() - 10, 0);
                    Resource.drawRegion(graphics, awardIcons.getImage(),
                            0, awardIcons.getHeight() / 4 * 3, awardIcons.getWidth(), awardIcons.getHeight() / 4, 0,
                            120 - awardIcons.getWidth() / 2, 106 + awardPanel.getHeight() + 50 - 22, 0
                    );
                    drawWrappedText(graphics, helpTexts[2], 0, 20,
                            106 + awardPanel.getHeight() + 56 + font.getHeight() - 22, 200, font.getHeight() * 4, 0);
                } else if (levelNumber == 7) {
                    Resource.drawById(graphics, 41, 102, 106 + awardPanel.getHeight() - 10, 0);
                    Resource.drawRegion(graphics, awardIcons.getImage(),
                            0, awardIcons.getHeight() / 4 * 2, awardIcons.getWidth(), awardIcons.getHeight() / 4, 0,
                            120 - awardIcons.getWidth() / 2, 106 + awardPanel.getHeight() + 50 - 22, 0
                    );
                    drawWrappedText(graphics, helpTexts[3], 0, 20,
                            106 + awardPanel.getHeight() + 56 + font.getHeight() - 22, 200, font.getHeight() * 4, 0);
                }
                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0,
                        120 - footerBar.getWidth() / 2, ScreenSize.height - footerBar.getHeight() / 6 + 5, 0
                );
                break;

            // Locked notice: it draws mainMenuBackground, which the main menu loaded just before.
            case 40:
                if (noticeImage == null) {
                    noticeImage = Resource.getImage(712);
                }
                // Within this method, only state 12 loads mainMenuBackground.
                Resource.drawIfPresent(graphics, mainMenuBackground, 0, 0, 0);
                Resource.drawById(graphics, 327, -1, 99, 0);
                Resource.drawById(graphics, 330, 65, 99, 0);
                Resource.drawById(graphics, 330, 120, 99, 2);
                Resource.drawById(graphics, 327, 175, 99, 2);
                Resource.drawById(graphics, 327, -1, 160, 1);
                Resource.drawById(graphics, 330, 65, 160, 1);
                Resource.drawById(graphics, 330, 120, 160, 3);
                Resource.drawById(graphics, 327, 175, 160, 3);
                Resource.drawIfPresent(graphics, noticeImage, 120 - noticeImage.getWidth() / 2,
                        160 - noticeImage.getHeight() / 2, 0);
                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0,
                        120 - footerBar.getWidth() / 2, ScreenSize.height - footerBar.getHeight() / 6, 0
                );
                break;

            // Pause screen: two centred lines on black.
            case 42:
                graphics.setColor(0);
                graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                graphics.setColor(0x00ffffff); // 白色文字
                graphics.drawString("暂停中...", 120 - font.stringWidth("暂停中...") / 2,
                        160 - font.getHeight(), 0);
                graphics.drawString("按任意键继续",
                        120 - font.stringWidth("按任意键继续") / 2, 160, 0);
                break;

            // Exit screen: the same shared dialog as state 36, so popupDialog must be set before
            // state 44 is shown.
            case 44:
                popupDialog.draw(graphics, ScreenSize.width, ScreenSize.height);
                break;

            // Bonus screen shown once when challenge mode unlocks.
            case 46:
                if (backdrop == null) {
                    backdrop = Resource.getImage(348);
                }
                backdrop.draw(graphics, 0, 0, 1); // 顶部背景
                backdrop.draw(graphics, 0, ScreenSize.height - backdrop.getHeight(), 0); // 底部背景

                Resource.drawById(graphics, 716, 20, 145, 0);

                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0, 120 -
                        footerBar.getWidth() / 2, ScreenSize.height - footerBar.getHeight() / 6, 0
                );
                break;
            default:
                break;
        }
    }

    /**
     * Draws the framed panel shared by several menus: buttonScores in both top corners, a
     * 240-px-wide frame built from boardSprite pieces below them, and titlePlate on top except on
     * the award screen.
     */
    public final void paintBackdrop(Graphics graphics) {
        if (boardSprite == null) {
            boardSprite = Resource.getImage(301);
        }
        if (buttonScores == null) {
            buttonScores = Resource.getImage(304);
        }
        buttonScores.draw(graphics, 0, 0, 0);
        buttonScores.draw(graphics, ScreenSize.width - buttonScores.getWidth(), 0, 2);
        // each row is built from a left edge, two copies of the middle piece and a right edge
        Resource.drawRegion(graphics, boardSprite.getImage(), 0, 0, 54, 43, 0, 0, buttonScores.getHeight(), 0);
        // The four pieces span 0 to 54, 54 to 120, 120 to 186 and 186 to 240, covering the 240-px
        // width.
        Resource.drawRegion(graphics, boardSprite.getImage(), 54, 0, 66, 43, 0, 54, buttonScores.getHeight(), 0);
        Resource.drawRegion(graphics, boardSprite.getImage(), 54, 0, 66, 43, 0, 120, buttonScores.getHeight(), 0);
        Resource.drawRegion(graphics, boardSprite.getImage(), 120, 0, 54, 43, 0, 186, buttonScores.getHeight(), 0);
        // Each pass draws the 32-px middle band three times, 10 px apart; the last pass starts at
        // +191, so it ends where the bottom band at +223 begins.
        for (int i = 0; i < 5; i++) {
            Resource.drawRegion(graphics, boardSprite.getImage(), 0, 43, 54, 32, 0, 0, buttonScores.getHeight() + 43 + 32 * i, 0);
            Resource.drawRegion(graphics, boardSprite.getImage(), 54, 43, 66, 32, 0, 54, buttonScores.getHeight() + 43 + 32 * i, 0);
            Resource.drawRegion(graphics, boardSprite.getImage(), 54, 43, 66, 32, 0, 120, buttonScores.getHeight() + 43 + 32 * i, 0);
            Resource.drawRegion(graphics, boardSprite.getImage(), 120, 43, 54, 32, 0, 186, buttonScores.getHeight() + 43 + 32 * i, 0);
            Resource.drawRegion(graphics, boardSprite.getImage(), 0, 43, 54, 32, 0, 0, buttonScores.getHeight() + 43 + 32 * i + 10, 0);
            Resource.drawRegion(graphics, boardSprite.getImage(), 54, 43, 66, 32, 0, 54, buttonScores.getHeight() + 43 + 32 * i + 10, 0);
            Resource.drawRegion(graphics, boardSprite.getImage(), 54, 43, 66, 32, 0, 120, buttonScores.getHeight() + 43 + 32 * i + 10, 0);
            Resource.drawRegion(graphics, boardSprite.getImage(), 120, 43, 54, 32, 0, 186, buttonScores.getHeight() + 43 + 32 * i + 10, 0);
            Resource.drawRegion(graphics, boardSprite.getImage(), 0, 43, 54, 32, 0, 0, buttonScores.getHeight() + 43 + 32 * i + 10 + 10, 0);
            Resource.drawRegion(graphics, boardSprite.getImage(), 54, 43, 66, 32, 0, 54, buttonScores.getHeight() + 43 + 32 * i + 10 + 10, 0);
            Resource.drawRegion(graphics, boardSprite.getImage(), 54, 43, 66, 32, 0, 120, buttonScores.getHeight() + 43 + 32 * i + 10 + 10, 0);
            Resource.drawRegion(graphics, boardSprite.getImage(), 120, 43, 54, 32, 0, 186, buttonScores.getHeight() + 43 + 32 * i + 10 + 10, 0);
        }
        Resource.drawRegion(graphics, boardSprite.getImage(), 0, 75, 54, 20, 0, 0, buttonScores.getHeight() + 43 + 160 + 10 + 10, 0);
        Resource.drawRegion(graphics, boardSprite.getImage(), 54, 75, 66, 20, 0, 54, buttonScores.getHeight() + 43 + 160 + 10 + 10, 0);
        Resource.drawRegion(graphics, boardSprite.getImage(), 54, 75, 66, 20, 0, 120, buttonScores.getHeight() + 43 + 160 + 10 + 10, 0);
        Resource.drawRegion(graphics, boardSprite.getImage(), 120, 75, 54, 20, 0, 186, buttonScores.getHeight() + 43 + 160 + 10 + 10, 0);
        // Every screen that calls this except 38 loads titlePlate first, and 38 skips it.
        if (state != 38) {
            titlePlate.draw(graphics, (ScreenSize.width - titlePlate.getWidth()) / 2, -5, 0);
        }
    }

    // places the score panel further left the more digits the value has
    public final void paintScorePanel(Graphics graphics, int value) {
        // A score of 5400 puts the panel at x 140; 10,000,000 or more draws nothing.
        if (value == 0) {
            Resource.drawIfPresent(graphics, scorePanel, 180, -2, 0);
            return;
        }
        if (value < 1000) {
            Resource.drawIfPresent(graphics, scorePanel, 155, -2, 0);
            return;
        }
        if (value < 10000) {
            Resource.drawIfPresent(graphics, scorePanel, 140, -2, 0);
            return;
        }
        if (value < 100000) {
            Resource.drawIfPresent(graphics, scorePanel, 130, -2, 0);
            return;
        }
        if (value < 1000000) {
            Resource.drawIfPresent(graphics, scorePanel, 115, -2, 0);
            return;
        }
        if (value < 10000000) {
            Resource.drawIfPresent(graphics, scorePanel, 100, -2, 0);
        }
    }

    /**
     * Draws one frame of play in layers: background and HUD numbers, the clipped board, effect
     * markers, flying SlideSprites, the bottom strip, panels, character and time bar, then the
     * cursor and hints, chain count, overlays, level intro bars and tutorial tips.
     */
    private void paintScene(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        // While a kind-1 effect runs, the background, score, level and countdown are replaced with
        // black.
        if (!kind1Active) {
            gameBackground.draw(graphics, offsetX, offsetY, 0);
            // The score is right-aligned at x 220 and the level number left-aligned at x 50.
            drawDigits(graphics, hudDigits.getImage(), totalScore, 220, 1);
            paintScorePanel(graphics, totalScore);
            drawNumber(graphics, hudDigits.getImage(), levelNumber, 50, 1);
            // The shown count drops by one for every 15 ticks of elapsedTime, e.g. timeLimit 120 at
            // elapsedTime 45 shows 117.
            drawThreeDigits(graphics, digitSprite.getImage(), (int) (timeLimit - elapsedTime / 15), 186, 267);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        }
        if (tileSelected && playState != 32) {
            cursorSprite.draw(graphics, 0);
        }
        // Only the tiles and matchHighlight are clipped to the 228 by 228 board area. The clip is
        // reset to the full 240 by 320 screen before anything else is drawn.
        graphics.setClip(7, 18, 228, 228);
        // Tiles are drawn row by row, so later rows cover earlier ones where they overlap during
        // falls.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                tiles[i][j].draw(graphics);
                // The floating score shows the same points * difficulty that phase 20 adds for the
                // tile.
                if (tiles[i][j].effectPlaying) {
                    paintHitEffect(graphics, tiles[i][j].getPoints() * difficulty, tiles[i][j].x, tiles[i][j].y);
                }
            }
        }
        if (matchHighlight != null) {
            matchHighlight.draw(graphics, 0);
        }
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        if (kind2Active && blastAnim != null) {
            drawMarkers(graphics, blastX, blastY, 2);
        }
        if (kind4Active && blastAnim != null) {
            drawMarkers(graphics, lineX, lineY, 4);
        }
        if (kind1Active && lightningAnim != null) {
            drawMarkers(graphics, blastX, blastY, 1);
        }
        for (int i = actors.size() - 1; i >= 0; i--) {
            ((SlideSprite) actors.elementAt(i)).draw(graphics);
        }
        // bottomStrip, effectPanel, timeBar and hudLeft are drawn without checks, so createUi must
        // have run.
        bottomStrip.draw(graphics, 0);
        // effectPanel and cursorEffect are shifted by the same offsetX and offsetY as
        // gameBackground, so they move together with it.
        effectPanel.setPosition(timeBarX + offsetX, 300 + offsetY);
        effectPanel.draw(graphics, 0);
        if (character != null) {
            character.draw(graphics);
        }
        // The time bar is hidden while the character's end animation plays.
        if (playState != 26) {
            timeBar.draw(graphics, 0);
        }
        if (hudLeftShown) {
            hudLeft.draw(graphics, 0);
        }
        cursorEffect.setPosition(cursorX + offsetX, cursorY + offsetY);
        // The cursor frame is hidden during the end phases and the board rebuild.
        if (playState != 32 && playState != 34 && playState != 26 && playState != 36 && playState != 38) {
            cursorEffect.draw(graphics, 0);
        }
        if (playState == 30) {
            drawCursor(graphics, hintDirection);
        }
        if (chainCount >= 1) {
            chainPanel.draw(graphics, 120, (ScreenSize.height - chainPanel.getHeight()) / 2, 0);
            // The centring assumes two digit cells, each one tenth of chainDigits's width. The shown
            // number is chainCount + 1, so a chainCount of 1 shows 2.
            drawDigits(graphics, chainDigits.getImage(), chainCount + 1, (ScreenSize.width - chainDigits.getWidth() / 10 * 2) / 2, (ScreenSize.height - chainPanel.getHeight()) / 2 + 3);
        }
        if (freezeEffect != null) {
            freezeEffect.draw(graphics, 0);
        }
        if (dialog != null) {
            dialog.draw(graphics, 0);
        }
        if (defeatAnim != null) {
            defeatAnim.draw(graphics, 0);
        }
        // level intro: black bars closing in, then the level banner
        if (elapsedTime < 10) {
            graphics.setColor(0, 0, 0);
            if (elapsedTime < 10) {
                // Each bar is height * (10 - elapsedTime) / 20 tall: 160 px at tick 0, covering
                // the screen, and 16 px at tick 9.
                graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height * (10 - (int) elapsedTime) / 20);
                graphics.fillRect(0, ScreenSize.height - ScreenSize.height * (10 - (int) elapsedTime) / 20, ScreenSize.width, ScreenSize.height * (10 - (int) elapsedTime) / 20);
            }
            if (elapsedTime == 0) {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 150, ScreenSize.width, 20);
                graphics.setColor(255, 0, 0);
                // The level label is drawn only on tick 0, while the bars still cover everything
                // else.
                graphics.drawString("\u7b2c" + levelNumber + "\u5173", 100, 151, 0);
            }
        }
        if (nextScreen == 10) {
            Resource.drawRegion(graphics, bannerLeft.getImage(), 31, 0, 31, 16, 0, 0, ScreenSize.height - bannerLeft.getHeight(), 0);
            Resource.drawRegion(graphics, bannerLeft.getImage(), 0, 0, 31, 16, 0, ScreenSize.width - bannerLeft.getWidth() / 2, ScreenSize.height - bannerLeft.getHeight(), 0);
        }
        if (extraEffect != null) {
            extraEffect.draw(graphics, 0);
        }
        if (endDialog != null) {
            endDialog.draw(graphics, 0);
        }
        if (playState == 38) {
            // Image 599 is drawn by id, while finishSprite, loaded from the same id, only supplies
            // the size used to centre it.
            Resource.drawById(graphics, 599, (ScreenSize.width - finishSprite.getWidth()) / 2, (ScreenSize.height - finishSprite.getHeight()) / 2, 0);
        }
        // tutorial hints shown on the first level
        if (levelNumber == 1 && (tutorialStep == 2 || tutorialStep == 4 || tutorialStep == 3)) {
            // cursorHint is created once at the hinted tile with velocity (0, -1) and kept until
            // the tutorial ends or the level changes.
            if (cursorHint == null) {
                cursorHint = new SpriteAnimator(Resource.getSprite(698), tiles[hintRow][hintCol].x, tiles[hintRow][hintCol].y);
                cursorHint.setVelocity(0, -1);
            }
            cursorHint.draw(graphics, 0);
        }
        // Tips for steps 0 to 8 appear after tick 10; steps 0 and 1 use the middle panel and later
        // steps the bottom one.
        if (levelNumber == 1 && tutorialStep < 9 && elapsedTime > 10) {
            if (tipPanel == null) {
                tipPanel = Resource.getImage(693);
            }
            if (tutorialTip0 == null) {
                tutorialTip0 = Resource.getImage(687);
            }
            if (tutorialTip1 == null) {
                tutorialTip1 = Resource.getImage(691);
            }
            if (tutorialTip3 == null) {
                tutorialTip3 = Resource.getImage(690);
            }
            if (tutorialTip5 == null) {
                tutorialTip5 = Resource.getImage(689);
            }
            if (tutorialTip7 == null) {
                tutorialTip7 = Resource.getImage(688);
            }
            if (tutorialStep == 0 || tutorialStep == 1) {
                Resource.drawIfPresent(graphics, tipPanel, 0, 106, 0);
            } else {
                Resource.drawIfPresent(graphics, tipPanel, 1, 242, 0);
            }
            if (tutorialStep == 0) {
                Resource.drawIfPresent(graphics, tutorialTip0, 120 - tutorialTip0.getWidth() / 2, 151, 0);
            } else if (tutorialStep == 1) {
                Resource.drawIfPresent(graphics, tutorialTip1, 120 - tutorialTip1.getWidth() / 2, 153, 0);
            } else if (tutorialStep == 3 || tutorialStep == 4) {
                Resource.drawIfPresent(graphics, tutorialTip3, 120 - tutorialTip3.getWidth() / 2 - 5, 288, 0);
            } else if (tutorialStep == 5 || tutorialStep == 6) {
                Resource.drawIfPresent(graphics, tutorialTip5, 120 - tutorialTip5.getWidth() / 2, 288, 0);
            } else if (tutorialStep == 7 || tutorialStep == 8) {
                Resource.drawIfPresent(graphics, tutorialTip7, 120 - tutorialTip7.getWidth() / 2, 288, 0);
            }
        }
        if (levelNumber == 1 && tutorialStep == 10 && elapsedTime - phaseStart < 25) {
            if (tipPanel == null) {
                tipPanel = Resource.getImage(693);
            }
            Resource.drawIfPresent(graphics, tipPanel, 0, 106, 0);
            if (tutorialTip10 == null) {
                tutorialTip10 = Resource.getImage(692);
            }
            Resource.drawIfPresent(graphics, tutorialTip10, 120 - tutorialTip10.getWidth() / 2, 151, 0);
        }
        if (levelNumber == 1 && tutorialStep == 8) {
            if (tutorialArrows == null) {
                tutorialArrows = Resource.getImage(686);
            }
            // tutorialArrows holds four arrows side by side; directions 0, 1, 2 and 3 use cells 1,
            // 3, 0 and 2.
            if (hintDirection == 0) {
                Resource.drawRegion(graphics, tutorialArrows.getImage(), tutorialArrows.getWidth() / 4, 0, tutorialArrows.getWidth() / 4, tutorialArrows.getHeight(), 0, tiles[hintRow][hintCol].x - 10, tiles[hintRow][hintCol].y - 35, 0);
            } else if (hintDirection == 1) {
                Resource.drawRegion(graphics, tutorialArrows.getImage(), tutorialArrows.getWidth() / 4 * 3, 0, tutorialArrows.getWidth() / 4, tutorialArrows.getHeight(), 0, tiles[hintRow][hintCol].x - 10, tiles[hintRow][hintCol].y + 25, 0);
            } else if (hintDirection == 2) {
                Resource.drawRegion(graphics, tutorialArrows.getImage(), 0, 0, tutorialArrows.getWidth() / 4, tutorialArrows.getHeight(), 0, tiles[hintRow][hintCol].x - 35, tiles[hintRow][hintCol].y - 13, 0);
            } else if (hintDirection == 3) {
                Resource.drawRegion(graphics, tutorialArrows.getImage(), tutorialArrows.getWidth() / 4 * 2, 0, tutorialArrows.getWidth() / 4, tutorialArrows.getHeight(), 0, tiles[hintRow][hintCol].x + 10, tiles[hintRow][hintCol].y - 13, 0);
            }
        }
    }

    // floating score that rises in four steps, then restarts
    private void paintHitEffect(Graphics graphics, int value, int x, int y) {
        // The value drifts up in four stages of six steps each, using a different digit image at
        // each stage.
        hitStep++;
        if (hitStep < 6) {
            drawScore(graphics, floatDigitsOne.getImage(), value, x, y);
        } else if (hitStep < 12) {
            drawScore(graphics, floatDigitsTwo.getImage(), value, x, y - 10);
        } else if (hitStep < 18) {
            drawScore(graphics, floatDigitsThree.getImage(), value, x, y - 15);
        } else if (hitStep < 24) {
            drawScore(graphics, floatDigitsFour.getImage(), value, x, y - 20);
        } else {
            // At 24 the counter restarts without drawing, which leaves one blank call in each
            // cycle.
            hitStep = 0;
        }
    }

    // draws text wrapped to the box, skipping lines before firstLine; returns the number of lines laid out
    public static final int drawWrappedText(Graphics graphics, String text, int firstLine, int x, int y, int width, int height, int lineGap) {
        // Lays out text in a box of width by height starting at (x, y). Lines before firstLine are
        // laid out but not drawn, which is how the help and purchase screens scroll.
        int penX = x;
        int penY = y;
        int lineCount = 0;
        while (text.length() > 0) {
            int newlineEnd = text.indexOf("\n") + 1;
            // The first guess for a line is the number of wide characters that fit: with width 200
            // and a character width of 12, 16 characters.
            int fitChars = (width - (penX - x)) / font.charWidth('\u5bbd');
            // A newline is used only when it falls within that guess; otherwise the line breaks at
            // the width.
            int take = newlineEnd > 0 && newlineEnd <= fitChars ? newlineEnd : fitChars;
            String line = text.substring(0, text.length() > take ? take : text.length());
            if (line.endsWith("\n")) {
                String trimmed = line.substring(0, line.length() - 1);
                penX = x;
                text = text.substring(take);
                if (lineCount >= firstLine) {
                    graphics.drawString(trimmed, x, penY, 0);
                    penY = penY + font.getHeight() + lineGap;
                }
                lineCount++;
                // Stops once the next line would reach past y + height.
                if (penY + font.getHeight() >= y + height) {
                    break;
                }
            } else {
                penX += font.stringWidth(line);
                if (text.length() > take) {
                    text = text.substring(take);
                    // fill the remaining width one character at a time
                    while (penX + font.charWidth(text.charAt(0)) < x + width && text.charAt(0) != '\n') {
                        // After the first guess, characters are added one at a time while they
                        // still fit, so narrow characters fill the line.
                        penX += font.charWidth(text.charAt(0));
                        line = new StringBuffer().append(line).append(text.charAt(0)).toString();
                        if (text.length() <= 1) {
                            text = "";
                            break;
                        }
                        text = text.substring(1);
                    }
                    if (lineCount >= firstLine) {
                        graphics.drawString(line, x, penY, 0);
                        penY = penY + font.getHeight() + lineGap;
                    }
                    lineCount++;
                    if (text.length() > 0) {
                        penX = x;
                    }
                    if (penY + font.getHeight() < y + height) {
                        continue;
                    }
                    break;
                } else {
                    if (lineCount >= firstLine) {
                        graphics.drawString(line, x, penY, 0);
                    }
                    lineCount++;
                    break;
                }
            }
        }
        // Skipped lines are counted too, so the result is the number of lines laid out from the
        // start of the text.
        return lineCount;
    }

    // digit strip of 11 cells; the last cell is drawn in front of the number
    public final void drawScore(Graphics graphics, Image image, int value, int x, int y) {
        Resource.drawRegion(graphics, image, 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x - image.getWidth() / 11, y, 0);
        // Only values from 10 to 999 get digits. With cell width w, 47 puts the prefix cell at x -
        // w, 4 at x and 7 at x + w; other values show only the prefix.
        if (value >= 10 && value < 100) {
            Resource.drawRegion(graphics, image, value % 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x + image.getWidth() / 11, y, 0);
            Resource.drawRegion(graphics, image, value / 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x, y, 0);
            return;
        }
        if (value >= 100 && value < 1000) {
            Resource.drawRegion(graphics, image, value % 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x + image.getWidth() / 11 * 2, y, 0);
            Resource.drawRegion(graphics, image, value / 10 % 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x + image.getWidth() / 11, y, 0);
            Resource.drawRegion(graphics, image, value / 100 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x, y, 0);
        }
    }

    // digit strip of 10 cells, 0 to 9
    public final void drawNumber(Graphics graphics, Image image, int value, int x, int y) {
        // Left-aligned: the leading digit sits at x and each later digit one cell to the right, so
        // 305 puts 3 at x, 0 at x + w and 5 at x + 2w. Negative values draw nothing.
        if (value >= 0 && value < 10) {
            Resource.drawRegion(graphics, image, value * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
        }
        if (value >= 10 && value < 100) {
            Resource.drawRegion(graphics, image, value % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10, y, 0);
            Resource.drawRegion(graphics, image, value / 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
            return;
        }
        if (value >= 100 && value < 1000) {
            Resource.drawRegion(graphics, image, value % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 2, y, 0);
            Resource.drawRegion(graphics, image, value / 10 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10, y, 0);
            Resource.drawRegion(graphics, image, value / 100 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
            return;
        }
        if (value >= 1000 && value < 10000) {
            Resource.drawRegion(graphics, image, value % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 3, y, 0);
            Resource.drawRegion(graphics, image, value / 10 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 2, y, 0);
            Resource.drawRegion(graphics, image, value / 100 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10, y, 0);
            Resource.drawRegion(graphics, image, value / 1000 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
            return;
        }
        if (value >= 10000 && value < 100000) {
            Resource.drawRegion(graphics, image, value % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 4, y, 0);
            Resource.drawRegion(graphics, image, value / 10 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 3, y, 0);
            Resource.drawRegion(graphics, image, value / 100 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 2, y, 0);
            Resource.drawRegion(graphics, image, value / 1000 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10, y, 0);
            Resource.drawRegion(graphics, image, value / 10000 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
            return;
        }
        if (value >= 100000 && value < 1000000) {
            Resource.drawRegion(graphics, image, value % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 5, y, 0);
            Resource.drawRegion(graphics, image, value / 10 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 4, y, 0);
            Resource.drawRegion(graphics, image, value / 100 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 3, y, 0);
            Resource.drawRegion(graphics, image, value / 1000 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 2, y, 0);
            Resource.drawRegion(graphics, image, value / 10000 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10, y, 0);
            Resource.drawRegion(graphics, image, value / 100000 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
            return;
        }
        // The last branch handles seven digits, so values up to 9,999,999 are drawn correctly.
        if (value >= 1000000) {
            Resource.drawRegion(graphics, image, value % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 6, y, 0);
            Resource.drawRegion(graphics, image, value / 10 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 5, y, 0);
            Resource.drawRegion(graphics, image, value / 100 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 4, y, 0);
            Resource.drawRegion(graphics, image, value / 1000 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 3, y, 0);
            Resource.drawRegion(graphics, image, value / 10000 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 2, y, 0);
            Resource.drawRegion(graphics, image, value / 100000 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10, y, 0);
            Resource.drawRegion(graphics, image, value / 1000000 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
        }
    }


	
	/**
	 * Right-aligned counterpart of drawNumber: the units digit sits at x and higher digits step
	 * one cell left, so 305 puts 5 at x, 0 at x - w and 3 at x - 2w. Negative values draw nothing.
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
	 * The image holds eleven cells per row in two rows. The top row is used when topRow is set
	 * and the bottom row otherwise. Cell 10 is always drawn just left of x. Values under 10 get a
	 * leading zero cell. With width 110 and value 7, cell 10 lands at x - 10, 0 at x and 7 at x +
	 * 10. Values of 100 or more draw only cell 10.
	 */
	public final void drawItemCount(Graphics graphics, Image image, int value, int x, int y, boolean topRow) {
		if (topRow) {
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
	 * Always draws three cells starting at x and pads with zeros: 7 becomes 007 and 45 becomes
	 * 045. Negative values draw nothing, so the countdown disappears below zero.
	 */
	public final void drawThreeDigits(Graphics graphics, Image image, int value, int x, int y) {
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
	 * The player is created on first use and stopped first, so only the new track plays.
	 */
	public final void playTrack(String name, int loopCount) {
		if (musicPlayer == null) {
			musicPlayer = new Player();
		}
		musicPlayer.stop();
		musicPlayer.loadTrack(0, name, loopCount);
		musicPlayer.start();
	}
	
	/**
	 * When musicVolume is 0 the track is only kept in pendingTrack and nothing is played. A null
	 * track is skipped only when it would be played.
	 */
	public final void playMusic(String track) {
		if (musicVolume == 0) {
			pendingTrack = track;
		} else {
			if (track == null) {
				return;
			}
			playTrack(track, -1);
		}
	}
	
	/**
	 * Does nothing while no track is pending.
	 */
	public final void stopMusic() {
		if (pendingTrack == null) {
			return;
		}
		// The fast track is no longer playing, so it starts again under 30 s.
		fastMusic = false;
		// With the music off since the intro, no track was ever started and there is no player to
		// stop.
		if (musicPlayer == null) {
			return;
		}
		musicPlayer.stop();
	}
	
	/**
	 * Appends a one-byte placeholder and returns its new id, or 0 when the store refuses.
	 * loadRecords depends on these ids coming back in order.
	 */
	public final int addEmptyRecord() {
		byte[] empty = new byte[1];
		try {
			return this.recordStore.addRecord(empty, 0, empty.length);
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Overwrites an existing record with the four big-endian bytes of value. setRecord rejects an
	 * id that was never added, and the error is only printed.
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
	 * Gives 0 when the record is missing or shorter than four bytes, which includes the one-byte
	 * placeholders.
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
	 * writeUTF stores a two-byte length followed by the modified UTF-8 bytes, which loadString
	 * reads back with readUTF.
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
	 * Gives null when the record is missing or not in writeUTF form, such as a placeholder.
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
	 * Runs the purchase screen by score2: 30 waits for confirm, back or scrolling, 33 polls the
	 * sender, 35 grants the purchase once enough messages have been sent, and 38 waits for key
	 * 262144 to return to 30.
	 */
	private void updateState4() {
		switch (score2) {
			case 30:
				if (Input.isPressed(131072)) {
					Input.clearKeys();
					if (this.enemy == null) {
						// The first message of an order goes to codeA and carrierCode when a free
						// message applies and altIndex is still 0; every other message goes to
						// codeB and codeC.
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
				if (Input.isPressed(262144)) {
					Input.clearKeys();
					// Back returns to the main menu for the main-menu purchase and to the item
					// menu for an item purchase.
					if (this.costIndex == 0) {
						nextScreen = 2;
						state = 12;
					} else {
						nextScreen = 2;
						state = 22;
					}
					return;
				}
				// Down and up scroll the offer text one line within 0 to 10.
				if (Input.isPressed(2)) {
					if (cursor < 10) {
						cursor++;
					}
				} else if (Input.isPressed(1)) {
					if (cursor > 0) {
						cursor--;
					}
				}
				break;
			case 33:
				// Polls every tick until the sender is no longer busy; a result of 0 counts as
				// sent, anything else shows the failure page.
				if (this.enemy != null && !this.enemy.busy) {
					if (this.enemy.result == 0) {
						if (hasFreeSms && altIndex == 0) {
							// The free message does not raise sentCount; only altIndex records
							// that it was used.
							altIndex = 1;
							saveOrderRecord(chargeKey, channelType);
							score2 = 35;
						} else {
							// Each message sent is saved with the order at once, so the count
							// survives a restart.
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
				if (Input.isPressed(131072)) {
					Input.clearKeys();
					// Only when sentCount reaches limit is the order deleted and the purchase
					// granted; otherwise the offer is built again with the new count, for example
					// 1 of 2 sent.
					if (sentCount >= limit) {
						deleteOrderRecord(chargeKey, channelType);
						if (costIndex == 1) {
							switch (channelType) {
							case 0:
								// The stock is set to 5 rather than raised by 5, and saved to the
								// slot's record (14 to 16).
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
							// The main-menu purchase raises the saved level by one and starts a
							// new game through the transition.
							musicLevel++;
							saveInt(1, musicLevel);
							nextScreen = 2;
							state = 15;
							playMode = 1;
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
				if (Input.isPressed(262144)) {
					score2 = 30;
				}
				break;
		}
		// Keys are cleared every tick, as on the other screens, so a press acts once: up/down
		// scroll one line, and the right key in 38 retries rather than also leaving state 30.
		Input.clearKeys();
	}
	
	/**
	 * Draws the purchase page chosen by score2 with white text on a black 240 by 320 screen. The
	 * offer page scrolls by cursor and shows labels for both soft keys.
	 */
	private void renderState(Graphics graphics) {
		switch (score2) {
			case 30: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(16777215);
				// The height is 320 minus one line, so the wrapped text stops before the key
				// labels at the bottom.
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
		// The order store is created when it cannot be opened, so the reads below always have a
		// store.
		if (!this.shop.openStore(itemId)) {
			this.shop.createStore(itemId);
		}
		// Orders start at id 2 and are read in sequence until readRecord returns null, so their
		// ids must stay contiguous; deleteOrderRecord keeps them that way.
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
				// Order layout: short key, a boolean for the free-message part (followed by byte
				// altIndex and two strings when true), byte sentCount, byte limit, int price per
				// message, then three strings.
				short cmd = dis.readShort();
				if (cmd == key) {
					boolean hasCarrier = dis.readBoolean();
					baos = new ByteArrayOutputStream();
					dos = new DataOutputStream(baos);
					dos.writeShort(key);
					dos.writeBoolean(hasCarrier);
					if (hasCarrier) {
						// Only altIndex and sentCount are replaced from the statics; every other
						// field is copied through as read.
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
		// No order matched, so a new one is written at the id just past the last order.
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
	 * Looks up the order for key and, when it is found, loads all its fields into the static
	 * billing state. Returns whether it was found.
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
					// The field order here matches what saveOrderRecord writes, including the
					// optional free-message part.
					hasFreeSms = dis.readBoolean();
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
		// The store is created if needed, so an empty store simply finds nothing to delete.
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
					// For example, with orders at ids 2, 3 and 4 and the key at 3, record 4 is
					// copied to 3 and then id 4 is deleted.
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

    /**
     * Builds the offer text for the purchase screen. When no order is stored for index, the
     * billing statics are first reset for a new order whose message count equals the price.
     */
    public final String buildPurchaseMessage(String s1, int index, int price) {
        StringBuffer buffer = new StringBuffer();
        // Reset the SMS billing state unless an order is already recorded
        if (!loadOrderRecord(chargeKey, index)) {
            // The suffix follows channelType; every caller sets channelType to the same value it
            // passes as index.
            String subCode = null;
            switch (channelType) {
                case 0:
                    subCode = "01";
                    break;
                case 1:
                    subCode = "02";
                    break;
                case 2:
                    subCode = "03";
                    break;
                case 3:
                    subCode = "04";
                    break;
                case 4:
                    subCode = "00";
                    break;
                default:
            }
            // carrierCode is cleared first, so a new order never takes the free-message path.
            carrierCode = null;
            if (carrierCode == null) {
                hasFreeSms = false;
            } else {
                hasFreeSms = true;
            }

            altIndex = (byte)0;

            codeA = null;
            sentCount = 0;

            score = 1;
            // score is the price per message, so limit is 4 for the main-menu purchase and 2 for
            // an item.
            limit = (byte)(price / score);

            codeC = "10660000";
            // codeB appends subCode to a fixed prefix, so each product gets its own code.
            codeB = new StringBuffer().append("X896").append("008082030").append("108").append(subCode).toString();
            extraInfo = "您将选择使用由示例服务商提供的短信互动业务，信息费1元/条，不含通信费，继续点播开始享受服务，返回则不扣费。客服电话：4000000000";
        }

        // Chinese msg
        buffer.append("购买");
        // The text includes the price, the number of messages needed and the number already sent.
        buffer.append(s1);
        buffer.append("，您需要花费");
        if (hasFreeSms) {
            buffer.append("1");
            buffer.append("条免费短信和");
        }
        buffer.append(price);
        buffer.append("元（不含通讯费），");
        buffer.append("需发送");
        buffer.append(limit);
        buffer.append("条收费短信，您已经发送");
        buffer.append(sentCount);
        buffer.append("条短信。");
        buffer.append("示例软件公司，");
        buffer.append("客服电话：0000-0000000。\n");

        // After the first message the notice loses its first four characters and gets a different
        // opening.
        String s = (sentCount == 0 ? extraInfo : new StringBuffer().append("欢迎您继续").append(extraInfo.substring(4)).toString());
        buffer.append(new StringBuffer().append(s).append("\n").toString());

        return buffer.toString();
    }

    /**
     * Pause hook: during play it switches to the pause screen (42), which any key leaves, and
     * stops music while it is on.
     */
    public final void pause() {
        if (nextScreen == 10) {
            nextScreen = 2;
            state = 42;
            balance = 0;
        }
        if (musicVolume > 0) {
            stopMusic();
        }
    }

    /**
     * Restarts the track that fits the current screen at the saved volume; any exception is
     * ignored.
     */
    public final void resumeMusic() {
        try {
            if (musicVolume > 0) {
                if (inGame) {
                    playMusic("gameMusic");
                } else {
                    playMusic("menuMusic");
                }
                musicPlayer.setVolume(musicVolume * 33);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Frees the play-screen and menu images when a game ends. Each field is checked, so it works
     * whatever is loaded. Images 346 and 347 from the record screen are evicted by id.
     */
    public final void releaseResources() {
        if (character != null) {
            character.animator.sprite.release();
            character = null;
        }
        if (gameBackground != null) {
            ResourceCache.evict(gameBackground.id);
            gameBackground = null;
        }
        if (bottomStrip != null) {
            bottomStrip.sprite.release();
            bottomStrip = null;
        }
        if (effectPanel != null) {
            effectPanel.sprite.release();
            effectPanel = null;
        }
        if (backdrop != null) {
            ResourceCache.evict(backdrop.id);
            backdrop = null;
        }
        if (menuButton != null) {
            ResourceCache.evict(menuButton.id);
            menuButton = null;
        }
        if (menuBackground != null) {
            ResourceCache.evict(menuBackground.id);
            menuBackground = null;
        }
        if (cornerImage != null) {
            ResourceCache.evict(cornerImage.id);
            cornerImage = null;
        }
        if (boardSprite != null) {
            ResourceCache.evict(boardSprite.id);
            boardSprite = null;
        }
        if (blastAnim != null) {
            blastAnim.sprite.release();
            blastAnim = null;
        }
        if (lightningAnim != null) {
            lightningAnim.sprite.release();
            lightningAnim = null;
        }
        ResourceCache.evict(346);
        ResourceCache.evict(347);
    }
}
