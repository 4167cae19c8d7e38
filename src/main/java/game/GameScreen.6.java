package game;

import app.engine.gfx.ImageRenderer;
import app.image.bin.BinImageArchive;
import app.engine.GameCanvas;
import javax.microedition.lcdui.Graphics;
import app.sprite.Unit;

public final class GameScreen {

    public int stage;
    private Coords camera;
    Assets owner;
	public static Unit hero;
	public boolean cutsceneActive = false;
	public boolean active2 = false;
	public static int direction = 0;
	public static int counter = 0;
	private int attackTimer = 0;
	private int cooldown = 0;
	public int score = 0;
	public boolean dirty = false;
    public static int currentSubStage = 0;
	public static boolean autoAdvance2;
	private int frame = 0;
	
	private int scrollX;
	private static int fadeAlpha;
	private static int fadeLevel;
	private static String pendingText;
	private static int playRate;
	private int animCounter;
	private int bannerY;
	private boolean ambushA;
	private boolean ambushB;
	private boolean ambushC;
	private int badgeX;
	private int badgeY;
	private int badgeLevel;
	private static boolean controlsLocked;
	public static boolean cheatEnabled;
	private static int lastTick;
	private static boolean introSkipped;
	public static boolean paused;
	private int[] enemyFrames;
	
	private int[] frameY;
	
	public int[] enemyX2;
	
	public int[] enemyY2;
	
	public int[] enemyKind;
	private int[] enemyTimers;
	
	public static boolean soundOn;
	private int[] frameXs;
	
	private int[] frameYs;
	
	private int[] frameWidths;
	
	private int[] frameHeights;
	
	private int originX;
	private int originY;
	private int spacing;
	private int step;
	private int attackX;
	private int attackY;
	private int frameIndex;
	private int attackDir;
	private int attackSpeed;
	private int attackStep;
	private int maxSpeed;
	private int attackTargetY;
	private int airTime;
	private int velocityY;
	private boolean active;
	
	public int lives;
	private static long lastTick2;
	private static long elapsedMs;
	private static boolean timerPaused;
	
	public Unit[] sprites;
	public int[] actorXs;
	public int[] actorYs;
	public int[] actorDirs;
	public int[] actorFrames;
	public int[] actorStates;
	private int[] enemyFrame2;
	private int[] enemyState;
	private void drawStage(Graphics g, int y, int mode) {
		switch (mode) {
        default:
        break;

        case 0:
            g.setClip(0, 0, 240, 320);
            g.setColor(0x80D);
            g.fillRect(0, y, 240, 98);
            g.drawImage(
        		 ((BinImageArchive) null).getImageDefault(29), 120, y,
                    20);
            g.setClip(0, 0, 240, 320);
            break;

        case 1:
            drawBackdrop(g, y);
            ((BinImageArchive) null).getImageDefault(1);
            g.drawImage(
        	        ((BinImageArchive) null).currentImage, 120, y,
                    17);
            if (frame >= 44 && stage == 4) {
                drawFade(0, y, 240, 198);
                break;
            }
            break;

        case 2:
            ((BinImageArchive) null).getImageDefault(2);
            g.drawImage(
        		 ((BinImageArchive) null).currentImage, 120, y,
                    17);
            break;

        case 3:
            drawBackdrop(g, y);
            Assets.sheet.getImageDefault(37);
            g.drawImage(
        		 Assets.sheet.currentImage, 120, y + 98,
                    33);
            break;

        case 4:
            Assets.sheet.getImageDefault(53);
            g.drawImage(
        		 Assets.sheet.currentImage, 120, y,
                    17);
            if (frame == 20 && stage == 7) {
                drawFade(0, y, 240, 198);
                break;
            }
            break;

        case 5:
            drawBackdrop(g, y);
            break;

        case 6:
            drawBackdrop(g, y);
            ((BinImageArchive) null).getImageDefault(3);
            g.drawImage(
        		 ((BinImageArchive) null).currentImage,
                    0, y + 98, 36);
            ((BinImageArchive) null).getImageDefault(6);
            g.drawImage(
            		 ((BinImageArchive) null).currentImage,
                    210, y + 98, 40);
            break;

        case 7:
            drawBackdrop(g, y);
            ((BinImageArchive) null).getImageDefault(3);
            g.drawImage(
        		 ((BinImageArchive) null).currentImage,
                    0, y + 98, 36);
            ((BinImageArchive) null).getImageDefault(6);
            g.drawImage(
        		 ((BinImageArchive) null).currentImage,
                    210, y + 98, 40);
            ((BinImageArchive) null).getImageDefault(8);
            g.drawImage(
        		 ((BinImageArchive) null).currentImage,
                    210
                    - ((BinImageArchive) null).readFrameFlag(
                        6) + 9, y + 98, 40);
            break;

        case 8:
            drawBackdrop(g, y);
            ((BinImageArchive) null).getImageDefault(3);
            g.drawImage(
        		 ((BinImageArchive) null).currentImage,
                    0, y + 98, 36);
            break;

        case 9:
            drawBackdrop(g, y);
            ((BinImageArchive) null).getImageDefault(5);
            g
                    .drawImage(
                            ((BinImageArchive) null).currentImage, 177,
                            y + 98, 36);
            break;

        case 10:
            drawBackdrop(g, y);
            ((BinImageArchive) null).getImageDefault(5);
            g
                    .drawImage(
            		((BinImageArchive) null).currentImage, 177,
                            y + 98, 36);
            ((BinImageArchive) null).getImageDefault(6);
            GameCanvas.
                    drawImageMirrored(
                    		((BinImageArchive) null).currentImage, 0,
                            y + 98, 36);
            break;

        case 11:
            drawStage(g, y, 0);
            g.setClip(0, 0, 240, 320);
            ((BinImageArchive) null).getImageDefault(12);
            // repeat the 229 pixel wide layer on both sides of scrollX
            for(int j1 = scrollX; j1 + 229 < 240;)
            {
                j1 += 229;
                g.drawImage(
                		((BinImageArchive) null).currentImage, j1,
                        y + 98, 36);
            }

            for(int k1 = scrollX; k1 > 0;)
            {
                k1 -= 229;
                g.drawImage(
                		((BinImageArchive) null).currentImage, k1,
                        y + 98, 36);
            }

            g.drawImage(
            		((BinImageArchive) null).currentImage, scrollX,
                    y + 98, 36);
            g.setClip(0, 0, 240, 320);
            for(int model = 0; model < 2; model++)
            {
            	Unit sprite = null;
                if(model == 0)
                {
                 sprite.onAttack(4);
                } else
                {
                	sprite.render(false);
                }
                 sprite.tick();
            }

            if(frame == 20)
            {
                drawFade(0, y, 240, 198);
            }
            break;
        }
	}

	private static void resetFade() {
		fadeAlpha = 20;
	}

	private static void drawFade(int x, int y, int w, int h) {
		GameCanvas.graphics.setClip(0, 0, 240,
				320);

		ImageRenderer
				.fillOverlay(0, y, 240, 198, 0);
		if ((fadeAlpha += 40) > 255)
			fadeAlpha = 255;
	}

	private static void showText(String s, int x) {
		pendingText = s;
		fadeLevel = 0;
		playRate = 1;
	}

	private static void drawText(int color, int y, int align) {
		if ((fadeLevel += playRate) > pendingText.length())
			fadeLevel = pendingText.length();

		GameCanvas.graphics.drawSubstring(pendingText, 0,
				fadeLevel, 120, y, 17);
	}

	private void drawBanner() {
		if (!ambushA)
			return;
		GameCanvas.graphics.drawImage(
				 Assets.sheet.getImageDefault(21), 0, bannerY,
				20);
		if (ambushB)
			GameCanvas.graphics.drawImage(
					 Assets.sheet.getImageDefault(22), 120, bannerY + 61,
					17);
		if (animCounter > 0)
			ImageRenderer
					.fillOverlay(0, bannerY, 240, 103, 0);
	}

	private void drawBadge() {
		if (!ambushC)
			return;
		GameCanvas.graphics.drawImage(
				 Assets.sheet.getImageDefault(28), badgeX, badgeY,
				33);
		if (badgeLevel > 0) {
			GameCanvas.graphics.drawImage(
					 Assets.sheet.getImageDefault(29), badgeX,
					badgeY - 22, 33);
			GameCanvas.graphics.drawImage(
					 Assets.sheet.getImageDefault(30), badgeX, badgeY,
					17);
		}
		if (badgeLevel > 1) {
			GameCanvas.graphics.drawImage(
					 Assets.sheet.getImageDefault(31), badgeX,
					badgeY - 42, 33);
			GameCanvas.graphics.drawImage(
					 Assets.sheet.getImageDefault(32), badgeX, badgeY + 12,
					17);
		}
	}

	public final boolean handleKey(int key, int action) {
		if (hero.hasFlag(1))
			hero.setFlag(1, false);
		switch (key) {
		case 5:
			if (hero.getType() == 18)
				introSkipped = true;
			lastTick = hero.posY;
			if (hero.getType() == 14) {
				controlsLocked = true;
				counter = hero
						.getLevel() == 1 ? 7 : -7;
				hero.posY -= 4;
				direction = 1;
			} else
				controlsLocked = false;
			paused = counter != 0;
			break;

		case 14:
			cooldown = 0;
			hero.posY -= 24;
			lives--;
			cheatEnabled = lives <= 0;
			break;

		case 6:
		case 12:
			attackTimer = 0;
			break;

		case 4:
			if (controlsLocked) {
				if (lives <= 0) {
					GameCanvas.stopSound();
					GameCanvas
							.playSoundOnce(Assets.path("reworkend"), false);
					hero.setAction(10, action);
					return false;
				} else {
					controlsLocked = false;
					hero.setAction(
							4,
							action == 1 ? 0 : 1);
					return false;
				}
			}
			if (hero.posY
					- lastTick > 72) {
				hero.setAction(
						13,
						hero.getLevel());
				return false;
			}
			break;
		}
		return true;
	}
	
	private boolean isDead() {
		if (lives <= 0)
			return true;
		return false;
	}

	public final void allocate() {
		enemyFrames = new int[10];
 	    frameY = new int[10];
		enemyX2 = new int[10];
 	    enemyY2 = new int[10];
 	    enemyKind = new int[10];
		enemyTimers = new int[10];
		for (int idx = 0; idx < enemyKind.length; idx++)
			enemyKind[idx] = 2;
	}

	public final void initSlots() {
		int sheets [] = camera.map.table.getTiles();
		int slotCount = 0;
		for (int idx = 0; idx < sheets.length; idx++) {
			if (((sheets[idx] >> 15) & 1) == 1)
				continue;
			if (!camera.map.table.enabled[idx])
				continue;
			switch (camera.map.table.types[idx]) {
			case 1:
			case 3:
				slotCount++;
				break;
			}
		}

		enemyFrames = new int[slotCount];
	    frameY = new int[slotCount];
		enemyX2 = new int[slotCount];
	 	enemyY2 = new int[slotCount];
		enemyKind = new int[slotCount];
		enemyTimers = new int[slotCount];
		int slot = 0;
		for (int idx = 0; idx < sheets.length; idx++) {
			if (((sheets[idx] >> 15) & 1) == 1)
				continue;
			if (!camera.map.table.enabled[idx])
				continue;
			switch (camera.map.table.types[idx]) {
			case 1:
			case 3:
				enemyFrames[slot] = camera.map.table.ids[idx];
	 	 	    frameY[slot] = idx;
				enemyKind[slot] = 0;
				enemyTimers[slot] = 0;
				enemyX2[slot] = camera.map.table.getXs()[idx] + 10;
		 		enemyY2[slot] = camera.map.table.getYs()[idx] + 29;
				slot++;
				break;
			}
		}

	}

	private void markCollected(int idx) {
		enemyKind[idx] = 3;
		enemyTimers[idx] = 0;
		if (!Assets.readOnly)
			camera.map.setActive(this.frameY[idx], false);
	}

	private void drawSlots(int camX, int camY) {
		if (enemyFrames == null)
			return;
		for (int idx = 0; idx < enemyKind.length; idx++) {
			if (enemyKind[idx] == 2)
				continue;
			if (enemyKind[idx] == 0)
				continue;
			if (enemyKind[idx] == 3) {
				if (enemyTimers[idx] / 2 > 1)
					drawIcon(enemyFrames[idx], enemyX2[idx],
							enemyY2[idx] + camY);
				Unit.Camera.setFrame(0x179 + enemyTimers[idx] / 2);
				Unit.Camera.draw(0 + camera.viewX(enemyX2[idx])
						- Unit.Camera.getRefX(), camY
						+ Coords.toScreenY(enemyY2[idx] - 14)
						- Unit.Camera.getRefY(), 0);
				enemyTimers[idx]++;
				if (enemyTimers[idx] / 2 > 3) {
					enemyTimers[idx] = 0;
					enemyKind[idx] = 4;
				}
				continue;
			}
			if (enemyKind[idx] == 4) {
				if (!camera.isLanded(idx))
					enemyY2[idx] += 10;
				else {
					enemyKind[idx] = 1;
					enemyTimers[idx] = 0;
				}
				drawIcon(enemyFrames[idx], 0 + enemyX2[idx],
						camY + enemyY2[idx]);
			}
			if (enemyKind[idx] == 1) {
				int addY = 0;
				switch (enemyTimers[idx] / 2) {
				case 1:
					addY = -1;
					break;

				case 2:
					addY = -2;
					break;

				case 3:
					addY = -1;
					break;
				}
				drawIcon(enemyFrames[idx], 0 + enemyX2[idx], camY
						+ enemyY2[idx] + addY);
				Unit.Camera.setFrame(211 + enemyTimers[idx] / 2);
				Unit.Camera.draw(Coords
						.toScreenX(0 + enemyX2[idx] - Unit.Camera.getRefX()),
						Coords.toScreenY(camY + enemyY2[idx] - Unit.Camera.getRefY()),
						0);
				enemyTimers[idx]++;
				if (enemyTimers[idx] / 2 > 3)
					enemyTimers[idx] = 0;
			}
		}

	}

	private void drawIcon(int idx, int px, int py) {
		Assets.IconSheet.getImageDefault(27);
		GameCanvas.graphics.drawImage(
				Assets.IconSheet.currentImage, Coords
						.toScreenX(px), Coords.toScreenY(py), 33);
		Assets.IconSheet.getImageDefault(idx + 15);
		GameCanvas.graphics.drawImage(
				Assets.IconSheet.currentImage, Coords
						.toScreenX(px), Coords.toScreenY(py) - 10, 3);
	}

	private void drawOrbit(int centerX, int centerY, int radius,
			int slots, int idx) {
		if (frameXs == null) {
			frameXs = new int[3];
			frameYs = new int[3];
		}
		int x = 0;
		int y1 = 0;
		int round = 360 / slots;
		int f = slots != 6 ? 30 : 15;
		// each slot circles the centre and hits whatever it touches
		for (int fi = 0; fi < slots; fi++) {
			x = centerX
					- (radius * GameCanvas.sine((frameXs[idx] * f + round * fi) % 360) >> 10)
					- 13;
			y1 = centerY - (radius * GameCanvas.cosine((frameXs[idx] * f + round * fi) % 360) >> 10)
					- 44;
			Unit.Camera.setFrame(0xfa + frameYs[idx]);
			if (Coords
					.isOnScreen(x, y1, Unit.Camera.getWidth(),
							Unit.Camera.getHeight())) {
				Unit.Camera.draw(Coords.toScreenX(x), Coords
						.toScreenY(y1), 0);
				int bottom = y1;
				if (enemyFrames != null) {
					for (int i = 0; i < enemyFrames.length; i++) {
						if (enemyKind[i] != 0)
							continue;
						if (hitsEnemy(x, bottom, 30, 36, i))
							markCollected(i);
					}
				}

				if (sprites != null) {
					for (int i = 0; i < sprites.length; i++)
						if (sprites[i] != null
								&& sprites[i].getType() != 6
								&& sprites[i].getType() != 5
								&& hitsSprite(x, bottom, 30, 36, i))
							onSpriteDestroyed(i);

				}
				if (enemyFrame2 != null) {
					for (int i = 0; i < enemyFrame2.length; i++)
						if ((enemyState[i] == 1
								|| enemyState[i] == 4
								|| enemyState[i] == 3 || this.enemyState[i] == 5)
								&& hitsItem(x, bottom, 30, 36, i))
							clearItemSlot(i);

				}
			}
		}

		frameYs[idx]++;
		frameYs[idx] %= 4;
		
		frameXs[idx]++;
	}

	private void setupThrow(int x, boolean moved) {
		if (frameXs == null) {
			frameXs = new int[3];
			frameYs = new int[3];
		}
		for (int i = 0; i < 3; i++) {
			frameXs[i] = 0;
			frameYs[i] = 0;
		}

		frameWidths = new int[3];
		frameHeights = new int[3];
		spacing = x;
		originX = hero.posX + hero.offsetX
				+ spacing
				* (hero.getWidth() / 2 + (moved ? 20 : 0));
		originY = hero.posY + hero.offsetY;
		step = 0;
	}

	private void updateMotion() {
		if (attackDir < 0)
			attackX -= 20;
		else
			attackX += 20;
		if (hero.getType() == 2)
			attackY -= 30;
		if (hero.getType() == 5) {
			if (direction >= 0)
				attackY += 10;
			else
				attackY -= 10;
		}
	}

    public final void update() {
        if(hero.hasFlag(0))
        {
            drawOrbit(hero.posX + hero.offsetX, hero.posY + hero.offsetY, 50, 6, 0);
            if(!timerPaused)
            {
                elapsedMs += System.currentTimeMillis() - lastTick2;
                lastTick2 = System.currentTimeMillis();
                if(elapsedMs / 1000L >= 12L)
                {
                    hero.setFlag(0, false);
                }
            }
            active = true;
        }
        if(hero.hasFlag(4))
        {
            int rad = step * 10 + 5;
            if(rad > 30)
            {
                rad = 30;
            }
            for(int idx = 0; idx < 3; idx++)
            {
                frameWidths[idx] = originX + 15 * step * spacing;
                frameHeights[idx] = originY - (5 + idx * 10) * step;
                drawOrbit(frameWidths[idx], frameHeights[idx], rad, 3, idx);
            }

            step++;
            if(Coords.toScreenX(frameWidths[0]) >= 290 || Coords.toScreenX(frameWidths[0]) <= -50)
            {
                hero.setFlag(4, false);
            }
            active = false;
        }
        if(hero.hasFlag(2))
        {
        	Unit.Camera.setFrame(0xd7 + frameIndex);
            if(Coords.isOnScreen(((0 + attackX) - Unit.Camera.getRefX()), ((0 + attackY) - Unit.Camera.getRefY()), Unit.Camera.getWidth(), Unit.Camera.getHeight()))
            {
                if(attackDir > 0)
                {
                    Unit.Camera.draw(Coords.toScreenX(0 + attackX) - Unit.Camera.getRefX(), Coords.toScreenY(0 + attackY) - Unit.Camera.getRefY(), 0);
                } else
                {
                    Unit.Camera.draw(Coords.toScreenX(0 + attackX) - (Unit.Camera.getWidth() - Unit.Camera.getRefX()), Coords.toScreenY(0 + attackY) - Unit.Camera.getRefY(), 2);
                }
                if(enemyFrames != null)
                {
                    for(int idx = 0; idx < enemyFrames.length; idx++)
                    {
                        if (enemyKind[idx] == 0 &&
                                hitsEnemy(0 + attackX - ((attackDir == 1) ? 30 : 10), 0 + attackY - 10, 40, 40, idx))
                        {
                            markCollected(idx);
                            hero.setFlag(2, false);
                        }
                    }
                }

                if(sprites != null)
                {
                    for(int idx = 0; idx < sprites.length; idx++)
                    {
                        if(sprites[idx] != null && sprites[idx].getType() != 6 && sprites[idx].getType() != 5 &&
                                hitsSprite(0 + attackX - ((attackDir == 1) ? 30 : 10), 0 + attackY - 10, 40, 40, idx))
                        {
                            onSpriteDestroyed(idx);
                            hero.setFlag(2, false);
                        }
                    }

                }
                if(enemyFrame2 != null)
                {
                    for(int idx = 0; idx < enemyFrame2.length; idx++)
                    {
                        if((enemyState[idx] == 1 || enemyState[idx] == 4 || enemyState[idx] == 3 || enemyState[idx] == 5) &&
                                hitsItem(0 + attackX - ((attackDir == 1) ? 30 : 10), 0 + attackY - 10, 40, 40, idx))
                        {
                            clearItemSlot(idx);
                            hero.setFlag(2, false);
                        }
                    }

                }
            }
            if(++frameIndex > 3)
            {
                frameIndex = 0;
            }
            attackX += attackDir * 15;
            if(Coords.toScreenX(attackX) > 250 || Coords.toScreenX(attackX) < -10)
            {
                hero.setFlag(2, false);
            }
        }
        if(hero.hasFlag(3))
        {
            int heroX = hero.posX + hero.offsetX;
            Unit.Camera.setFrame(0xdb + frameIndex);
            if(Coords.isOnScreen((heroX + attackX) - Unit.Camera.getRefX(), (0 + attackTargetY + attackY) - Unit.Camera.getRefY(), Unit.Camera.getWidth(), Unit.Camera.getHeight()))
            {
                if(attackSpeed > 0)
                {
                    Unit.Camera.draw(Coords.toScreenX(heroX + attackX) - Unit.Camera.getRefX(), Coords.toScreenY(0 + attackTargetY + attackY) - Unit.Camera.getRefY(), 0);
                } else
                {
                    Unit.Camera.draw(Coords.toScreenX(heroX + attackX) - (Unit.Camera.getWidth() - Unit.Camera.getRefX()), Coords.toScreenY(0 + attackTargetY + attackY) - Unit.Camera.getRefY(), 2);
                }
                if(enemyFrames != null)
                {
                    for(int idx = 0; idx < enemyFrames.length; idx++)
                    {
                        if (enemyKind[idx] == 0 &&
                                hitsEnemy(hero.posX + hero.offsetX + attackX - ((attackSpeed > 0) ? 30 : 10), 0 + attackTargetY + attackY - 10, 40, 40, idx))
                        {
                            markCollected(idx);
                            hero.setFlag(3, false);
                        }
                    }
                }

                if(sprites != null)
                {
                    for(int idx = 0; idx < sprites.length; idx++)
                    {
                        if(sprites[idx] != null && sprites[idx].getType() != 6 && sprites[idx].getType() != 5 &&
                                hitsSprite(hero.posX + hero.offsetX + attackX - ((attackSpeed > 0) ? 30 : 10), 0 + attackTargetY + attackY - 10, 40, 40, idx))
                        {
                            onSpriteDestroyed(idx);
                        }
                    }

                }
                if(enemyFrame2 != null)
                {
                    for(int idx = 0; idx < enemyFrame2.length; idx++)
                    {
                        if((enemyState[idx] == 1 || enemyState[idx] == 4 || enemyState[idx] == 3 || enemyState[idx] == 5) &&
                                hitsItem(hero.posX + hero.offsetX + attackX - ((attackSpeed > 0) ? 30 : 10), 0 + attackTargetY + attackY - 10, 40, 40, idx))
                        {
                            clearItemSlot(idx);
                        }
                    }

                }
                if(attackStep >= 1 &&
                        Math.abs((heroX + attackX) - (hero.posX + hero.offsetX)) <= 10 &&
                        Math.abs((0 + attackTargetY + attackY) - (hero.posY + hero.offsetY)) <= 20)
                {
                    hero.setFlag(3, false);
                    return;
                }
            }
            if(++frameIndex > 3)
            {
                frameIndex = 0;
            }
            attackX += attackSpeed;
            int attackDirNow = (attackSpeed >= 0) ? 1 : -1;
            int attackXbelow0 = (attackX >= 0) ? 1 : 0;

            if(attackX >= maxSpeed)
            {
                attackSpeed -= 2;
            }
            if(attackX <= -maxSpeed)
            {
                attackSpeed += 2;
            }
            attackTargetY += velocityY;

            int attackXbelow1 = (attackSpeed >= 0) ? 1 : -1;
            if(attackXbelow1 != attackDirNow)
            {
                attackStep++;
                airTime = 0;
                if(Math.abs((hero.posY + hero.offsetY) - attackTargetY) <= 30)
                {
                    attackTargetY = hero.posY + hero.offsetY;
                    velocityY = 0;
                } else if(hero.posY + hero.offsetY > attackTargetY)
                {
                    velocityY = 2;
                } else
                {
                    velocityY = -2;
                }
            }
            if(((attackX >= 0) ? 1 : 0) != attackXbelow0)
            {
                airTime = 0;
            }
            if(attackSpeed > 20)
            {
                attackSpeed = 20;
            }
            if(attackSpeed < -20)
            {
                attackSpeed = -20;
            }
            airTime++;
            if(attackStep >= 6)
            {
                hero.setFlag(3, false);
            }
        }
    }

}
