package unnamed;
import javax.microedition.lcdui.Font;

import main.MainMIDlet;

public final class GameScreen extends BaseScreen {
    public boolean easyMode = false;
    public int nextScreen;
    public int state;
    public int score2;
    public int state2;
    public static Font font;
    private static Assets assets;
    private ActorSprite[][] tiles;
    public ActorSprite cursor2;
    private Sprite gameBackground;
    private Sprite buttonNext;
    private Sprite buttonBack;
    private Sprite buttonLevel2;
    private Sprite buttonOk;
    private Sprite bottomBarImage;
    private Sprite boardSprite;
    private Sprite buttonExit;
    private Sprite buttonPause;
    private Sprite buttonSound;
    private Sprite buttonScores;
    private Sprite backgroundImage;
    private Sprite buttonInfoA;
    private Sprite buttonInfoB;
    private Sprite buttonInfoC;
    private SpriteAnimator matchAnim;
    public SpriteAnimator headerStrip;
    private SpriteAnimator hudLeft;
    private SpriteAnimator effectPanel;
    private SpriteAnimator bonusAnim;
    public short[] levelData;
    public int playMode;
    public int levelNumber;
    public int onScreen;
    public int balance;
    private int moveCount;
    private int matchCount;
    private int savedLevel;
    private int hitCount;
    private int remainingTime;
    private int targetScore;
    private int lifeCount;
    public int animOffset;
    private int vibration;
    private int progress;
    private int pendingCount;
    private long timeLimit;
    private long elapsedTime;
    private String[] menuItems;
    public static final String[] creditTexts = {"\u793a\u4f8b\u5de5\u4f5c\u5ba4\n\u5ba2\u670d\u7535\u8bdd\uff1a000-0000000\n\u5ba2\u670d\u90ae\u7bb1:support@studio.example"};
    public boolean inGame;
    private boolean flashing;
    private boolean warningShown;
    private boolean comboShown;
    private boolean clearShown;
    private boolean timeUpShown;
    private boolean hintActive;
    private boolean timeFrozen;
    private boolean removeActive;
    private boolean shuffleActive;
    private boolean canSelect;
    private boolean bonusPending;
    public int musicVolume;
    public int musicLevel;
    private int savedStage;
    private int[] thresholds;
    public int[] inventory;
    public static long lastSeed = 0L;
    public static short[] shakeTable = null;
    public int difficulty;
    private boolean comboPaused;
    private boolean hintShown;
    private int comboTicks;
    private Sprite buttonReplay;
    private int maxLevel;
    private int altValue;
    private int bonusUnlocked;
    public String[] itemNames;
    private Sprite resultPanel;
    private boolean bonusGiven;
    private Sprite tutorialImage;
    private Sprite buttonLevel3;
    private Sprite arrowSprite;
    private Sprite buttonLevel5;
    private Sprite buttonLevel6;
    private SpriteAnimator cursorHint;
    private Sprite buttonLevel7;
    private Sprite buttonLevel8;
    private Sprite buttonLevel9;
    private Sprite buttonLevel10;
    private Sprite buttonLevel11;
    private Sprite lockedNotice;
    private int cursor;
    public Player messageBox;
    private String currentText;
    public int channelType;
    private int costIndex;
    public int[] costs;

    // Handles key and pointer input for the current menu state.
    private void updateState3() {
        switch (this.state) {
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
                // The key code 65536 and a tap on the 40×20 area at (100, 300) both confirm. The
                // same pairing recurs throughout: 131072 with the area at (0, 300) and 262144 with
                // the area at (200, 300).
                if (!Input.isPressed(65536) && !Input.isPointerIn((byte) 1, 100, 300, 40, 20)) {
                    break;
                }
                switch (this.balance) {
                    case 0:
                        // Each button is freed only if loaded, so leaving for screen 10 works
                        // whichever of them are present.
                        if (this.buttonBack != null) {
                            ResourceCache.evict(this.buttonBack.id);
                            this.buttonBack = null;
                        }
                        if (this.buttonOk != null) {
                            ResourceCache.evict(this.buttonOk.id);
                            this.buttonOk = null;
                        }
                        if (this.bottomBarImage != null) {
                            ResourceCache.evict(this.bottomBarImage.id);
                            this.bottomBarImage = null;
                        }
                        if (this.buttonPause != null) {
                            ResourceCache.evict(this.buttonPause.id);
                            this.buttonPause = null;
                        }
                        if (this.buttonExit != null) {
                            ResourceCache.evict(this.buttonExit.id);
                            this.buttonExit = null;
                        }
                        this.nextScreen = 10;
                        break;
                    case 1:
                        this.state = 30;
                        break;
                    case 2:
                        this.state = 20;
                        break;
                    case 3:
                        // The settings page has only two rows, so balance is reset into the range
                        // 0–1 before entering state 6.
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
                            // Volume is clamped to 0–3. At 0, clearMessage runs instead of setting
                            // a volume.
                            if (this.musicVolume > 0) {
                                this.musicVolume--;
                            }
                            if (this.musicVolume > 0) {
                                if (this.messageBox != null) {
                                    // Volume steps 1–3 map to 33, 66 and 99.
                                    this.messageBox.setVolume(this.musicVolume * 33);
                                }
                                break;
                            }
                            this.clearMessage();
                            break;
                        }
                        // On row 1, either direction key toggles vibration between 0 and 1.
                        if (this.vibration == 1) {
                            this.vibration = 0;
                            break;
                        }
                        this.vibration = 1;
                        break;
                    }
                    if (Input.isPressed(8)) {
                        if (this.balance == 0) {
                            if (this.musicVolume < 3) {
                                this.musicVolume++;
                            }
                            if (this.musicVolume > 0) {
                                // Only the step from 0 to 1 starts a track, chosen by inGame.
                                // Higher steps only change the volume.
                                if (this.musicVolume == 1) {
                                    if (this.inGame) {
                                        this.showText("gameMusic");
                                    } else {
                                        this.showText("menuMusic");
                                    }
                                }
                                if (this.messageBox != null) {
                                    this.messageBox.setVolume(this.musicVolume * 33);
                                }
                                break;
                            }
                            this.clearMessage();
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
                if (this.inGame) {
                    this.state = 4;
                } else {
                    this.state = 12;
                }
                // Both state 4 and state 12 open settings from entry 3, so the cursor returns to
                // that entry.
                this.balance = 3;
                break;
            case 11:
                // headerStrip is created lazily because state 15 releases it and sets it to null
                // when each transition ends.
                if (this.headerStrip == null) {
                    this.headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
                }
                this.headerStrip.update();
                if (this.cursor2 != null) {
                    this.cursor2.update();
                }
                // The strip slides 10 pixels per frame until animOffset reaches 150, which takes
                // 15 frames. After that, onScreen counts frames, and at 32 the state moves to 18
                // with both counters reset.
                if (this.animOffset < 150) {
                    this.animOffset += 10;
                    this.headerStrip.setPosition(this.animOffset, 197);
                    if (this.cursor2 != null) {
                        this.cursor2.moveTo(this.animOffset - 55, 192);
                    }
                    break;
                }
                this.onScreen++;
                // The second-phase animation is started once, on the first counted frame.
                if (this.onScreen == 1) {
                    this.headerStrip.setAnimation(1, 0);
                }
                if (!this.headerStrip.finished) {
                    this.headerStrip.setPosition(this.animOffset - 10, 187);
                    this.headerStrip.setAnimation(2, 0);
                    if (this.cursor2 != null) {
                        this.cursor2.setAnimation(0, 0);
                    }
                }
                if (this.onScreen == 32) {
                    this.state = 18;
                    this.onScreen = 0;
                    this.animOffset = 0;
                }
                break;
            case 12:
                if (Input.isPressed(8)) {
                    this.balance++;
                    if (this.balance == 7) {
                        this.balance = 8;
                    }
                    // Index 7 is stepped over in both directions, so keys never leave balance at
                    // 7. The wrap check comes after the skip: with 8 menu items, stepping up from
                    // 6 goes to 8, which equals the length and wraps to 0.
                    if (this.balance == this.menuItems.length) {
                        this.balance = 0;
                    }
                } else if (Input.isPressed(4)) {
                    this.balance--;
                    // Stepping down from 8 passes over 7 and lands on 6.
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
                    case 0:
                        // With musicLevel 0 and easyMode on, a new game first builds a purchase on
                        // channel 4 at costs[0] and goes to screen 4. musicLevel above 1 goes
                        // through state 28 first. musicLevel 1 starts a new game directly.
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
                            // These three buttons are evicted without null checks, so they must be
                            // loaded whenever state 12 accepts a selection.
                            ResourceCache.evict(this.buttonNext.id);
                            this.buttonNext = null;
                            ResourceCache.evict(this.buttonReplay.id);
                            this.buttonReplay = null;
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
                        ResourceCache.evict(this.buttonNext.id);
                        this.buttonNext = null;
                        ResourceCache.evict(this.buttonReplay.id);
                        this.buttonReplay = null;
                        ResourceCache.evict(this.buttonLevel2.id);
                        this.buttonLevel2 = null;
                        this.state = 15;
                        this.playMode = 1;
                        break;
                    case 1:
                        // This entry does nothing while musicLevel is 0.
                        if (this.musicLevel != 0) {
                            this.onScreen = 0;
                            this.animOffset = 0;
                            if (this.headerStrip == null) {
                                this.headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
                            }
                            this.headerStrip.setPosition(this.animOffset, 197);
                            if (this.cursor2 != null) {
                                this.cursor2.moveTo(this.animOffset - 55, 192);
                            }
                            this.playMode = 3;
                            this.headerStrip.setAnimation(0, -1);
                            // playMode 3 also copies savedStage into savedLevel on the first
                            // transition frame, so both the level and savedLevel are restored.
                            this.levelNumber = this.musicLevel;
                            this.state = 15;
                            ResourceCache.evict(this.buttonLevel2.id);
                            this.buttonLevel2 = null;
                            ResourceCache.evict(this.buttonNext.id);
                            this.buttonNext = null;
                            ResourceCache.evict(this.buttonReplay.id);
                            this.buttonReplay = null;
                        }
                        break;
                    case 2:
                        // Mode -1 stays unavailable until maxLevel reaches 8. Until then, state 40
                        // shows lockedNotice.
                        if (this.maxLevel < 8) {
                            this.state = 40;
                            break;
                        }
                        this.playMode = 4;
                        if (this.headerStrip == null) {
                            this.headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
                        }
                        this.headerStrip.setAnimation(0, -1);
                        if (this.cursor2 != null) {
                            this.cursor2.moveTo(this.animOffset - 55, 192);
                        }
                        ResourceCache.evict(this.buttonLevel2.id);
                        this.buttonLevel2 = null;
                        ResourceCache.evict(this.buttonNext.id);
                        this.buttonNext = null;
                        ResourceCache.evict(this.buttonReplay.id);
                        this.buttonReplay = null;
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
                        // assets is static and replaced on every open. Entry 7 builds it with true
                        // and goes to state 36; entry 8 builds it with false and goes to state 32.
                        assets = new Assets(MainMIDlet.getInstance(), font, true);
                        this.state = 36;
                        break;
                    case 8:
                        assets = new Assets(MainMIDlet.getInstance(), font, false);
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
                // Sprite 318 is evicted by id, not through a field.
                ResourceCache.evict(318);
                ResourceCache.evict(this.buttonSound.id);
                this.buttonSound = null;
                ResourceCache.evict(this.buttonScores.id);
                this.buttonScores = null;
                ResourceCache.evict(this.buttonPause.id);
                this.buttonPause = null;
                ResourceCache.evict(this.buttonExit.id);
                this.buttonExit = null;
                ResourceCache.evict(this.buttonBack.id);
                this.buttonBack = null;
                // maxLevel, stored in record 17, only ever grows.
                if (this.levelNumber > this.maxLevel) {
                    this.maxLevel = this.levelNumber;
                    this.saveRecordAt(17, this.maxLevel);
                }
                if (this.levelNumber != -1) {
                    // Records 1 and 2 store the level after the one just cleared, so the next
                    // resume starts there. Level -1 is never written here.
                    this.musicLevel = this.levelNumber + 1;
                    this.savedStage = this.savedLevel;
                    this.saveRecordAt(1, this.musicLevel);
                    this.saveRecordAt(2, this.savedStage);
                }
                // This fires once: the check needs maxLevel to be exactly 8, and bonusUnlocked is
                // saved to record 19. It breaks before the level-1 cleanup and the level advance,
                // and state 46 does the advance itself.
                if (this.maxLevel == 8 && this.bonusUnlocked == 0) {
                    this.state = 46;
                    this.bonusUnlocked = 1;
                    this.saveInt(19, this.bonusUnlocked);
                    break;
                }
                // These sprites are freed after level 1. Only buttonLevel6 is null-checked here;
                // the others must still be loaded.
                if (this.levelNumber == 1) {
                    ResourceCache.evict(this.tutorialImage.id);
                    this.tutorialImage = null;
                    ResourceCache.evict(this.buttonLevel3.id);
                    this.buttonLevel3 = null;
                    ResourceCache.evict(this.arrowSprite.id);
                    this.arrowSprite = null;
                    ResourceCache.evict(this.buttonLevel5.id);
                    this.buttonLevel5 = null;
                    if (this.buttonLevel6 != null) {
                        ResourceCache.evict(this.buttonLevel6.id);
                        this.buttonLevel6 = null;
                    }
                    ResourceCache.evict(this.buttonLevel7.id);
                    this.buttonLevel7 = null;
                    ResourceCache.evict(this.buttonLevel8.id);
                    this.buttonLevel8 = null;
                    ResourceCache.evict(this.buttonLevel9.id);
                    this.buttonLevel9 = null;
                    this.cursorHint.sprite.release();
                    this.cursorHint = null;
                }
                // After levels 2, 4, 6 and 7, state 38 is shown and does the increment. Other
                // numbered levels go straight to state 15 with playMode 2.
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
                        this.headerStrip.setAnimation(0, -1);
                    }
                } else {
                    this.state = 38;
                }
                if (this.levelNumber == -1) {
                    // Mode -1 keeps its best remainingTime in altValue (record 18) and returns to
                    // the main menu instead of advancing.
                    if (this.remainingTime > this.altValue) {
                        this.altValue = this.remainingTime;
                        this.saveInt(18, this.altValue);
                    }
                    this.inGame = false;
                    if (this.musicVolume > 0) {
                        this.showText("menuMusic");
                    }
                    this.state = 12;
                    ResourceCache.evict(this.gameBackground.id);
                    this.gameBackground = null;
                }
                break;
            case 15:
                this.onScreen++;
                // The setup below runs only on the first frame of the transition. The slide after
                // it runs every frame.
                if (this.onScreen == 1) {
                    switch (this.playMode) {
                        // playMode 1 is a new game: level 1 with savedLevel 0.
                        case 1:
                            this.inGame = true;
                            this.createUi();
                            this.levelNumber = 1;
                            this.savedLevel = 0;
                            this.balance = 0;
                            this.startLevel(this.levelNumber);
                            break;
                        // playMode 2 starts the next level or a retry and keeps the UI built by an
                        // earlier mode.
                        case 2:
                            this.flashing = false;
                            this.startLevel(this.levelNumber);
                            break;
                        // playMode 3 resumes at levelNumber with savedLevel taken from savedStage.
                        case 3:
                            this.inGame = true;
                            this.createUi();
                            this.savedLevel = this.savedStage;
                            this.balance = 0;
                            this.startLevel(this.levelNumber);
                            break;
                        // playMode 4 runs level -1.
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
                if (this.cursor2 != null) {
                    this.cursor2.moveTo(this.animOffset - 55, 192);
                    this.cursor2.update();
                }
                this.headerStrip.update();
                // At 10 pixels per frame, the transition ends after 28 frames, once animOffset
                // reaches 280.
                if (this.animOffset > 270) {
                    this.animOffset = 0;
                    this.headerStrip.sprite.release();
                    this.headerStrip = null;
                    if (this.cursor2 != null) {
                        // hudLeft and effectPanel are used only under the cursor2 check, so they
                        // must exist whenever cursor2 does.
                        this.cursor2.setFrame(1, 0);
                        this.hudLeft.setFrame(0, 0);
                        this.cursor2.setAnimation(1, -1);
                        this.hudLeft.setAnimation(0, -1);
                        this.effectPanel.setAnimation(0, -1);
                        // This places cursor2 so that frame 0 of sprite 87 sits at the bottom of a
                        // 320-pixel-high screen.
                        this.cursor2.moveTo(27, 320 - Resource.getSprite(87).frameHeight(0));
                    }
                    if (this.musicVolume > 0) {
                        this.showText("gameMusic");
                        // There is no null check here, so messageBox must exist whenever
                        // musicVolume is above 0.
                        this.messageBox.setVolume(this.musicVolume * 33);
                    }
                    this.nextScreen = 10;
                    this.state2 = 18;
                    if (this.backgroundImage != null) {
                        ResourceCache.evict(this.backgroundImage.id);
                        this.backgroundImage = null;
                    }
                    this.onScreen = 0;
                }
                break;
            case 16:
                if (!Input.isPressed(131072) && !Input.isPressed(262144)
                        && !Input.isPointerIn((byte) 1, 0, 310, 20, 10)
                        && !Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
                    // The cursor stops at 0 and 5 instead of wrapping.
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
                // The cursor is reset so this page opens at entry 0 next time.
                this.cursor = 0;
                break;
            case 18:
                if (!Input.isPressed(131072) && !Input.isPointerIn((byte) 1, 0, 300, 40, 20)) {
                    if (!Input.isPressed(262144) && !Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
                        break;
                    }
                    // headerStrip, resultPanel, buttonBack and gameBackground are all used without
                    // null checks, so each must be loaded when state 18 takes this key.
                    this.headerStrip.sprite.release();
                    this.headerStrip = null;
                    ResourceCache.evict(this.resultPanel.id);
                    this.resultPanel = null;
                    ResourceCache.evict(this.buttonBack.id);
                    this.buttonBack = null;
                    ResourceCache.evict(this.gameBackground.id);
                    this.gameBackground = null;
                    // Only a result of at least thresholds[0] goes to state 24, after
                    // shiftRecords. Mode -1 never goes there.
                    if (this.remainingTime >= this.thresholds[0] && this.levelNumber != -1) {
                        this.shiftRecords();
                        this.state = 24;
                        this.musicLevel = this.levelNumber;
                        this.savedStage = this.savedLevel;
                        this.saveRecordAt(1, this.musicLevel);
                        this.saveRecordAt(2, this.savedStage);
                        if (this.levelNumber > this.maxLevel) {
                            this.maxLevel = this.levelNumber;
                            this.saveRecordAt(17, this.maxLevel);
                        }
                        break;
                    }
                    // Progress and maxLevel are saved on this path too, so a later resume starts
                    // at this same level.
                    this.inGame = false;
                    this.musicLevel = this.levelNumber;
                    this.savedStage = this.savedLevel;
                    this.saveRecordAt(1, this.musicLevel);
                    this.saveRecordAt(2, this.savedStage);
                    if (this.levelNumber > this.maxLevel) {
                        this.maxLevel = this.levelNumber;
                        this.saveRecordAt(17, this.maxLevel);
                    }
                    if (this.musicVolume > 0) {
                        this.showText("menuMusic");
                    }
                    this.nextScreen = 2;
                    this.state = 12;
                    break;
                }
                // This is a retry: levelNumber is unchanged and playMode 2 restarts it.
                // gameBackground is kept for startLevel to reuse.
                this.nextScreen = 2;
                this.state = 15;
                this.animOffset = 0;
                this.headerStrip.setPosition(this.animOffset, 197);
                if (this.cursor2 != null) {
                    this.cursor2.moveTo(this.animOffset - 55, 192);
                }
                this.onScreen = 0;
                this.headerStrip.setAnimation(0, -1);
                this.playMode = 2;
                ResourceCache.evict(this.resultPanel.id);
                this.resultPanel = null;
                ResourceCache.evict(this.buttonBack.id);
                this.buttonBack = null;
                break;
            case 20:
                if (!Input.isPressed(131072) && !Input.isPressed(262144)
                        && !Input.isPointerIn((byte) 1, 0, 300, 40, 20)
                        && !Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
                    break;
                }
                if (this.inGame) {
                    // bonusPending is set when state 24 opened this page, so closing it returns to
                    // state 24 instead of state 4.
                    if (this.bonusPending) {
                        this.state = 24;
                        break;
                    }
                    this.state = 4;
                    break;
                }
                this.state = 12;
                break;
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
                    // Entries 0–2 use the item when inventory holds one. Otherwise, in easyMode
                    // only, they build a purchase for that item at costs[1].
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
                    // Entry 3 leads to a purchase only when difficulty is 1 and easyMode is on.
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
                // The right key leaves to screen 10 and frees the page's buttons. None of them are
                // null-checked, so all must be loaded.
                this.nextScreen = 10;
                ResourceCache.evict(this.buttonBack.id);
                this.buttonBack = null;
                ResourceCache.evict(this.boardSprite.id);
                this.boardSprite = null;
                ResourceCache.evict(this.buttonExit.id);
                this.buttonExit = null;
                ResourceCache.evict(this.buttonScores.id);
                this.buttonScores = null;
                ResourceCache.evict(this.buttonPause.id);
                this.buttonPause = null;
                ResourceCache.evict(this.buttonInfoC.id);
                this.buttonInfoC = null;
                ResourceCache.evict(this.buttonInfoA.id);
                this.buttonInfoA = null;
                ResourceCache.evict(this.buttonInfoB.id);
                this.buttonInfoB = null;
                break;
            case 24:
                if (!Input.isPressed(65536) && !Input.isPointerIn((byte) 1, 100, 300, 40, 20)) {
                    if (!Input.isPressed(131072) && !Input.isPointerIn((byte) 1, 0, 300, 40, 20)) {
                        if (!Input.isPressed(262144) && !Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
                            break;
                        }
                        // After releaseResources, buttonPause must still be loaded because it is
                        // evicted without a check; buttonExit may already be gone.
                        this.releaseResources();
                        ResourceCache.evict(this.buttonPause.id);
                        this.buttonPause = null;
                        if (this.buttonExit != null) {
                            ResourceCache.evict(this.buttonExit.id);
                            this.buttonExit = null;
                        }
                        if (this.musicVolume > 0) {
                            this.showText("menuMusic");
                            this.messageBox.setVolume(this.musicVolume * 33);
                        }
                        // Back in state 12, the cursor lands on entry 1, which resumes the saved
                        // level.
                        this.balance = 1;
                        this.inGame = false;
                        this.state = 12;
                        this.animOffset = 0;
                        this.onScreen = 0;
                        break;
                    }
                    MainMIDlet.getInstance().showNameForm();
                    break;
                }
                // The select key goes to page 20 with bonusPending set, and closing that page
                // comes back here.
                this.bonusPending = true;
                this.state = 20;
                break;
            case 28:
                if (!Input.isPressed(131072) && !Input.isPointerIn((byte) 1, 0, 300, 40, 20)) {
                    if (!Input.isPressed(262144) && !Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
                        break;
                    }
                    if (this.cursor2 != null) {
                        this.cursor2.animator.sprite.release();
                        this.cursor2 = null;
                    }
                    if (this.gameBackground != null) {
                        ResourceCache.evict(this.gameBackground.id);
                    }
                    if (this.bonusAnim != null) {
                        this.bonusAnim.sprite.release();
                        this.bonusAnim = null;
                    }
                    if (this.effectPanel != null) {
                        this.effectPanel.sprite.release();
                        this.effectPanel = null;
                    }
                    this.state = 12;
                    break;
                }
                ResourceCache.evict(this.buttonNext.id);
                this.buttonNext = null;
                ResourceCache.evict(this.buttonReplay.id);
                this.buttonReplay = null;
                ResourceCache.evict(this.buttonLevel2.id);
                this.buttonLevel2 = null;
                this.playMode = 1;
                this.onScreen = 0;
                this.animOffset = 0;
                if (this.headerStrip == null) {
                    this.headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
                }
                this.headerStrip.setPosition(this.animOffset, 197);
                if (this.cursor2 != null) {
                    this.cursor2.moveTo(this.animOffset - 55, 192);
                }
                this.headerStrip.setAnimation(0, -1);
                this.state = 15;
                break;
            case 30:
                if (!Input.isPressed(65536) && !Input.isPointerIn((byte) 1, 100, 300, 40, 20)) {
                    break;
                }
                this.state = 4;
                ResourceCache.evict(this.buttonBack.id);
                this.buttonBack = null;
                break;
            case 32:
                // This branch has no break, so the right-key test below still runs in the same
                // frame.
                if (Input.isPressed(131072) || Input.isPointerIn((byte) 1, 0, 300, 40, 20)) {
                    if (this.inGame) {
                        this.releaseResources();
                        // Progress is saved before the score check, so quitting mid-level lets a
                        // later resume start at this level.
                        if (this.levelNumber != -1) {
                            this.musicLevel = this.levelNumber;
                            this.savedStage = this.savedLevel;
                            this.saveRecordAt(1, this.musicLevel);
                            this.saveRecordAt(2, this.savedStage);
                        }
                        if (this.remainingTime > this.thresholds[0]) {
                            this.shiftRecords();
                            this.state = 24;
                        } else {
                            this.balance = 1;
                            this.inGame = false;
                            if (this.musicVolume > 0) {
                                this.showText("menuMusic");
                                this.messageBox.setVolume(this.musicVolume * 33);
                            }
                            // These sprites are freed when quitting during level 1. Unlike state
                            // 13, each one except tutorialImage is null-checked.
                            if (this.levelNumber == 1) {
                                ResourceCache.evict(this.tutorialImage.id);
                                this.tutorialImage = null;
                                if (this.buttonLevel3 != null) {
                                    ResourceCache.evict(this.buttonLevel3.id);
                                    this.buttonLevel3 = null;
                                }
                                if (this.arrowSprite != null) {
                                    ResourceCache.evict(this.arrowSprite.id);
                                    this.arrowSprite = null;
                                }
                                if (this.buttonLevel5 != null) {
                                    ResourceCache.evict(this.buttonLevel5.id);
                                    this.buttonLevel5 = null;
                                }
                                if (this.buttonLevel6 != null) {
                                    ResourceCache.evict(this.buttonLevel6.id);
                                    this.buttonLevel6 = null;
                                }
                                if (this.buttonLevel7 != null) {
                                    ResourceCache.evict(this.buttonLevel7.id);
                                    this.buttonLevel7 = null;
                                }
                                if (this.buttonLevel8 != null) {
                                    ResourceCache.evict(this.buttonLevel8.id);
                                    this.buttonLevel8 = null;
                                }
                                if (this.buttonLevel9 != null) {
                                    ResourceCache.evict(this.buttonLevel9.id);
                                    this.buttonLevel9 = null;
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
                        // Outside a game, this confirmation exits the application.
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
            case 36:
                // keyState is matched exactly, so a frame with two keys held sends nothing. Each
                // key is remapped to a different code for assets.
                switch (Input.keyState) {
                    case 1:
                        assets.handleKey(3);
                        break;
                    case 2:
                        assets.handleKey(4);
                        break;
                    case 4:
                        assets.handleKey(1);
                        break;
                    case 8:
                        assets.handleKey(2);
                        break;
                    case 131072:
                        assets.handleKey(6);
                        break;
                    case 262144:
                        this.state = 12;
                        // assets is static, so it is closed and set to null on leaving, and the
                        // next selection in state 12 builds a new one.
                        assets.close();
                        assets = null;
                        break;
                    default:
                        break;
                }
                break;
            case 38:
                if (!Input.isPressed(65536) && !Input.isPointerIn((byte) 1, 100, 300, 40, 20)) {
                    break;
                }
                this.state = 15;
                // The level advance for levels 2, 4, 6 and 7 happens here instead of in state 13.
                this.levelNumber++;
                this.playMode = 2;
                if (this.headerStrip == null) {
                    this.headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
                }
                this.headerStrip.setAnimation(0, -1);
                ResourceCache.evict(this.buttonPause.id);
                this.buttonPause = null;
                ResourceCache.evict(this.buttonExit.id);
                this.buttonExit = null;
                ResourceCache.evict(this.buttonBack.id);
                this.buttonBack = null;
                ResourceCache.evict(this.buttonLevel11.id);
                this.buttonLevel11 = null;
                ResourceCache.evict(this.buttonLevel10.id);
                this.buttonLevel10 = null;
                break;
            case 40:
                if (!Input.isPressed(65536) && !Input.isPointerIn((byte) 1, 100, 300, 40, 20)) {
                    break;
                }
                this.state = 12;
                ResourceCache.evict(this.lockedNotice.id);
                this.lockedNotice = null;
                break;
            case 42:
                // Any key, any non-zero pointerState, or a tap in the 240×240 area from the origin
                // moves on to screen 10.
                if (Input.keyState == 0 && Input.pointerState == 0 && !Input.isPointerIn((byte) 1, 0, 0, 240, 240)) {
                    break;
                }
                this.nextScreen = 10;
                break;
            case 44:
                // Any key, or a tap anywhere in the 240×320 area, exits the application.
                if (Input.keyState == 0 && !Input.isPointerIn((byte) 1, 0, 0, 240, 320)) {
                    break;
                }
                MainMIDlet.getInstance().exitApp();
                break;
            case 46:
                if (!Input.isPressed(65536) && !Input.isPointerIn((byte) 1, 100, 300, 40, 20)) {
                    break;
                }
                // This matches state 38, except each button is freed only if still loaded.
                this.state = 15;
                this.levelNumber++;
                this.playMode = 2;
                if (this.headerStrip == null) {
                    this.headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
                }
                this.headerStrip.setAnimation(0, -1);
                if (this.buttonPause != null) {
                    ResourceCache.evict(this.buttonPause.id);
                    this.buttonPause = null;
                }
                if (this.buttonExit != null) {
                    ResourceCache.evict(this.buttonExit.id);
                    this.buttonExit = null;
                }
                if (this.buttonBack != null) {
                    ResourceCache.evict(this.buttonBack.id);
                    this.buttonBack = null;
                }
                break;
            default:
                break;
        }
        // Input is cleared after every state on every path, so one press or tap acts only once. A
        // state entered this frame does not see the press that led to it.
        Input.reset();
    }

    // Score needed to clear a level: grows quadratically up to level 16, then linearly.
    public final int getTargetScore(int level) {
        int unused = 0;
        int score;
        // For levels 1–16 this is 3000 + 6000·(level−1) + 1500·(level−1)·(level−2). The product
        // (level−1)·(level−2) is always even, so the division by 2 is exact. Level 1 needs 3000,
        // level 2 needs 9000, level 3 needs 18000 and level 16 needs 408000. Level -1 and level 0
        // both come out as 0.
        if (level < 17) {
            score = 3000 + (level - 1) * 6000 + 3000 * (level - 1) * (level - 2) / 2;
        } else {
            // This starts from the level-16 value of 408000, so the two branches join with no
            // jump: level 17 needs 458000 and level 18 needs 508000.
            score = 408000 + 50000 * (level - 16);
        }
        return score;
    }

    public final void startLevel(int level) {
        // prepareLevel and the remainingTime choice below read this.levelNumber, not the level
        // argument. Callers must set levelNumber first and pass that same value, and every call in
        // updateState3 does.
        this.prepareLevel(this.levelNumber);
        // cursor2 is used here without a null check, so it must exist whenever a level starts.
        this.cursor2.setAnimation(5, -1);
        // The image is loaded only when absent. A retry from state 18 keeps gameBackground, and
        // that loaded image is reused here.
        if (this.gameBackground == null) {
            this.gameBackground = Resource.getImage(86);
        }
        this.matchCount = 0;
        this.moveCount = 0;
        this.elapsedTime = 0L;
        this.targetScore = this.getTargetScore(level);
        if (level != -1) {
            // Integer division raises the limit every 8 levels. Levels 1–8 get 180, 9–16 get 240
            // and 17–24 get 300. Mode -1 gets a flat 100.
            this.timeLimit = (3 + (level - 1) / 8) * 60;
        } else {
            this.timeLimit = 100L;
        }
        if (this.levelNumber != -1) {
            // Numbered levels start remainingTime from savedLevel, which carries over between
            // levels. Mode -1 always starts at 0.
            this.remainingTime = this.savedLevel;
        } else {
            this.remainingTime = 0;
        }
        this.hitCount = 0;
        this.pendingCount = 0;
        this.lifeCount = 2;
        this.comboTicks = 0;
        // A progress value of exactly 100 carries into the next level; any other value resets to
        // 0.
        if (this.progress != 100) {
            this.progress = 0;
        }
        if (this.matchAnim != null) {
            this.matchAnim = null;
        }
        if (this.cursorHint != null) {
            this.cursorHint = null;
        }
        this.hintShown = false;
        this.bonusGiven = false;
        this.canSelect = true;
        this.flashing = false;
        this.bonusPending = false;
        this.comboPaused = false;
        // levelData is rebuilt before initBoard runs, so initBoard sees this level's data.
        this.levelData = this.buildLevelData(level);
        this.initBoard(level);
        // This assumes initBoard has filled a 6×6 tiles grid with no null cells. A smaller grid or
        // a null cell throws here.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                this.tiles[row][col].marked = false;
            }
        }
        this.hintActive = false;
        this.timeFrozen = false;
        this.removeActive = false;
        this.shuffleActive = false;
        this.warningShown = false;
        this.comboShown = false;
        this.clearShown = false;
        this.timeUpShown = false;
    }
}
