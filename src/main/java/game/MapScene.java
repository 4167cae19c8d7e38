/*
 * Keeps a tile map together with a shared camera and serves as the map's source of viewport,
 * screen coordinates and image archives. handleAction with action 0 opens the archives for the
 * current chapter and builds and loads the map. Action 1 centres the camera on the hero, and
 * action 2 refills the host's slots. Each frame, updateCamera first runs the stage triggers, which
 * can narrow boundLeft/boundRight and start cutscene or boss set-ups, then eases the camera toward
 * the hero. The hero and enemy movement methods turn a world point into a cell with
 * map.cellIndexAt, branch on its overlay attribute, and snap positions through placeHeroOnCell or
 * updateEnemyTrackingAt. Camera, pan and archive fields are static, so every instance shares them.
 * Call setViewport before centring the camera, and load a map before any movement method runs.
 */
package game;

import app.engine.GameCanvas;
import app.image.bin.BinImageArchive;
import app.map.source.MapSource;
import app.map.tile.TileMap;
import java.io.IOException;

/**
 * Map view layer wrapping {@link TileMap} with scene-specific logic:
 * panning, camera follow, stage event triggers, hero and enemy placement
 * on tile attributes, and loading of the sprite archives.
 *
 * <p>Depends on {@link GameScreen} as the host; the active hero is read
 * from {@code GameScreen.hero}.</p>
 *
 * @see TileMap
 */
public final class MapScene implements MapSource
{
    // ---- 地图数据 ----
    public TileMap map;

    // ---- 游戏引用 ----
    private GameScreen host;                       // 引用 GameScreen 实例

    // ---- 游戏关卡范围配置 ----
    public int boundLeft = 100;           // 当前关卡左边界 x 坐标
    /**
     * Upper x limit for the camera and for hero and enemy movement; handleAction and the stage
     * triggers overwrite it with the map width or with a locked arena edge.
     */
    public int boundRight = 200;          // 当前关卡右边界 x 坐标
    private int frameInterval = 1;        // 摄像机更新间隔帧数（每 1 帧更新一次）
    private int frameCounter = 0;         // 摄像机帧计数器

    /**
     * Set by updateCamera on each update it runs: true when cameraX or cameraY changed during that
     * update.
     */
    public boolean scrolled = false;

    /**
     * Extra offset added to the camera's target point in updateCamera; applyPan grows it and
     * decayPan pulls it back to zero in 10-pixel steps.
     */
    private static int panX = 0;
    private static int panY = 0;

    /**
     * World x range of the first locked arena; when the hero enters it in chapter 1, sub-stage 2,
     * updateCamera clamps the level bounds to it.
     */
    private static int stageAStart = 1655;
    private static int stageAEnd = 1895;
    /**
     * World x range of the second locked arena, used the same way in chapter 4, sub-stage 2.
     */
    private static int stageBStart = 2496;
    private static int stageBEnd = 2780;
    /**
     * One-shot latch: once a stage trigger fires it stays true, so the bound lock and music
     * restart happen only once; handleAction clears it on every map load.
     */
    public static boolean introPlayed = false;

    public static boolean flagF = false;
    public static boolean stageCleared = false;
    /**
     * Chapter 9 sequence state: entering x 2953..3191 sets active and hold, cutsceneTimer counts
     * updates while hold is set, and after the countdown hold is cleared and the hero is placed.
     */
    public static boolean cutsceneActive = false;
    public static boolean cutsceneHold = false;
    public static boolean cutsceneStep = false;
    public static int cutsceneTimer = 0;
    /**
     * Latches for the three boss set-ups in chapters 6, 7 and 8; each makes its set-up run once,
     * and the first two also gate a follow-up stage request.
     */
    public static boolean boss22Fight = false;
    public static boolean boss23Fight = false;
    public static boolean boss24Fight = false;

    /**
     * Horizontal velocity that updateEnemyTracking applies to flying enemies, changed by 2 per
     * call and capped at plus or minus swayLimit; being static, one value is shared by every enemy
     * it steers.
     */
    private static int swayOffset = 0;
    private static int swayLimit = 12;
    /**
     * Viewport origin and size; only setViewport writes them, always to 0, 0, 240 and 320.
     */
    private static int marginX = 0;
    private static int marginY = 0;
    public static int viewWidth = 0;
    private static int viewHeight = 0;
    /**
     * World coordinates of the view's top-left corner; worldToScreenX/Y subtract these, and
     * scrollX/scrollY clamp them.
     */
    public static int cameraX = 0;
    public static int cameraY = 0;
    private static int lastTick = 0;
    private static int lastSlot = 0;
    /**
     * Screen point the camera keeps the hero at; 120 and 160 are half of the 240x320 viewport, so
     * the hero is held at the centre.
     */
    private static int focusX = 120;
    private static int focusY = 160;

    /**
     * Map archives opened by handleAction and handed to the tile map through openResource;
     * mapData, mapDh and miscMap are opened once and then kept.
     */
    private static BinImageArchive mapData;
    public static BinImageArchive mapPicC;
    public static BinImageArchive mapPicA;
    public static BinImageArchive mapPicB;
    /**
     * Character, enemy and boss archives, opened by loadSprites and looked up through openResource
     * group 3.
     */
    public static BinImageArchive rolePicS;
    private static BinImageArchive mapDh;
    public static BinImageArchive rolePicM;
    public static BinImageArchive rolePicB;
    public static BinImageArchive enemyMeleeA;
    public static BinImageArchive enemyMeleeB;
    public static BinImageArchive enemyShieldA;
    public static BinImageArchive enemyGuardA;
    public static BinImageArchive enemyHouzi;
    public static BinImageArchive enemyFlyMelee;
    public static BinImageArchive enemyFusion;
    public static BinImageArchive boss01;
    public static BinImageArchive miscPic;
    public static BinImageArchive boss02;
    public static BinImageArchive miscMap;

    /**
     * Constructs a new MapScene.
     *
     * @param host the host GameScreen (must not be null)
     */
    public MapScene(GameScreen host)
    {
        // tables are built but not used
        int[][] cellMarks = {null, null, null, null, null, null, null, null, {1824, 2496, 3696, 4032, 4152, 4560, 6192, 7656},
                {96, 3168}, {96, 3168}, {96, 3168}, {696, 1032, 1152, 1560}, {648, 1128, 1200, 2424, 3024, 3432},
                {96, 2184}, null};
        int[][] cellRanges = {null, null, null, null, null, {644, 903, 1341, 1705}, {0, 1263, 1939, 2022},
                {258, 341, 790, 1165, 1365, 1576, 2085, 2856}, null, null,
                {0, 1853, 2492, 3704, 4024, 4159, 4555, 6194, 7653, 8496}, null, null, {0, 101, 3164, 3264},
                {0, 101, 3164, 3264}, {0, 101}, {0, 702, 1026, 1159, 1554, 1920}, {0, 655, 1122, 1203, 2417, 3032},
                {0, 101, 2180, 2328}, null, null, null, null};
        // Camera fields are static, so building a scene also resets the camera that any other
        // instance reads.
        this.host = host;
        cameraX = 0;
        cameraY = 0;
    }

    /**
     * Frees the sprite caches before the map; releaseSprites calls clearCache on each sprite
     * archive, so loadSprites must have run first.
     */
    public final void release()
    {
        releaseSprites();
        // Setting map to null turns updateCamera and clampScrollY into no-ops; the other map users
        // expect a loaded map.
        if (map != null)
        {
            map.release();
            map = null;
        }
        // Only asks the JVM to collect now that the archives and map have dropped their
        // references.
        System.gc();
    }

    /**
     * Handles map loading actions.
     *
     * @param indexB  table index B
     * @param indexS  table index S
     * @param action  action code: 0 = load map, 1 = center camera on hero, 2 = reload slots
     */
    public final void handleAction(int indexB, int indexS, int action)
    {
                    // Action codes outside 0..2 match no case and do nothing.
                    switch (action)
                    {
                        case 0:
                            try
                            {
                                System.out.print(" init map fen");
                                // The data, animation and misc archives survive later map loads,
                                // while the three picture archives are disposed and reopened
                                // below, so only the set for the current chapter stays in memory.
                                if (mapData == null)
                                {
                                    mapData = new BinImageArchive("newmapdata", 0, 0);
                                    mapData.closeStream();
                                }
                                if (mapPicA != null)
                                {
                                    mapPicA.dispose();
                                    mapPicA = null;
                                }
                                if (mapPicB != null)
                                {
                                    mapPicB.dispose();
                                    mapPicB = null;
                                }
                                if (mapPicC != null)
                                {
                                    mapPicC.dispose();
                                    mapPicC = null;
                                }
                                // A pending boss forces the chapter 0..2 picture set, whatever the
                                // chapter is.
                                if (GameScreen2.bossPending)
                                {
                                    mapPicA = new BinImageArchive("newmappic", 82, 41);
                                    mapPicA.closeStream();
                                }
                                else
                                {
                                    // Chapter 9 uses only mapPicC, chapters 3..8 open both mapPicA
                                    // and mapPicB, and a chapter outside 0..9 opens no picture
                                    // archive, so openResource returns null for those.
                                    switch (GameScreen.chapter)
                                    {
                                        case 0:
                                        case 1:
                                        case 2:
                                            mapPicA = new BinImageArchive("newmappic", 82, 41);
                                            mapPicA.closeStream();
                                            break;
                                        case 9:
                                            mapPicC = new BinImageArchive("newmappic03", 69, 69);
                                            mapPicC.closeStream();
                                            break;
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                            mapPicA = new BinImageArchive("newmappic", 82, 41);
                                            mapPicA.closeStream();
                                            mapPicB = new BinImageArchive("newmappic02", 119, 119);
                                            mapPicB.closeStream();
                                            break;
                                    }
                                }
                                if (miscMap == null)
                                {
                                    miscMap = new BinImageArchive("miscmap", 11, 11);
                                    miscMap.closeStream();
                                }
                                if (mapDh == null)
                                {
                                    mapDh = new BinImageArchive("mapdh", 0, 0);
                                    mapDh.closeStream();
                                }
                            }
                            catch (Exception e)
                            {
                                // A failed open is only printed and the map is still built; fields
                                // already nulled above stay null and reach the map through
                                // openResource.
                                e.printStackTrace();
                            }
                            // The scene is passed as both constructor arguments; it is the map's
                            // MapSource.
                            this.map = new TileMap(this, this);
                            if (GameScreen2.bossPending)
                            {
                                // The boss map always comes from anchor (1, 2) and is confined to
                                // x 1650..1895, ignoring indexB/indexS.
                                this.map.load(GameScreen.getAnchor(1, 2));
                                this.boundRight = 1895;
                                this.boundLeft = 1650;
                                this.host.resetSlots();
                            }
                            else
                            {
                                System.out.println("groupID: " + GameScreen.getAnchor(indexB, indexS) + " indexB=" + indexB + "  indexS=" + indexS);
                                this.map.load(GameScreen.getAnchor(indexB, indexS));
                                // Normal maps span their whole width, from 0 to mapWidth.
                                this.boundRight = this.map.mapWidth;
                                this.boundLeft = 0;
                            }
                            // Re-arms the one-shot stage triggers in updateCamera for the new map.
                            introPlayed = false;
                            return;

                        // Centres the camera with one absolute jump: delta is the hero's distance
                        // from the view centre. With the hero at x 500, cameraX 0, margin 0 and
                        // viewWidth 240, delta is 500 − 120 = 380, so cameraX becomes 380 before
                        // clamping.
                        case 1:
                            int heroX = GameScreen.hero.posX;
                            int heroY = GameScreen.hero.posY;
                            // The false flag skips the incremental map scroll; map.refresh below
                            // redraws the map once for both axes. viewWidth is 0 until setViewport
                            // has run.
                            this.scrollX(heroX - (cameraX + marginX + (viewWidth >> 1)), false);
                            this.scrollY(heroY - (cameraY + marginY + (viewHeight >> 1)), false);
                            this.map.refresh();
                            return;

                        case 2:
                            // Reloads the host's slots; with a pending boss the host is also asked
                            // to allocate.
                            this.host.initSlots();
                            this.host.loadSlots();
                            if (GameScreen2.bossPending)
                                this.host.allocate();
                            return;
                    }

    }


    /**
     * Scrolls the map vertically to the given offset, capped at the camera's current y.
     *
     * @param slot   unused
     * @param boundY requested vertical offset
     */
    public final void clampScrollY(int slot, int boundY)
    {
        // A request deeper than the current camera y is capped to cameraY, so the map cannot be
        // scrolled below the camera; x is always reset to 0.
        if (map != null)
        {
            if (boundY > cameraY)
                boundY = cameraY;
            map.scrollTo(0, boundY);
        }
    }

    /**
     * Sets the viewport. It is always 240x320 at the origin, whatever the arguments.
     */
    public final void setViewport(int x, int y, int width, int height)
    {
        // All four arguments are ignored; the viewport is fixed at 240x320 at the origin.
        marginX = 0;
        marginY = 0;
        viewWidth = 240;
        viewHeight = 320;
    }

    /** 横向滚动。 */
    private void scrollX(int delta, boolean apply)
    {
        // Keeps the old value so that the map is scrolled only by the change that survives
        // clamping.
        int oldX = cameraX;
        cameraX += delta;
        // Lower clamp first, then upper; when the level is narrower than the view the upper clamp
        // wins, so the result can fall below boundLeft.
        if (cameraX < boundLeft - marginX)
            cameraX = boundLeft - marginX;
        if (cameraX >= boundRight - viewWidth - marginX)
            cameraX = boundRight - viewWidth - marginX;
        // Centres a level narrower than the screen. With bounds 100..300 and viewWidth 240, the
        // upper clamp gives 300 − 240 = 60, and (240 − 200) / 2 = 20 more makes cameraX 80, so the
        // view 80..320 frames the level evenly.
        if (boundRight - boundLeft < viewWidth)
            cameraX += (240 - (boundRight - boundLeft)) / 2;
        // Passes the net change, which can differ from delta after clamping, so the map's scroll
        // stays in step with cameraX.
        if (apply)
            map.scrollHorizontal(cameraX - oldX);
    }

    /** Safe vertical scroll wrapper. */
    private void scrollYSafely(int delta)
    {
        // Any exception from scrollY or from the map's vertical scroll is discarded, so one failed
        // step does not abort the camera update.
        try
        {
            scrollY(delta, true);
        }
        catch (Exception e)
        {
        }
    }

    /** 纵向滚动。 */
    private void scrollY(int delta, boolean apply)
    {
        // Vertical limits come from the map height, not from the level bounds: cameraY is kept
        // within 0..mapHeight − viewHeight while the margin is 0. With mapHeight 640 it stops at
        // 320.
        int oldY = cameraY;
        cameraY += delta;
        if (cameraY < -marginY)
            cameraY = -marginY;
        // When the map is shorter than the view, this upper clamp wins and cameraY goes negative.
        if (cameraY >= map.mapHeight - viewHeight - marginY)
            cameraY = map.mapHeight - viewHeight - marginY;
        if (apply)
            map.scrollVertical(cameraY - oldY);
    }

    /**
     * Runs once per frame with the hero's world point as tmpX/tmpY; stage triggers run first, then
     * the camera eases toward the point by at most 20 pixels per axis.
     */
    public final void updateCamera(int tmpX, int tmpY, boolean xScrollAllowed, boolean yScrollAllowed)
    {
        if (map == null)
            return;
        boolean enableX = false;
        // vertical follow is always on; yScrollAllowed is not consulted
        boolean enableY = true;
        // frameInterval is 1, so this block runs on every call; a larger interval would skip the
        // triggers and the camera on the frames between.
        if (frameCounter % frameInterval == 0)
        {
            enableX = xScrollAllowed;
            // Arena locks fire only once per map load and never on a boss map; each narrows the
            // bounds, clears slots and restarts music.
            if (!introPlayed && !GameScreen2.bossPending)
            {
                // The hero must be more than 30 pixels inside the start edge, so in x 1686..1894,
                // before the lock fires.
                if (GameScreen.chapter == 1 && GameScreen.currentSubStage == 2 && GameScreen.hero.posX > stageAStart + 30 && GameScreen.hero.posX < stageAEnd)
                {
                    boundLeft = stageAStart;
                    boundRight = stageAEnd;
                    introPlayed = true;
                    host.resetSlots();
                    host.owner.playBackgroundMusic();
                }
                // The second arena needs a 100-pixel lead, so the hero must be in x 2597..2779.
                if (GameScreen.chapter == 4 && GameScreen.currentSubStage == 2 && GameScreen.hero.posX > stageBStart + 100 && GameScreen.hero.posX < stageBEnd)
                {
                    boundLeft = stageBStart;
                    boundRight = stageBEnd;
                    introPlayed = true;
                    host.resetSlots();
                    host.owner.playBackgroundMusic();
                }
            }
            // Countdown for the chapter 9 sequence. The timer is incremented first, so the block
            // fires on the 11th update after the trigger below sets hold.
            if (cutsceneActive && cutsceneHold)
            {
                cutsceneTimer++;
                if (cutsceneTimer > 10)
                {
                    // Locks the camera to the arena and puts the hero at a fixed spot; clearing
                    // hold stops the countdown, and cutsceneActive staying true keeps the trigger
                    // below from re-arming.
                    boundLeft = 2953;
                    boundRight = 3191;
                    cutsceneHold = false;
                    host.placeFirst(13, 0, 2989, 322);
                    GameScreen.hero.posX = 3112;
                    GameScreen.hero.posY = 322;
                    GameScreen.hero.setAction(2, 1);
                    GameScreen.hero.tick();
                    // A saved field picks the outcome: value 1 requests stage 6, anything else
                    // sets a pending state on the owner.
                    if (GameCanvas.readSaveField(241, 0) == 1)
                        host.requestStage(6);
                    else
                        host.owner.setPendingState(122);
                    GameScreen.bestScore = 11;
                }
            }
            // Arms the chapter 9 countdown when the hero is strictly inside x 2953..3191 on
            // sub-stage 0.
            if (!cutsceneActive && GameScreen.chapter == 9 && GameScreen.currentSubStage == 0)
            {
                if (GameScreen.hero.posX > 2953 && GameScreen.hero.posX < 3191)
                {
                    cutsceneActive = true;
                    cutsceneHold = true;
                    cutsceneStep = false;
                    cutsceneTimer = 0;
                    host.resetSlots();
                }
            }
            // Checked before the arming block below, which clears host.cutsceneActive, so the
            // earliest request is on the update after arming; it repeats on each update while both
            // conditions hold.
            if (boss22Fight && !host.cutsceneActive)
                host.requestStage(13);
            // Boss set-up for chapter 6: clears slots, places the boss and one extra spawn at
            // fixed points, resets the hero's action and stops sound.
            if (!boss22Fight && GameScreen.chapter == 6 && GameScreen.currentSubStage == 0)
            {
                boss22Fight = true;
                host.resetSlots();
                host.placeFirst(22, 1, 195, 307);
                host.spawn(26, 168, 184, 0);
                GameScreen.hero.setAction(2, 0);
                GameScreen.hero.tick();
                host.cutsceneActive = false;
                GameCanvas.stopSound();
            }
            // Same follow-up pattern as boss22, gated on host.bossActive, which the arming block
            // below clears.
            if (boss23Fight && !host.bossActive)
                host.requestStage(15);
            if (!boss23Fight && GameScreen.chapter == 7 && GameScreen.currentSubStage == 0)
            {
                boss23Fight = true;
                host.resetSlots();
                host.placeFirst(23, 1, 195, 194);
                GameScreen.hero.setAction(2, 0);
                GameScreen.hero.tick();
                host.bossActive = false;
                GameCanvas.stopSound();
            }
            // The chapter 8 set-up has no follow-up request in this method; it restarts music
            // instead of stopping sound.
            if (!boss24Fight && GameScreen.chapter == 8 && GameScreen.currentSubStage == 0)
            {
                boss24Fight = true;
                host.resetSlots();
                host.placeFirst(24, 0, 184, 313);
                GameScreen.hero.setAction(2, 0);
                GameScreen.hero.tick();
                host.active2 = false;
                host.owner.playBackgroundMusic();
            }
            // The pan offset moves the target point, so the camera follows the hero plus the pan
            // rather than the hero alone.
            tmpX += panX;
            tmpY += panY;
            // Shifts the target 40 pixels left when getLevel() is 1 and 40 pixels right when it is
            // 0; other values leave it unchanged.
            if (GameScreen.hero.getLevel() == 1)
                tmpX -= 40;
            if (GameScreen.hero.getLevel() == 0)
                tmpX += 40;
            // Saved to work out scrolled at the end.
            int oldX = cameraX;
            int oldY = cameraY;
            int heroScrX;
            // Horizontal easing: the gap from focusX is closed fully when it is at most 20 pixels,
            // otherwise by 20. A hero at screen x 150 scrolls 20 on this update and 10 on the
            // next.
            if ((heroScrX = worldToScreenX(tmpX)) > focusX)
            {
                if (heroScrX - focusX > 20)
                {
                    if (enableX)
                        scrollX(20, true);
                }
                else if (enableX)
                {
                    scrollX(heroScrX - focusX, true);
                }
            }
            // Mirror case for a hero left of the focus; the lower step is −20. At screen x 120
            // neither branch moves the camera.
            if (heroScrX < focusX)
            {
                if (heroScrX - focusX < -20)
                {
                    if (enableX)
                        scrollX(-20, true);
                }
                else if (enableX)
                {
                    scrollX(heroScrX - focusX, true);
                }
            }
            int heroScrY;
            // Vertical easing uses the same 20-pixel cap through scrollYSafely, which also moves
            // the map; enableY is true on every update.
            if ((heroScrY = worldToScreenY(tmpY)) > focusY)
            {
                if (heroScrY - focusY > 20)
                {
                    if (enableY)
                        scrollYSafely(20);
                }
                else if (enableY)
                {
                    scrollYSafely(heroScrY - focusY);
                }
            }
            if (heroScrY < focusY)
            {
                if (heroScrY - focusY < -20)
                {
                    if (enableY)
                        scrollYSafely(-20);
                }
                else if (enableY)
                {
                    scrollYSafely(heroScrY - focusY);
                }
            }
            scrolled = cameraX != oldX || cameraY != oldY;
        }
        // Wraps the counter at frameInterval so that the modulo test above stays small.
        frameCounter++;
        if (frameCounter >= frameInterval)
            frameCounter = 0;
    }
    /** 摄像机自动平移状态查询。 */
    public static boolean isPanning()
    {
        // True while either axis still has a pan offset left to decay.
        if (panX == 0 && panY == 0)
            return false;
        return true;
    }

    public final void decayPan()
    {
        // Moves each offset 10 pixels toward zero and snaps it to 0 once it is within plus or
        // minus 10: 25 becomes 15, then 5, then 0.
        if (panX > 10)
            panX -= 10;
        else if (panX < -10)
            panX += 10;
        else
            panX = 0;
        if (panY > 10)
            panY -= 10;
        else if (panY < -10)
            panY += 10;
        else
            panY = 0;
    }

    /** 设置摄像机平移偏移。 */
    public final void applyPan(int dx, int dy)
    {
        // Positive pans are accepted only while the hero's left half is still on screen and the
        // panned point stays at or below boundRight; the sign test uses the resulting offset, so a
        // dx that crosses zero is judged by the side it lands on.
        if (panX + dx >= 0 && worldToScreenX(GameScreen.hero.posX) - GameScreen.hero.getWidth() / 2 >= 0 && GameScreen.hero.posX + panX + dx <= boundRight)
            panX += dx;
        // Negative pans need the hero's right edge within the 240-pixel screen and the panned
        // point at or above boundLeft.
        if (panX + dx < 0 && worldToScreenX(GameScreen.hero.posX) + GameScreen.hero.getWidth() / 2 <= 240 && GameScreen.hero.posX + panX + dx >= boundLeft)
            panX += dx;
        // Vertical pans follow the same rules against 0..mapHeight and the 320-pixel screen
        // height.
        if (panY + dy >= 0 && worldToScreenY(GameScreen.hero.posY) - GameScreen.hero.getHeight() / 2 >= 0 && GameScreen.hero.posY + panY + dy <= map.mapHeight)
            panY += dy;
        if (panY + dy < 0 && worldToScreenY(GameScreen.hero.posY) + GameScreen.hero.getHeight() / 2 <= 320 && GameScreen.hero.posY + panY + dy >= 0)
            panY += dy;
    }

    /** Moves the hero up one 24-pixel step, or starts a jump when steps >= 2 or at the top edge. */
    public final void handleStep(int steps)
    {
        // GameScreen.counter and GameScreen.direction are the hero's horizontal and vertical
        // velocity; two or more steps start action 5 with vertical −8 and horizontal −7 when
        // getLevel() is 1, otherwise 7.
        if (steps >= 2)
        {
            GameScreen.direction = -8;
            GameScreen.counter = ((GameScreen.hero.getLevel() == 1) ? -7 : 7);
            GameScreen.hero.setAction(5, GameScreen.hero.getLevel());
            return;
        }
        // A step that would reach the top edge starts action 5 with no vertical speed; the
        // horizontal sign and the action's second argument are both flipped compared with the
        // branch above.
        if (GameScreen.hero.posY - 24 <= 0)
        {
            GameScreen.direction = 0;
            GameScreen.counter = ((GameScreen.hero.getLevel() == 1) ? 7 : -7);
            GameScreen.hero.setAction(5, (GameScreen.hero.getLevel() == 1) ? 0 : 1);
            return;
        }
        // A target at or below the map bottom cancels the step.
        if (GameScreen.hero.posY - 24 >= map.mapHeight)
        {
            return;
        }
        GameScreen.hero.posY -= 24;
    }

    /**
     * Moves the hero four pixels vertically over climbable cells; a true argument moves up,
     * and an upward move onto a standing cell turns into a jump.
     */
    public final void walkHero(boolean left)
    {
        // true gives −4, moving up, and false gives +4, moving down.
        int step = left ? -4 : 4;
        // Reaching the top edge turns the move into action 5 with vertical speed −8.
        if (GameScreen.hero.posY + step <= 0)
        {
            GameScreen.direction = -8;
            GameScreen.counter = ((GameScreen.hero.getLevel() == 1) ? 7 : -7);
            GameScreen.hero.setAction(5, (GameScreen.hero.getLevel() == 1) ? 0 : 1);
            return;
        }
        if (GameScreen.hero.posY + step >= map.mapHeight)
        {
            return;
        }
        int cell;
        // Probes 8 pixels further right when getLevel() is 1; a probe off the grid leaves the hero
        // where it is.
        if ((cell = map.cellIndexAt(GameScreen.hero.posX + ((GameScreen.hero.getLevel() == 1) ? 8 : 0), GameScreen.hero.posY + step)) < 0 || cell >= map.tileRows * map.tileColumns)
        {
            return;
        }
        int attr;
        switch (attr = map.getOverlayId(cell))
        {
            case -1:
            case 0:
            case 1:
            case 6:
            case 7:
            case 12:
                // Moving up into these attributes turns into action 5 with vertical −15 and a
                // horizontal speed of 7 or −7 that depends on getLevel(), and overwrites
                // GameCanvas.pressedKey.
                if (left)
                {
                    GameScreen.counter = ((GameScreen.hero.getLevel() == 0) ? 7 : -7);
                    GameScreen.direction = -15;
                    GameCanvas.pressedKey = 268435455;
                    GameScreen.hero.setAction(5, GameScreen.hero.getLevel());

                    return;
                }
                // Moving down onto these attributes zeroes both velocities before the
                // per-attribute handling below.
                GameScreen.counter = 0;
                GameScreen.direction = 0;
                switch (attr)
                {
                    case -1:
                        // On attribute −1 a hero of type 12 stays put; any other type drops a full
                        // tile and switches to action 5.
                        if (GameScreen.hero.getType() == 12)
                        {
                            return;
                        }
                        GameScreen.hero.posY += map.tileHeight;
                        GameScreen.hero.setAction(5, GameScreen.hero.getLevel());
                        return;
                    case 0:
                    case 1:
                    case 6:
                    case 7:
                        // Snaps the hero onto the cell's floor or edge and sets action 4.
                        placeHeroOnCell(cell, GameScreen.hero.getLevel(), false, false);
                        GameScreen.hero.setAction(4, GameScreen.hero.getLevel());
                        return;

                    case 12:
                        // Attribute 12 snaps the hero onto the cell one row below.
                        placeHeroOnCell(cell + map.tileColumns, GameScreen.hero.getLevel(), false, false);
                        GameScreen.hero.setAction(4, GameScreen.hero.getLevel());
                        break;
                }
                return;
            case 2:
            case 3:
            case 4:
            case 5:
            case 13:
            case 14:
                // Only these attributes let the hero move by the 4-pixel step; all other
                // attributes leave the position unchanged.
                GameScreen.hero.posY += step;
                break;
        }
    }

    /** Applies the hero's velocity against the tile attributes; returns true when the hero lands or grabs a cell. */
    public final boolean updateHeroMotion()
    {
        // Zeroes horizontal velocity when the next x would leave the map or touch the level
        // bounds; vertical motion is still processed.
        if (GameScreen.hero.posX + GameScreen.counter <= 0 || GameScreen.hero.posX + GameScreen.counter >= map.mapWidth || isNearViewEdge(GameScreen.hero.posX + GameScreen.counter, GameScreen.hero.getWidth()))
        {
            GameScreen.counter = 0;
        }
        // Hitting the top stops vertical motion and puts the hero at y 30.
        if (GameScreen.hero.posY + GameScreen.direction <= 0)
        {
            GameScreen.direction = 0;
            GameScreen.hero.posY = 30;
            return false;
        }
        if (GameScreen.hero.posY + GameScreen.direction >= map.mapHeight)
        {
            // Below the map the hero is not moved; once it is already more than 30 pixels past
            // mapHeight, stage 12 is requested.
            if (GameScreen.hero.posY - map.mapHeight > 30)
            {
                host.requestStage(12, true);
            }
            return false;
        }
        // Probes the cell at the position after both velocities are applied; the attribute decides
        // whether the hero lands, grabs or passes.
        int cell = map.cellIndexAt(GameScreen.hero.posX + GameScreen.counter, GameScreen.hero.posY + GameScreen.direction);
        int attr;
        switch (attr = map.getOverlayId(cell))
        {
            // Attribute 11 cancels upward motion only; downward motion is left unchanged and the
            // method reports no landing.
            case 11:
                if (GameScreen.direction < 0)
                {
                    GameScreen.direction = 0;
                    return false;
                }
                return false;
            // Floor cells are the only ones where both velocities are added to the position before
            // snapping; on 6 and 7 the hero is snapped from its current position.
            case 0:
            case 1:
                GameScreen.hero.posX += GameScreen.counter;
                GameScreen.hero.posY += GameScreen.direction;
                placeHeroOnCell(cell, 0, false, false);
                GameScreen.hero.setAction(4, GameScreen.hero.getLevel());
                return true;
            case 6:
            case 7:
                placeHeroOnCell(cell, 0, false, false);
                GameScreen.hero.setAction(4, GameScreen.hero.getLevel());
                return true;
            // If the snap did not land, vertical motion is retried once with horizontal speed
            // zeroed; the retry cannot recurse again because counter is then 0, and its result is
            // dropped.
            case 8:
                if (placeHeroOnCell(cell, 0, false, false))
                {
                    return true;
                }
                if (GameScreen.counter != 0)
                {
                    GameScreen.counter = 0;
                    updateHeroMotion();
                }
                return false;
            case 9:
                if (placeHeroOnCell(cell, 0, false, false))
                {
                    return true;
                }
                if (GameScreen.counter != 0)
                {
                    GameScreen.counter = 0;
                    updateHeroMotion();
                }
                return false;
            // With getLevel() 1 and the cheat on, the hero is pushed to 12 pixels left of the
            // cell, and if the left neighbour is 6 the outcome of snapping there is returned;
            // otherwise the level-0 test below decides.
            case 5:
            case 13:
                if (GameScreen.hero.getLevel() == 1 && GameScreen.cheatEnabled)
                {
                    GameScreen.counter = 0;
                    GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth - 12;
                    if (map.getOverlayId(cell - 1) == 6)
                    {
                        return placeHeroOnCell(cell - 1, 0, false, false);
                    }
                }
                // A level-0 hero grabs attribute 5 always, and attribute 13 only while paused or
                // moving right; action 12 for 5, action 6 for 13.
                if (GameScreen.hero.getLevel() == 0 && (attr == 5 || GameScreen.paused || GameScreen.counter > 0))
                {
                    placeHeroOnCell(cell, 0, false, false);
                    GameScreen.hero.setAction((attr == 5) ? 12 : 6, 0);
                    // Puts the hero 22 pixels below the top of the cell's row; with 20 columns and
                    // tileHeight 24, cell 45 is in row 2, giving 48 + 22 = 70.
                    GameScreen.hero.posY = cell / map.tileColumns * map.tileHeight + 22;
                    return true;
                }
                return false;
            case 3:
                if (GameScreen.hero.getLevel() == 1 && GameScreen.cheatEnabled)
                {
                    GameScreen.counter = 0;
                    GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth - 12;
                    if (map.getOverlayId(cell - 1) == 6)
                    {
                        return placeHeroOnCell(cell - 1, 0, false, false);
                    }
                }
                // Attribute 3 is grabbed only while paused or moving right, and only while
                // host.lives is above 0.
                if (GameScreen.hero.getLevel() == 0 && (GameScreen.paused || GameScreen.counter > 0))
                {
                    if (host.lives > 0)
                    {
                        placeHeroOnCell(cell, 0, false, false);
                        GameScreen.hero.setAction(6, 0);
                        GameScreen.hero.posY = cell / map.tileColumns * map.tileHeight + 22;
                        return true;
                    }
                    return false;
                }
                return false;
            case 4:
                if (GameScreen.hero.getLevel() == 1 && GameScreen.cheatEnabled)
                {
                    GameScreen.counter = 0;
                    GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth - 12;
                    if (map.getOverlayId(cell - 1) == 6)
                    {
                        return placeHeroOnCell(cell - 1, 0, false, false);
                    }
                }
                // Attribute 4 is grabbed by a level-0 hero whatever the velocity, with action 12.
                if (GameScreen.hero.getLevel() == 0)
                {
                    placeHeroOnCell(cell, 0, false, false);
                    GameScreen.hero.setAction(12, 0);
                    GameScreen.hero.posY = cell / map.tileColumns * map.tileHeight + 22;
                    return true;
                }
                return false;
            // Mirror of the left-side grabs: attribute 14 is for a level-1 hero moving left, and
            // the cheat path checks the right neighbour for attribute 7.
            case 14:
                if (GameScreen.hero.getLevel() == 0 && GameScreen.cheatEnabled)
                {
                    GameScreen.counter = 0;
                    GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth + 24 + 12 - 12;
                    if (map.getOverlayId(cell + 1) == 7)
                    {
                        return placeHeroOnCell(cell + 1, 0, false, false);
                    }
                    return false;
                }
                if (GameScreen.hero.getLevel() == 1 && (GameScreen.paused || GameScreen.counter < 0))
                {
                    placeHeroOnCell(cell, 0, false, false);
                    if (host.lives > 0)
                    {
                        GameScreen.hero.setAction(6, 1);
                        GameScreen.hero.posY = cell / map.tileColumns * map.tileHeight + 22;
                        return true;
                    }
                    return false;
                }
                return false;
            // Attribute 2 mirrors attribute 3 for a level-1 hero: grabbed while paused or moving
            // left, and only while host.lives is above 0.
            case 2:
                if (GameScreen.hero.getLevel() == 0 && GameScreen.cheatEnabled)
                {
                    GameScreen.counter = 0;
                    GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth + map.tileWidth + 12;
                    if (map.getOverlayId(cell + 1) == 7)
                    {
                        return placeHeroOnCell(cell + 1, 0, false, false);
                    }
                    return false;
                }
                if (GameScreen.hero.getLevel() == 1 && (GameScreen.paused || GameScreen.counter < 0))
                {
                    if (host.lives > 0)
                    {
                        placeHeroOnCell(cell, 0, false, false);
                        GameScreen.hero.setAction(6, 1);
                        GameScreen.hero.posY = cell / map.tileColumns * map.tileHeight + 22;
                        return true;
                    }
                    return false;
                }
                return false;
            // Attribute 10 sends the hero to the cell one row up with x centred in the tile, then
            // sets action 4.
            case 10:
                placeHeroOnCell(cell - map.tileColumns, GameScreen.hero.getLevel(), false, true);
                GameScreen.hero.setAction(4, GameScreen.hero.getLevel());
                return true;
        }
        return false;
    }

    /**
     * Tries to move the hero horizontally by dx.
     *
     * @return 1 when the way is free, 0 when a cell took over the hero, 2 when clamped at the top, -1 when blocked
     */
    public final int tryMoveHero(int dx)
    {
        // Requires the hero's full width to stay inside the map on both sides of the new x, and
        // the level bounds to stay clear; otherwise the move is blocked with −1.
        if (GameScreen.hero.posX - GameScreen.hero.getWidth() + dx > 0 && GameScreen.hero.posX + GameScreen.hero.getWidth() + dx < map.mapWidth && !isNearViewEdge(GameScreen.hero.posX + dx, GameScreen.hero.getWidth()))
        {
            // A hero above y 2 is pushed down to 2 and the move is reported as 2 without probing
            // any cell.
            if (GameScreen.hero.posY < 2)
            {
                GameScreen.hero.posY = 2;
                return 2;
            }
            int cell = map.cellIndexAt(GameScreen.hero.posX + dx, GameScreen.hero.posY);
            switch (map.getOverlayId(cell))
            {
                case 8:
                    if (GameScreen.cheatEnabled)
                    {
                        GameScreen.counter = 0;
                        GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth - 12;
                        // cell is decremented in place, so placeHeroOnCell below gets the left
                        // neighbour.
                        if (map.getOverlayId(cell -= 1) == 6)
                        {
                            if (placeHeroOnCell(cell, 0, false, false))
                            {
                                return 0;
                            }
                            return -1;
                        }
                        return -1;
                    }
                    // Without the cheat, attribute 8 snaps the hero against it and blocks the
                    // move.
                    placeHeroOnCell(cell, 0, false, false);
                    return -1;
                case 9:
                    if (GameScreen.cheatEnabled)
                    {
                        GameScreen.counter = 0;
                        GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth + 24 + 12;
                        if (map.getOverlayId(cell + 1) == 7)
                        {
                            if (placeHeroOnCell(cell + 1, 0, false, false))
                            {
                                return 0;
                            }
                            return -1;
                        }
                        return -1;
                    }
                    placeHeroOnCell(cell, 0, false, false);
                    return -1;
                case 5:
                case 13:
                    // Attributes 5, 13, 3 and 4 are grabbed only by a level-0 hero; a level-1 hero
                    // breaks out and the move counts as free.
                    if (GameScreen.hero.getLevel() == 0)
                    {
                        if (GameScreen.cheatEnabled)
                        {
                            GameScreen.counter = 0;
                            GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth - 12;
                            if (map.getOverlayId(cell -= 1) == 6)
                            {
                                if (placeHeroOnCell(cell, 0, false, false))
                                {
                                    return 0;
                                }
                                return -1;
                            }
                            return -1;
                        }
                        placeHeroOnCell(cell, 0, false, false);
                        // Re-reads the attribute of the cell to choose the action: 12 for
                        // attribute 5, otherwise 6.
                        GameScreen.hero.setAction((map.getOverlayId(cell) == 5) ? 12 : 6, 0);
                        GameScreen.hero.posY = cell / map.tileColumns * map.tileHeight + 22;
                        return 0;
                    }
                    break;
                case 3:
                    if (GameScreen.hero.getLevel() == 0)
                    {
                        if (GameScreen.cheatEnabled)
                        {
                            GameScreen.counter = 0;
                            GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth - 12;
                            if (map.getOverlayId(cell -= 1) == 6)
                            {
                                if (placeHeroOnCell(cell, 0, false, false))
                                {
                                    return 0;
                                }
                                return -1;
                            }
                            return -1;
                        }
                        placeHeroOnCell(cell, 0, false, false);
                        GameScreen.hero.setAction(6, 0);
                        GameScreen.hero.posY = cell / map.tileColumns * map.tileHeight + 22;
                        return 0;
                    }
                    break;
                case 4:
                    if (GameScreen.hero.getLevel() == 0)
                    {
                        if (GameScreen.cheatEnabled)
                        {
                            GameScreen.counter = 0;
                            GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth - 12;
                            if (map.getOverlayId(cell -= 1) == 6)
                            {
                                if (placeHeroOnCell(cell, 0, false, false))
                                {
                                    return 0;
                                }
                                return -1;
                            }
                            return -1;
                        }
                        placeHeroOnCell(cell, 0, false, false);
                        GameScreen.hero.setAction(12, 0);
                        GameScreen.hero.posY = cell / map.tileColumns * map.tileHeight + 22;
                        return 0;
                    }
                    break;
                case 14:
                    // Attributes 14 and 2 are grabbed only by a level-1 hero; this grab snaps even
                    // when host.lives is 0 and still returns 0, though the action is set only
                    // while lives remain.
                    if (GameScreen.hero.getLevel() == 1)
                    {
                        if (GameScreen.cheatEnabled)
                        {
                            GameScreen.counter = 0;
                            GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth + 24 + 12 - 8;
                            if (map.getOverlayId(cell + 1) == 7)
                            {
                                if (placeHeroOnCell(cell + 1, 0, false, false))
                                {
                                    return 0;
                                }
                                return -1;
                            }
                            return -1;
                        }
                        placeHeroOnCell(cell, 0, false, false);
                        if (host.lives > 0)
                        {
                            GameScreen.hero.setAction(6, 1);
                            GameScreen.hero.posY = cell / map.tileColumns * map.tileHeight + 22;
                        }
                        return 0;
                    }
                    break;
                case 2:
                    if (GameScreen.hero.getLevel() == 1)
                    {
                        if (GameScreen.cheatEnabled)
                        {
                            GameScreen.counter = 0;
                            GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth + map.tileWidth + 12 - 8;
                            if (map.getOverlayId(cell + 1) == 7)
                            {
                                if (placeHeroOnCell(cell + 1, 0, false, false))
                                {
                                    return 0;
                                }
                                return -1;
                            }
                            return -1;
                        }
                        placeHeroOnCell(cell, 0, false, false);
                        GameScreen.hero.setAction(6, 1);
                        GameScreen.hero.posY = cell / map.tileColumns * map.tileHeight + 22;
                        return 0;
                    }
                    break;
                // Attribute 10 moves the hero up one row and centres it, but the result is still
                // 1.
                case 10:
                    placeHeroOnCell(cell - map.tileColumns, GameScreen.hero.getLevel(), false, true);
                    break;
            }
            // Every attribute without its own return, including empty cells, counts as a free way.
            return 1;
        }
        return -1;
    }

    /** 地面状态查询。 */
    public final boolean isGrounded(int dir)
    {
        // Looks only at the hero's type, not the map: directions 0 and 1 count as grounded for
        // types 1 and 2, and every other direction is not grounded.
        if (dir == 1 || dir == 0)
        {
            switch (GameScreen.hero.getType())
            {
                case 1:
                case 2:
                    return true;
            }
            return false;
        }
        return false;
    }

    /** Moves an enemy 6 pixels in the given direction along the tile attributes. */
    public final boolean moveEnemy(int dir, int index)
    {
        // Direction 1 moves 6 pixels left and 0 moves 6 pixels right; any other value probes the
        // enemy's own x.
        int x = host.sprites[index].posX;
        switch (dir)
        {
            case 1:
                x -= 6;
                break;
            case 0:
                x += 6;
                break;
        }
        // The probe height is the enemy's y plus its entry in host.actorXs.
        int y = host.sprites[index].posY + host.actorXs[index];
        int cell;
        if ((cell = map.cellIndexAt(x, y)) >= 0 && cell <= map.tileRows * map.tileColumns)
        {
            // Floor cells settle the enemy and set action 1 facing dir; a cell of attributes 2..5,
            // 13 or 14 snaps its x and sets action 8 only when approached from its open side, and
            // every other outcome reports failure.
            switch (map.getOverlayId(cell))
            {
                case 0:
                case 1:
                case 6:
                case 7:
                    updateEnemyTrackingAt(index, cell);
                    host.sprites[index].setAction(1, dir);
                    return true;
                case 4:
                    if (dir == 0)
                    {
                        // Snaps x to 22 pixels into the column: column 10 with tileWidth 24 gives
                        // 240 + 22 = 262.
                        host.sprites[index].posX = cell % map.tileColumns * map.tileWidth + 22;
                        host.sprites[index].setAction(8, 0);
                        return true;
                    }
                    return false;
                case 2:
                    if (dir == 1)
                    {
                        host.sprites[index].posX = cell % map.tileColumns * map.tileWidth - 6;
                        host.sprites[index].setAction(8, 1);
                        return true;
                    }
                    return false;
                case 13:
                    if (dir == 0)
                    {
                        host.sprites[index].posX = cell % map.tileColumns * map.tileWidth + 12;
                        host.sprites[index].setAction(8, 0);
                        return true;
                    }
                    return false;
                case 5:
                    if (dir == 0)
                    {
                        host.sprites[index].posX = cell % map.tileColumns * map.tileWidth + 12;
                        host.sprites[index].setAction(8, 0);
                        return true;
                    }
                    return false;
                case 3:
                    if (dir == 0)
                    {
                        host.sprites[index].posX = cell % map.tileColumns * map.tileWidth + 22;
                        host.sprites[index].setAction(8, 0);
                        return true;
                    }
                    return false;
                case 14:
                    if (dir == 1)
                    {
                        host.sprites[index].posX = cell % map.tileColumns * map.tileWidth - 6;
                        host.sprites[index].setAction(8, 1);
                        return true;
                    }
                    return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true if the enemy at the given index is at a wall.
     *
     * @param index enemy index
     * @return true if at a wall
     */
    public final boolean enemyAtWall(int index)
    {
        // Probes 10 pixels above the enemy's feet, 7 pixels further right when getLevel() is 1;
        // the six attributes in the set below are the ones the hero code treats as grab or climb
        // cells.
        int x = host.sprites[index].posX + ((host.sprites[index].getLevel() == 1) ? 7 : 0);
        int y = host.sprites[index].posY - 10;
        int cell;
        if ((cell = map.cellIndexAt(x, y)) >= 0 && cell <= map.tileRows * map.tileColumns)
        {
            switch (map.getOverlayId(cell))
            {
                case 4:
                case 2:
                case 13:
                case 5:
                case 3:
                case 14:
                    return true;
            }
            return false;
        }
        return false;
    }

    /** 平移移动。 */
    public final void turnEnemy(int i)
    {
        // Next x is 6 pixels in the facing direction: left when level is 1, right otherwise.
        int nextX = host.sprites[i].posX + ((host.sprites[i].level == 1) ? -1 : 1) * 6;
        int y = host.sprites[i].posY;
        // Beyond 100 pixels outside the map on either side the enemy is switched to action 6
        // instead of moving.
        if (host.sprites[i].posX > -100 && host.sprites[i].posX < map.mapWidth + 100)
        {
            int cell;
            if ((cell = map.cellIndexAt(nextX, y)) >= 0 && cell < map.tileColumns * map.tileRows)
            {
                int nextCell = map.cellIndexAt(nextX, y);
                switch (map.getOverlayId(nextCell))
                {
                    // On attribute 0 the enemy walks on and is set 22 pixels below the row top; on
                    // attribute 1 the offset is 12.
                    case 0:
                        host.sprites[i].posY = nextCell / map.tileColumns * map.tileHeight + 22;
                        host.sprites[i].posX += ((host.sprites[i].level == 1) ? -1 : 1) * 6;
                        return;
                    case -1:
                    // Empty cells make the enemy fall 15 pixels while it keeps walking.
                    case 99:
                        host.sprites[i].posY += 15;
                        host.sprites[i].posX += ((host.sprites[i].level == 1) ? -1 : 1) * 6;
                        return;
                    case 1:
                        host.sprites[i].posY = nextCell / map.tileColumns * map.tileHeight + 12;
                        host.sprites[i].posX += ((host.sprites[i].level == 1) ? -1 : 1) * 6;
                        return;
                    default:
                        // Any other attribute blocks the step and turns the enemy around: action 1
                        // with the opposite facing.
                        host.sprites[i].setAction(1, (host.sprites[i].level == 1) ? 0 : 1);
                        return;
                }
            }
            // Off the grid but within the 100-pixel margin, the enemy keeps walking without any
            // cell checks.
            host.sprites[i].posX += ((host.sprites[i].level == 1) ? -1 : 1) * 6;
            return;
        }
        host.sprites[i].setAction(6, 0);
    }

    /** Steers a flying enemy toward the hero, or toward a random point while the player is inactive. */
    public final void updateEnemyTracking(int i)
    {
        // Defaults to chasing the hero with a 60-pixel dead zone.
        int targetX = GameScreen.hero.posX;
        int targetY = GameScreen.hero.posY;
        int range = 60;
        if (!host.isPlayerActive())
        {
            // While the player is inactive, a random point inside the current view and a dead zone
            // of 60..120 pixels are drawn when the frame counter is 0; the counter wraps at 50, so
            // a new point is drawn each time it returns to 0.
            if (host.actorFrames[i] == 0)
            {
                host.actorYs[i] = GameCanvas.randomInRange(0, 240) + cameraX;
                host.actorDirs[i] = GameCanvas.randomInRange(0, 320) + cameraY;
                host.actorFrames[i] = GameCanvas.randomInRange(0, 40);
                host.actorStates[i] = GameCanvas.randomInRange(60, 120);
            }
            host.actorFrames[i]++;
            if (host.actorFrames[i] >= 50)
            {
                host.actorFrames[i] = 0;
            }
            targetX = host.actorYs[i];
            targetY = host.actorDirs[i];
            range = host.actorStates[i];
        }
        // Outside the dead zone the shared velocity grows by 2 toward the target up to swayLimit;
        // inside it, the velocity is kept, so the enemy drifts past the target and sways back.
        if (host.sprites[i].posX > targetX + range)
        {
            swayOffset -= 2;
            if (swayOffset < -swayLimit)
            {
                swayOffset = -swayLimit;
            }
        }
        if (host.sprites[i].posX < targetX - range)
        {
            swayOffset += 2;
            if (swayOffset > swayLimit)
            {
                swayOffset = swayLimit;
            }
        }
        // Turns the enemy with action 1 when the velocity points opposite its current level.
        if (host.sprites[i].level == 0 && swayOffset < 0)
        {
            host.sprites[i].setAction(1, 1);
        }
        if (host.sprites[i].level == 1 && swayOffset > 0)
        {
            host.sprites[i].setAction(1, 0);
        }
        host.sprites[i].posX += swayOffset;
        // Vertical target is targetY − hero.speed + 30; the enemy closes in 5 pixels per call and
        // snaps once within 5. From y 100 to a target of 120: 105, 110, 115, then 120.
        if (Math.abs(host.sprites[i].posY - (targetY - GameScreen.hero.speed + 30)) > 5)
        {
            host.sprites[i].posY += ((host.sprites[i].posY > targetY - GameScreen.hero.speed + 30) ? -1 : 1) * 5;
            return;
        }
        host.sprites[i].posY += targetY - GameScreen.hero.speed + 30 - host.sprites[i].posY;
    }

    /**
     * Returns true if the cell diagonally above (x, y) in the given direction is empty.
     *
     * @param x world x
     * @param y world y
     * @param dir direction (0 = right, otherwise left)
     * @return true if the cell is empty
     */
    public final boolean canPlaceCell(int x, int y, int dir)
    {
        int cell;
        if ((cell = map.cellIndexAt(x, y)) >= 0 && cell <= map.tileColumns * map.tileRows)
        {
            int above;
            // Checks the cell one row up and one column right for direction 0, or one row up and
            // one column left otherwise; a neighbour outside the grid counts as not free.
            if ((above = cell + ((dir == 0) ? (-map.tileColumns + 1) : (-map.tileColumns - 1))) < 0 || above > map.tileColumns * map.tileRows)
            {
                return false;
            }
            // Only an empty cell, attribute −1, counts as free.
            if (map.getOverlayId(above) != -1)
            {
                return false;
            }
            return true;
        }
        return false;
    }

    /** 设置敌人X坐标。 */
    public final boolean moveEnemyX(int dir, int index, int distance, boolean flag)
    {
        // Direction 0 adds distance and direction 1 subtracts it; any other direction probes the
        // current x.
        int x = host.sprites[index].posX;
        switch (dir)
        {
            case 0:
                x += distance;
                break;
            case 1:
                x -= distance;
                break;
        }
        int cell;
        // An x off the grid or outside boundLeft..boundRight returns true without moving the
        // enemy; inside the bounds, floor cells settle the enemy and return true, and attributes
        // 6, 7 and all others return false.
        if ((cell = map.cellIndexAt(x, host.sprites[index].posY)) >= 0 && cell <= map.tileRows * map.tileColumns)
        {
            if (x >= boundLeft && x <= boundRight)
            {
                switch (map.getOverlayId(cell))
                {
                    case 0:
                    case 1:
                        updateEnemyTrackingAt(index, cell);
                        return true;
                    case 6:
                    case 7:
                        return false;
                }
                return false;
            }
            return true;
        }
        return true;
    }

    /** 检查敌人路径。 */
    public final boolean checkEnemyPath(int dir, int index, int distance)
    {
        int x = host.sprites[index].posX;
        switch (dir)
        {
            case 0:
                x += distance;
                break;
            case 1:
                x -= distance;
                break;
        }
        int cell;
        if ((cell = map.cellIndexAt(x, host.sprites[index].posY)) >= 0 && cell <= map.tileRows * map.tileColumns)
        {
            // The probe must stay 20 pixels clear of both level bounds; inside that, floor cells
            // settle the enemy and return true, cells 6 and 7 return true without settling, and
            // all others return false.
            if ((x - 20 < boundLeft || x + 20 > boundRight))
            {
                return false;
            }
            switch (map.getOverlayId(cell))
            {
                case 0:
                case 1:
                    updateEnemyTrackingAt(index, cell);
                    return true;
                case 6:
                case 7:
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Probes 10 pixels ahead, and 10 pixels down for type 3 or 10 pixels up for type 10; attribute
     * 2 moves the enemy one tile right, attributes 3 and 13 one tile left.
     */
    public final boolean enemyClimbStep(int dir, int index)
    {
        int x = host.sprites[index].posX;
        switch (dir)
        {
            case 0:
                x += 10;
                break;
            case 1:
                x -= 10;
                break;
        }
        int y = host.sprites[index].posY;
        switch (host.sprites[index].getType())
        {
            case 3:
                y += 10;
                break;
            case 10:
                y -= 10;
                break;
        }
        int cell;
        if ((cell = map.cellIndexAt(x, y)) >= 0 && cell <= map.tileRows * map.tileColumns)
        {
            switch (map.getOverlayId(cell))
            {
                case 2:
                    host.sprites[index].posX += map.tileWidth;
                    return true;
                case 3:
                case 13:
                    host.sprites[index].posX -= map.tileWidth;
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Probes 10 pixels ahead and 10 pixels below the feet; any floor or floor-edge cell settles
     * the enemy there and reports a successful drop.
     */
    public final boolean tryEnemyDrop(int dir, int index)
    {
        int x = host.sprites[index].posX;
        switch (dir)
        {
            case 0:
                x += 10;
                break;
            case 1:
                x -= 10;
                break;
        }
        int y = host.sprites[index].posY;
        int cell;
        if ((cell = map.cellIndexAt(x, y + 10)) >= 0 && cell <= map.tileRows * map.tileColumns)
        {
            switch (map.getOverlayId(cell))
            {
                case 7:
                case 0:
                case 1:
                case 6:
                    updateEnemyTrackingAt(index, cell);
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Walks off edge cells: across a run of 7s the enemy shifts one tile right per cell, across a
     * run of 6s one tile left; the y offset is then taken from the cell where the walk stops.
     */
    private void updateEnemyTrackingAt(int index, int cell)
    {
        while (map.getOverlayId(cell) == 7)
        {
            host.sprites[index].posX += map.tileWidth;
            cell++;
        }
        while (map.getOverlayId(cell) == 6)
        {
            host.sprites[index].posX -= map.tileWidth;
            cell--;
        }
        // Ground offsets match the hero's: 22 pixels below the row top on attribute 0 and 12 on
        // attribute 1; any other final attribute leaves y unchanged.
        if (map.getOverlayId(cell) == 0)
        {
            host.sprites[index].posY = cell / map.tileColumns * map.tileHeight + 22;
            return;
        }
        if (map.getOverlayId(cell) == 1)
        {
            host.sprites[index].posY = cell / map.tileColumns * map.tileHeight + 12;
        }
    }


    /**
     * Returns true if the given world rectangle is within the visible camera viewport.
     *
     * @param x world x position
     * @param y world y position
     * @param w width
     * @param h height
     * @return true if visible
     */
    public final boolean isInView(int x, int y, int w, int h)
    {
        // Same test as isRectVisible, which reads the static camera fields.
        return isRectVisible(x, y, w, h);
    }

    /**
     * Walks the hero 10 pixels in the given direction, checking the level bounds and the
     * attributes of the current and target cells.
     *
     * @return true if the hero moved
     */
    public final boolean handleCellTrigger(int dir, int x, int y)
    {
        // Directions 0 and 1 test a point 10 pixels right or left; for any other direction the
        // hero's own x is tested and the hero is not moved.
        switch (dir)
        {
            case 0:
                x += 10;
                break;
            case 1:
                x -= 10;
                break;
        }
        int w = GameScreen.hero.getWidth();
        int h = GameScreen.hero.getHeight();
        // Refuses the step and clears GameScreen.moveAllowed when the new x touches the level
        // bounds, the hero's top reaches y 0, or the feet are at or below the map bottom.
        if (isNearViewEdge(x, w)
                || y - h <= 0
                || y >= map.mapHeight)
        {
            GameScreen.moveAllowed = false;
            return false;
        }
        int target;
        if ((target = map.cellIndexAt(x, y)) < 0)
        {
            GameScreen.moveAllowed = false;
            return false;
        }
        // Slot id 190 on the hero's cell, and on the target cell below, clears moveAllowed but
        // does not stop the checks that follow.
        int current = map.cellIndexAt(GameScreen.hero.posX, GameScreen.hero.posY);
        if (map.getSlotId(current) == 190)
        {
            GameScreen.moveAllowed = false;
        }
        // When the hero's own cell is off the grid, every cell check is skipped and the hero
        // simply moves.
        if (current >= 0)
        {
            // Standing on an empty or climb cell blocks the step; floor cells re-snap the hero and
            // let only directions other than 2 and 3 go on to the target check.
            switch (map.getOverlayId(current))
            {
                case -1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 13:
                case 14:
                    return false;
                case 0:
                case 1:
                    if (dir != 3 && dir != 2)
                    {
                        placeHeroOnCell(current, dir, false, false);
                        break;
                    }
                    placeHeroOnCell(current, dir, false, false);
                    return false;
                case 6:
                    placeHeroOnCell(current, dir, false, false);
                    return false;
                case 7:
                    placeHeroOnCell(current, dir, false, false);
                    return false;
                case 8:
                    // Edge attributes 8 and 9 pin x at 6 or 26 pixels into the current column and
                    // block the step.
                    GameScreen.hero.posX = current % map.tileColumns * map.tileWidth + 6;
                    return false;
                case 9:
                    GameScreen.hero.posX = current % map.tileColumns * map.tileWidth + 26;
                    return false;
            }
            // The target checks are skipped when hero.speed equals the target cell index.
            if (GameScreen.hero.speed != target)
            {
                if (map.getSlotId(target) == 190)
                {
                    GameScreen.moveAllowed = false;
                }
                int attr;
                switch (attr = map.getOverlayId(target))
                {
                    case -1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 13:
                    case 14:
                        // An empty or climb target aligns the hero against the tile edge with
                        // placeHeroOnCell in edge mode and blocks the step.
                        placeHeroOnCell(target, dir, true, false);
                        return false;
                    case 6:
                        return false;
                    case 7:
                        return false;
                    case 8:
                        GameScreen.hero.posX = target % map.tileColumns * map.tileWidth + 6;
                        return false;
                    case 9:
                        GameScreen.hero.posX = target % map.tileColumns * map.tileWidth + 26;
                        return false;
                }
            }
        }
        // Only reached when no check blocked: the hero moves the same 10 pixels that were tested.
        switch (dir)
        {
            case 0:
                GameScreen.hero.posX += 10;
                break;
            case 1:
                GameScreen.hero.posX -= 10;
                break;
        }
        return true;
    }

    /**
     * Drops the item at the given index onto the ground cell below it.
     *
     * @param index item index
     * @return true if the item rests on a ground cell
     */
    public final boolean snapItemToGround(int index)
    {
        // An item more than 20 pixels below the map bottom is given pickup state 2 and reported as
        // not grounded.
        if (host.pickupY[index] - 20 >= map.mapHeight)
        {
            host.pickupStates[index] = 2;
            return false;
        }
        int cell;
        if ((cell = map.cellIndexAt(host.pickupX[index], host.pickupY[index])) < 0)
        {
            return false;
        }
        switch (map.getOverlayId(cell))
        {
            // Ground cells set the item 20 pixels below the row top for attribute 0 and 12 for
            // attribute 1.
            case 0:
                host.pickupY[index] = cell / map.tileColumns * map.tileHeight + 20;
                return true;
            case 1:
                host.pickupY[index] = cell / map.tileColumns * map.tileHeight + 12;
                return true;
            case 6:
                // Edge cells take the offset from the neighbour on their open side; when that
                // neighbour is not ground, y is left unchanged but true is still returned.
                if (map.getOverlayId(cell - 1) == 0)
                {
                    host.pickupY[index] = cell / map.tileColumns * map.tileHeight + 20;
                }
                else if (map.getOverlayId(cell - 1) == 1)
                {
                    host.pickupY[index] = cell / map.tileColumns * map.tileHeight + 12;
                }
                return true;
            case 7:
                if (map.getOverlayId(cell + 1) == 0)
                {
                    host.pickupY[index] = cell / map.tileColumns * map.tileHeight + 20;
                }
                else if (map.getOverlayId(cell + 1) == 1)
                {
                    host.pickupY[index] = cell / map.tileColumns * map.tileHeight + 12;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the state of the cell diagonally above the hero in the facing direction.
     *
     * @return 1 if that cell is empty, 0 if it is a wall or ledge, -1 otherwise
     */
    public final int getGroundState()
    {
        // A hero cell off the grid gives −1 at once.
        int cell = map.cellIndexAt(GameScreen.hero.posX, GameScreen.hero.posY);
        if (cell < 0 || cell >= map.tileRows * map.tileColumns)
        {
            return -1;
        }
        // getLevel() 1 looks up and to the left, 0 up and to the right; any other value checks the
        // hero's own cell.
        switch (GameScreen.hero.getLevel())
        {
            case 1:
                cell = cell - map.tileColumns - 1;
                break;
            case 0:
                cell = cell - map.tileColumns + 1;
                break;
        }
        if (cell < 0 || cell >= map.tileColumns * map.tileRows)
        {
            return -1;
        }
        switch (map.getOverlayId(cell))
        {
            case 2:
            case 3:
            case 4:
            case 5:
            case 13:
            case 14:
                return 0;
            case -1:
                return 1;
        }
        return -1;
    }

    /** Snaps the hero to the given cell according to its attribute. */
    private boolean placeHeroOnCell(int cell, int dir, boolean edge, boolean center)
    {
        // With edge false, snaps by attribute: floor attributes set y, wall and edge attributes
        // set x. Only the 6/7 cases can return true: when they end next to ground and the hero is
        // of type 5, action 4 is set.
        if (!edge)
        {
            switch (map.getOverlayId(cell))
            {
                case 0:
                    // Floor offsets are 20 pixels below the row top for 0 and 12 for 1; with
                    // center set, x is also moved to the tile's middle.
                    GameScreen.hero.posY = cell / map.tileColumns * map.tileHeight + 20;
                    if (center)
                    {
                        GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth + map.tileWidth / 2;
                    }
                    return false;
                case 3:
                    GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth + 22;
                    return false;
                case 7:
                    GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth + 26;
                    // Attribute 7 follows a run of 7s to the right until it reaches ground; the
                    // result of the recursive call is not returned here, so a chain of 7s reports
                    // false.
                    if (map.getOverlayId(cell + 1) == 0)
                    {
                        GameScreen.hero.posY = cell / map.tileColumns * map.tileHeight + 22;
                        if (GameScreen.hero.getType() == 5)
                        {
                            GameScreen.hero.setAction(4, GameScreen.hero.getLevel());
                            return true;
                        }
                        return false;
                    }
                    else if (map.getOverlayId(cell + 1) == 1)
                    {
                        GameScreen.hero.posY = cell / map.tileColumns * map.tileHeight + 12;
                        if (GameScreen.hero.getType() == 5)
                        {
                            GameScreen.hero.setAction(4, GameScreen.hero.getLevel());
                            return true;
                        }
                        return false;
                    }
                    else if (map.getOverlayId(cell + 1) == 7)
                    {
                        placeHeroOnCell(cell + 1, dir, edge, false);
                        return false;
                    }
                    return false;
                case 4:
                    GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth + 22;
                    return false;
                case 14:
                    GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth - 6;
                    return false;
                case 5:
                    GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth + 12;
                    return false;
                // Attributes 10, 11 and 12, like any attribute not listed, leave the hero
                // untouched.
                case 10:
                case 11:
                case 12:
                    return false;
                case 9:
                    // Attribute 9 puts x 36 pixels into the column and hands a right-hand 7
                    // neighbour on, returning the result of that snap.
                    GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth + 24 + 12;
                    if (map.getOverlayId(cell + 1) == 7)
                    {
                        return placeHeroOnCell(cell + 1, dir, edge, false);
                    }
                    return false;
                case 8:
                    // Attribute 8 puts x 12 pixels left of the column and hands a left-hand 6
                    // neighbour on, returning the result of that snap.
                    GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth - 12;
                    if (map.getOverlayId(cell - 1) == 6)
                    {
                        return placeHeroOnCell(cell - 1, dir, edge, false);
                    }
                    return false;
                case 13:
                    GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth + 12;
                    return false;
                case 1:
                    GameScreen.hero.posY = cell / map.tileColumns * map.tileHeight + 12;
                    if (center)
                    {
                        GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth + map.tileWidth / 2;
                    }
                    return false;
                case 2:
                    GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth - 6;
                    return false;
                case 6:
                    GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth + 6;
                    // Attribute 6 mirrors 7, following 6s to the left; ground found on the left
                    // uses offset 22 for 0 and 12 for 1.
                    if (map.getOverlayId(cell - 1) == 0)
                    {
                        GameScreen.hero.posY = cell / map.tileColumns * map.tileHeight + 22;
                        if (GameScreen.hero.getType() == 5)
                        {
                            GameScreen.hero.setAction(4, GameScreen.hero.getLevel());
                            return true;
                        }
                        return false;
                    }
                    else if (map.getOverlayId(cell - 1) == 1)
                    {
                        GameScreen.hero.posY = cell / map.tileColumns * map.tileHeight + 12;
                        if (GameScreen.hero.getType() == 5)
                        {
                            GameScreen.hero.setAction(4, GameScreen.hero.getLevel());
                            return true;
                        }
                        return false;
                    }
                    else if (map.getOverlayId(cell - 1) == 6)
                    {
                        placeHeroOnCell(cell - 1, dir, edge, false);
                        return false;
                    }
                    return false;
            }
            return false;
        }
        // Edge mode aligns x with the target column: direction 0 gives 5 pixels before it and
        // direction 1 gives 31 past its start, so column 10 with tileWidth 24 gives 235 or 271;
        // other directions give the column start.
        GameScreen.hero.posX = cell % map.tileColumns * map.tileWidth - ((dir == 0) ? 5 : ((dir == 1) ? -31 : 0));
        return false;
    }

    /** Fires the event bound to the hero's current cell. */
    public final void loadTile()
    {
        // hero.speed is used as the cell index; a negative slot id means no event, and any other
        // id is passed to host.selectStage.
        int slot;
        if ((slot = map.getSlotId(GameScreen.hero.speed)) >= 0)
        {
            host.selectStage(slot);
        }
    }

    // ---- MapSource interface ----

    public final int screenX(int worldX) { return worldToScreenX(worldX); }

    /**
     * These MapSource methods expose the static camera, so the tile map sees the same view that
     * updateCamera moves.
     */
    public final int screenY(int worldY) { return worldToScreenY(worldY); }

    public final int getMarginX()
    {
        return marginX;
    }

    public final int getMarginY()
    {
        return marginY;
    }

    public final int getViewWidth()
    {
        return viewWidth;
    }

    public final int getViewHeight()
    {
        return viewHeight;
    }

    public final int getCameraX()
    {
        return cameraX;
    }

    public final int getCameraY()
    {
        return cameraY;
    }

    /**
     * Passes a cell attribute write straight on to the map's drawAttributeTile.
     */
    public final void setCell(int x, int y, int overlayValue)
    {
        map.drawAttributeTile(x, y, overlayValue);
    }

    /**
     * Forwards the row to the map's markTileState.
     */
    public final void redrawRow(int row)
    {
        map.markTileState(row);
    }

    // ---- 坐标转换 ----

    /**
     * Returns true if the given world rectangle is (at least partially) within the camera viewport.
     *
     * @param worldX world x of rectangle left edge
     * @param worldY world y of rectangle top edge
     * @param rectW   rectangle width
     * @param rectH   rectangle height
     * @return true if visible
     */
    public static boolean isRectVisible(int worldX, int worldY, int rectW, int rectH)
    {
         // Overlap test in screen space; a rectangle that only touches the view's edge counts as
         // not visible. A 20-wide box at world x 100 with cameraX 0 spans 100..120, inside 0..240,
         // so it is visible horizontally.
         if (((worldX - cameraX + rectW) <= marginX) ||
                ((worldX - cameraX) >= marginX + viewWidth) ||
                ((worldY - cameraY) >= marginY + viewHeight) ||
                ((worldY - cameraY + rectH) <= marginY))
        {
            return false;
        }
        return true;
    }

    /** World x to screen x. */
    public static int worldToScreenX(int worldX)
    {
        // Subtracts only the camera position; the margins are not applied.
        int w = 0;
        w = worldX;
        w -= cameraX;
        return w;
    }

    /** World y to screen y. */
    public static int worldToScreenY(int worldY)
    {
        int h = 0;
        h = worldY;
        h -= cameraY;
        return h;
    }

    /**
     * Loads all sprite BinImageArchive instances for the current game session.
     *
     * @throws IOException if any archive cannot be loaded
     */
    public static void loadSprites() throws IOException
    {

            // Opens each of the 13 sprite archives and closes its stream; an IOException stops the
            // sequence, so archives after the failing one keep their earlier values.
            rolePicS = new BinImageArchive("rolepics", 113, 452);
            rolePicS.closeStream();

            rolePicM = new BinImageArchive("rolepicm", 151, 604);
            rolePicM.closeStream();

            rolePicB = new BinImageArchive("rolepicb", 29, 116);
            rolePicB.closeStream();

            enemyMeleeA = new BinImageArchive("enemydaobing", 17, 17);
            enemyMeleeA.closeStream();

            enemyMeleeB = new BinImageArchive("enemydaozei", 13, 13);
            enemyMeleeB.closeStream();

            enemyShieldA = new BinImageArchive("enemygedoujia", 19, 19);
            enemyShieldA.closeStream();

            enemyGuardA = new BinImageArchive("enemybaimanren", 12, 12);
            enemyGuardA.closeStream();

            enemyHouzi = new BinImageArchive("enemyhouzi", 19, 19);
            enemyHouzi.closeStream();

            enemyFlyMelee = new BinImageArchive("enemyfeidaobing", 16, 16);
            enemyFlyMelee.closeStream();

            enemyFusion = new BinImageArchive("enemybianfu", 3, 3);
            enemyFusion.closeStream();

            boss01 = new BinImageArchive("boss01", 18, 18);
            boss01.closeStream();

            miscPic = new BinImageArchive("misc", 12, 12);
            miscPic.closeStream();

            boss02 = new BinImageArchive("boss02", 19, 19);
            boss02.closeStream();
            return;

    }
    /** Releases all sprite image archive caches. */
    public static void releaseSprites()
    {

        // Clears the caches of 12 sprite archives; miscPic is not among them, and none of the
        // references is nulled, so the archives can still be handed out by openResource.
        rolePicB.clearCache();
        rolePicM.clearCache();
        rolePicS.clearCache();
        enemyFusion.clearCache();
        enemyGuardA.clearCache();
        enemyMeleeA.clearCache();
        enemyMeleeB.clearCache();
        enemyFlyMelee.clearCache();
        enemyShieldA.clearCache();
        enemyHouzi.clearCache();
        boss01.clearCache();
        boss02.clearCache();
    }

    /**
     * Returns the {@link BinImageArchive} resource for type A and corner group B.
     * <ul>
     *   <li>A=0, 4, 5 → mapData  (地图数据)</li>
     *   <li>A=6 → mapDh    (动画地图)</li>
     *   <li>A=2  → map pictures: B=0→mapPicC, B=1→mapPicA, B=2→mapPicB, B=4→miscMap</li>
     *   <li>A=3  → character/enemy sprites (B=0..30)</li>
     * </ul>
     * @return scene image, or null
     */
    public final BinImageArchive openResource(int indexA, int indexB)
    {
        // Returns null for any pair not listed; the map picture fields can themselves be null when
        // the current chapter did not open them.
        switch (indexA)
        {
            case 5:
            case 0:
            case 4:
                return mapData;
            case 6:
                return mapDh;
            case 2:
                switch (indexB)
                {
                    case 0:
                        return mapPicC;
                    case 1:
                        return mapPicA;
                    case 2:
                        return mapPicB;
                    case 4:
                        return miscMap;
                }
                return null;
            case 3:
                switch (indexB)
                {
                    case 0:
                        return rolePicS;
                    case 1:
                        return rolePicM;
                    case 2:
                        return rolePicB;
                    case 4:
                        return enemyMeleeA;
                    case 5:
                        return enemyMeleeB;
                    case 6:
                        return enemyShieldA;
                    case 7:
                        return enemyGuardA;
                    case 8:
                        return enemyHouzi;
                    case 9:
                        return enemyFlyMelee;
                    case 10:
                        return enemyFusion;
                    case 11:
                        return boss01;
                    case 12:
                        return boss02;
                    case 20:
                        return miscPic;
                    case 30:
                        // Group 3, index 30 is served from GameScreen2's archive rather than from
                        // one opened by this scene.
                        return GameScreen2.openingResources;
                }
                return null;
        }
        return null;
    }

    /**
     * Returns a fixed base index for the given group.
     */
    public final int getBaseIndex(int group)
    {
        // Groups other than 0, 2 and 3 give base 0.
        switch (group)
        {
            case 2:
                return 67;
            case 0:
                return 23;
            case 3:
                return 44;
        }
        return 0;
    }

    /**
     * Returns true if a body of the given width centred at worldX would touch
     * the level's left or right boundary.
     *
     * @param worldX world x coordinate of the body's centre
     * @param sceneW  body width
     * @return true if at the boundary
     */
    private boolean isNearViewEdge(int worldX, int sceneW)
    {
        // Pads half the width by one pixel, and touching a bound counts as near: with width 24 the
        // pad is 13, so x 13 against boundLeft 0 gives 0 ≤ 0 and returns true.
        return  ((worldX - (sceneW / 2 + 1)) <= boundLeft ||
                (worldX + (sceneW / 2 + 1)) >= boundRight);
    }
}
