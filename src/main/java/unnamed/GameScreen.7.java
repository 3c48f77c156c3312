package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {
    public int nextScreen;

    public int mode;

    public int phase;

    public int state;

    public static Font font;

    private int curCol;

    private int curRow;

    private static short offsetX;

    private static short offsetY;

    private Tile[][] tiles;

    public Tile cursor;

    private Picture gemSprite;

    private Picture moveButton;

    private Picture exitButton;

    private Sprite exitLabel;

    private Picture boardSprite;

    private Picture buttonPause;

    private Picture buttonScores;

    private Picture boardFrame;

    private Picture hintIcon;

    private Picture bannerLeft;

    private Picture gemIconOne;

    private Picture gemIconTwo;

    private Picture gemIconThree;

    private Picture gemIconFour;

    private Picture finishSprite;

    private Sprite dialog;

    private Sprite flashEffect;

    private Sprite hudLeft;

    private Sprite effectPanel;

    private Sprite bonusAnim;

    private Sprite cursorEffect;

    private Sprite cursorSprite;

    private Sprite backButton;

    private Sprite flashAnimAlt;

    public short[] levelData;

    public int levelNumber;

    private int hitStep;

    private int footerX;

    public int count;

    private int pendingCount;

    private int remainingTime;

    private int dragX;

    private int dragY;

    public int selectedIndex;

    private int selRow;

    private int selCol;

    private int bonusStage;

    private long timeLeft;

    private long elapsedTime;

    private boolean flashing;

    private boolean effectA;

    private boolean effectB;

    private boolean effectC;

    private boolean hintShown2;

    public int difficulty;

    private Sprite messageBox2;

    private Sprite comboSprite;

    private int arrowDir;

    private Picture scorePanel;

    private int hintX;

    private int hintY;

    public Vector actors;

    private Sprite popup;

    private Picture tipPanel;

    private Picture buttonLevel2;

    private Picture stepOneTip;

    private Picture arrowSprite;

    private Picture stepTenTip;

    private long phaseStart;

    private Sprite cursorHint;

    private Picture buttonLevel6;

    private Picture stepFiveTip;

    private Picture stepSevenTip;

    private Sprite cursorHighlight2;

    /**
     * Builds the board background from boardSprite pieces. The widths 54 + 66 + 66 + 54 fill the
     * 240 px screen.
     */
    public final void paintTiles(Graphics graphics) {
        if (boardSprite == null) {
            boardSprite = Resources.getImage(301);
        }
        if (buttonScores == null) {
            buttonScores = Resources.getImage(304);
        }
        buttonScores.draw(graphics, 0, 0, 0);
        buttonScores.draw(graphics, 240 - buttonScores.getWidth(), 0, 2);
        // each row is built from a left edge, two copies of the middle piece and a right edge
        Resources.drawRegion(graphics, boardSprite.getImage(), 0, 0, 54, 43, 0, 0, buttonScores.getHeight(), 0);
        Resources.drawRegion(graphics, boardSprite.getImage(), 54, 0, 66, 43, 0, 54, buttonScores.getHeight(), 0);
        Resources.drawRegion(graphics, boardSprite.getImage(), 54, 0, 66, 43, 0, 120, buttonScores.getHeight(), 0);
        Resources.drawRegion(graphics, boardSprite.getImage(), 120, 0, 54, 43, 0, 186, buttonScores.getHeight(), 0);
        // Each pass draws the 32 px middle strip three times, 10 px apart, and steps down by 32.
        // The last pass, i = 4, ends at header + 43 + 128 + 20 + 32 = header + 223.
        for (int i = 0; i < 5; i++) {
            Resources.drawRegion(graphics, boardSprite.getImage(), 0, 43, 54, 32, 0, 0, buttonScores.getHeight() + 43 + 32 * i, 0);
            Resources.drawRegion(graphics, boardSprite.getImage(), 54, 43, 66, 32, 0, 54, buttonScores.getHeight() + 43 + 32 * i, 0);
            Resources.drawRegion(graphics, boardSprite.getImage(), 54, 43, 66, 32, 0, 120, buttonScores.getHeight() + 43 + 32 * i, 0);
            Resources.drawRegion(graphics, boardSprite.getImage(), 120, 43, 54, 32, 0, 186, buttonScores.getHeight() + 43 + 32 * i, 0);
            Resources.drawRegion(graphics, boardSprite.getImage(), 0, 43, 54, 32, 0, 0, buttonScores.getHeight() + 43 + 32 * i + 10, 0);
            Resources.drawRegion(graphics, boardSprite.getImage(), 54, 43, 66, 32, 0, 54, buttonScores.getHeight() + 43 + 32 * i + 10, 0);
            Resources.drawRegion(graphics, boardSprite.getImage(), 54, 43, 66, 32, 0, 120, buttonScores.getHeight() + 43 + 32 * i + 10, 0);
            Resources.drawRegion(graphics, boardSprite.getImage(), 120, 43, 54, 32, 0, 186, buttonScores.getHeight() + 43 + 32 * i + 10, 0);
            Resources.drawRegion(graphics, boardSprite.getImage(), 0, 43, 54, 32, 0, 0, buttonScores.getHeight() + 43 + 32 * i + 10 + 10, 0);
            Resources.drawRegion(graphics, boardSprite.getImage(), 54, 43, 66, 32, 0, 54, buttonScores.getHeight() + 43 + 32 * i + 10 + 10, 0);
            Resources.drawRegion(graphics, boardSprite.getImage(), 54, 43, 66, 32, 0, 120, buttonScores.getHeight() + 43 + 32 * i + 10 + 10, 0);
            Resources.drawRegion(graphics, boardSprite.getImage(), 120, 43, 54, 32, 0, 186, buttonScores.getHeight() + 43 + 32 * i + 10 + 10, 0);
        }
        // The 20 px bottom edge starts at header + 223, right where the last middle strip ends.
        Resources.drawRegion(graphics, boardSprite.getImage(), 0, 75, 54, 20, 0, 0, buttonScores.getHeight() + 43 + 160 + 10 + 10, 0);
        Resources.drawRegion(graphics, boardSprite.getImage(), 54, 75, 66, 20, 0, 54, buttonScores.getHeight() + 43 + 160 + 10 + 10, 0);
        Resources.drawRegion(graphics, boardSprite.getImage(), 54, 75, 66, 20, 0, 120, buttonScores.getHeight() + 43 + 160 + 10 + 10, 0);
        Resources.drawRegion(graphics, boardSprite.getImage(), 120, 75, 54, 20, 0, 186, buttonScores.getHeight() + 43 + 160 + 10 + 10, 0);
        if (mode != 38) {
            // The pause button is centred at y -5 in every mode except 38.
            buttonPause.draw(graphics, (240 - buttonPause.getWidth()) / 2, -5, 0);
        }
    }

    // places the score panel further left the more digits the value has
    public final void paintCombo(Graphics graphics, int value) {
        // A value of 0 uses x 180. Any negative value falls into the under-1000 case. Values of
        // 10000000 or more draw no panel.
        if (value == 0) {
            Resources.drawPicture(graphics, scorePanel, 180, -2, 0);
            return;
        }
        if (value < 1000) {
            Resources.drawPicture(graphics, scorePanel, 155, -2, 0);
            return;
        }
        if (value < 10000) {
            Resources.drawPicture(graphics, scorePanel, 140, -2, 0);
            return;
        }
        if (value < 100000) {
            Resources.drawPicture(graphics, scorePanel, 130, -2, 0);
            return;
        }
        if (value < 1000000) {
            Resources.drawPicture(graphics, scorePanel, 115, -2, 0);
            return;
        }
        if (value < 10000000) {
            Resources.drawPicture(graphics, scorePanel, 100, -2, 0);
        }
    }

    /**
     * Paints one full frame. Later draws land on top of earlier ones, so the order of the blocks
     * below sets the layering.
     */
    private void paintScene(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (!effectA) {
            gemSprite.draw(graphics, 0 + offsetX, 0 + offsetY, 0);
            drawDigits(graphics, moveButton.getImage(), remainingTime, 220, 1);
            // The panel is placed from the same value as the digits drawn at 220, so its x follows
            // the digit count.
            paintCombo(graphics, remainingTime);
            drawNumber(graphics, moveButton.getImage(), levelNumber, 50, 1);
            // The shown count drops by one for every 15 ticks of elapsedTime, e.g. timeLeft 120 at
            // elapsedTime 45 shows 117.
            drawPrice(graphics, exitButton.getImage(), (int) (timeLeft - elapsedTime / 15), 186, 267);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
        }
        if (flashing && state != 32) {
            cursorSprite.paint(graphics, 0);
        }
        // Only the tiles and flashEffect are clipped to the 228 by 228 board area. The clip is
        // reset to the full 240 by 320 screen before anything else is drawn.
        graphics.setClip(7, 18, 228, 228);
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                tiles[i][j].paint(graphics);
                if (tiles[i][j].matched) {
                    // hitStep is a single counter shared by all tiles. Each matched tile painted
                    // in a frame advances it by one, so several matches make the effect run
                    // faster.
                    paintHitEffect(graphics, tiles[i][j].getPoints() * difficulty, tiles[i][j].x, tiles[i][j].y);
                }
            }
        }
        if (flashEffect != null) {
            flashEffect.paint(graphics, 0);
        }
        graphics.setClip(0, 0, 240, 320);
        if (effectB && flashAnimAlt != null) {
            drawMarkers(graphics, dragX, dragY, 2);
        }
        if (effectC && flashAnimAlt != null) {
            drawMarkers(graphics, hintX, hintY, 4);
        }
        if (effectA && backButton != null) {
            drawMarkers(graphics, dragX, dragY, 1);
        }
        // Walking backwards paints the last actor first, so element 0 ends up on top.
        for (int i = actors.size() - 1; i >= 0; i--) {
            Actor slide;
            (slide = (Actor) actors.elementAt(i)).paint(graphics);
        }
        bonusAnim.paint(graphics, 0);
        // footerX, curCol and curRow are shifted by the same offsetX and offsetY as gemSprite, so
        // they move together with it.
        effectPanel.setPosition(footerX + offsetX, 300 + offsetY);
        effectPanel.paint(graphics, 0);
        if (cursor != null) {
            cursor.paint(graphics);
        }
        if (state != 26) {
            exitLabel.paint(graphics, 0);
        }
        if (hintShown2) {
            hudLeft.paint(graphics, 0);
        }
        cursorEffect.setPosition(curCol + offsetX, curRow + offsetY);
        // The cursor effect is hidden in states 26, 32, 34, 36 and 38.
        if (state != 32 && state != 34 && state != 26 && state != 36 && state != 38) {
            cursorEffect.paint(graphics, 0);
        }
        if (state == 30) {
            drawCursor(graphics, arrowDir);
        }
        if (pendingCount >= 1) {
            boardFrame.draw(graphics, 120, (320 - boardFrame.getHeight()) / 2, 0);
            // The centring assumes two digit cells, each one tenth of hintIcon's width. The shown
            // number is pendingCount + 1, so a pendingCount of 1 shows 2.
            drawDigits(graphics, hintIcon.getImage(), pendingCount + 1, (240 - hintIcon.getWidth() / 10 * 2) / 2, (320 - boardFrame.getHeight()) / 2 + 3);
        }
        if (comboSprite != null) {
            comboSprite.paint(graphics, 0);
        }
        if (dialog != null) {
            dialog.paint(graphics, 0);
        }
        if (messageBox2 != null) {
            messageBox2.paint(graphics, 0);
        }
        // level intro: black bars closing in, then the level banner
        if (elapsedTime < 10) {
            int fade = 0;
            graphics.setColor(0, 0, 0);
            if (elapsedTime < 10) {
                // Each bar is 320 * (10 - t) / 20 high. At t = 0 both bars are 160, which covers
                // the screen. At t = 5 each bar is 80, and at t = 10 they are gone.
                graphics.fillRect(0, 0, 240, 320 * (10 - (int) elapsedTime) / 20);
                graphics.fillRect(0, 320 - 320 * (10 - (int) elapsedTime) / 20, 240, 320 * (10 - (int) elapsedTime) / 20);
            }
            // The banner with levelNumber is shown on the very first tick only.
            if (elapsedTime == 0) {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 150, 240, 20);
                graphics.setColor(255, 0, 0);
                graphics.drawString("\u7b2c" + levelNumber + "\u5173", 100, 151, 0);
            }
        }
        if (nextScreen == 10) {
            // The right 31 px of the image go in the bottom-left corner and the left 31 px go in
            // the bottom-right corner.
            Resources.drawRegion(graphics, bannerLeft.getImage(), 31, 0, 31, 16, 0, 0, 320 - bannerLeft.getHeight(), 0);
            Resources.drawRegion(graphics, bannerLeft.getImage(), 0, 0, 31, 16, 0, 240 - bannerLeft.getWidth() / 2, 320 - bannerLeft.getHeight(), 0);
        }
        if (popup != null) {
            popup.paint(graphics, 0);
        }
        if (cursorHighlight2 != null) {
            cursorHighlight2.paint(graphics, 0);
        }
        if (state == 38) {
            // finishSprite must already be loaded, because only its size is used to centre image
            // 599.
            Resources.drawById(graphics, 599, (240 - finishSprite.getWidth()) / 2, (320 - finishSprite.getHeight()) / 2, 0);
        }
        // tutorial hints shown on the first level
        if (levelNumber == 1 && (bonusStage == 2 || bonusStage == 4 || bonusStage == 3)) {
            if (cursorHint == null) {
                // The hint is created once at the selected tile and then drifts up by velocity (0,
                // -1). It is not recreated while it exists.
                cursorHint = new Sprite(Resources.getSprite(698), tiles[selRow][selCol].x, tiles[selRow][selCol].y);
                cursorHint.setVelocity(0, -1);
            }
            cursorHint.paint(graphics, 0);
        }
        if (levelNumber == 1 && bonusStage < 9 && elapsedTime > 10) {
            // The tip images load on first use and stay cached.
            if (tipPanel == null) {
                tipPanel = Resources.getImage(693);
            }
            if (buttonLevel2 == null) {
                buttonLevel2 = Resources.getImage(687);
            }
            if (stepOneTip == null) {
                stepOneTip = Resources.getImage(691);
            }
            if (buttonLevel6 == null) {
                buttonLevel6 = Resources.getImage(690);
            }
            if (stepFiveTip == null) {
                stepFiveTip = Resources.getImage(689);
            }
            if (stepSevenTip == null) {
                stepSevenTip = Resources.getImage(688);
            }
            // Stages 0 and 1 put the panel at y 106. Later stages put it at y 242. Stage 2 shows
            // the panel with no step picture.
            if (bonusStage == 0 || bonusStage == 1) {
                Resources.drawPicture(graphics, tipPanel, 0, 106, 0);
            } else {
                Resources.drawPicture(graphics, tipPanel, 1, 242, 0);
            }
            if (bonusStage == 0) {
                Resources.drawPicture(graphics, buttonLevel2, 120 - buttonLevel2.getWidth() / 2, 151, 0);
            } else if (bonusStage == 1) {
                Resources.drawPicture(graphics, stepOneTip, 120 - stepOneTip.getWidth() / 2, 153, 0);
            } else if (bonusStage == 3 || bonusStage == 4) {
                Resources.drawPicture(graphics, buttonLevel6, 120 - buttonLevel6.getWidth() / 2 - 5, 288, 0);
            } else if (bonusStage == 5 || bonusStage == 6) {
                Resources.drawPicture(graphics, stepFiveTip, 120 - stepFiveTip.getWidth() / 2, 288, 0);
            } else if (bonusStage == 7 || bonusStage == 8) {
                Resources.drawPicture(graphics, stepSevenTip, 120 - stepSevenTip.getWidth() / 2, 288, 0);
            }
        }
        // The stage 10 tip shows for 25 ticks after phaseStart.
        if (levelNumber == 1 && bonusStage == 10 && elapsedTime - phaseStart < 25) {
            if (tipPanel == null) {
                tipPanel = Resources.getImage(693);
            }
            Resources.drawPicture(graphics, tipPanel, 0, 106, 0);
            if (stepTenTip == null) {
                stepTenTip = Resources.getImage(692);
            }
            Resources.drawPicture(graphics, stepTenTip, 120 - stepTenTip.getWidth() / 2, 151, 0);
        }
        if (levelNumber == 1 && bonusStage == 8) {
            if (arrowSprite == null) {
                arrowSprite = Resources.getImage(686);
            }
            // The arrow image holds four equal frames. Direction 0 uses frame 1, direction 1 uses
            // frame 3, direction 2 uses frame 0 and direction 3 uses frame 2. Each frame is offset
            // from the selected tile.
            if (arrowDir == 0) {
                Resources.drawRegion(graphics, arrowSprite.getImage(), arrowSprite.getWidth() / 4, 0, arrowSprite.getWidth() / 4, arrowSprite.getHeight(), 0, tiles[selRow][selCol].x - 10, tiles[selRow][selCol].y - 35, 0);
            } else if (arrowDir == 1) {
                Resources.drawRegion(graphics, arrowSprite.getImage(), arrowSprite.getWidth() / 4 * 3, 0, arrowSprite.getWidth() / 4, arrowSprite.getHeight(), 0, tiles[selRow][selCol].x - 10, tiles[selRow][selCol].y + 25, 0);
            } else if (arrowDir == 2) {
                Resources.drawRegion(graphics, arrowSprite.getImage(), 0, 0, arrowSprite.getWidth() / 4, arrowSprite.getHeight(), 0, tiles[selRow][selCol].x - 35, tiles[selRow][selCol].y - 13, 0);
            } else if (arrowDir == 3) {
                Resources.drawRegion(graphics, arrowSprite.getImage(), arrowSprite.getWidth() / 4 * 2, 0, arrowSprite.getWidth() / 4, arrowSprite.getHeight(), 0, tiles[selRow][selCol].x + 10, tiles[selRow][selCol].y - 13, 0);
            }
        }
    }

    // floating score that rises in four steps, then restarts
    private void paintHitEffect(Graphics graphics, int value, int x, int y) {
        // Steps 1 to 5 draw at y, steps 6 to 11 at y - 10, 12 to 17 at y - 15 and 18 to 23 at y -
        // 20. Step 24 draws nothing and resets the counter to 0.
        hitStep++;
        if (hitStep < 6) {
            drawScore(graphics, gemIconOne.getImage(), value, x, y);
        } else if (hitStep < 12) {
            drawScore(graphics, gemIconTwo.getImage(), value, x, y - 10);
        } else if (hitStep < 18) {
            drawScore(graphics, gemIconThree.getImage(), value, x, y - 15);
        } else if (hitStep < 24) {
            drawScore(graphics, gemIconFour.getImage(), value, x, y - 20);
        } else {
            hitStep = 0;
        }
    }

    // draws text wrapped to the box, skipping lines before firstLine; returns the number of lines laid out
    public static final int drawWrappedText(Graphics graphics, String text, int firstLine, int x, int y, int width, int height, int lineGap) {
        int penX = x;
        int penY = y;
        int lineCount = 0;
        while (text.length() > 0) {
            int newlineEnd = text.indexOf("\n") + 1;
            // The count of characters that fit is estimated from one wide glyph's width. The
            // filling loop below then uses up any room that narrower glyphs leave.
            int fitChars = (width - (penX - x)) / font.charWidth('\u5bbd');
            // A newline is taken only if it falls within the estimate. Otherwise the line is cut
            // at the estimate.
            int take = newlineEnd > 0 && newlineEnd <= fitChars ? newlineEnd : fitChars;
            String line = text.substring(0, text.length() > take ? take : text.length());
            if (line.endsWith("\n")) {
                String trimmed = line.substring(0, line.length() - 1);
                penX = x;
                text = text.substring(take);
                // Lines before firstLine are counted but not drawn, and penY does not advance for
                // them. This is how a caller scrolls.
                if (lineCount >= firstLine) {
                    graphics.drawString(trimmed, x, penY, 0);
                    penY = penY + font.getHeight() + lineGap;
                }
                lineCount++;
                // Layout stops once another line would reach the bottom of the box. The returned
                // count then excludes the text that did not fit.
                if (penY + font.getHeight() >= y + height) {
                    break;
                }
            } else {
                penX += font.stringWidth(line);
                if (text.length() > take) {
                    text = text.substring(take);
                    // fill the remaining width one character at a time
                    while (penX + font.charWidth(text.charAt(0)) < x + width && text.charAt(0) != '\n') {
                        penX += font.charWidth(text.charAt(0));
                        line = new StringBuffer().append(line).append(text.charAt(0)).toString();
                        // When the last character is used, text becomes empty and the outer loop
                        // ends.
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
                    // The final piece of text is drawn without advancing penY, and layout ends
                    // here.
                    if (lineCount >= firstLine) {
                        graphics.drawString(line, x, penY, 0);
                    }
                    lineCount++;
                    break;
                }
            }
        }
        return lineCount;
    }

    // digit strip of 11 cells; the last cell is drawn in front of the number
    public final void drawScore(Graphics graphics, Image image, int value, int x, int y) {
        // The last of the 11 cells is drawn one cell left of x. Digits are drawn only for values
        // 10 to 999. Other values show just that leading cell.
        Resources.drawRegion(graphics, image, 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x - image.getWidth() / 11, y, 0);
        if (value >= 10 && value < 100) {
            Resources.drawRegion(graphics, image, value % 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x + image.getWidth() / 11, y, 0);
            Resources.drawRegion(graphics, image, value / 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x, y, 0);
            return;
        }
        if (value >= 100 && value < 1000) {
            // With a cell 8 px wide, 250 puts the leading cell at x - 8, then 2 at x, 5 at x + 8
            // and 0 at x + 16.
            Resources.drawRegion(graphics, image, value % 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x + image.getWidth() / 11 * 2, y, 0);
            Resources.drawRegion(graphics, image, value / 10 % 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x + image.getWidth() / 11, y, 0);
            Resources.drawRegion(graphics, image, value / 100 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x, y, 0);
        }
    }

    // digit strip of 10 cells, 0 to 9
    public final void drawNumber(Graphics graphics, Image image, int value, int x, int y) {
        // Numbers are left-aligned, with the most significant digit at x. A negative value draws
        // nothing.
        if (value >= 0 && value < 10) {
            Resources.drawRegion(graphics, image, value * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
        }
        if (value >= 10 && value < 100) {
            // The digit is multiplied by the width before dividing, so cell edges stay exact even
            // when the width is not a multiple of 10.
            Resources.drawRegion(graphics, image, value % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10, y, 0);
            Resources.drawRegion(graphics, image, value / 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
            return;
        }
        if (value >= 100 && value < 1000) {
            Resources.drawRegion(graphics, image, value % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 2, y, 0);
            Resources.drawRegion(graphics, image, value / 10 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10, y, 0);
            Resources.drawRegion(graphics, image, value / 100 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
            return;
        }
        if (value >= 1000 && value < 10000) {
            // With a strip 100 px wide, 1234 takes cell 4 from source x 40, and the digits are
            // drawn at x, x + 10, x + 20 and x + 30.
            Resources.drawRegion(graphics, image, value % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 3, y, 0);
            Resources.drawRegion(graphics, image, value / 10 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 2, y, 0);
            Resources.drawRegion(graphics, image, value / 100 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10, y, 0);
            Resources.drawRegion(graphics, image, value / 1000 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
            return;
        }
        if (value >= 10000 && value < 100000) {
            Resources.drawRegion(graphics, image, value % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 4, y, 0);
            Resources.drawRegion(graphics, image, value / 10 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 3, y, 0);
            Resources.drawRegion(graphics, image, value / 100 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 2, y, 0);
            Resources.drawRegion(graphics, image, value / 1000 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10, y, 0);
            Resources.drawRegion(graphics, image, value / 10000 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
            return;
        }
        if (value >= 100000 && value < 1000000) {
            Resources.drawRegion(graphics, image, value % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 5, y, 0);
            Resources.drawRegion(graphics, image, value / 10 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 4, y, 0);
            Resources.drawRegion(graphics, image, value / 100 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 3, y, 0);
            Resources.drawRegion(graphics, image, value / 1000 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 2, y, 0);
            Resources.drawRegion(graphics, image, value / 10000 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10, y, 0);
            Resources.drawRegion(graphics, image, value / 100000 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
            return;
        }
        // Seven cells are drawn. The leading index is value / 1000000, which stays within the
        // strip only while value is below 10000000.
        if (value >= 1000000) {
            Resources.drawRegion(graphics, image, value % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 6, y, 0);
            Resources.drawRegion(graphics, image, value / 10 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 5, y, 0);
            Resources.drawRegion(graphics, image, value / 100 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 4, y, 0);
            Resources.drawRegion(graphics, image, value / 1000 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 3, y, 0);
            Resources.drawRegion(graphics, image, value / 10000 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10 * 2, y, 0);
            Resources.drawRegion(graphics, image, value / 100000 % 10 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x + image.getWidth() / 10, y, 0);
            Resources.drawRegion(graphics, image, value / 1000000 * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 0, x, y, 0);
        }
    }

}
