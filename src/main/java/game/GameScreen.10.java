package game;

import app.engine.GameCanvas;
import app.sprite.Unit;

public final class GameScreen
{
    public static Unit hero;
    public Unit[] sprites;

    public int[] actorXs;
    public int[] actorYs;
    public int[] actorDirs;

    public static boolean autoAdvance2;

    public static boolean soundOn;

    public static boolean paused;

    public int score = 0;
    public int[] enemyX2;
    public boolean active2 = false;
    Assets owner;
    private Coords camera;
    public boolean dirty = false;

    private int[] enemySpeed;
    private int[] hitX;
    private int[] hitY;
    private int[] hitW;
    private int[] hitH;
    private int[] enemyAngle;
    private int[] enemyRadius;
    private int[] enemyHomeX;
    private int[] enemyVy;
    private int[] enemyState;
    private int[] enemyFrame2;
    private int[] enemyDir;
    private int[] enemyY;
    private int[] enemyX;
    private int[] enemyType;

    private void spawnEnemy(int type, int spawnX, int spawnY,
                            int screenCentered, int parentIdx)
    {

        for (int i = 0; i < enemyType.length; i++)
        {
            if (enemyState[i] == 0)
            {
                enemyType[i]  = type;
                enemyFrame2[i]    = 0;
                enemyDir[i]   = screenCentered;
                enemyState[i] = type == 5 ? 3 : (type == 7 || type == 8 ? 5 : 1);

                enemyX[i]     = spawnX;
                enemyY[i]     = spawnY;
                enemyHomeX[i] = spawnX;

                if (type == 3 || type == 6 || type == 9)
                {
                    enemyVy[i] = -GameCanvas.randomInRange(5, 15);
                }

                // Type 7 orbits around its parent unit.
                if (type == 7)
                {
                    enemyAngle[i]  = 90;
                    enemyRadius[i] = GameCanvas.randomInRange(40, 70);
                    hitW[i]        = parentIdx;
                    hitX[i]      = spawnX;
                    hitY[i]      = GameCanvas.randomInRange(
                            sprites[parentIdx].posY - 150 + 30,
                            sprites[parentIdx].posY - 150 - 30);

                    hitH[i] = GameCanvas.randomInRange(8, 12);
                }

                // Type 8 is aimed at the hero.
                if (type == 8)
                {
                    if (hero.getType() != 6)
                    {
                        enemyAngle[i] = GameCanvas.angle(
                                hero.posX - spawnX,
                                hero.posY - sprites[parentIdx].posY + 112);
                    }
                    else
                    {
                        enemyAngle[i] = GameCanvas.randomInRange(20, 160);
                    }
                }

                enemySpeed[i] = GameCanvas.randomInRange(2, 8);
                return;
            }
        }
    }


    private boolean isFrozen(int idx)
    {

        switch (sprites[idx].kind)
        {
        case 26:

            return true;

        default:

            return false;
        }
    }

    private void updateAndDraw(int p1, int p2, boolean doEverything)
    {
        if (sprites == null)
        {
            return;
        }

        for (int i = 0; i < sprites.length; i++)
        {
            if (sprites[i] == null || isFrozen(i))
            {
                continue;
            }

            sprites[i].render(true);
            if (doEverything)
            {
                updateSprite(i);
            }
        }

        if (doEverything && enemyFrame2 != null)
        {
            for (int i = 0; i < enemyType.length; i++)
            {
                if (enemyState[i] == 0)
                {
                    continue;
                }

                if (enemyType[i] != 5
                        && enemyType[i] != 7
                        && enemyType[i] != 8
                        && (enemyX[i] <= Coords.viewX - 40
                            || enemyX[i] >= Coords.viewX + 240 + 40
                            || enemyY[i] <= Coords.viewY - 40
                            || enemyY[i] >= Coords.viewY + 320 + 10))
                {
                    enemyState[i] = 0;
                    continue;
                }

                if (enemyType[i] == 8
                        && (enemyX[i] <= Coords.viewX - 20
                            || enemyX[i] >= Coords.viewX + 240 + 20
                            || enemyY[i] <= Coords.viewY - 20
                            || enemyY[i] >= Coords.viewY + 320 + 20))
                {
                    enemyState[i] = 0;
                    sprites[0].stepCount--;
                    continue;
                }

                switch (enemyState[i])
                {
                    case 3:
                        enemyX[i] += enemyDir[i] == 1 ? -10 : 10;

                        if (Math.abs(enemyX[i] - enemyHomeX[i]) >= 150)
                        {
                            enemyDir[i]   = enemyDir[i] == 1 ? 0 : 1;
                            enemyState[i] = 4;
                        }
                        break;

                    case 4:
                        enemyX[i] += enemyDir[i] == 1 ? -10 : 10;

                        if (Math.abs(enemyX[i] - enemyHomeX[i]) <= 10)
                        {
                            enemyDir[i]   = enemyDir[i] == 1 ? 0 : 1;
                            enemyState[i] = 0;
                        }
                        break;

                    case 5:
                        switch (enemyType[i])
                        {
                            case 7:
                                int d    = 0;
                                int ang2 = 0;

                                if (sprites[hitW[i]] != null)
                                {
                                    if (sprites[hitW[i]].getType() != 5)
                                    {
                                        hitX[i] = sprites[hitW[i]].posX;
                                    }
                                    else
                                    {
                                        enemyState[i] = 0;
                                    }
                                }
                                else
                                {
                                    enemyState[i] = 0;
                                }

                                ang2      = GameCanvas.angle(enemyX[i] - hitX[i], enemyY[i] - hitY[i]);
                                enemyX[i] -= Assets.polarX(ang2, 20);
                                enemyY[i] -= Assets.polarY(ang2, 20);
                                d         = (int)(GameCanvas.isqrt((long)(
                                        (enemyX[i] - hitX[i]) * (enemyX[i] - hitX[i])
                                        + (enemyY[i] - hitY[i]) * (enemyY[i] - hitY[i]))));

                                if (d <= enemyRadius[i])
                                {
                                    enemyX[i]     = hitX[i] + Assets.polarX(ang2, enemyRadius[i]);
                                    enemyY[i]     = hitY[i] + Assets.polarY(ang2, enemyRadius[i]);
                                    enemyAngle[i] = ang2;
                                    enemyState[i] = 1;
                                }
                                break;

                            case 8:
                                enemyX[i] += Assets.polarX(enemyAngle[i], 10);
                                enemyY[i] += Assets.polarY(enemyAngle[i], 10);

                                if (enemyFrame2[i] > 20)
                                {
                                    enemyState[i]  = 1;
                                    enemyFrame2[i] = 0;

                                    hitX[i] = enemyX[i]
                                            + (GameCanvas.randomInRange(0, 1) == 1
                                                    ? GameCanvas.randomInRange(20, 30)
                                                    : -GameCanvas.randomInRange(20, 30));

                                    hitY[i]        = enemyY[i];
                                    enemyRadius[i] = Math.abs(hitX[i] - enemyX[i]);
                                    enemyAngle[i]  = hitX[i] > enemyX[i] ? 179 : 1;

                                    if (hitY[i] > 160)
                                    {
                                        hitH[i] = hitX[i] > enemyX[i] ? -10 : 10;
                                    }
                                    else
                                    {
                                        hitH[i] = hitX[i] > enemyX[i] ? 10 : -10;
                                    }
                                }
                                break;
                        }
                        break;

                    case 1:
                        switch (enemyType[i])
                        {
                            case 0:
                            case 1:
                                enemyX[i] += enemyDir[i] == 1 ? -10 : 10;
                                break;
                            case 2:
                                enemyX[i] += 10;
                                enemyY[i] += 3;
                                break;
                            case 10:
                                enemyX[i] -= 20;
                                break;


                            case 3:
                            case 6:
                                enemyX[i] += enemyDir[i] == 1 ? -4 : 4;
                                enemyY[i] += enemyVy[i];
                                enemyVy[i] += 2;
                                break;

                            case 9:
                                enemyX[i] -= enemySpeed[i];
                                enemyY[i] += enemyVy[i];
                                enemyVy[i] += 2;
                                break;


                            case 4:
                                enemyX[i] += enemyDir[i] == 1 ? -6 : 6;
                                break;

                            case 7:
                                if (sprites[hitW[i]] != null)
                                {
                                    if (sprites[hitW[i]].getType() != 5)
                                    {
                                        hitX[i] = sprites[hitW[i]].posX;
                                    }
                                    else
                                    {
                                        enemyState[i] = 0;
                                    }
                                }
                                else
                                {
                                    enemyState[i] = 0;
                                }

                                enemyX[i]     = hitX[i] + Assets.polarX(enemyAngle[i], enemyRadius[i]);
                                enemyY[i]     = hitY[i] + Assets.polarY(enemyAngle[i], enemyRadius[i]);
                                enemyAngle[i] = enemyAngle[i] - hitH[i];

                                if (enemyAngle[i] <= 0)
                                {
                                    enemyAngle[i] = 359;
                                }
                                break;

                            case 8:
                                enemyX[i]     = hitX[i] + Assets.polarX(enemyAngle[i], enemyRadius[i]);
                                enemyY[i]     = hitY[i] + Assets.polarY(enemyAngle[i], enemyRadius[i]);
                                enemyAngle[i] = enemyAngle[i] + hitH[i];

                                if (enemyAngle[i] < 0)
                                {
                                    enemyAngle[i] += 360;
                                }

                                if (enemyFrame2[i] > 20)
                                {
                                    if (isPlayerActive())
                                    {
                                        enemyAngle[i] = GameCanvas.angle(
                                                hero.posX - enemyX[i],
                                                hero.posY - enemyY[i] + 112);
                                    }

                                    enemyState[i]  = 5;
                                    enemyFrame2[i] = 0;
                                }
                                break;
                        }
                        break;
                }
            }
        }

        int x = p1;
        int y = p2;

        if (doEverything && enemyFrame2 != null)
        {
            for (int i = 0; i < enemyType.length; i++)
            {
                if (enemyState[i] == 0)
                {
                    continue;
                }

                if (enemyState[i] == 2)
                {
                    // Exit animation; the slot is released once it finishes.
                    Unit.Camera.setFrame(377 + enemyFrame2[i] / 2);
                    Unit.Camera.drawSprite(
                            x + camera.toScreenX(enemyX[i]) - Unit.Camera.getX(),
                            y + Coords.toScreenY(enemyY[i]) - Unit.Camera.getY(), 0);

                    enemyFrame2[i]++;

                    if (enemyFrame2[i] / 2 > 3)
                    {
                        enemyFrame2[i] = 0;
                        enemyState[i]  = 0;
                        releaseItemOwner(i);
                    }
                }
                else if (enemyState[i] == 1 || enemyState[i] == 5)
                {
                    switch (enemyType[i])
                    {
                        case 0:
                            Unit.Camera.setFrame(215 + enemyFrame2[i] % 4);
                            enemyFrame2[i]++;
                            if (enemyFrame2[i] > 3) enemyFrame2[i] = 0;
                            break;
                        case 1:
                            Unit.Camera.setFrame(269);
                            break;
                        case 2:
                            Unit.Camera.setFrame(367 + enemyFrame2[i] % 4);
                            enemyFrame2[i]++;
                            if (enemyFrame2[i] > 3) enemyFrame2[i] = 0;
                            break;
                        case 3:
                            Unit.Camera.setFrame(230 + enemyFrame2[i] % 4);
                            enemyFrame2[i]++;
                            if (enemyFrame2[i] > 3) enemyFrame2[i] = 0;
                            break;
                        case 4:
                            Unit.Camera.setFrame(174 + enemyFrame2[i] % 4);
                            enemyFrame2[i]++;
                            if (enemyFrame2[i] > 3) enemyFrame2[i] = 0;
                            break;
                        case 6:
                            Unit.Camera.setFrame(120 + enemyFrame2[i] % 4);
                            enemyFrame2[i]++;
                            if (enemyFrame2[i] > 3) enemyFrame2[i] = 0;
                            break;
                        case 7:
                            Unit.Camera.setFrame(30 + enemyFrame2[i] % 4);
                            enemyFrame2[i]++;
                            if (enemyFrame2[i] > 3) enemyFrame2[i] = 0;
                            break;
                        case 8:
                            Unit.Camera.setFrame(40 + enemyFrame2[i] % 2);
                            enemyFrame2[i]++;
                            break;
                        case 9:
                            Unit.Camera.setFrame(55 + enemyFrame2[i] % 4);
                            enemyFrame2[i]++;
                            if (enemyFrame2[i] > 3) enemyFrame2[i] = 0;
                            break;
                        case 10:
                            Unit.Camera.setFrame(59 + enemyFrame2[i] % 4);
                            enemyFrame2[i]++;
                            if (enemyFrame2[i] > 3) enemyFrame2[i] = 0;
                            break;
                    }

                    if (enemyDir[i] == 0)
                    {
                        Unit.Camera.drawSprite(
                                x + camera.toScreenX(enemyX[i]) - Unit.Camera.getX(),
                                y + Coords.toScreenY(enemyY[i]) - Unit.Camera.getY(), 0);
                    }
                    else
                    {
                        Unit.Camera.drawSprite(
                                x + camera.toScreenX(enemyX[i]) - (Unit.Camera.getWidth() - Unit.Camera.getX()),
                                y + Coords.toScreenY(enemyY[i]) - Unit.Camera.getY(), 2);
                    }
                }
                else if (enemyState[i] == 4 || enemyState[i] == 3)
                {
                    switch (enemyType[i])
                    {
                        case 5:
                            enemyFrame2[i]++;
                            Unit.Camera.setFrame(135 + enemyFrame2[i] % 2);
                            break;
                    }

                    if (enemyDir[i] == 0)
                    {
                        Unit.Camera.drawSprite(
                                x + camera.toScreenX(enemyX[i]) - Unit.Camera.getX(),
                                y + Coords.toScreenY(enemyY[i]) - Unit.Camera.getY(), 0);
                    }
                    else
                    {
                        Unit.Camera.drawSprite(
                                x + camera.toScreenX(enemyX[i]) - (Unit.Camera.getWidth() - Unit.Camera.getX()),
                                y + Coords.toScreenY(enemyY[i]) - Unit.Camera.getY(), 2);
                    }
                }
            }
        }
    }

    private void tick(int bgIdx, int groundLevel)
    {
        updateAndDraw(0, groundLevel, !dirty);
    }

}
