package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Update and paint are both chosen by nextScreen. The board is a fixed 6 by 6 grid, and every cell
 * is read without a null check, so all 36 tiles must exist before resolveMatches, findHints,
 * triggerBonus or countMatchedTiles run.
 */
public final class GameScreen extends BaseScreen {

    // when set, the item stock starts smaller
    public boolean reducedItems = false;

    // current screen state, dispatched by updateState() and paint()
    public int nextScreen;
    public int state;
    public int subState;
    public int transition;

    public static Font font;

    // cursor position in pixels
    private int cursorX;
    private int cursorY;

    // 6x6 board tile array
    private Tile[][] board;

    public Tile currentTile;

    // ---- screen sprites ----
    private Sprite backgroundSprite;
    private Sprite frameSprite;
    private Sprite menuButtonSprite;
    private SpriteAnimator panelAnim;
    private Sprite itemSprite;
    private Sprite stepCursorSprite;
    private Sprite gridCursorSprite;
    private Sprite gaugeSprite;
    private Sprite boardFrameSprite;
    private Sprite hintIconSprite;
    private Sprite boardOverlaySprite;
    private Sprite effectSprite;
    private Sprite hudIconSprite;
    private Sprite hudLabelSprite;
    private Sprite hudFrameSprite;
    private Sprite gemSprite1;
    private Sprite gemSprite2;
    private Sprite gemSprite3;
    private Sprite gemSprite4;
    private Sprite selectedTileSprite;

    // ---- animators ----
    private SpriteAnimator selectionAnim;
    public SpriteAnimator headerAnim;
    private SpriteAnimator enemyBarAnim;
    private SpriteAnimator scoreAnim;
    private SpriteAnimator bottomBarAnim;
    private SpriteAnimator highlightAnim;
    private SpriteAnimator cursorAnim;

    // level data array
    public short[] levelData;
    public int level;   // current level number

    // score gauge panel offset
    private int gaugeX;
    public int scrollOffset;
    private int introTimer;  // intro ticks between phase steps
    public int soundEnabled;
    private int introPhase;  // intro overlay state
    private int matchCount;  // matched tile count
    private int selectionTicks;
    public int score;
    private int hintX, hintY;  // position of the found hint
    private int tutorialFlag;
    private boolean matchFound;
    // bonus kinds waiting to be released
    private boolean pendingKind1;
    private boolean pendingKind2;
    private boolean pendingKind3;
    private boolean pendingKind4;
    private boolean bonusDisabled;
    // bonus kinds that may not be released
    private boolean kind1Blocked;
    private boolean kind2Blocked;
    private boolean kind4Blocked;
    private boolean kind3Blocked;
    private boolean hintAvailable;
    public int musicEnabled;
    public int soundVolume;
    public int[] itemCounts; // item inventory

    // ---- intro images ----
    private Image introBackground;
    private Image introLogo;
    private Image introCharacter;
    private Image introPanel;
    private Image introText;
    private Image[] introFrames;
    private Image introOverlay;

    private int introFrameTicks;

    public static long savedTime = 0L;

    public static short savedFlags = 0;

    public int difficulty;

    private Sprite dialogSprite;
    private Sprite introSprite;
    /**
     * Side on which the tile that completes the hint lies, relative to the hint cell: 0 is the
     * lower first index, 1 the higher first index, 2 the lower second index and 3 the higher
     * second index. Both scans in findHints use this encoding.
     */
    private int hintDirection;
    private Sprite levelTitleSprite;
    private Sprite levelResultSprite;
    private int introFrame;  // animation frame of the intro character
    private Image introTitle;

    // ============================================================
    // resolveMatches — marks all current matches on the board
    // ============================================================
    public final void resolveMatches() {
        // horizontal pass: extend each pair as far as the run goes
        for (int var1 = 0; var1 < 6; ++var1) {
            for (int var2 = 0; var2 < 4; ++var2) {
                // A pair on its own never marks anything; marking starts only when a third cell
                // with the same group id follows. Example: groups A A A B at second indices 0 to 3
                // mark cells 0, 1 and 2 from var2 = 0, while var2 = 1 stops at the B and marks
                // nothing new.
                if (board[var1][var2].getGroupId() == board[var1][var2 + 1].getGroupId()) {
                    int var3 = var2 + 2;
                    do {
                        // Group id 72 never forms a run, even when three such cells line up.
                        if (board[var1][var2].getGroupId() != board[var1][var3].getGroupId()
                                || var3 > 5
                                || board[var1][var2].getGroupId() == 72) {
                            break;
                        }
                        matchFound = true;
                        // An active tile in a run has its active flag cleared and the selection
                        // animation reset instead of being marked dirty. It is then skipped by the
                        // effect waves, the bonus check and countMatchedTiles on this pass.
                        if (board[var1][var3].active) {
                            board[var1][var3].active = false;
                            selectionAnim = null;
                            selectionTicks = 0;
                        } else {
                            board[var1][var3].dirty = true;
                        }

                        if (board[var1][var2].active) {
                            board[var1][var2].active = false;
                            selectionAnim = null;
                            selectionTicks = 0;
                        } else {
                            board[var1][var2].dirty = true;
                        }

                        if (board[var1][var2 + 1].active) {
                            board[var1][var2 + 1].active = false;
                            selectionAnim = null;
                            selectionTicks = 0;
                        } else {
                            board[var1][var2 + 1].dirty = true;
                        }
                    } while (++var3 != 6);
                }
            }
        }

        // vertical pass
        for (int var1 = 0; var1 < 6; ++var1) {
            for (int var2 = 0; var2 < 4; ++var2) {
                // Same rule as the horizontal pass with the indices swapped, so the run extends
                // along the first index.
                if (board[var2][var1].getGroupId() == board[var2 + 1][var1].getGroupId()) {
                    int var3 = var2 + 2;
                    do {
                        if (board[var3][var1].getGroupId() != board[var2][var1].getGroupId()
                                || var3 > 5
                                || board[var2][var1].getGroupId() == 72) {
                            break;
                        }
                        matchFound = true;
                        if (board[var3][var1].active) {
                            board[var3][var1].active = false;
                            selectionAnim = null;
                            selectionTicks = 0;
                        } else {
                            board[var3][var1].dirty = true;
                        }

                        if (board[var2][var1].active) {
                            board[var2][var1].active = false;
                            selectionAnim = null;
                            selectionTicks = 0;
                        } else {
                            board[var2][var1].dirty = true;
                        }

                        if (board[var2 + 1][var1].active) {
                            board[var2 + 1][var1].active = false;
                            selectionAnim = null;
                            selectionTicks = 0;
                        } else {
                            board[var2 + 1][var1].dirty = true;
                        }
                    } while (++var3 != 6);
                }
            }
        }
        // Each wave rescans the whole board and calls applyEffect on every tile that is dead and
        // dirty at that moment. Three waves let a tile that reaches that state during an earlier
        // wave be handled in the same call, but nothing past the third wave is.
        for (int var1 = 0; var1 < 6; ++var1) {
            for (int var2 = 0; var2 < 6; ++var2) {
                if (board[var1][var2].dead && board[var1][var2].dirty) {
                    applyEffect(board[var1][var2]);
                }
            }
        }

        // second wave
        for (int var1 = 0; var1 < 6; ++var1) {
            for (int var2 = 0; var2 < 6; ++var2) {
                if (board[var1][var2].dead && board[var1][var2].dirty) {
                    applyEffect(board[var1][var2]);
                }
            }
        }

        // third wave
        for (int var1 = 0; var1 < 6; ++var1) {
            for (int var2 = 0; var2 < 6; ++var2) {
                if (board[var1][var2].dead && board[var1][var2].dirty) {
                    applyEffect(board[var1][var2]);
                }
            }
        }

        // matched tiles of a bonus kind mark that kind as pending
        for (int var1 = 0; var1 < 6; ++var1) {
            for (int var2 = 0; var2 < 6; ++var2) {
                // Only dirty tiles in state 0 raise a bonus, and bonusDisabled suppresses all four
                // kinds. This method only sets the pending flags and never clears them.
                if (board[var1][var2].dirty && board[var1][var2].state == 0 && !bonusDisabled) {
                    switch (board[var1][var2].kind) {
                        case 1:
                            if (!kind1Blocked) {
                                pendingKind1 = true;
                            }
                            break;
                        case 2:
                            if (!kind2Blocked) {
                                pendingKind2 = true;
                            }
                            break;
                        case 3:
                            if (!kind3Blocked) {
                                pendingKind3 = true;
                            }
                            break;
                        case 4:
                            if (!kind4Blocked) {
                                pendingKind4 = true;
                            }
                            break;
                        // Kinds other than 1 to 4 raise nothing.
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
        // Reset on every call, so no hint survives a board with no move. Each later find
        // overwrites hintX, hintY and hintDirection, so the last match in scan order is the one
        // reported.
        hintAvailable = false;

        // horizontal scan: look for x . x  and  x x .  patterns
        for (int var1 = 0; var1 < 6; ++var1) {
            for (int var2 = 0; var2 < 6; ++var2) {
                // Group 72 never starts a hint. Both the cell that would be filled and the partner
                // tile must be inactive.
                if (board[var1][var2].getGroupId() != 72) {

                    if (var2 < 4) {
                        if (board[var1][var2].getGroupId() == board[var1][var2 + 2].getGroupId()
                                && !board[var1][var2 + 1].active) {
                            // Gap pattern x . x: the hint cell is the middle one, and the third
                            // tile must sit beside it in a neighbouring row. Example: groups A B A
                            // at second indices 0 to 2, plus an A at [var1 - 1][1], give a hint at
                            // [var1][1] with direction 0.
                            if (var1 - 1 >= 0
                                    && board[var1 - 1][var2 + 1].getGroupId() == board[var1][var2].getGroupId()
                                    && !board[var1 - 1][var2 + 1].active) {
                                hintAvailable = true;
                                // Hint coordinates come from the target tile's startFrame and
                                // frame fields, not from the loop indices.
                                hintX = board[var1][var2 + 1].startFrame;
                                hintY = board[var1][var2 + 1].frame;
                                hintDirection = 0;
                            }
                            if (var1 + 1 < 6
                                    && board[var1 + 1][var2 + 1].getGroupId() == board[var1][var2].getGroupId()
                                    && !board[var1 + 1][var2 + 1].active) {
                                hintAvailable = true;
                                hintX = board[var1][var2 + 1].startFrame;
                                hintY = board[var1][var2 + 1].frame;
                                hintDirection = 1;
                            }
                        }
                        if (board[var1][var2].getGroupId() == board[var1][var2 + 1].getGroupId()
                                && !board[var1][var2 + 2].active) {
                            if (var1 - 1 >= 0
                                    && board[var1 - 1][var2 + 2].getGroupId() == board[var1][var2].getGroupId()
                                    && !board[var1 - 1][var2 + 2].active) {
                                hintAvailable = true;
                                hintX = board[var1][var2 + 2].startFrame;
                                hintY = board[var1][var2 + 2].frame;
                                hintDirection = 0;
                            }
                            if (var1 + 1 < 6
                                    && board[var1 + 1][var2 + 2].getGroupId() == board[var1][var2].getGroupId()
                                    && !board[var1 + 1][var2 + 2].active) {
                                hintAvailable = true;
                                hintX = board[var1][var2 + 2].startFrame;
                                hintY = board[var1][var2 + 2].frame;
                                hintDirection = 1;
                            }
                            // Pattern x x . with the partner one further along the same row at
                            // var2 + 3: the hint cell is var2 + 2, with direction 3.
                            if (var2 + 3 < 6
                                    && board[var1][var2 + 3].getGroupId() == board[var1][var2].getGroupId()
                                    && !board[var1][var2 + 3].active) {
                                hintAvailable = true;
                                hintX = board[var1][var2 + 2].startFrame;
                                hintY = board[var1][var2 + 2].frame;
                                hintDirection = 3;
                            }
                        }
                    }

                    // pair with a free cell before it: . x x
                    if (var2 > 0 && var2 < 5
                            && board[var1][var2].getGroupId() == board[var1][var2 + 1].getGroupId()
                            && !board[var1][var2 - 1].active) {
                        if (var1 - 1 >= 0
                                && board[var1 - 1][var2 - 1].getGroupId() == board[var1][var2].getGroupId()
                                && !board[var1 - 1][var2 - 1].active) {
                            hintAvailable = true;
                            hintX = board[var1][var2 - 1].startFrame;
                            hintY = board[var1][var2 - 1].frame;
                            hintDirection = 0;
                        }
                        if (var1 + 1 < 6
                                && board[var1 + 1][var2 - 1].getGroupId() == board[var1][var2].getGroupId()
                                && !board[var1 + 1][var2 - 1].active) {
                            hintAvailable = true;
                            hintX = board[var1][var2 - 1].startFrame;
                            hintY = board[var1][var2 - 1].frame;
                            hintDirection = 1;
                        }
                        if (var2 - 2 >= 0
                                && board[var1][var2 - 2].getGroupId() == board[var1][var2].getGroupId()
                                && !board[var1][var2 - 2].active) {
                            hintAvailable = true;
                            hintX = board[var1][var2 - 1].startFrame;
                            hintY = board[var1][var2 - 1].frame;
                            hintDirection = 2;
                        }
                    }
                }
            }
        }

        // vertical scan
        for (int var1 = 0; var1 < 6; ++var1) {
            for (int var2 = 0; var2 < 6; ++var2) {
                // Mirror of the horizontal scan using the same direction codes. A partner at var2
                // + 3 gets 1, one at var2 - 2 gets 0, and one at a lower second index gets 2.
                if (board[var2][var1].getGroupId() != 72) {

                    if (var2 < 4) {
                        if (board[var2][var1].getGroupId() == board[var2 + 2][var1].getGroupId()
                                && !board[var2 + 1][var1].active) {
                            if (var1 - 1 >= 0
                                    && board[var2 + 1][var1 - 1].getGroupId() == board[var2][var1].getGroupId()
                                    && !board[var2 + 1][var1 - 1].active) {
                                hintAvailable = true;
                                hintX = board[var2 + 1][var1].startFrame;
                                hintY = board[var2 + 1][var1].frame;
                                hintDirection = 2;
                            }
                            if (var1 + 1 < 6
                                    && board[var2 + 1][var1 + 1].getGroupId() == board[var2][var1].getGroupId()
                                    && !board[var2 + 1][var1 + 1].active) {
                                hintAvailable = true;
                                hintX = board[var2 + 1][var1].startFrame;
                                hintY = board[var2 + 1][var1].frame;
                                hintDirection = 3;
                            }
                        }
                        if (board[var2][var1].getGroupId() == board[var2 + 1][var1].getGroupId()
                                && !board[var2 + 2][var1].active) {
                            if (var1 - 1 >= 0
                                    && board[var2 + 2][var1 - 1].getGroupId() == board[var2][var1].getGroupId()
                                    && !board[var2 + 2][var1 - 1].active) {
                                hintAvailable = true;
                                hintX = board[var2 + 2][var1].startFrame;
                                hintY = board[var2 + 2][var1].frame;
                                hintDirection = 2;
                            }
                            if (var2 + 3 < 6
                                    && board[var2 + 3][var1].getGroupId() == board[var2][var1].getGroupId()
                                    && !board[var2 + 3][var1].active) {
                                hintAvailable = true;
                                hintX = board[var2 + 2][var1].startFrame;
                                hintY = board[var2 + 2][var1].frame;
                                hintDirection = 1;
                            }
                            if (var1 + 1 < 6
                                    && board[var2 + 2][var1 + 1].getGroupId() == board[var2][var1].getGroupId()
                                    && !board[var2 + 2][var1 + 1].active) {
                                hintAvailable = true;
                                hintX = board[var2 + 2][var1].startFrame;
                                hintY = board[var2 + 2][var1].frame;
                                hintDirection = 3;
                            }
                        }
                    }

                    // vertical pair with a free cell above it
                    if (var2 > 0 && var2 < 5
                            && board[var2][var1].getGroupId() == board[var2 + 1][var1].getGroupId()
                            && !board[var2 - 1][var1].active) {
                        if (var1 - 1 >= 0
                                && board[var2 - 1][var1 - 1].getGroupId() == board[var2][var1].getGroupId()
                                && !board[var2 - 1][var1 - 1].active) {
                            hintAvailable = true;
                            hintX = board[var2 - 1][var1].startFrame;
                            hintY = board[var2 - 1][var1].frame;
                            hintDirection = 2;
                        }
                        if (var2 - 2 >= 0
                                && board[var2 - 2][var1].getGroupId() == board[var2][var1].getGroupId()
                                && !board[var2 - 2][var1].active) {
                            hintAvailable = true;
                            hintX = board[var2 - 1][var1].startFrame;
                            hintY = board[var2 - 1][var1].frame;
                            hintDirection = 0;
                        }
                        if (var1 + 1 < 6
                                && board[var2 - 1][var1 + 1].getGroupId() == board[var2][var1].getGroupId()
                                && !board[var2 - 1][var1 + 1].active) {
                            hintAvailable = true;
                            hintX = board[var2 - 1][var1].startFrame;
                            hintY = board[var2 - 1][var1].frame;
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
        // This loop only checks whether any kind-1 tile is already dead. If one is, no further
        // tile of that kind is killed.
        if (pendingKind1) {
            boolean var1 = false;

            // check if any kind-1 tile is already dead
            for (int var2 = 0; var2 < 6; ++var2) {
                for (int var3 = 0; var3 < 6; ++var3) {
                    if (board[var2][var3].kind == 1 && board[var2][var3].dead) {
                        var1 = true;
                    }
                }
                if (var1) {
                    break;
                }
            }

            if (!var1) {
                boolean var5 = false;
                // Only the first kind-1 tile in scan order is killed (first index, then second
                // index). Both breaks are needed to stop after that one tile.
                for (int var2 = 0; var2 < 6; ++var2) {
                    for (int var3 = 0; var3 < 6; ++var3) {
                        if (board[var2][var3].kind == 1) {
                            board[var2][var3].die();
                            // tutorialFlag is set once, and only on level 3 when a kind-1 tile is
                            // killed.
                            if (level == 3 && tutorialFlag == 0) {
                                tutorialFlag = 1;
                            }
                            var5 = true;
                            break;
                        }
                    }
                    if (var5) {
                        break;
                    }
                }
            }
        }

        // Same rule as kind 1, without the tutorial step. Pending flags are not cleared here, so
        // they stay raised across calls.
        if (pendingKind2) {
            boolean var1 = false;

            for (int var2 = 0; var2 < 6; ++var2) {
                for (int var3 = 0; var3 < 6; ++var3) {
                    if (board[var2][var3].kind == 2 && board[var2][var3].dead) {
                        var1 = true;
                    }
                }
                if (var1) {
                    break;
                }
            }

            if (!var1) {
                boolean var5 = false;
                for (int var2 = 0; var2 < 6; ++var2) {
                    for (int var3 = 0; var3 < 6; ++var3) {
                        if (board[var2][var3].kind == 2) {
                            board[var2][var3].die();
                            var5 = true;
                            break;
                        }
                    }
                    if (var5) {
                        break;
                    }
                }
            }
        }

        if (pendingKind3) {
            boolean var1 = false;

            for (int var2 = 0; var2 < 6; ++var2) {
                for (int var3 = 0; var3 < 6; ++var3) {
                    if (board[var2][var3].kind == 3 && board[var2][var3].dead) {
                        var1 = true;
                    }
                }
                if (var1) {
                    break;
                }
            }

            if (!var1) {
                boolean var5 = false;
                for (int var2 = 0; var2 < 6; ++var2) {
                    for (int var3 = 0; var3 < 6; ++var3) {
                        if (board[var2][var3].kind == 3) {
                            board[var2][var3].die();
                            var5 = true;
                            break;
                        }
                    }
                    if (var5) {
                        break;
                    }
                }
            }
        }

        if (pendingKind4) {
            boolean var1 = false;

            for (int var2 = 0; var2 < 6; ++var2) {
                for (int var3 = 0; var3 < 6; ++var3) {
                    if (board[var2][var3].kind == 4 && board[var2][var3].dead) {
                        var1 = true;
                    }
                }
                if (var1) {
                    break;
                }
            }

            if (!var1) {
                boolean var5 = false;
                for (int var2 = 0; var2 < 6; ++var2) {
                    for (int var3 = 0; var3 < 6; ++var3) {
                        if (board[var2][var3].kind == 4) {
                            board[var2][var3].die();
                            var5 = true;
                            break;
                        }
                    }
                    if (var5) {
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
        // Adds to matchCount without resetting it, so the total accumulates over calls until
        // matchCount is set back to zero.
        for (int var1 = 0; var1 < 6; ++var1) {
            for (int var2 = 0; var2 < 6; ++var2) {
                if (board[var1][var2].dirty) {
                    ++matchCount;
                }
            }
        }
    }

    // ============================================================
    // updateState — main update dispatcher by screen state
    // ============================================================
    public final void updateState() {
        // Only screens 0, 2, 4 and 10 are updated; any other nextScreen value does nothing for
        // that tick. paint switches on the same values, so a new screen needs a case in both
        // switches.
        switch (nextScreen) {
            case 0:
                updateIntro();
                break;
            case 2:
                updatePlay();
                break;
            case 4:
                updateResult();
                break;
            case 10:
                update();
        }
    }

    // ============================================================
    // paint — main paint dispatcher by screen state
    // ============================================================
    public final void paint(Graphics var1) {
        // font is static, so every GameScreen instance draws with the same font.
        var1.setFont(font);
        switch (nextScreen) {
            case 0:
                paintScreen(var1);
                break;
            case 2:
                drawState(var1);
                break;
            case 4:
                renderState(var1);
                break;
            case 10:
                paintScene(var1);
        }
    }

    // ============================================================
    // loadImages — sets up items, HUD sprites and level
    // ============================================================
    private void loadImages() {
        Hud.reset();

        // itemCounts must already hold at least three entries. reducedItems gives 5 of each item
        // and difficulty 1; otherwise each item gets 20 and difficulty is 2.
        if (reducedItems) {
            itemCounts[0] = 5;
            itemCounts[1] = 5;
            itemCounts[2] = 5;
            difficulty = 1;
        } else {
            itemCounts[0] = 20;
            itemCounts[1] = 20;
            itemCounts[2] = 20;
            difficulty = 2;
        }

        stepCursorSprite = Resource.loadImage(308);
        gaugeSprite = Resource.loadImage(313);
        gridCursorSprite = Resource.loadImage(312);

        // currentTile is used right after spawnItem, so it must be non-null by this point.
        spawnItem(level);
        currentTile.playAnim(5, -1);

        headerAnim = new SpriteAnimator(Resource.getSprite(148), 0, 197);
        headerAnim.play(0, -1);

        effectSprite = Resource.loadImage(563);
        itemSprite = Resource.loadImage(314);
        hudIconSprite = Resource.loadImage(589);
        hudLabelSprite = Resource.loadImage(590);
        hudFrameSprite = Resource.loadImage(345);
        boardOverlaySprite = Resource.loadImage(598);
        menuButtonSprite = Resource.loadImage(1);
        dialogSprite = Resource.loadImage(636);
        // This only raises soundEnabled; a volume of 0 or 1 leaves the current value unchanged.
        if (soundVolume > 1) {
            soundEnabled = 1;
        }
    }

    // ============================================================
    // createUi — creates board UI elements
    // ============================================================
    private void createUi() {
        backgroundSprite = Resource.loadImage(86);
        Resource.loadImage(344);
        frameSprite = Resource.loadImage(0);

        // The highlight and cursor animators receive the current cursorX and cursorY values, so
        // the cursor must be positioned before createUi runs.
        highlightAnim = new SpriteAnimator(Resource.getSprite(92), cursorX, cursorY);
        highlightAnim.play(0, -1);

        cursorAnim = new SpriteAnimator(Resource.getSprite(84), cursorX, cursorY);
        boardFrameSprite = Resource.loadImage(597);

        // bars anchored to the bottom of the 320 px screen
        enemyBarAnim = new SpriteAnimator(Resource.getSprite(632), 27, 320 - Resource.getSprite(87).getFrameHeight(0));
        enemyBarAnim.play(0, -1);

        bottomBarAnim = new SpriteAnimator(Resource.getSprite(87), 0, 320 - Resource.getSprite(87).getFrameHeight(0) + 4);
        bottomBarAnim.play(0, -1);

        panelAnim = new SpriteAnimator(Resource.getSprite(382), gaugeX - 184 - 13, 320 - Resource.getSprite(87).getFrameHeight(0) - 13);
        panelAnim.play(0, -1);

        // gaugeX must be set before this method, because the panel and score animators take their
        // x from it.
        scoreAnim = new SpriteAnimator(Resource.getSprite(83), gaugeX, 300);
        scoreAnim.play(0, -1);

        hintIconSprite = Resource.loadImage(600);
        selectedTileSprite = Resource.loadImage(599);

        gemSprite1 = Resource.loadImage(385);
        gemSprite2 = Resource.loadImage(386);
        gemSprite3 = Resource.loadImage(387);
        gemSprite4 = Resource.loadImage(388);

        Resource.loadImage(644);
        levelTitleSprite = Resource.loadImage(639);
        levelResultSprite = Resource.loadImage(647);
    }

    // ============================================================
    // updateIntro — level intro animation
    // ============================================================
    private void updateIntro() {
        // introTimer advances on every tick and resets each time it passes 20, so the phase moves
        // from 0 to 1 after 21 ticks. This block never raises the phase beyond 1.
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
            // Ticks 0 to 15 run frames 0 to 3 at four ticks each, and 16 to 19 show frame 0. Ticks
            // 20 to 29 run frames 1 to 5 at two ticks each, then 30 to 45 run frames 0 to 3 at
            // four ticks each again. From tick 46 on, introFrame keeps 3.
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
            // Phase 2 starts on tick 81 of phase 1, leaving 35 ticks on the last frame.
            if (introFrameTicks > 80) {
                introPhase = 2;
            }
        }

        if (introPhase == 2) {
            // either choice dismisses the intro; the first one turns music on
            if (Input.isKeyPressed(131072) || Input.isTouched((byte) 1, 0, 300, 40, 20)) {
                ResourceCache.evict(introSprite.resourceId);
                introSprite = null;
                if (introBackground != null) introBackground = null;
                if (introCharacter != null) introCharacter = null;
                if (introPanel != null) introPanel = null;
                if (introText != null) introText = null;
                if (introLogo != null) introLogo = null;
                if (introOverlay != null) introOverlay = null;
                if (introTitle != null) introTitle = null;
                if (introFrames != null) introFrames = null;
                musicEnabled = 1;
                showText("menuMusic");
                nextScreen = 2;
                state = 12;
            } else if (Input.isKeyPressed(262144) || Input.isTouched((byte) 1, 200, 300, 40, 20)) {
                ResourceCache.evict(introSprite.resourceId);
                introSprite = null;
                if (introBackground != null) introBackground = null;
                if (introCharacter != null) introCharacter = null;
                if (introPanel != null) introPanel = null;
                if (introText != null) introText = null;
                if (introLogo != null) introLogo = null;
                if (introOverlay != null) introOverlay = null;
                if (introTitle != null) introTitle = null;
                if (introFrames != null) introFrames = null;
                musicEnabled = 0;
                if (soundVolume != 0) soundEnabled = 1;
                nextScreen = 2;
                state = 12;
            }
        }

        // Input is cleared on every intro tick, so presses not handled in phase 2 are discarded
        // rather than carried into the next screen.
        Input.clear();
    }

}
