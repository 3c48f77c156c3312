package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏主屏幕类，负责游戏状态的绘制、交互和内部逻辑。
 * 继承自 BaseScreen。
 */
public final class GameScreen extends BaseScreen {
    public boolean easyMode = false;
    public int prevState;
    public int state;
    public int nextState;
    /**
     * font is static and must be set before any state that measures or draws text.
     */
    public static Font font;
    private static PopupDialog dialog2;
    public Overlay cursor2;
    private GameImage digitSprite;
    private GameImage titleBackground;
    private GameImage buttonBack;
    private GameImage titleBanner;
    private GameImage arrowImage;
    private GameImage menuButton;
    private GameImage bottomBarImage;
    private GameImage boardSprite;
    private GameImage buttonExit;
    private GameImage buttonPause;
    private GameImage buttonSound;
    private GameImage buttonScores;
    private GameImage footerBar;
    private GameImage cursorImage;
    private GameImage progressBar;
    private GameImage backdrop;
    private GameImage bonusIcon;
    private GameImage bombIcon;
    private GameImage choiceImage;
    private GameImage rainbowIcon;
    private GameImage buttonInfoA;
    private GameImage buttonInfoB;
    private GameImage buttonInfoC;
    private GameImage bottomPanel;
    public SpriteAnimator headerStrip;
    public short[] dataTable;
    public int score2;
    public int levelNumber;
    public int stage;
    /**
     * balance is the highlighted option on whichever screen is shown, and each screen sets its own
     * range.
     */
    public int balance;
    private int bestChain;
    private int hitCount;
    private int remainingTime;
    private int levelDuration;
    public int frameCounter;
    private int slotIndex;
    private int comboCount;
    private long elapsedTime;
    private String[] messages;
    public static final String[] creditTexts = {"示例工作室\n客服电话：000-0000000\n客服邮箱:service@studio.example"};
    private String[] labels;
    public boolean optionOn;
    /**
     * animFrame is shared by states 6 and 12 and cycles 0–5.
     */
    private int animFrame;
    public int progressLevel;
    private int[] thresholds;
    public int[] inventory;
    public int difficulty;
    private GameImage gameOverPanel;
    private GameImage levelBanner;
    private GameImage modeSelector;
    private int altValue;
    private GameImage buttonRetry;
    private GameImage imageOn;
    private GameImage imageOff;
    private GameImage awardPanel;
    private GameImage awardIcons;
    private GameImage noticeImage;

    /**
     * 按当前状态绘制对应界面。
     * @param graphics  绘图上下文
     */
    private void drawState(Graphics graphics) {

        // Each value of state selects one screen, and any other value draws nothing. Coordinates
        // assume a 240x320 canvas, so 120 and 160 are the centre. An image is fetched on first use
        // and kept in its field, so later frames skip the lookup. This method never loads
        // digitSprite, footerBar, arrowImage, cursorImage, progressBar, choiceImage, bombIcon,
        // bonusIcon, rainbowIcon, levelBanner, gameOverPanel, font or dialog2, so they must be set
        // before a state that uses them is drawn.
        switch (this.state) {
            case 4:
                if (menuButton == null) {
                    menuButton = Resource.getImage(311);
                }
                if (bottomBarImage == null) {
                    bottomBarImage = Resource.getImage(300);
                }
                if (buttonBack == null) {
                    buttonBack = Resource.getImage(303);
                }

                buttonBack.draw(graphics, 0, 0, 0);

                // 绘制左右装饰条
                Resource.drawById(graphics, 328, 0, 152, 0);
                Resource.drawById(graphics, 328, 174, 152, 2);

                // 绘制四角装饰
                bottomBarImage.draw(graphics, 120 - bottomBarImage.getWidth(), 0, 0);
                // The four corners meet at x 120: the left pieces end there and the right pieces
                // start there. The bottom pair is raised by its own height so it ends at y 320.
                bottomBarImage.draw(graphics, 120, 0, 2);
                bottomBarImage.draw(graphics, 120 - bottomBarImage.getWidth(), 320 - bottomBarImage.getHeight(), 1);
                bottomBarImage.draw(graphics, 120, 320 - bottomBarImage.getHeight(), 3);

                // 绘制选项按钮
                for (int i = 0; i < 6; i++) {
                    // balance is the highlighted button, 0–5 on this screen.
                    if (this.balance == i) {
                        // menuButton holds six rows in two columns: the left column is the
                        // selected look and the right column the normal one. For example, a sheet
                        // 120 tall gives 20-px slices, and row 0 lands at y 160 - 60 + 5 = 105,
                        // with each next row 30 px lower.
                        Resource.drawRegion(graphics, menuButton.getImage(), 0,
                                i * menuButton.getHeight() / 6, menuButton.getWidth() / 2,
                                menuButton.getHeight() / 6, 0,
                                120 - menuButton.getWidth() / 4,
                                160 - menuButton.getHeight() / 2 + i * 30 + 5, 0);
                    } else {
                        // This uses the same position as the selected slice, so only the face
                        // changes when balance moves.
                        Resource.drawRegion(graphics, menuButton.getImage(),
                                menuButton.getWidth() / 2,
                                i * menuButton.getHeight() / 6, menuButton.getWidth() / 2,
                                menuButton.getHeight() / 6, 0,
                                120 - menuButton.getWidth() / 4,
                                160 - menuButton.getHeight() / 2 + i * 30 + 5, 0);
                    }
                }
                break;

            case 6:
                if (buttonBack == null) {
                    buttonBack = Resource.getImage(303);
                }
                if (buttonPause == null) {
                    buttonPause = Resource.getImage(305);
                }
                if (buttonExit == null) {
                    buttonExit = Resource.getImage(307);
                }
                if (bottomBarImage == null) {
                    bottomBarImage = Resource.getImage(300);
                }
                boolean firstSelected = false;
                // firstSelected is true only when balance is 0, and it picks the lower choice
                // column.
                if (balance == 0) firstSelected = true;

                buttonBack.draw(graphics, 0, 0, 0);

                // The lower pair's y comes from the image's own height minus 50, not from the
                // screen height.
                bottomBarImage.draw(graphics, 110, 60, 2);
                bottomBarImage.draw(graphics, 10, 60, 0);
                bottomBarImage.draw(graphics, 10, bottomBarImage.getHeight() - 50, 1);
                bottomBarImage.draw(graphics, 110, bottomBarImage.getHeight() - 50, 3);

                // 绘制方向箭头动画
                arrowImage.draw(graphics, 180 + animFrame, balance * 320 * 60 / 320 + 110, 0);
                // balance * 320 * 60 / 320 reduces to balance * 60 + 110, so the arrows sit at y
                // 110 for balance 0 and y 170 for balance 1. The right arrow starts at x 180 and
                // moves right, while this one starts at x 100 and moves left.
                arrowImage.draw(graphics, 100 - animFrame, balance * 320 * 60 / 320 + 110, 2);
                // animFrame advances once per painted frame and wraps after 5. The arrows drift
                // outward 0–5 px and then snap back. States 6 and 12 share this counter.
                animFrame++;
                if (animFrame > 5) {
                    animFrame = 0;
                }

                // 绘制标题和图标
                Resource.drawRegion(graphics, bombIcon.getImage(),
                        slotIndex * bombIcon.getWidth() / 2, 0, bombIcon.getWidth() / 2, bombIcon.getHeight(), 0, 135, 168, 0
                );
                // The progress bar is drawn over this image at the same point, (119,114), and is
                // cut to progressLevel thirds of its width. For example, width 90 with
                // progressLevel 2 shows 60 px. The bomb icon before it takes the left or right
                // half of its sheet according to slotIndex.
                cursorImage.draw(graphics, 119, 114, 0);

                // 绘制进度条
                Resource.drawRegion(graphics, progressBar.getImage(),
                        0, 16, progressLevel * progressBar.getWidth() / 3,
                        progressBar.getHeight(), 0, 119, 114, 0
                );

                // 绘制选项
                Resource.drawRegion(graphics, choiceImage.getImage(),
                        balance * choiceImage.getWidth() / 2, 0,
                        choiceImage.getWidth() / 2, choiceImage.getHeight() / 2, 0, 40, 105, 0
                );

                // The lower choice row takes the column opposite to the upper row when balance is
                // 0 or 1. For example, balance 1 shows column 1 on top and column 0 below.
                Resource.drawRegion(graphics, choiceImage.getImage(),
                        (firstSelected ? 1 : 0) * choiceImage.getWidth() / 2, choiceImage.getHeight() / 2,
                        choiceImage.getWidth() / 2, choiceImage.getHeight() / 2, 0, 40, 165, 0
                );

                // buttonExit is a sheet of seven rows, and each screen takes its own row. This
                // screen uses row 5, centred at y 30.
                buttonPause.draw(graphics, (240 - buttonPause.getWidth()) / 2, 0, 0);
                Resource.drawRegion(graphics, buttonExit.getImage(),
                        0, buttonExit.getHeight() / 7 * 5, buttonExit.getWidth(), buttonExit.getHeight() / 7, 0,
                        (240 - buttonExit.getWidth()) / 2, 30, 0
                );

                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(), 0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0, 0,
                        320 - footerBar.getHeight() / 6 + 5, 0
                );
                // footerBar holds six rows. Row 0 is the left key at x 0, and row 1 is the right
                // key aligned to x 240. The +5 pushes both 5 px past the bottom edge. For example,
                // a sheet 120 tall gives a 20-px row at y 305 that ends at 325.
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, footerBar.getHeight() / 6, footerBar.getWidth(), footerBar.getHeight() / 6, 0, 240 - footerBar.getWidth(), 320 -
                        footerBar.getHeight() / 6 + 5, 0
                );
                break;

            case 11:
                if (backdrop == null) {
                    backdrop = Resource.getImage(348);
                }
                // One image covers both edges: once at y 0, and once raised by its height so it
                // ends at y 320.
                backdrop.draw(graphics, 0, 0, 1); // 顶部背景图
                backdrop.draw(graphics, 0, 320 - backdrop.getHeight(), 0); // 底部背景图
                // headerStrip is not created in this state. Within this method, only state 15
                // creates it, so it must already be set when state 11 is drawn.
                headerStrip.draw(graphics, 0); // 头部动画条
                // When cursor2 is null, only the background and the strip are shown.
                if (cursor2 != null) {
                    cursor2.draw(graphics);
                }
                break;

            case 12:
                if (titleBackground == null) {
                    titleBackground = Resource.getImage(342);
                }
                if (modeSelector == null) {
                    modeSelector = Resource.getImage(648);
                }
                if (titleBanner == null) {
                    titleBanner = Resource.getImage(341);
                }
                titleBackground.draw(graphics, 0, 0, 0);
                titleBanner.draw(graphics, (240 - titleBanner.getWidth()) / 2, 285, 0);
                // modeSelector has nine rows, and balance picks one (0–8). It is centred 10 px
                // above the bottom.
                Resource.drawRegion(graphics, modeSelector.getImage(),
                        0, balance * modeSelector.getHeight() / 9, modeSelector.getWidth(), modeSelector.getHeight() / 9, 0,
                        (240 - modeSelector.getWidth()) / 2, 320 - modeSelector.getHeight() / 9 - 10, 0
                );

                // 绘制方向箭头动画
                arrowImage.draw(graphics, (240 + modeSelector.getWidth()) / 2 + animFrame, 286, 0);
                // The arrows flank modeSelector. The right arrow starts at its right edge, and the
                // left arrow sits 20 px past its left edge; both drift outward with animFrame.
                arrowImage.draw(graphics, (240 - modeSelector.getWidth()) / 2 - 20 - animFrame, 286, 2);
                animFrame++;
                if (animFrame > 5) {
                    animFrame = 0;
                }
                break;

            case 13:
                if (buttonBack == null) {
                    buttonBack = Resource.getImage(303);
                }
                if (buttonPause == null) {
                    buttonPause = Resource.getImage(305);
                }
                if (buttonExit == null) {
                    buttonExit = Resource.getImage(307);
                }
                if (buttonSound == null) {
                    buttonSound = Resource.getImage(310);
                }

                buttonBack.draw(graphics, 0, 0, 0);
                paintBackdrop(graphics);

                // This screen uses row 0 of buttonExit.
                Resource.drawRegion(graphics, buttonExit.getImage(),
                        0, 0, buttonExit.getWidth(), buttonExit.getHeight() / 7, 0,
                        (240 - buttonExit.getWidth()) / 2, 30, 0
                );

                //根据状态显示不同内容
                if (levelNumber != -1) {

                    // The clip keeps the sound image inside an 80x135 box at (30,100). The clip
                    // must be reset to the full screen afterwards, or every later draw in this
                    // frame would be cut to that box.
                    graphics.setClip(30, 100, 80, 135);
                    buttonSound.draw(graphics, 30, 100, 0);
                    graphics.setClip(0, 0, 240, 320);


                    //定义数字横坐标
                    int x = 130;
                    // bestChain counts from zero but is shown from one.
                    drawNumber(graphics, digitSprite.getImage(), this.bestChain + 1, x, 105);
                    // The cast applies to elapsedTime before the division, so the long is narrowed
                    // to int first. For example, 450 shows as 30.
                    drawNumber(graphics, digitSprite.getImage(), (int) this.elapsedTime / 15, x, 132);
                    drawNumber(graphics, digitSprite.getImage(), this.hitCount, x, 160);
                    drawNumber(graphics, digitSprite.getImage(), this.comboCount, x, 190);
                    drawNumber(graphics, digitSprite.getImage(), this.remainingTime, x, 215);

                } else {
                    // 绘制标签标题

                    Resource.drawById(graphics, 705, 30, 100, 0);
                    // The labels step 30 px from y 100, lining up with the numbers at 105–225.
                    Resource.drawById(graphics, 707, 30, 130, 0);
                    Resource.drawById(graphics, 708, 30, 160, 0);
                    Resource.drawById(graphics, 711, 30, 190, 0);
                    Resource.drawById(graphics, 710, 30, 220, 0);

                    //定义数字横坐标
                    int x = 130;
                    drawNumber(graphics, digitSprite.getImage(), this.bestChain + 1, x, 105);
                    drawNumber(graphics, digitSprite.getImage(), this.hitCount, x, 135);
                    drawNumber(graphics, digitSprite.getImage(), this.comboCount, x, 165);
                    drawNumber(graphics, digitSprite.getImage(), this.remainingTime, x, 195);
                    // An altValue of 0 means nothing separate to show, so the fifth row repeats
                    // remainingTime.
                    if (this.altValue == 0) {
                        drawNumber(graphics, digitSprite.getImage(), this.remainingTime, x, 225);
                    } else {
                        drawNumber(graphics, digitSprite.getImage(), this.altValue, x, 225);
                    }
                }
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0,
                        120 - footerBar.getWidth() / 2, 320 - footerBar.getHeight() / 6 + 7,
                        0
                );

                break;

            case 15:
                if (backdrop == null) {
                    backdrop = Resource.getImage(348);
                }
                backdrop.draw(graphics, 0, 0, 1); // 顶部背景图
                backdrop.draw(graphics, 0, 320 - backdrop.getHeight(), 0); // 底部背景图
                if (headerStrip == null) {
                    // The strip is created once and kept, and state 11 reuses the same instance.
                    headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
                }
                headerStrip.draw(graphics, 0); // 头部动画条
                if (cursor2 != null) {
                    cursor2.draw(graphics);
                }
                // A score2 of 4 hides the bonus icon and its duration.
                if (score2 != 4) {
                    bonusIcon.draw(graphics, (240 - bonusIcon.getWidth()) / 2 - 35, 240, 0);
                    drawNumber(graphics, digitSprite.getImage(), levelDuration, 130, 245);
                }
                break;

            case 16:
                if (buttonBack == null) {
                    buttonBack = Resource.getImage(303);
                }
                if (buttonPause == null) {
                    buttonPause = Resource.getImage(305);
                }
                if (buttonExit == null) {
                    buttonExit = Resource.getImage(307);
                }

                buttonBack.draw(graphics, 0, 0, 0);

                paintBackdrop(graphics);
                graphics.setColor(0x00fddd7b); // 浅黄色文字
                // The text box is 200 px wide at (20,80) and ten font lines tall.
                drawWrappedText(
                        graphics, messages[0], 0, 20, 80,
                        200, font.getHeight() * 10, 0
                );

                // This screen uses row 1 of buttonExit.
                Resource.drawRegion(graphics, buttonExit.getImage(),
                        0, buttonExit.getHeight() / 7, buttonExit.getWidth(), buttonExit.getHeight() / 7, 0,
                        (240 - buttonExit.getWidth()) / 2, 30, 0
                );

                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0, 0, 320 -
                        footerBar.getHeight() / 6 + 5, 0
                );
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, footerBar.getHeight() / 6, footerBar.getWidth(), footerBar.getHeight() /
                        6, 0, 240 - footerBar.getWidth(), 320 - footerBar.getHeight() / 6 +
                        5, 0
                );
                break;

            case 18:
                if (buttonBack == null) {
                    buttonBack = Resource.getImage(303);
                }

                buttonBack.draw(graphics, 0, 0, 0);

                if (buttonRetry == null) {
                    buttonRetry = Resource.getImage(649);
                }
                // buttonRetry is centred on (120,160).
                Resource.drawIfPresent(graphics, buttonRetry, 120 -
                        buttonRetry.getWidth() / 2, 160 - buttonRetry.getHeight() / 2, 0);

                // 绘制选项按钮
                Resource.drawById(graphics, 652, 0, 295, 0);
                // The two keys sit at y 295, one at x 0 and one at x 165.
                Resource.drawById(graphics, 653, 165, 295, 0);
                break;

            case 20:
                if (buttonBack == null) {
                    buttonBack = Resource.getImage(303);
                }
                if (buttonPause == null) {
                    buttonPause = Resource.getImage(305);
                }
                if (buttonExit == null) {
                    buttonExit = Resource.getImage(307);
                }

                buttonBack.draw(graphics, 0, 0, 0);

                paintBackdrop(graphics);
                // rainbowIcon holds three frames, each a third of its width. They are placed at
                // the centre offset by -80, -20 and +80.
                Resource.drawRegion(graphics, rainbowIcon.getImage(),
                        0, 0, rainbowIcon.getWidth() / 3, rainbowIcon.getHeight(), 0,
                        (240 - rainbowIcon.getWidth() / 3) / 2 - 80, 78, 0
                );
                Resource.drawRegion(graphics, rainbowIcon.getImage(),
                        rainbowIcon.getWidth() / 3, 0, rainbowIcon.getWidth() / 3, rainbowIcon.getHeight(),
                        0, (240 - rainbowIcon.getWidth() / 3) / 2 - 20, 78, 0
                );
                Resource.drawRegion(graphics, rainbowIcon.getImage(),
                        rainbowIcon.getWidth() / 3 * 2, 0, rainbowIcon.getWidth() / 3,
                        rainbowIcon.getHeight(), 0, ((240 - rainbowIcon.getWidth() / 3) / 2) +
                        80, 78, 0
                );

                buttonPause.draw(graphics, (240 - buttonPause.getWidth()) / 2, -5, 0);
                // This screen uses row 4 of buttonExit.
                Resource.drawRegion(graphics, buttonExit.getImage(),
                        0, 4 * buttonExit.getHeight() / 7, buttonExit.getWidth(), buttonExit.getHeight() /
                        7, 0, (240 - buttonExit.getWidth()) / 2, 30, 0
                );

                // This draws five rows, so labels and thresholds need at least five entries. The
                // numbers step 30 px and the labels step 31 px; by row 4, the numbers are at y 230
                // and the label at y 224.
                for (int i = 0; i < 5; i++) {
                    drawNumber(graphics, digitSprite.getImage(), i + 1, 30,
                            110 + i * 30
                    );
                    // The label is centred and then moved 25 px left.
                    graphics.drawString(this.labels[i], (240 - font.stringWidth(this.labels[i])) / 2 - 25, 100 + i * 31, 0);
                    drawDigits(graphics, digitSprite.getImage(), this.thresholds[i], 205,
                            110 + i * 30
                    );
                }

                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0, 0,
                        320 - footerBar.getHeight() / 6 + 5, 0
                );
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, footerBar.getHeight() / 6, footerBar.getWidth(),
                        footerBar.getHeight() / 6, 0, 240 - footerBar.getWidth(), 320 -
                        footerBar.getHeight() / 6 + 5, 0
                );
                break;

            case 22:
                if (buttonBack == null) {
                    buttonBack = Resource.getImage(303);
                }
                if (buttonPause == null) {
                    buttonPause = Resource.getImage(305);
                }
                if (buttonExit == null) {
                    buttonExit = Resource.getImage(307);
                }
                if (buttonScores == null) {
                    buttonScores = Resource.getImage(304);
                }
                if (boardSprite == null) {
                    boardSprite = Resource.getImage(301);
                }
                if (buttonInfoC == null) {
                    buttonInfoC = Resource.getImage(617);
                }
                if (buttonInfoA == null) {
                    buttonInfoA = Resource.getImage(343);
                }
                if (buttonInfoB == null) {
                    buttonInfoB = Resource.getImage(93);
                }

                buttonBack.draw(graphics, 0, 0, 0);

                buttonScores.draw(graphics, 25, -15, 0);
                // The two copies sit at x 25 and at 30 px from the right edge, both at y -15 so
                // their tops are cut off.
                buttonScores.draw(graphics, 240 - buttonScores.getWidth() - 30, -15, 2);

                // 绘制 4 个条目底板
                for (int i = 0; i < 4; i++) {
                    // Each of the four rows is built from slices of boardSprite. A 54-px left cap
                    // goes at x 25, a 66-px middle at x 79 and again at x 90 (the two overlap by
                    // 55 px), and a 54-px right cap at x 155. So a row spans x 25–209, and rows
                    // sit 55 px apart from y 35.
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

                    // This is the lower strip of each row: 20 px tall, read from sheet y 75, and
                    // placed 43 px below the row's top (78 versus 35).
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
                    // buttonInfoA has four rows in two columns. The selected entry takes the right
                    // half and the others the left half.
                    if (this.balance == i) {
                        Resource.drawRegion(graphics, buttonInfoA.getImage(),
                                buttonInfoA.getWidth() / 2, (i * buttonInfoA.getHeight() / 4),
                                buttonInfoA.getWidth() / 2, buttonInfoA.getHeight() / 4, 0, 80, 55 * i + 60, 0
                        );
                        // Entry 3 has no count. Its banner appears only when difficulty is 2,
                        // using the right half when selected.
                        if (i == 3) {
                            if (this.difficulty == 2) {
                                Resource.drawRegion(graphics, levelBanner.getImage(),
                                        levelBanner.getWidth() / 2, 0, levelBanner.getWidth() / 2,
                                        levelBanner.getHeight(), 0, 165, 227, 0
                                );
                            }
                        } else {
                            // Only entries 0–2 read inventory. The last argument is false for the
                            // selected entry and true otherwise.
                            drawDigitsVertical(graphics, buttonInfoC.getImage(), this.inventory[i], 165, i * 55 + 65, false);
                        }
                    } else {
                        Resource.drawRegion(graphics, buttonInfoA.getImage(),
                                0, i * buttonInfoA.getHeight() / 4, buttonInfoA.getWidth() / 2,
                                buttonInfoA.getHeight() / 4, 0, 80, 55 * i + 60, 0
                        );
                        if (i == 3) {
                            if (this.difficulty == 2) {
                                Resource.drawRegion(graphics, levelBanner.getImage(),
                                        0, 0, levelBanner.getWidth() / 2, levelBanner.getHeight(),
                                        0, 165, 227, 0
                                );
                            }
                        } else {
                            drawDigitsVertical(graphics, buttonInfoC.getImage(), this.inventory[i], 165, i * 55 + 65, true);
                        }
                    }
                }

                // buttonInfoB holds four icons side by side. Entries 0–3 take columns 1, 0, 2, 3
                // in that order, at y 58, 113, 168 and 223.
                Resource.drawRegion(graphics, buttonInfoB.getImage(),
                        buttonInfoB.getWidth() / 4, 0, buttonInfoB.getWidth() / 4,
                        buttonInfoB.getHeight(), 0, 55, 58, 0
                );
                Resource.drawRegion(graphics, buttonInfoB.getImage(),
                        0, 0, buttonInfoB.getWidth() / 4, buttonInfoB.getHeight(), 0, 55, 113,
                        0
                );
                Resource.drawRegion(graphics, buttonInfoB.getImage(),
                        2 * buttonInfoB.getWidth() / 4, 0, buttonInfoB.getWidth() / 4,
                        buttonInfoB.getHeight(), 0, 55, 168, 0
                );
                Resource.drawRegion(graphics, buttonInfoB.getImage(),
                        3 * buttonInfoB.getWidth() / 4, 0, buttonInfoB.getWidth() / 4,
                        buttonInfoB.getHeight(), 0, 55, 223, 0
                );

                // y -40 puts most of buttonPause above the top edge. The title uses row 2, drawn
                // at y 0.
                buttonPause.draw(graphics, (240 - buttonPause.getWidth()) / 2, -40, 0);
                Resource.drawRegion(graphics, buttonExit.getImage(),
                        0, 2 * buttonExit.getHeight() / 7, buttonExit.getWidth(), buttonExit.getHeight() /
                        7, 0, (240 - buttonExit.getWidth()) / 2, 0, 0
                );

                // 绘制底部状态条
                if (this.balance == 3) {
                    // The left key depends on the selected entry. Entry 3 shows footer row 3 only
                    // when difficulty is 1. Entries with stock show row 5. Empty entries show row
                    // 3 only in easyMode. Otherwise there is no left key. balance must be 0–3 here
                    // because it indexes inventory and tipTexts.
                    if (this.difficulty == 1) {
                        Resource.drawRegion(graphics, footerBar.getImage(),
                                0, footerBar.getHeight() / 6 * 3, footerBar.getWidth(),
                                footerBar.getHeight() / 6, 0, 0, 320 - footerBar.getHeight() / 6, 0
                        );
                    }
                } else if (this.inventory[this.balance] > 0) {
                    Resource.drawRegion(graphics, footerBar.getImage(),
                            0, footerBar.getHeight() / 6 * 5, footerBar.getWidth(), footerBar.getHeight() /
                            6, 0, 0, 320 - footerBar.getHeight() / 6, 0
                    );
                } else {
                    if (this.easyMode) {
                        Resource.drawRegion(graphics, footerBar.getImage(),
                                0, footerBar.getHeight() / 6 * 3, footerBar.getWidth(), footerBar.getHeight() /
                                6, 0, 0, 320 - footerBar.getHeight() / 6, 0
                        );
                    }
                }
                // The right key always uses row 1. There is no +5 here, so it ends exactly at y
                // 320.
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, footerBar.getHeight() / 6, footerBar.getWidth(), footerBar.getHeight() / 6, 0,
                        240 - footerBar.getWidth(), 320 - footerBar.getHeight() / 6, 0
                );
                graphics.setColor(0x00ffffff); // 白色文字
                // tipTexts needs an entry for each balance from 0 to 3. The text is centred on x
                // 120 at y 265.
                graphics.drawString(
                        tipTexts[this.balance],
                        120 - font.stringWidth(tipTexts[this.balance]) / 2,
                        265, 0 // 提示文字
                );
                break;

            case 24:
                if (buttonBack == null) {
                    buttonBack = Resource.getImage(303);
                }
                if (buttonPause == null) {
                    buttonPause = Resource.getImage(305);
                }
                Resource.drawIfPresent(graphics, buttonBack, 0, 0, 0);

                for (int i = 0; i * 66 < 240; i++) {
                    // The strip tiles are 66 px wide, and the loop stops once a tile would start
                    // at 240. That gives i 0–3 at x 0, 66, 132 and 198, with the last tile
                    // overhanging to 264. Five strips sit at y 50, 93, 125, 157 and 170. The outer
                    // two use image 320 and the middle three use 322.
                    Resource.drawById(graphics, 320, i * 66, 50, 0);
                }
                for (int i = 0; i * 66 < 240; i++) {
                    Resource.drawById(graphics, 322, i * 66, 93, 0);
                }
                for (int i = 0; i * 66 < 240; i++) {
                    Resource.drawById(graphics, 322, i * 66, 125, 0);
                }
                for (int i = 0; i * 66 < 240; i++) {
                    Resource.drawById(graphics, 322, i * 66, 157, 0);
                }
                for (int i = 0; i * 66 < 240; i++) {
                    Resource.drawById(graphics, 320, i * 66, 170, 1);
                }

                Resource.drawIfPresent(graphics, buttonPause, 0, -10, 0);

                if (this.bottomPanel == null) {
                    this.bottomPanel = Resource.getImage(601);
                }
                // bottomPanel is centred 3 px above the bottom.
                Resource.drawIfPresent(graphics, this.bottomPanel,
                        (240 - this.bottomPanel.getWidth()) / 2,
                        320 - this.bottomPanel.getHeight() - 3, 0
                );
                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, footerBar.getHeight() / 6 * 4, footerBar.getWidth(),
                        footerBar.getHeight() / 6, 0, -5, 320 - footerBar.getHeight() / 6, 0
                );
                // The right key starts 5 px past the right edge, and the left key uses row 4 at x
                // -5.
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, footerBar.getHeight() / 6, footerBar.getWidth(), footerBar.getHeight() /
                        6, 0, 240 - footerBar.getWidth() + 5, 320 - footerBar.getHeight() / 6,
                        0
                );
                Resource.drawById(graphics, 346, 14, 97, 0);
                Resource.drawById(graphics, 347, 50, 145, 0);
                break;

            case 28:
                if (backdrop == null) {
                    backdrop = Resource.getImage(348);
                }
                backdrop.draw(graphics, 0, 0, 1); // 顶部背景
                backdrop.draw(graphics, 0, 320 - backdrop.getHeight(), 0); // 底部背景
                graphics.setColor(0);
                // Anchor 0 is top-left in MIDP, so this line sits one font height above the second
                // one at y 160.
                graphics.drawString("开始新游戏存档将丢失",
                        120 - font.stringWidth("开始新游戏存档将丢失") / 2,
                        160 - font.getHeight(), 0
                );
                graphics.drawString("是否继续",
                        120 - font.stringWidth("是否继续") / 2, 160, 0
                );
                // The keys sit at x 0 and x 215, y 295.
                Resource.drawById(graphics, 637, 0, 295, 0);
                Resource.drawById(graphics, 638, 215, 295, 0);
                break;

            case 30:
                if (buttonBack == null) {
                    buttonBack = Resource.getImage(303);
                }
                buttonBack.draw(graphics, 0, 0, 0);

                for (int i = 0; i * 66 < 240; i++) {
                    Resource.drawById(graphics, 320, i * 66, 50, 0);
                }
                for (int i = 0; i * 66 < 240; i++) {
                    Resource.drawById(graphics, 322, i * 66, 93, 0);
                }
                for (int i = 0; i * 66 < 240; i++) {
                    Resource.drawById(graphics, 322, i * 66, 125, 0);
                }
                for (int i = 0; i * 66 < 240; i++) {
                    Resource.drawById(graphics, 322, i * 66, 157, 0);
                }
                for (int i = 0; i * 66 < 240; i++) {
                    Resource.drawById(graphics, 320, i * 66, 170, 1);
                }

                bonusIcon.draw(graphics, (240 - bonusIcon.getWidth()) / 2, 106, 0);
                if (levelNumber != -1) {
                    // When levelNumber is -1, the screen shows 0 at x 120 instead of levelDuration
                    // at x 95.
                    drawNumber(graphics, digitSprite.getImage(), levelDuration, 95, 150);
                } else {
                    drawNumber(graphics, digitSprite.getImage(), 0, 120, 150);
                }
                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0,
                        (240 - footerBar.getWidth()) / 2, 320 - footerBar.getHeight() / 6, 0
                );
                break;

            case 32:
                if (backdrop == null) {
                    backdrop = Resource.getImage(348);
                }
                backdrop.draw(graphics, 0, 0, 1); // 顶部背景
                backdrop.draw(graphics, 0, 320 - backdrop.getHeight(), 0); // 底部背景
                // optionOn picks which of the two images is centred on the screen.
                if (optionOn) {
                    if (imageOn == null) {
                        imageOn = Resource.getImage(684);
                    }
                    Resource.drawIfPresent(graphics, imageOn, (240 - imageOn.getWidth()) / 2, (320 - imageOn.getHeight()) / 2, 0);
                } else {
                    if (imageOff == null) {
                        imageOff = Resource.getImage(683);
                    }
                    Resource.drawIfPresent(graphics, imageOff, (240 - imageOff.getWidth()) / 2, (320 - imageOff.getHeight()) / 2, 0);
                }

                // Both keys are placed using gameOverPanel's size, which this method never loads.
                // The right key goes at 240 minus half the panel width.
                Resource.drawById(graphics, 637, 0, 320 - this.gameOverPanel.getHeight(), 0);
                Resource.drawById(graphics, 638, 240 - this.gameOverPanel.getWidth() / 2, 320 - this.gameOverPanel.getHeight(), 0);
                break;

            case 34:
                if (buttonBack == null) {
                    buttonBack = Resource.getImage(303);
                }
                if (buttonPause == null) {
                    buttonPause = Resource.getImage(305);
                }
                if (buttonExit == null) {
                    buttonExit = Resource.getImage(307);
                }

                buttonBack.draw(graphics, 0, 0, 0);

                paintBackdrop(graphics);
                drawWrappedText(
                        graphics, creditTexts[0],
                        0, 20,
                        80, 200,
                        200, 0
                );

                Resource.drawRegion(graphics, buttonExit.getImage(),
                        0, buttonExit.getHeight() / 7 * 3, buttonExit.getWidth(), buttonExit.getHeight() /
                        7, 0, (240 - buttonExit.getWidth()) / 2, 30, 0
                );

                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0, 0,
                        320 - footerBar.getHeight() / 6 + 5, 0
                );
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, footerBar.getHeight() / 6, footerBar.getWidth(), footerBar.getHeight() /
                        6, 0, 240 - footerBar.getWidth(), 320 - footerBar.getHeight() / 6 +
                        5, 0
                );
                break;

            case 36:
                // dialog2 is static and shared with state 44, and it is given the screen size.
                dialog2.draw(graphics, 240, 320);
                break;

            case 38:
                if (buttonBack == null) {
                    buttonBack = Resource.getImage(303);
                }
                if (awardPanel == null) {
                    awardPanel = Resource.getImage(699);
                }
                if (awardIcons == null) {
                    awardIcons = Resource.getImage(700);
                }

                buttonBack.draw(graphics, 0, 0, 0);
                paintBackdrop(graphics);
                Resource.drawIfPresent(graphics, awardPanel, 120 - awardPanel.getWidth() / 2, 96, 0);
                graphics.setColor(0x00fddd7b); // 浅黄色文字
                // Only levelNumber 2, 4, 6 and 7 get a name, an icon and helpTexts 0–3. Any other
                // value shows just the panel and footer. The icon rows go 0, 1, 3, 2 for these
                // levels, not in level order.
                if (levelNumber == 2) {
                    // 106 + height - 10 equals the panel's bottom edge, because the panel is drawn
                    // at y 96. The name image therefore starts right under the panel, and the icon
                    // row below it sits 38 px under that edge.
                    Resource.drawById(graphics, 22, 102, 106 + awardPanel.getHeight() - 10, 0);
                    Resource.drawRegion(graphics, awardIcons.getImage(),
                            0, 0, awardIcons.getWidth(), awardIcons.getHeight() / 4, 0,
                            120 - awardIcons.getWidth() / 2, 106 + awardPanel.getHeight() + 50 - 22, 0
                    );
                    // The text starts at awardPanel height + font height + 140, and its box is
                    // four font lines tall. For example, a panel 60 tall and a font 16 high give y
                    // 216.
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
                        120 - footerBar.getWidth() / 2, 320 - footerBar.getHeight() / 6 + 5, 0
                );
                break;

            case 40:
                if (noticeImage == null) {
                    noticeImage = Resource.getImage(712);
                }
                // Within this method, only state 12 loads titleBackground.
                Resource.drawIfPresent(graphics, titleBackground, 0, 0, 0);
                // The frame is eight pieces: four across at y 99 and the same four at y 160, at x
                // -1, 65, 120 and 175.
                Resource.drawById(graphics, 327, -1, 99, 0);
                Resource.drawById(graphics, 330, 65, 99, 0);
                Resource.drawById(graphics, 330, 120, 99, 2);
                Resource.drawById(graphics, 327, 175, 99, 2);
                Resource.drawById(graphics, 327, -1, 160, 1);
                Resource.drawById(graphics, 330, 65, 160, 1);
                Resource.drawById(graphics, 330, 120, 160, 3);
                Resource.drawById(graphics, 327, 175, 160, 3);
                // The notice is centred on (120,160) on top of the frame.
                Resource.drawIfPresent(graphics, noticeImage, 120 - noticeImage.getWidth() / 2,
                        160 - noticeImage.getHeight() / 2, 0);
                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0,
                        120 - footerBar.getWidth() / 2, 320 - footerBar.getHeight() / 6, 0
                );
                break;

            case 42:
                graphics.setColor(0);
                // The full black fill comes first, so nothing from the previous frame shows
                // through.
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0x00ffffff); // 白色文字
                graphics.drawString("暂停中...", 120 - font.stringWidth("暂停中...") / 2,
                        160 - font.getHeight(), 0);
                graphics.drawString("按任意键继续",
                        120 - font.stringWidth("按任意键继续") / 2, 160, 0);
                break;

            case 44:
                dialog2.draw(graphics, 240, 320);
                break;

            case 46:
                if (backdrop == null) {
                    backdrop = Resource.getImage(348);
                }
                backdrop.draw(graphics, 0, 0, 1); // 顶部背景
                backdrop.draw(graphics, 0, 320 - backdrop.getHeight(), 0); // 底部背景

                Resource.drawById(graphics, 716, 20, 145, 0);

                // 绘制底部状态条
                Resource.drawRegion(graphics, footerBar.getImage(),
                        0, 0, footerBar.getWidth(), footerBar.getHeight() / 6, 0, 120 -
                        footerBar.getWidth() / 2, 320 - footerBar.getHeight() / 6, 0
                );
                break;
            default:
                break;
        }
    }
}
