package game;

import app.engine.GameCanvas;
import app.engine.image.ImageRenderer;
import javax.microedition.lcdui.Graphics;
import app.sprite.Unit;

public final class GameScreen {

	/** 玩家单位 */
	public static Unit hero;

	public boolean ready = false;
	public boolean done = false;

	/** 坠落时的竖直速度 */
	public static int direction = 0;
	/** 坠落时的水平速度 */
	public static int counter = 0;
	private static int gravity = 0;

	private int frames = 0;
	/** 伤害闪光标志 */
	private boolean flashing = false;
	/** 伤害闪光帧计数 */
	private int charge = 0;

	private int choiceCount = 0;

	Assets owner;
	private Coords camera;

	private boolean gameOver = false;
	/** 奖励乘数 */
	private static int rewardScale = 1;
	private int scoreA = 0;
	/** 教程步骤，大于 10 表示教程结束 */
	public int score = 0;

	private boolean hintShowing = false;

	// ========== 教学流程状态 ==========
	private int animTick = 0;

	/** 每 animDivisor 帧推进一格教学提示动画 */
	private int animDivisor = 1;

	public boolean dirty = false;

	private static int bossHits = 0;
	/** 主状态机编号 */
	public static int mode2 = 0;

	public static int currentSubStage = 0;

	private static boolean isDefeated;
	public static boolean paused;

	private int[] enemyFrames;

	public int[] enemyX2;
	public int[] enemyY2;
	/** 槽位状态：2 为空闲，4 为已生成 */
	public int[] enemyKind;
	private int[] enemyTimers;

	public static boolean soundOn;
	public static int bestScore;

	/** 当前得分 */
	private int currentScore;

	private int hintStep;

	public Unit[] sprites;

	private int[] enemyType;
	private int[] enemyState;
	private int[] hitW;
	private int[] enemyX;
	private int[] enemyY;
	private int[] enemyFrame2;

	private void updateHeroState() {
		// 按角色状态更新位置
		switch (hero.getType()) {
		case 7:
		case 4:
			break;
		case 18:
			camera.advance(hero.getTimer());
			break;
		case 14: {
			// 先切换朝向，再尝试水平移动
			hero.setLevel(hero.getLevel() == 0 ? 1 : 0);
			int dir = hero.getLevel() == 0 ? 1 : -1;
			int moveResult = camera.tryStep(dir * 10);
			if (moveResult < 1) {
				if (moveResult == -1) {
					hero.setLevel(hero.getLevel() == 0 ? 1 : 0); // 不可通行——撤销方向修改
				}
			} else {
				hero.setLevel(hero.getLevel() == 0 ? 1 : 0);
				hero.posX += (hero.getLevel() == 0 ? -1 : 1) * 10;
				hero.posY -= 5;
			}
			break;
		}
		case 3:
			if (hero.getTimer() >= 1) {
				hero.posY -= gravity;
			}
			break;
		case 5:
			// 垂直速度逐渐增加（模拟重力）
			if ((direction += 2) >= 2 && isDefeated) {
				counter /= 2;
				isDefeated = false;
			}
			direction = (direction > 20 ? 20 : direction);
			if (camera.onGround()) {
				isDefeated = false;
				break;
			}
			if (hero.getType() != 5) {
				isDefeated = false;
			}
			hero.posY += (direction);
			hero.posX += counter;
			break;
		case 8:
			direction += 2;
			direction = (direction > 20 ? 20 : direction);
			if (!camera.onGround()) {
				hero.posY += (direction);
				hero.posX += (counter);
			}
			break;
		}
	}

	// ========== 敌方碰撞 ==========
	private boolean hitsEnemy(int rx, int ry, int rw, int rh, int ei) {
		if (!(enemyX2[ei] + 10 > rx && enemyX2[ei] - 10 < rx + rw
				&& enemyY2[ei] > ry && enemyY2[ei] - 29 < ry + rh))
			return false;
		return true;
	}

	private boolean hitsSprite(int bx, int by, int bw, int bh, int j) {
		switch (sprites[j].kind) {
			case 12:
			case 21:
				if (!(sprites[j].posX + sprites[j].width / 2 - 15 > bx
						&& sprites[j].posX - sprites[j].width / 2 + 15 < bx + bw
						&& sprites[j].posY + 50 - sprites[j].height / 2 > by
						&& sprites[j].posY + 50 - sprites[j].height / 2 < by + bh))
					return false;
				return true;
			case 24:
				// 判定区域随状态变化
				switch (sprites[j].getType()) {
					case 2:
						if (!(sprites[j].posX - 18 > bx
								&& sprites[j].posX - 66 < bx + bw
								&& sprites[j].posY - 81 > by
								&& sprites[j].posY - 156 < by + bh))
							return false;
						return true;
					case 15:
						if (!(sprites[j].posX > bx
								&& sprites[j].posX - 56 < bx + bw
								&& sprites[j].posY - 10 > by
								&& sprites[j].posY - 59 < by + bh))
							return false;
						return true;
					case 16:
						if (!(sprites[j].posX + 35 > bx
								&& sprites[j].posX - 20 < bx + bw
								&& sprites[j].posY - 62 > by
								&& sprites[j].posY - 115 < by + bh))
							return false;
						return true;
					default:
						return false;
				}
			case 26:
				if (!(sprites[j].posX + 30 > bx
						&& sprites[j].posX - 30 < bx + bw
						&& sprites[j].posY - 71 > by
						&& sprites[j].posY - 71 < by + bh))
					return false;
				return true;
			default:
				if (!(sprites[j].posX + sprites[j].width / 2 - 10 > bx
						&& sprites[j].posX - sprites[j].width / 2 + 10 < bx + bw
						&& sprites[j].posY - 10 > by
						&& sprites[j].posY - sprites[j].height + 10 < by + bh))
					return false;
				return true;
		}
	}

	/**
	 * 距上次受击超过 10 帧时，扣减 sprites[0] 的生命并开始伤害闪光。
	 */
	private void damageBoss() {
		if (frames > 10) {
			sprites[0].maxStep--;
			frames = 0;
			flashing = true;
			choiceCount = 3;
			charge = 0;
		}
	}

	private void onSpriteDestroyed(int sprIdx) {
		// 按种类加分
		switch (sprites[sprIdx].kind) {
			case 2:
			case 6:
			case 9:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				currentScore += 100;
				break;
			case 3:
			case 7:
			case 11:
				currentScore += 200;
				break;
			case 4:
				currentScore += 200;
				break;
			case 5:
			case 12:
			case 21:
				currentScore += 200;
				break;
			case 8:
				currentScore += 500;
				break;
			case 10:
			case 20:
			case 25:
				currentScore += 500;
				break;
		}
		switch (sprites[sprIdx].kind) {
			case 13:
			case 14:
			case 23:
				damageBoss();
				if (sprites[sprIdx].maxStep <= 0) {
					sprites[sprIdx].timer = 0;
					sprites[sprIdx].setAction(5, sprites[sprIdx].level);
					gameOver = true;
				}
				break;
			case 22:
				if (sprites[sprIdx].maxStep <= 0) {
					currentScore += 2000;
					sprites[sprIdx].setAction(5, sprites[sprIdx].level);
					gameOver = true;
				}
				break;
			case 24:
				if (sprites[sprIdx].getType() != 17 && sprites[sprIdx].getType() != 18) {
					damageBoss();
					if (sprites[sprIdx].maxStep == 12) {
						sprites[sprIdx].timer = 0;
						sprites[sprIdx].setAction(17, sprites[sprIdx].level);
					} else if (sprites[sprIdx].maxStep == 6) {
						sprites[sprIdx].timer = 0;
						sprites[sprIdx].setAction(18, sprites[sprIdx].level);
						sprites[sprIdx].setSize(60, 100);
					} else if (sprites[sprIdx].maxStep <= 0) {
						sprites[sprIdx].timer = 0;
						sprites[sprIdx].setAction(5, sprites[sprIdx].level);
						gameOver = true;
					}
				}
				break;
			case 26:
				if (frames > 10) {
					sprites[sprIdx].maxStep--;
					sprites[sprIdx].setAction(14, sprites[sprIdx].level);
					sprites[sprIdx].timer = 0;
				}
				damageBoss();
				if (sprites[sprIdx].maxStep <= 0) {
					currentScore += 2000;
					sprites[0].setAction(5, sprites[sprIdx].level);
					sprites[sprIdx].setAction(5, sprites[sprIdx].level);
					gameOver = true;
				}
				break;
			default:
				sprites[sprIdx].setAction(5, sprites[sprIdx].level);
				if (Coords.bonusMode) {
					if (++bossHits >= 10) {
						hero.setFlag(3, false);
						hero.setFlag(0, false);
						hero.setFlag(2, false);
						hero.setFlag(1, false);
						hero.setFlag(4, false);
						resumeTimer();
						gameOver = true;
					}
				} else {
					if (Assets.itemDrops) {
						bossHits++;
						int area = GameCanvas.randomInRange(0, 10);
						if (area <= 1) {
							// 在被击落处生成掉落物
							int y = sprites[sprIdx].posY;
							int x = sprites[sprIdx].posX;

							if (enemyKind == null)
								allocate();
							for (int i2 = 0; i2 < enemyKind.length; i2++) {
								if (enemyKind[i2] == 2) {
									enemyFrames[i2] = GameCanvas.randomInRange(0, 9);
									enemyX2[i2] = x;
									enemyY2[i2] = y;
									enemyTimers[i2] = 0;
									enemyKind[i2] = 4;
									break;
								}
							}
						}
					}
				}
				break;
		}
	}

	private boolean hitsItem(int rx, int ry, int rw, int rh, int ei) {
		switch (enemyType[ei]) {
			case 0:
			case 1:
			case 5:
				if (!(enemyX[ei] + 12 > rx && enemyX[ei] - 12 < rx + rw && enemyY[ei] + 5 >= ry
						&& enemyY[ei] - 5 <= ry + rh))
					return false;
				break;
			case 6:
				if (!(enemyX[ei] + 25 > rx && enemyX[ei] - 25 < rx + rw && enemyY[ei] + 25 >= ry
						&& enemyY[ei] - 25 <= ry + rh))
					return false;
				break;
			case 2:
			case 8:
			case 9:
				if (!(enemyX[ei] + 15 > rx && enemyX[ei] - 15 < rx + rw
						&& enemyY[ei] + 15 >= ry && enemyY[ei] - 15 <= ry + rh))
					return false;
				break;

			case 3:
			case 7:
				if (!(enemyX[ei] + 10 > rx && enemyX[ei] - 10 < rx + rw
						&& enemyY[ei] + 10 >= ry && enemyY[ei] - 10 <= ry + rh))
					return false;
				break;
			case 4:
				if (!(enemyX[ei] + 15 > rx && enemyX[ei] - 15 < rx + rw
						&& enemyY[ei] + 15 >= ry && enemyY[ei] - 15 <= ry + rh))
					return false;
				break;
			case 10:
				return false;
			default:
				return false;
		}
		return true;
	}

	/**
	 * 类别 8/9 的物品离场时，递减 sprites[0] 的计数。
	 */
	private void releaseItemOwner(int ei) {
		if (enemyType[ei] == 8 || enemyType[ei] == 9) {
			if (sprites[0] != null)
				sprites[0].stepCount--;
		}
	}

	// ---- 物品槽位消费 ----
	private void clearItemSlot(int ei) {
		enemyState[ei] = 2;
		enemyFrame2[ei] = 0;
		if (sprites[hitW[ei]] != null)
			sprites[hitW[ei]].stepCount--;
	}

	/**
	 * 拾取物品对应得分。
	 */
	private int getItemReward(int kind) {
		switch (sprites[kind].kind) {
			case 15:
				return 10 * rewardScale;
			case 20:
				return 20;
			case 25:
				return 20;
		}
		return 10;
	}

	/** 计时器运行时在 0..7 之间循环 */
	private void advanceTimer() {
		if (scoreA > 0) {
			scoreA += 1;
			scoreA %= 8;
		}
	}

	// ==================== 闪红效果 ====================
	private void drawFlash(int countVal) {
		if (flashing) {
			if (charge % 2 == 0) {
				GameCanvas.fillScreen(0xff0000);
			}
			charge++;
			if (charge > countVal) {
				charge = 0;
				flashing = false;
			}
		}
	}

	private void paintTutorial(Graphics g) {
		if (mode2 != 9)
			return;

		// 动画提示
		if (hintShowing) {
			Assets.IconSheet.frame(45);
			ImageRenderer.drawRegion(Assets.IconSheet.image, 55, 55, 0, animTick % 2 * 15, 87, 15, 17);
			animTick++;
			if (animTick > 20) {
				animTick = 0;
				hintShowing = false;
			}
		}
		// 是否开启教程的按键选择
		if (owner.questionOpen) {
			switch (GameCanvas.prevKey) {
				case -6:
				case -5:
				case 53:
				case 103:
					Assets.walkHint = Assets.attackHint = Assets.lampHint = Assets.itemHint = true;
					owner.closeMessage();
					score = 1;
					break;
				case 268435455:
					break;
				default:
					Assets.walkHint = Assets.attackHint = Assets.lampHint = Assets.itemHint = false;
					hintShowing = false;
					owner.closeMessage();
					score = 11;
					break;
			}
			return;
		}

		if (score > 10) return;
		if (!owner.messageOpen) {
			switch (score) {
				case -1:
					owner.showNotice("当前版本，主角无敌", -1);
					if (!Assets.tutorialEnabled) {
						score = 11;
					}
					animTick = 0;
					break;
				case 0:
					owner.showQuestion("是否开启教程？", false);
					hero.setAction(2, hero.getLevel());
					animTick = 0;
					break;
				case 1:
					owner.showHint("按4、6键行走", -1, 1);
					hero.setAction(2, hero.getLevel());
					dirty = true;
					animTick = 0;
					GameCanvas.pressedKey = 268435455;
					Assets.walkHint = Assets.attackHint = Assets.lampHint = Assets.itemHint = true;
					break;
				case 2:
					owner.showHint("按1、2、3键跳跃", -1, 2);
					hero.setAction(2, hero.getLevel());
					dirty = true;
					animTick = 0;
					GameCanvas.pressedKey = 268435455;
					break;
				case 3:
					if (hero.getType() != 5) {
						owner.showHint("按方向键浏览地图", -1, 3);
						hero.setAction(2, hero.getLevel());
						dirty = true;
						animTick = 0;
						GameCanvas.pressedKey = 268435455;
					}
					break;
			}

			if (Assets.walkHint && hero.getType() == 6) {
				owner.showHint("", -1, 4);
				Assets.walkHint = false;
				animTick = 0;
				GameCanvas.pressedKey = 268435455;
			}
			// 有敌人进入屏幕时提示攻击
			if (Assets.attackHint && sprites != null) {
				boolean found = false;
				for (int i = 0; i < sprites.length; i++) {
					if (sprites[i] != null && Coords.screenX(sprites[i].posX) >= 10 && camera.toViewX(sprites[i].posX) <= 230) {
						found = true;
						break;
					}
				}
				if (found) {
					Assets.attackHint = false;
					owner.showHint("按5键攻击敌人！", -1, 5);
					dirty = true;
					animTick = 0;
					GameCanvas.pressedKey = 268435455;
					return;
				}
			}
			if (Assets.lampHint && Coords.cameraX + Coords.screenWidth > 955) {
				Assets.lampHint = false;
				owner.showHint("路灯可被击落！", -1, 6);
				dirty = true;
				animTick = 0;
				GameCanvas.pressedKey = 268435455;
			}
			if (Assets.itemHint && hintStep > -1) {
				Assets.itemHint = false;
				if (hintStep != 4) {
					hintShowing = true;
					animTick = 0;
					GameCanvas.pressedKey = 268435455;
					return;
				}
			}
		}

		// 提示框打开时绘制对应的按键动画
		if (owner.messageOpen && owner.messageIndex > -1) {
			switch (owner.messageIndex) {
				case 1: {// 行走提示
					int sx = 0, sy = 0;
					animDivisor = 2;
					Assets.IconSheet.frame(59 + animTick / animDivisor);
					g.drawImage(Assets.IconSheet.image, Coords.screenX(hero.posX - 10) + ((animTick / animDivisor) << 1),
							Coords.screenY(hero.posY - 45), 24);
					GameCanvas.drawImageMirrored(Assets.IconSheet.image, Coords.screenX(hero.posX + 10) - ((animTick / animDivisor) << 1),
							Coords.screenY(hero.posY - 45), 20);
					g.drawImage(Assets.IconSheet.frame(57), Coords.screenX(hero.posX - 10 - 16) + ((animTick / animDivisor) << 1),
							Coords.screenY(hero.posY - 45 + 6), 24);
					g.drawImage(Assets.IconSheet.frame(55), Coords.screenX(hero.posX + 10 + 16) - ((animTick / animDivisor) << 1),
							Coords.screenY(hero.posY - 45 + 6), 20);
					animTick++;
					if (animTick / animDivisor > 1)
						animTick = 0;
					break;
				}

				case 2: { // 跳跃提示
					animDivisor = 2;
					int y = camera.toViewY(hero.posY - hero.height);
					int x = Coords.screenX(hero.posX) + 5;
					int off = ((animTick / animDivisor) << 1), offY = ((animTick / animDivisor) << 1);
					Assets.IconSheet.frame(59 + animTick / animDivisor);
					GameCanvas.drawImage(Assets.IconSheet.image, x - 10, y - 37 - offY, 5);
					GameCanvas.drawSprite(Assets.IconSheet.frame(67 + animTick / animDivisor), x - 10 - off, y - offY,
							40, 2);
					GameCanvas.drawSprite(Assets.IconSheet.frame(67 + animTick / animDivisor), x + 10 + off, y - offY,
							36, 0);

					g.drawImage(Assets.IconSheet.frame(53), x + 10 + 12, y - 18 - offY,
							20);
					g.drawImage(Assets.IconSheet.frame(51), x - 10 - 12 - off, y - 18 - offY,
							24);

					g.drawImage(Assets.IconSheet.frame(52), x - 1 + off, y - 15 - offY,
							33);

					animTick++;
					if (animTick / animDivisor > 1)
						animTick = 0;
					break;
				}
				case 3: {// 浏览地图提示
					animDivisor = 2;
					int y = camera.toViewY(hero.posY - hero.height / 2);
					int x = Coords.screenX(hero.posX) + 5;
					int off = (animTick / animDivisor % 2 * 3), offY = (animTick / animDivisor % 2 * 3);
					switch (animTick / animDivisor) {
						case 0:
							g.drawImage(Assets.IconSheet.frame(64), x, y, 3);
							break;
						case 1:
						case 3:
							g.drawImage(Assets.IconSheet.frame(64), x, y, 3);
							g.drawImage(Assets.IconSheet.frame(65), x, y, 3);
							break;
						case 2:
							g.drawImage(Assets.IconSheet.frame(65), x, y, 3);
							g.drawImage(Assets.IconSheet.frame(66), x, y, 3);
							break;
					}
					Assets.IconSheet.frame(58);
					g.drawImage(Assets.IconSheet.image, x, y - hero.height / 2 - offY,
							33);
					GameCanvas.drawImageFlipped(Assets.IconSheet.image, x, y + hero.height / 2 + offY,
							17);
					GameCanvas.drawSprite(Assets.IconSheet.image, x - 35 - off, y,
							10, 6);
					GameCanvas.drawSprite(Assets.IconSheet.image, x + 35 + off, y,
							6, 5);

					animTick++;
					if (animTick / animDivisor > 3)
						animTick = 0;
					break;
				}
				case 4: {// 朝向一侧的跳跃提示
					animDivisor = 2;
					int y = camera.toViewY(hero.posY - hero.height) + 40;
					int x = Coords.screenX(hero.posX) + 20;
					if (hero.getLevel() == 0)
						x = x - 40;
					int off = ((animTick / animDivisor) << 1), offY = ((animTick / animDivisor) << 1);
					if (hero.getLevel() == 1) {
						GameCanvas.drawSprite(Assets.IconSheet.frame(67 + animTick / animDivisor), x + 10 + off, y - offY,
								36, 0);
						g.drawImage(Assets.IconSheet.frame(53), x + 10 + 12 + off, y - 18 - offY,
								20);
					} else {
						GameCanvas.drawSprite(Assets.IconSheet.frame(67 + animTick / animDivisor), x - 10 - off, y - offY,
								40, 2);
						g.drawImage(Assets.IconSheet.frame(51), x - 10 - 12 - off, y - 18 - offY,
								24);
					}

					animTick++;
					if (animTick / animDivisor > 1)
						animTick = 0;
					break;
				}
				case 5: {// 攻击提示
					animDivisor = 2;
					int y = camera.toViewY(hero.posY - hero.height);
					int x = Coords.screenX(hero.posX + ((hero.getLevel() == 1) ? -1 : 1) * 40);
					Assets.IconSheet.frame(61);
					GameCanvas.drawImageClipped(Assets.IconSheet.image, x, y, animTick / animDivisor * 26, 0, 26, 20);
					g.drawImage(Assets.IconSheet.frame(54), x + 7, y + animTick / animDivisor * 3, 20);
					g.drawImage(Assets.IconSheet.frame(63), x + 12 + 10, y + 3, 40);
					GameCanvas.drawImageMirrored(Assets.IconSheet.frame(63), x + 12 - 10, y + 3, 36);

					animTick++;
					if (animTick / animDivisor > 1)
						animTick = 0;
					break;
				}
				case 6:// 路灯提示：在路灯处画扩散的红圈
					if (animTick < 5)
						animTick = 5;
					g.setColor(0xff0000);
					g.drawArc(Coords.screenX(895 - animTick), camera.toViewY(186) - animTick, animTick << 1, animTick << 1, 0, 360);
					animTick += 5;
					if (animTick > 30)
						animTick = 5;
					break;
				case 7: {
					animDivisor = 2;
					Assets.IconSheet.frame(61);
					GameCanvas.drawImageClipped(Assets.IconSheet.image, 120, 100,
							animTick / animDivisor * 26, 0, 26, 20);
					g.drawImage(Assets.IconSheet.frame(56), 120, 140 + animTick / animDivisor * 3, 17);
					animTick++;
					if ((animTick / animDivisor) > 1)
						animTick = 0;
					break;
				}
			}
		}
	}

}
