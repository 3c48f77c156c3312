package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen with a 6x6 board of 38-pixel cells whose top-left cell sits at (26, 36), laid out for a
 * 240x320 display. Directions are coded 0 up, 1 down, 2 left, 3 right, and slideDirection uses 4
 * for no slide.
 */
public final class GameScreen extends BaseScreen {

    public int nextScreen, nextState, state2;
    public int state;
    /**
     * Pixels moved so far in the current slide. slideTile stops adding at 38, one cell, and never
     * resets it.
     */
    private int slideDistance; 
    private boolean flashing;
    private int slideDirection;
    /**
     * Kept equal to 26 + 38 * cursorCol, and cursorY to 36 + 38 * cursorRow, so column 5 gives x
     * 216.
     */
    private int cursorX;
    private int cursorY; 
    private int cursorRow;// cursor
    private int cursorCol;
    private Sprite backdrop;

    public static Font font;
    private static Assets menuAssets;
    private ActorSprite[][] tiles;
    public ActorSprite cursor2;
    private ActorSprite[][] boardMarks;
    private ActorSprite selectedCell;
    private Image bgImage2;
    private Image imgOverlay;
    private Image imgBackground;
    public short[] levelData;
    public int boardOffsetX;
    private int introPhase;
    private int randomIndex;

    private int frameIndex;
    private int animTick;
    private long phaseStart;
    private Image[] frameImages;
    private Image imgLogo;
    private SpriteAnimator cursorSprite;
    public static long clock = 0;

    private Sprite introPanel;
    public int balance;
    private int bonusStage;

    public int levelNumber;
    private long elapsedTime;
    public int scrollOffset;

    /**
     * Closes only the lowest run of dirty tiles in the column, then returns. A column with two
     * separate runs needs another call.
     */
    public final void refillColumn(int col) {
        int holeCount = 0; // gap count in column
        for (int outerRow = 5; outerRow >= 0; outerRow--) {
            if (tiles[outerRow][col].dirty) {
                // Counts contiguous dirty tiles upward from the lowest one. Dirty tiles in rows 4
                // and 5 give holeCount 2.
                for (int scanRow = outerRow; scanRow >= 0 && tiles[scanRow][col].dirty; scanRow--) {
                    holeCount++;
                }
                // shift the tiles above the gap down
                for (int destRow = outerRow; destRow - holeCount >= 0; destRow--) {
                    // Each destination takes the tile holeCount rows up, so the dirty references
                    // drop out. Rows 0 to holeCount-1 are left as duplicates until the refill
                    // below replaces them.
                    tiles[destRow][col] = tiles[destRow - holeCount][col];
                    // Row and column are rewritten to the new cell, and width gets 38 per missing
                    // row, e.g. 76 for two.
                    tiles[destRow][col].startFrame = destRow;
                    tiles[destRow][col].frame = col;
                    tiles[destRow][col].flipped = true;
                    tiles[destRow][col].width = holeCount * 38;
                }
                // drop new random tiles in from above the board
                for (int fillRow = 0; fillRow < holeCount; fillRow++) {
                    // The result indexes levelData, so it has to stay below levelData.length.
                    randomIndex = Randomizer.next(levelData.length);
                    // New tiles start stacked above the board. With holeCount 2, row 0 starts at y
                    // -78 and row 1 at y -40.
                    boardMarks[fillRow][col] = new ActorSprite(levelData[randomIndex], (col * 38) + 26, (36 - ((holeCount - fillRow) * 38)) - 38);
                    // The 240s cancel exactly in integer arithmetic, giving holeCount * 38 + 38,
                    // e.g. 114 for two holes.
                    boardMarks[fillRow][col].width = holeCount * 240 * 38 / 240 + 38;
                    boardMarks[fillRow][col].flipped = true;
                    tiles[fillRow][col] = boardMarks[fillRow][col];
                    tiles[fillRow][col].startFrame = fillRow;
                    tiles[fillRow][col].frame = col;
                }
                return;
            }
        }
    }

    /**
     * Does nothing unless state is 1.
     */
    public final void updateTiles() {
        if (state == 1) {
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
     * Exchanges the cursor tile with its neighbour and rewrites both tiles' row (startFrame) and
     * column (frame). The neighbour must exist; handleInput only requests a slide when it does.
     * Other direction values change nothing.
     */
    public final void swapWithNeighbor(int direction) {
        switch (direction) {
            case 0:
                selectedCell = tiles[cursorRow][cursorCol];
                tiles[cursorRow][cursorCol] = tiles[cursorRow - 1][cursorCol];
                tiles[cursorRow][cursorCol].startFrame = cursorRow;
                tiles[cursorRow][cursorCol].frame = cursorCol;
                tiles[cursorRow - 1][cursorCol] = selectedCell;
                tiles[cursorRow - 1][cursorCol].startFrame = cursorRow - 1;
                tiles[cursorRow - 1][cursorCol].frame = cursorCol;
                break;
            case 1:
                selectedCell = tiles[cursorRow][cursorCol];
                tiles[cursorRow][cursorCol] = tiles[cursorRow + 1][cursorCol];
                tiles[cursorRow][cursorCol].startFrame = cursorRow;
                tiles[cursorRow][cursorCol].frame = cursorCol;
                tiles[cursorRow + 1][cursorCol] = selectedCell;
                tiles[cursorRow + 1][cursorCol].startFrame = cursorRow + 1;
                tiles[cursorRow + 1][cursorCol].frame = cursorCol;
                break;
            case 2:
                selectedCell = tiles[cursorRow][cursorCol];
                tiles[cursorRow][cursorCol] = tiles[cursorRow][cursorCol - 1];
                tiles[cursorRow][cursorCol].startFrame = cursorRow;
                tiles[cursorRow][cursorCol].frame = cursorCol;
                tiles[cursorRow][cursorCol - 1] = selectedCell;
                tiles[cursorRow][cursorCol - 1].startFrame = cursorRow;
                tiles[cursorRow][cursorCol - 1].frame = cursorCol - 1;
                break;
            case 3:
                selectedCell = tiles[cursorRow][cursorCol];
                tiles[cursorRow][cursorCol] = tiles[cursorRow][cursorCol + 1];
                tiles[cursorRow][cursorCol].startFrame = cursorRow;
                tiles[cursorRow][cursorCol].frame = cursorCol;
                tiles[cursorRow][cursorCol + 1] = selectedCell;
                tiles[cursorRow][cursorCol + 1].startFrame = cursorRow;
                tiles[cursorRow][cursorCol + 1].frame = cursorCol + 1;
                break;
            default:
                break;
        }
    }

    /**
     * Moves the cursor tile 19 pixels toward its neighbour and the neighbour 19 pixels back, so
     * two calls make one 38-pixel cell. Once slideDistance reaches 38, calls do nothing until it
     * drops below 38 again.
     */
    public final void slideTile(int direction) {
        if (slideDistance < 38) {
            switch (direction) {
                case 0:
                    flashing = false;
                    tiles[cursorRow][cursorCol].y -= 19;
                    tiles[cursorRow - 1][cursorCol].y += 19;
                    slideDistance += 19;
                    // Changing x and y alone does not move the sprite; setPosition applies them.
                    tiles[cursorRow][cursorCol].setPosition(tiles[cursorRow][cursorCol].x, tiles[cursorRow][cursorCol].y);
                    tiles[cursorRow - 1][cursorCol].setPosition(tiles[cursorRow - 1][cursorCol].x, tiles[cursorRow - 1][cursorCol].y);
                    if (!tiles[cursorRow][cursorCol].dead) {
                        tiles[cursorRow][cursorCol].playAnim(0, -1);
                    } 
                    break;
                case 1:
                    flashing = false;
                    tiles[cursorRow][cursorCol].y += 19;
                    tiles[cursorRow + 1][cursorCol].y -= 19;
                    slideDistance += 19;
                    tiles[cursorRow][cursorCol].setPosition(tiles[cursorRow][cursorCol].x, tiles[cursorRow][cursorCol].y);
                    tiles[cursorRow + 1][cursorCol].setPosition(tiles[cursorRow + 1][cursorCol].x, tiles[cursorRow + 1][cursorCol].y);
                    if (!tiles[cursorRow][cursorCol].dead) {
                        tiles[cursorRow][cursorCol].playAnim(0, -1);
                    } 
                    break;
                case 2:
                    flashing = false;
                    tiles[cursorRow][cursorCol].x -= 19;
                    tiles[cursorRow][cursorCol - 1].x += 19;
                    slideDistance += 19;
                    tiles[cursorRow][cursorCol].setPosition(tiles[cursorRow][cursorCol].x, tiles[cursorRow][cursorCol].y);
                    tiles[cursorRow][cursorCol - 1].setPosition(tiles[cursorRow][cursorCol - 1].x, tiles[cursorRow][cursorCol - 1].y);
                    if (!tiles[cursorRow][cursorCol].dead) {
                        tiles[cursorRow][cursorCol].playAnim(0, -1);
                    } 
                    break;
                case 3:
                    flashing = false;
                    tiles[cursorRow][cursorCol].x += 19;
                    tiles[cursorRow][cursorCol + 1].x -= 19;
                    slideDistance += 19;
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
     * The else-if chain handles at most one action per call, and input is cleared afterwards
     * whichever branch ran.
     */
    private void handleInput() {
        // Key 131072 or a tap in the 40x20 area at (0, 300) requests screen 2 with state 4.
        if (Input.isHeld(131072) || Input.isTouched((byte) 1, 0, 300, 40, 20)) {
            flashing = false;
            if (!tiles[cursorRow][cursorCol].dead) {
                tiles[cursorRow][cursorCol].playAnim(0, -1);
                slideDirection = 4;
            } 
            nextScreen = 2;
            nextState = 4;
        } else if (Input.isHeld(262144) || Input.isTouched((byte) 1, 200, 300, 40, 20)) {
            flashing = false;
            if (!tiles[cursorRow][cursorCol].dead) {
                tiles[cursorRow][cursorCol].playAnim(0, -1);
                slideDirection = 4;
            } 
            nextScreen = 2;
            nextState = 22;
            balance = 0;  
        } else if (Input.isHeld(1)) {
            // Direction keys are ignored while bonusStage is 6. Without a selection they move the
            // cursor with wrap-around. With one they request a slide.
            if (bonusStage != 6) {
                if (!flashing) {
                    cursorY -= 38;
                    cursorRow--;
                    // Moving up from row 0 wraps to row 5.
                    if (cursorY < 36) {
                        cursorY = 226;
                        cursorRow = 5;
                    } 
                } else if (cursorRow != 0 && !tiles[cursorRow][cursorCol].active && !tiles[cursorRow - 1][cursorCol].active) {
                    slideDirection = 0;
                    state2 = 1;
                } 
            } 
        } else if (Input.isHeld(2)) {
            if (bonusStage != 6) {
                if (!flashing) {
                    cursorY += 38;
                    cursorRow++;
                    if (cursorY > 226) {
                        cursorY = 36;
                        cursorRow = 0;
                    } 
                } else if (cursorRow != 5 && !tiles[cursorRow][cursorCol].active && !tiles[cursorRow + 1][cursorCol].active) {
                    slideDirection = 1;
                    state2 = 1;
                } 
            } 
        } else if (Input.isHeld(4)) {
            if (bonusStage != 6) {
                if (!flashing) {
                    cursorX -= 38;
                    cursorCol--;
                    if (cursorX < 26) {
                        cursorX = 216;
                        cursorCol = 5;
                    } 
                } else if (cursorCol != 0 && !tiles[cursorRow][cursorCol].active && !tiles[cursorRow][cursorCol - 1].active) {
                    slideDirection = 2;
                    state2 = 1;
                } 
            } 
        } else if (Input.isHeld(8)) {
            if (bonusStage != 6) {
                if (!flashing) {
                    cursorX += 38;
                    cursorCol++;
                    if (cursorX > 216) {
                        cursorX = 26;
                        cursorCol = 0;
                    } 
                } else if (cursorCol != 5 && !tiles[cursorRow][cursorCol].active && !tiles[cursorRow][cursorCol + 1].active) {
                    slideDirection = 3;
                    state2 = 1;
                }
            }
        } else if (Input.isHeld(65536) && !tiles[cursorRow][cursorCol].active && (levelNumber != 1 || bonusStage != 4)) {
            if (flashing) {
                flashing = false;
            } else {
                flashing = true;
            }
            if (flashing) {
                cursorSprite.setPosition(cursorX, cursorY);
                if (!tiles[cursorRow][cursorCol].dead) {
                    cursorSprite.play(0, -1);
                    tiles[cursorRow][cursorCol].setFrame(1, 0);
                } 
                // Selecting while bonusStage is 6 moves it to 7, stamps phaseStart with
                // elapsedTime and sets state2 to 40.
                if (bonusStage == 6) {
                    bonusStage = 7;
                    phaseStart = elapsedTime;
                    state2 = 40;
                } 
            } else if (!tiles[cursorRow][cursorCol].dead) {
                tiles[cursorRow][cursorCol].playAnim(0, -1);
                slideDirection = 4;
            } 
        } 
        Input.clear();
    }

    /**
     * introPhase 0 draws an outline, 1 a sequence timed by animTick, and 2 a static panel.
     */
    private void paintScreen(Graphics g) {
        switch (introPhase) {
            case 0:
                g.setColor(16777215);
                g.drawRect(0, 0, 240, 320);
                return;
            case 1:
                g.drawImage(bgImage2, 0, 277, 0);
                if (animTick < 16) {
                    // Images hold two halves side by side. One half, imgBackground width / 2 wide,
                    // is drawn, centred. A 200-pixel background gives a 100-pixel half starting at
                    // x 70. The right half comes first.
                    g.drawRegion(frameImages[frameIndex], imgBackground.getWidth() / 2, 0, imgBackground.getWidth() / 2, imgBackground.getHeight(), 0, (240 - (imgBackground.getWidth() / 2)) / 2, (320 - imgBackground.getHeight()) / 2, 0);
                } 
                if (animTick >= 16) {
                    g.drawRegion(frameImages[3], imgBackground.getWidth() / 2, 0, imgBackground.getWidth() / 2, imgBackground.getHeight(), 0, (240 - (imgBackground.getWidth() / 2)) / 2, (320 - imgBackground.getHeight()) / 2, 0);
                }
                if (animTick > 20 && animTick < 30) {
                    // imgLogo is a strip of 6 equal frames, so frameIndex must stay below 6 here.
                    // It sits 92 pixels right of the panel's left edge.
                    g.drawRegion(imgLogo, (imgLogo.getWidth() / 6) * frameIndex, 0, imgLogo.getWidth() / 6, imgLogo.getHeight(), 0, ((240 - (imgBackground.getWidth() / 2)) / 2) + 92, (320 - imgBackground.getHeight()) / 2, 0);
                }
                if (animTick >= 30) {
                    g.drawRegion(frameImages[3], imgBackground.getWidth() / 2, 0, imgBackground.getWidth() / 2, imgBackground.getHeight(), 0, (240 - (imgBackground.getWidth() / 2)) / 2, (320 - imgBackground.getHeight()) / 2, 0);
                }
                // From tick 34 the left half is drawn at the same spot.
                if (animTick >= 34 && animTick < 48) {
                    g.drawRegion(frameImages[frameIndex], 0, 0, imgBackground.getWidth() / 2, imgBackground.getHeight(), 0, (240 - (imgBackground.getWidth() / 2)) / 2, (320 - imgBackground.getHeight()) / 2, 0);
                } 
                if (animTick >= 48) {
                    g.drawRegion(frameImages[3], 0, 0, imgBackground.getWidth() / 2, imgBackground.getHeight(), 0, (240 - (imgBackground.getWidth() / 2)) / 2, (320 - imgBackground.getHeight()) / 2, 0);
                }
                if (animTick >= 48) {
                    // The clip width grows 6 pixels per tick from tick 52, revealing imgOverlay
                    // left to right. At tick 57 it is 30 pixels wide.
                    g.setClip(((240 - (imgBackground.getWidth() / 2)) / 2) + 45, ((320 - imgBackground.getHeight()) / 2) + 42, (animTick - 52) * 6, 9);
                    g.drawImage(imgOverlay, ((240 - (imgBackground.getWidth() / 2)) / 2) + 45, ((320 - imgBackground.getHeight()) / 2) + 42, 0);
                    return;
                }
                return;
            case 2:
                // Loaded on the first paint of this phase, then kept.
                if (backdrop == null) {
                    backdrop = Resource.getImage(348);
                } 
                backdrop.draw(g, 0, 0, 1);
                backdrop.draw(g, 0, 320 - backdrop.getHeight(), 0);
                if (introPanel == null) {
                    introPanel = Resource.getImage(685);
                } 
                Resource.drawIfPresent(g, introPanel, (240 - introPanel.getWidth()) / 2, (320 - introPanel.getHeight()) / 2, 0);
                // These sit at the bottom corners, near the tap areas handleInput checks at y 300.
                Resource.drawById(g, 637, 0, 295, 0);
                Resource.drawById(g, 638, 215, 295, 0);
                return;
            default:
                return;
        }
    }
}
