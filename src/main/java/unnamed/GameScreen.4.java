package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

import main.MainMIDlet;

/**
 * This is the match-three screen for a 6x6 board. Each call to update() is one tick, and state2
 * selects the phase.
 */
public final class GameScreen extends BaseScreen {

	public int nextScreen;
	public int state;
	public int subState;
	public int state2;
	public static Font font;
	private int cursorX;
	private int cursorY;
	private static Assets dialog2;
	private ActorSprite[][] tiles; // 方块精灵对象数组(6x6)
	private ActorSprite[][] boardMarks; // 新生成方块的临时数组
	public ActorSprite cursor2;
	private SpriteAnimator exitLabel;
	private SpriteAnimator dialog;
	private SpriteAnimator matchHighlight; // 方块闪闪闪动画(6x6)
	public SpriteAnimator headerStrip;
	private SpriteAnimator hudLeft;
	private SpriteAnimator effectPanel;
	private SpriteAnimator bonusAnim;
	private SpriteAnimator cursorEffect;
	private SpriteAnimator cursorSprite;
	private SpriteAnimator backButton;
	private SpriteAnimator flashAnimAlt;
	public short[] levelData;
	public int boardOffsetX;
	public int levelNumber;
	private int slideDirection; // 方块移动方向(swapWithNeighbor用)
	private int randomIndex; // 随机数索引
	private int footerX;
	public int scrollOffset;
	public int balance;
	private int pendingCount;
	private int bestChain;
	private int savedLevel;
	private int dropOffset;
	private int cursorCol;
	private int cursorRow;
	private int pendingSlides;
	private int saveIDX;
	private int remainingTime;
	private int levelDuration;
	private int introTicks2;
	private int bonusValue;
	public int animOffset;
	private int vibration;
	private int selRow;
	private int selCol;
	private int bonusStage;
	private long timeLeft;
	private long elapsedTime;
	public static final String[] creditTexts = {"示例软件公司\n客服电话：0000-0000000\n客服邮箱:service@company.example"};
	private boolean cascadeFlag;
	public boolean inGame;
	private boolean flashing;
	private boolean hasMatches;
	private boolean needsTypeOne;
	private boolean lostLevel;
	private boolean hintShown;
	private boolean needsTypeFour;
	private boolean lockSpecialOne;
	private boolean effectA;
	private boolean lockSpecialTwo;
	private boolean effectB;
	private boolean lockSpecialThree;
	private boolean hintShown2;
	private boolean animating;
	public int musicVolume;
	public static long clock = 0L;
	private int swapTicks;
	public int difficulty;
	private boolean bonusGiven;
	private SpriteAnimator messageBox2;
	private SpriteAnimator comboSprite;
	private boolean comboPaused;
	private int comboTicks;
	public Vector actors;
	private SpriteAnimator extraEffect;
	private int flashTicks;
	private long lastHitTime;
	private boolean introActive;
	private boolean fastMusic;
	private boolean boardRefilled;
	private long phaseStart;
	private SpriteAnimator cursorHint;
	private SpriteAnimator endDialog;
	public MusicPlayer messageBox;

	public final void refillBoard(int level) {
		int offset;

		// 清空游戏版面(6x6)
		for (int y = 0; y < 6; y++) {
			for (offset = 0; offset < 6; offset++) {
				tiles[y][offset] = null;
				boardMarks[y][offset] = null;
			}
		}

		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 6; x++) {
				randomIndex = Random.nextInt(levelData.length);
				// 创建方块精灵对象(sp:index, pX, pY)
				this.tiles[y][x] = new ActorSprite(levelData[randomIndex], x * 38 + 26, y * 38 + 36);
				tiles[y][x].startFrame = y;
				this.tiles[y][x].frame = x;
			}
		}
		resolveMatches(); // 查找消除
		// Each pass clears at most one run of matched tiles per column, the lowest one, because of
		// the break below. It drops the tiles above that run and tops the column up with new
		// random pieces. The loop repeats until resolveMatches finds no match, so a new board
		// never starts with a ready-made match.
		while (cascadeFlag) { // 有重复
			cascadeFlag = false;
			for (int col = 0; col < 6; col++) {
				int count = 0;
				for (int row = 5; row >= 0; row--) {
					if (tiles[row][col].dirty) { // 该块重复了
						int i = row;
						while (i >= 0 && tiles[i][col].dirty) { // 重复的个数
							tiles[i][col] = null;
							++count;
							--i;
						}

						// Tiles above the run fall one cell (38 px) for each removed tile. For
						// example, a 2-tile run at rows 3-4 moves rows 0-2 down by 76 px.
						for (int k = i; k >= 0; --k) {
							tiles[k][col].y += 38 * count;
							tiles[k][col].setPosition(tiles[k][col].x,
									tiles[k][col].y);
						}

						// Array slots are shifted to follow the new pixel positions, and
						// startFrame and frame are kept equal to the tile's row and column. In the
						// same example, row 4 takes row 2, row 3 takes row 1 and row 2 takes row
						// 0, which leaves rows 0-1 for new pieces.
						for (int i2 = row; i2 - count >= 0; --i2) {
							tiles[i2][col] = tiles[i2 - count][col];
							tiles[i2][col].startFrame = i2;
							tiles[i2][col].frame = col;
						}

						for (int top = 0; top < count; ++top) {
							randomIndex = Random.nextInt(levelData.length);
							this.boardMarks[top][col] = new ActorSprite(levelData[randomIndex], col * 38 + 26, 36 + top * 38);
							tiles[top][col] = this.boardMarks[top][col];
							tiles[top][col].startFrame = top;
							this.tiles[top][col].frame = col;
							boardMarks[top][col] = null;
						}

						break; // 重复数处理完毕 跳出for
					}
				}
			}

			resolveMatches(); // 再次查找重复
		}

		if (bonusGiven && bonusValue > 0 && cursor2 != null) {
			if (cursor2.delay == 1)
				placeSprites(cursor2.clipBounds[0], bonusValue);
			else if (cursor2.delay == 2) {
				placeSprites(cursor2.clipBounds[Random.nextInt(1)], bonusValue);
			}
		}
	} // end refillBoard()

	public final void scrollBoard() {
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 6; col++) {
				// 228 is six cells of 38 px, so the freshly built board sits exactly one board
				// height above the grid and can slide down into place in state 38.
				tiles[row][col].y = tiles[row][col].y - 228;
				tiles[row][col].setPosition(tiles[row][col].x, tiles[row][col].y);
			}
		}
	} // end scrollBoard()

	public final short[] shuffle(short[] in) {
		// The array is shuffled in place with in.length random swaps, and the same array is
		// returned.
		for (int i = 0; i < in.length; i++) {
			int cnt1 = Random.nextInt(in.length);
			int cnt2 = Random.nextInt(in.length);
			short backup = in[cnt1];
			in[cnt1] = in[cnt2];
			in[cnt2] = backup;
		}
		return in;
	}

	/**
	 * Levels 1-8 use fixed piece sets. From level 9 on, the set is all five pieces of the first
	 * array in shuffled order plus two of the second. Level -1 gets only the second array, and any
	 * other level below 1 leaves levelData unchanged.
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
			short[] a = { 1, 2, 5, 6, 7 };
			short[] b = { 0, 3, 4, 8 };
			a = shuffle(a);
			b = shuffle(b);
			levelData = new short[] { a[0], a[1], a[2], a[3], a[4], b[0], b[1] };
		}
		if (level == -1)
			levelData = new short[] { 0, 3, 4, 8 };
		return levelData;
	} // end loadPieceTypes(int level)

	public final void update() {
		if (levelNumber == 1) {
			// Tutorial stage 4 ends when the cursor sits on the tile at selRow/selCol.
			if (bonusStage == 4) {
				if (cursorX == tiles[selRow][selCol].x && cursorY == tiles[selRow][selCol].y) {
					bonusStage = 5;
					phaseStart = elapsedTime;
					state2 = 40;
				}
			}
		}
		if (musicVolume > 0) {
			// The fast track starts below 30 units left and the normal track returns above 30. At
			// exactly 30 neither branch runs, so the current track stays. The volume is
			// musicVolume*33, so 3 gives 99.
			if (timeLeft - elapsedTime / 15L < 30L && !fastMusic) {
				fastMusic = true;
				showText("gameMusicFast");
				messageBox.setVolume(musicVolume * 33);
			}
			if (timeLeft - elapsedTime / 15L > 30L && fastMusic) {
				fastMusic = false;
				showText("gameMusic");
				messageBox.setVolume(musicVolume * 33);
			}
		}
		if (introActive) {
			updateShake(700L);
		} else {
			resetShake();
		}
		if (!comboPaused) {
			// The clock stops during states 32, 34, 26 and 36, so those animations use no play
			// time.
			if (state2 != 32 && state2 != 34 && state2 != 26 && state2 != 36)
				++elapsedTime;
			if (cursor2 != null)
				cursor2.update();
			if (hudLeft != null)
				hudLeft.update();
			if (exitLabel != null)
				exitLabel.update();
		} else {
			++comboTicks;

			// The combo pause lasts 15*15 = 225 ticks.
			if (comboTicks / 15 >= 15) {
				comboPaused = false;
				this.comboSprite.play(1, 0);
			}
		}
		SlideSprite s;
		int i2;
		// The loop runs backwards so that removeElement does not skip the next element.
		for (i2 = actors.size() - 1; i2 >= 0; --i2) {
			(s = (SlideSprite) actors
					.elementAt(i2)).update();
			s.step();
			// A slide sprite that reaches the lower-left corner (x <= 26, y >= 245) counts as a
			// hit. It is removed, the hit animation starts, and the time bar shifts 5 px for the
			// next 15 ticks.
			if (s.x <= 26 && s.y >= 245) {
				actors.removeElement(s);
				cursor2.playAnim(2, 0);
				hintShown2 = false;
				flashTicks = 5;
				lastHitTime = elapsedTime;
				if (bonusStage == 9) {
					bonusStage = 10;
					phaseStart = elapsedTime;
				}
			}
		}

		if (flashTicks == 5 && elapsedTime - lastHitTime > 15L)
			flashTicks = 0;
			
		if (cursor2 != null) {
			if (cursor2.getFrame() == 2 && cursor2.getSubFrame() == 4) {
				hintShown2 = true;
				cursor2.setFrame(1, 0);
				hudLeft.setFrame(0, 0);
				cursor2.playAnim(1, -1);
				hudLeft.play(0, -1);
			}
		}

		if (comboSprite != null)
			comboSprite.update();
		if (comboSprite != null && comboSprite.groupIndex == 0 && comboSprite.frameIndex == 5)
			this.comboSprite.setFrame(0, 5);
		if (comboSprite != null && comboSprite.groupIndex == 1 && comboSprite.frameIndex == 5)
			comboSprite = null;

		// 时间条位置
		footerX = (int) ((timeLeft - elapsedTime / 15L) * 75L / timeLeft + 70L) + flashTicks;
				
		if (exitLabel != null)
			exitLabel.setPosition(footerX - 184 - 13, 320 - Resource.getSprite(87).getHeight(0) - 13);

		// Every 10 ticks six random tiles play their idle animation. The same tile may be picked
		// twice, and dead tiles are skipped.
		if (elapsedTime % 10L == 0L) {
			i2 = Random.nextInt(6);
			int col = Random.nextInt(6);
			if (!this.tiles[i2][col].dead) {
				this.tiles[i2][col].playAnim(0, 0);
			}
			i2 = Random.nextInt(6);
			col = Random.nextInt(6);
			if (!this.tiles[i2][col].dead) {
				this.tiles[i2][col].playAnim(0, 0);
			}
			i2 = Random.nextInt(6);
			col = Random.nextInt(6);
			if (!this.tiles[i2][col].dead) {
				this.tiles[i2][col].playAnim(0, 0);
			}
			i2 = Random.nextInt(6);
			col = Random.nextInt(6);
			if (!this.tiles[i2][col].dead) {
				this.tiles[i2][col].playAnim(0, 0);
			}
			i2 = Random.nextInt(6);
			col = Random.nextInt(6);
			if (!this.tiles[i2][col].dead) {
				this.tiles[i2][col].playAnim(0, 0);
			}
			i2 = Random.nextInt(6);
			col = Random.nextInt(6);
			if (!this.tiles[i2][col].dead) {
				this.tiles[i2][col].playAnim(0, 0);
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

		if (bonusAnim != null)
			bonusAnim.update();

		if (this.effectPanel != null)
			effectPanel.update();

		cursorEffect.update();

		if (cursorHint != null)
			cursorHint.update();

		if (cursorSprite != null)
			this.cursorSprite.update();
			
		// 方块闪闪闪动画(6x6)
		if (matchHighlight != null) {
			matchHighlight.update();
			// The highlight ends on the last active tile in row-major order, so only that one tile
			// shows it.
			for (bRow = 0; bRow < 6; bRow++) {
				for (bCol = 0; bCol < 6; bCol++) {
					if (tiles[bRow][bCol].active) {
						matchHighlight.setPosition(tiles[bRow][bCol].x, tiles[bRow][bCol].y);
					}
				}
			}
		}

		if (backButton != null) {
			backButton.update();
			if (backButton.frameIndex == 6)
				backButton = null;
		}

		if (flashAnimAlt != null) {
			flashAnimAlt.update();
			if (flashAnimAlt.frameIndex == 6)
				flashAnimAlt = null;
		}

		switch (state2) { // 状态转移标识
			case 32:
				introTicks2++;
				if (introTicks2 >= 1) { // 第3、4列开始下落
					for (bRow = 0; bRow < 6; bRow++) {
						tiles[bRow][2].y += 20;
						tiles[bRow][3].y += 20;
						tiles[bRow][2].setPosition(tiles[bRow][2].x,
								tiles[bRow][2].y);
						tiles[bRow][3].setPosition(tiles[bRow][3].x,
								tiles[bRow][3].y);
					}
				}
				if (introTicks2 >= 3) { // 第2、5列开始下落
					for (bRow = 0; bRow < 6; bRow++) {
						tiles[bRow][1].y += 20;
						tiles[bRow][4].y += 20;
						tiles[bRow][1].setPosition(tiles[bRow][1].x,
								tiles[bRow][1].y);
						tiles[bRow][4].setPosition(tiles[bRow][4].x,
								tiles[bRow][4].y);
					}
				}
				if (introTicks2 >= 5) { // 第1、6列开始下落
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
					state2 = 36;
					scrollOffset = 0;
				}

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

			case 34:
				if (cursor2 != null) {
					hintShown2 = false;
					effectPanel.play(1, -1);
					cursor2.playAnim(4, 0);
					messageBox2 = new SpriteAnimator(Resource.getSprite(299), 55, 320 - Resource.getSprite(87).getHeight(0) - 13);
					messageBox2.play(0, 0);
					if (comboSprite != null) {
						comboSprite.play(1, 0);
						comboPaused = false;
					}
					state2 = 26;
					break;
				}
				break;

			case 26:
				if (cursor2 != null) {
					if (cursor2.getSubFrame() == 17) {
						dialog = new SpriteAnimator(Resource.getSprite(340), 70, 320);
						dialog.play(0, 0);
					}
					if (cursor2.getSubFrame() == 18) {
						cursor2.animator.sprite.release();
						cursor2 = null;
					}
				}
				if (dialog != null)
					dialog.update();
				if (dialog != null && dialog.frameIndex == 5) {
					dialog = null;
					// extraEffect exists here because state 32 creates it whenever levelNumber is
					// not -1, and only those levels reach states 34 and 26.
					extraEffect.sprite.release();
					extraEffect = null;

					if (levelNumber != -1)
						savedLevel = remainingTime;
					nextScreen = 2;
					state = 13;
					break;
				}
				break;

			case 30:
				// 选择方块
				if (Input.isKeyPressed(65536)) {
					flashing = true;
					cursorSprite.setPosition(cursorX, cursorY);
					if (!tiles[cursorRow][cursorCol].dead) {
						cursorSprite.play(0, -1); // 选择
						tiles[this.cursorRow][this.cursorCol].setFrame(1, 0); // 选择
					}
					state2 = 18;
					swapTicks = 0;
					if (bonusStage == 2) {
						bonusStage = 3;
					}
				}
				this.swapTicks++;
				if (swapTicks > 30) {
					state2 = 18;
					swapTicks = 0;
				}
				break;

			case 18: // 操作等待
				boardRefilled = false;
				handleInput();
				if (levelNumber > 8) {
					// For levels above 8 the bonus is placed once, when remainingTime reaches the
					// midpoint between the previous and current level targets. For example,
					// targets 1000 and 2000 give 1500.
					if (remainingTime >= (getLevelTime(levelNumber) - getLevelTime(levelNumber - 1)) / 2 + getLevelTime(levelNumber - 1)) {
						if (!bonusGiven && !comboPaused) {
							if (cursor2 != null) {
								if (cursor2.delay == 1) {
									placeSprites(cursor2.clipBounds[0], bonusValue);
									bonusGiven = true;
								} else if (cursor2.delay == 2) {
									placeSprites(cursor2.clipBounds[Random.nextInt(1)], bonusValue);
									bonusGiven = true;
								}
							}
						}
					}
				}
				findHints(); // 提示寻找
				// When findHints leaves animating false, the board drops away and is rebuilt in
				// state 38.
				if (!animating) {
					state2 = 38;
				}
				break;

			case 1: // first move(if待swapWithNeighbor()执行成功)
				slideTile(this.slideDirection);
				scrollOffset++;
				// The swap slide takes 5 ticks, and swapWithNeighbor updates the array only after
				// that animation.
				if (scrollOffset == 5) { // 滑动完毕
					swapWithNeighbor(slideDirection);
					resolveMatches();
					if (cascadeFlag) {
						this.dropOffset = 0;
						scrollOffset = 0;
						state2 = 20;
					} else {
						this.dropOffset = 0;
						this.scrollOffset = 0;
						state2 = 15;
						break;
					}
				}
				break;

			case 15: // second move(if待swapWithNeighbor()执行成功)
				slideTile(this.slideDirection);
				scrollOffset++;
				// When there is no match, the pieces slide 2 more ticks and swapWithNeighbor is
				// called again with the same direction before input resumes.
				if (scrollOffset == 2) { // 滑动完毕
					swapWithNeighbor(this.slideDirection);
					this.dropOffset = 0;
					this.scrollOffset = 0;
					state2 = 18;
					break;
				}
				break;

			case 20: // "消失"动画对象放入Vector
				if (bonusStage == 8)
					bonusStage = 9;
				// The cursor wraps: columns 0-5 map to x 26..216 and rows 0-5 to y 36..226. While
				// a tile is selected (flashing), an arrow starts a swap only away from the edge
				// and only if neither tile is active. bonusStage 6 blocks all movement.
				if (Input.isKeyPressed(1)) { // up
					if (bonusStage != 6) {
						if (!flashing) {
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
									state2 = 1;
								}
							}
						}
					}
				} else if (Input.isKeyPressed(2)) { // down
					if (bonusStage != 6) {
						if (!flashing) {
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
									state2 = 1;
								}
							}
						}
					}
				} else if (Input.isKeyPressed(4)) { // left
					if (bonusStage != 6) {
						if (!flashing) {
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
									state2 = 1;
								}
							}
						}
					}
				} else if (Input.isKeyPressed(8)
						&& bonusStage != 6) {
					if (!flashing) {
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
								state2 = 1;
							}
						}
					}
				}
				scrollOffset++;
				// SlideSprites are spawned only on the first tick of this state, one for each
				// matched tile.
				if (scrollOffset == 1) {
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
				boolean flag = false;
				// Scoring runs once for all matched tiles, each adding width * difficulty to
				// remainingTime, and flag then ends the scan.
				for (bRow = 0; bRow < 6 && !flag; bRow++) {
					for (bCol = 0; bCol < 6 && !flag; bCol++) {
						if (tiles[bRow][bCol].dirty
								&& tiles[bRow][bCol].getSubFrame() == 6) {
							// 计分并清除消失方块的动画
							for (int type = 0; type < 6; type++) {
								for (int col = 0; col < 6; col++) {
									if (tiles[type][col].dirty) {
										remainingTime += tiles[type][col]
												.getWidth()
												* difficulty;
										tiles[type][col].animator = null;
									}
								}
							}
							countMatchedTiles();
							cascadeFlag = false;
							scrollOffset = 0;
							state2 = 24;
							flag = true;
						}
					}
				}
				break;

			case 22: // 方块下落
				// The key handling here is the same as in state 20: the cursor wraps, a swap needs
				// a selected tile with an inactive neighbour, and bonusStage 6 blocks it.
				if (Input.isKeyPressed(1)) { // up
					if (bonusStage != 6) {
						if (!flashing) {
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
									state2 = 1;
								}
							}
						}
					}
				} else if (Input.isKeyPressed(2)) { // down
					if (bonusStage != 6) {
						if (!flashing) {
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
									state2 = 1;
								}
							}
						}
					}
				} else if (Input.isKeyPressed(4)) { // left
					if (bonusStage != 6) {
						if (!flashing) {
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
									state2 = 1;
								}
							}
						}
					}
				} else if (Input.isKeyPressed(8)
						&& bonusStage != 6) {
					if (!flashing) {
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
								state2 = 1;
							}
						}
					}
				}

				// 向下滑动(6x6)
				for (bRow = 0; bRow < 6; bRow++) {
					for (bCol = 0; bCol < 6; bCol++) {
						if (tiles[bRow][bCol].flipped
								&& dropOffset < tiles[bRow][bCol].width) {
							tiles[bRow][bCol].y += 19;
							tiles[bRow][bCol].setPosition(
									tiles[bRow][bCol].x, tiles[bRow][bCol].y);
						}
					}
				}

				// 对应方块动画(设置6x6)
				for (bRow = 0; bRow < 6; bRow++) {
					for (bCol = 0; bCol < 6; bCol++) {
						if (tiles[bRow][bCol].flipped
								&& dropOffset >= tiles[bRow][bCol].width) {
							tiles[bRow][bCol].layer++;
							if (tiles[bRow][bCol].layer == 1)
								saveIDX++;
						}
					}
				}

				// Drop example: a tile with width 76 moves 19 px on each of the first four ticks.
				// On the fifth tick its layer reaches 1 and it is counted once in saveIDX. Width
				// is used here as the drop distance in pixels.
				dropOffset += 19;

				// 动画结束后进入状态
				if (saveIDX == pendingSlides) {
					saveIDX = 0;
					pendingSlides = 0;
					for (bRow = 0; bRow < 6; bRow++) {
						for (bCol = 0; bCol < 6; bCol++) {
							tiles[bRow][bCol].flipped = false;
							tiles[bRow][bCol].layer = 0;
						}
					}
					triggerBonus();
					hasMatches = false;
					dropOffset = 0;
					state2 = 24;
					effectA = false;
					lockSpecialTwo = false;
					effectB = false;
					lockSpecialThree = false;
					needsTypeOne = false;
					lostLevel = false;
					hintShown = false;
					needsTypeFour = false;
					lockSpecialOne = false;
				}

				break;

			case 24: // 下落与连锁检查
				for (bCol = 0; bCol < 6; bCol++) {
					refillColumn(bCol);
				}
				for (bRow = 0; bRow < 6; bRow++) {
					for (bCol = 0; bCol < 6; bCol++) {
						if (tiles[bRow][bCol].flipped) {
							hasMatches = true;
						}
						if (hasMatches) {
							break;
						}
					}
					if (hasMatches) {
						break;
					}
				}

				// pendingSlides counts the flipped tiles that state 22 must land before it moves
				// on.
				if (hasMatches) {
					for (bRow = 0; bRow < 6; bRow++) {
						for (bCol = 0; bCol < 6; bCol++) {
							if (tiles[bRow][bCol].flipped) {
								pendingSlides++;
							}
						}
					}
					state2 = 22; // 设置每个"slided Piece"的状态
				} else {
					resolveMatches(); // 再次查找
					// pendingCount counts chained clears within one move. Vibration, if enabled,
					// and the shake start only on the first clear.
					if (cascadeFlag) { // 新的可消除方块
						state2 = 20;
						pendingCount++;
						if (vibration == 1) {
							if (pendingCount == 1) {
								// 手机震动
								Display.getDisplay(
										MainMIDlet
												.getInstance())
										.vibrate(250);
							}
						}
						if (pendingCount == 1) {
							introActive = true;
							setShakeMode((short) 3);
						}
					} else {
						// bestChain keeps the longest chain seen so far.
						if (pendingCount >= bestChain) {
							bestChain = pendingCount;
						}
						pendingCount = 0;
						state2 = 18; // 返回原始状态
					}
				}
				break;

			case 38: // 画面动画(掉落方块)
				// 向下滑动(6x6)
				for (bRow = 0; bRow < 6; bRow++) {
					for (bCol = 0; bCol < 6; bCol++) {
						tiles[bRow][bCol].y += 19;
						tiles[bRow][bCol].setPosition(tiles[bRow][bCol].x, tiles[bRow][bCol].y);
					}
				}

				// 向下滑动一定距离后重画内容
				if (tiles[0][0].y >= 250 && !boardRefilled) {
					refillBoard(levelNumber);
					scrollBoard();
					boardRefilled = true;
				}

				// Once the new board exists, both loops in this state move the tiles, 38 px per
				// tick in total.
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
					// The 38 px steps can pass 226, so every tile is snapped back to x = col*38+26
					// and y = row*38+36.
					if (tiles[5][0].y >= 226) {
						state2 = 18;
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
				if (levelNumber != -1) {
					if (extraEffect.frameIndex == 10) {
						state2 = 34;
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
				// The tutorial steps go as follows: 0 becomes 1 after 35 ticks, and 1 becomes 2
				// after 65 ticks with a hint. Stages 2 and 3 pass straight to 4 in the same tick.
				// Stages 5 and 7 advance by one. Every step hands control back to state 18.
				if (bonusStage == 0) {
					if (elapsedTime > 35L) {
						bonusStage = 1;
					}
				}
				if (bonusStage == 1) {
					if (elapsedTime > 65L) {
						bonusStage = 2;
						findHints(); // 提醒
					}
				}
				if (bonusStage == 2) {
					bonusStage = 3;
				}
				if (bonusStage == 3) {
					bonusStage = 4;
					state2 = 18;
				}
				if (bonusStage == 5) {
					bonusStage = 6;
					state2 = 18;
				}
				if (bonusStage == 7) {
					bonusStage = 8;
					state2 = 18;
				}
				break;
		} // end switch state2
		// Keys are cleared every tick, so a press acts on one tick only.
		Input.clearKeys();

		if (levelNumber != -1) {
			// Both end checks need state 18, so a running cascade always finishes first. This
			// check runs before the time-out check and moves to state 32, so reaching the goal on
			// the same tick as time-out counts as completing the level.
			if (remainingTime >= levelDuration && state2 == 18) {
				state2 = 32;
				introTicks2 = 0;
			}
		}
		if (messageBox2 != null)
			messageBox2.update();

		if (messageBox2 != null && messageBox2.frameIndex == 3)
			messageBox2 = null;

		// 时间减到0后
		if (timeLeft - elapsedTime / 15L <= 0L && state2 == 18) {
			if (levelNumber != -1) {
				if (headerStrip == null)
					headerStrip = new SpriteAnimator(Resource.getSprite(148), 0, 197);
				headerStrip.play(0, -1);
				if (cursor2 != null)
					cursor2.playAnim(5, -1);
				scrollOffset = 0;
				nextScreen = 2;
				state = 11;
			} else {
				state2 = 32;
				introTicks2 = 0;
			}
		}

		if (extraEffect != null)
			extraEffect.update();
		if (endDialog != null)
			endDialog.update();

		// For level 1, state 40 is entered on every tick after tick 10 until bonusStage leaves 0.
		if (elapsedTime > 10L && levelNumber == 1) {
			if (bonusStage == 0) {
				state2 = 40;
			}
		}
	} // end update()

}
