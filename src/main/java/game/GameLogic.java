/*
 * Runs three screen states of GameScreen2, chosen by its currentState: 1 is a block-shrinking
 * wipe, 5 is a loading screen with a progress bar, and 4 is a sound prompt. While loading,
 * advanceProgress starts a loader thread on even progress values and waits on odd ones until
 * stopLoader marks the loader idle and passes the task index to the handler. handler is static and
 * set by the constructor, which the static methods depend on. prepareLoad must run before draw in
 * state 5 because draw reads the archive it opens, and release frees a state's resources once it
 * becomes previousState.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.engine.ExitTask;
import app.engine.GameCanvas;
import app.image.bin.BinImageArchive;
import app.render.ImageRenderer;

public final class GameLogic {

    private static GameScreen2 handler;
    private int animStep = 0;
    private int step = 0;
    /**
     * Values of -1 or more make runLoad call handler.loadState. advanceProgress sets this to -100
     * when loading ends, so runLoad calls handleOption instead.
     */
    public static int loadState = 0;
    private static final int LOAD_STATE_NONE = -1;
    private static final int LOAD_STATE_START = -100;
    private static int loadIndex = 0;
    
    private static boolean loaderIdle = true;
    private static ExitTask loader;
    /**
     * Set to -1 by prepareLoad and raised by 5 on each advance. The bar is 240 * progress / 120
     * pixels wide.
     */
    private static int progress = 0;
    private static final int MAX_PROGRESS = 120;
    private static BinImageArchive resource = null;
    private Image soundPic;

    public GameLogic(GameScreen2 screen) {
        handler = screen;
    }

    public final void prepareLoad() {
        switch (GameScreen2.currentState) {
            case 5: {
                animStep = 0;
                step = 0;
                try {
                    resource = new BinImageArchive("load", 12, 5);
                    resource.closeStream();
                } catch (Exception e) {
                }
                animStep = -2;
                progress = -1;
            }
            break;
        }

    }

    public final void draw() {
        switch (GameScreen2.currentState) {
            case 1: {
                GameCanvas.fillScreen(0xffffff);
                GameCanvas.graphics.setColor(0x0);

                int row = 9;
                int columns = 14;
                int blockWidth = 30;
                int blockHeight = 24;
                boolean isOver = true;


                for (int i = 0; i < row; i++) {
                    for (int j = 0; j < columns; j++) {
                        // Block size shrinks by one pixel per frame, starting with cells whose i +
                        // j is small, so the wipe moves diagonally from the top-left. Here i
                        // counts 30-pixel columns and j counts 24-pixel rows.
                        int ww = (i + j) + blockWidth - step + 3;
                        int wh = (i + j) + blockHeight - step + 3;
                        // A block is skipped once either side is negative. With step starting at
                        // 0, the last block (i 8, j 13) has wh = 48 - step, so the draw with step
                        // 49 skips every block and hands over to state 0.
                        if (ww < 0 || wh < 0) {
                            continue;
                        }

                        if (ww > blockWidth) {
                            ww = blockWidth;
                        }
                        if (wh > blockHeight) {
                            wh = blockHeight;
                        }

                        GameCanvas.graphics.fillRect((blockWidth - ww >> 1) + i * blockWidth, (blockHeight - wh >> 1) + j * blockHeight, ww, wh);

                        isOver = false;
                    }
                }

                step++;

                if (isOver) {
                    handler.setPendingState(0);
                }
            }
            return;
            case 5: {
                if (animStep < 0) {
                    animStep = 0;
                }

                // The first frame only clears the screen. Later frames draw the bar track plus a
                // fill image that alternates between 10 and 11 on each frame.
                if (step == 0) {
                    GameCanvas.fillScreen(0);
                    step = 1;
                } else if (step == 1) {
                    GameCanvas.fillScreen(0);
                    resource.getImageDefault(9);
                    ImageRenderer.drawRow(resource.currentImage, 0, 142, 240);
                    ImageRenderer.drawRow(resource.currentImage, 0, 160, 240);
                    resource.getImageDefault(animStep % 2 + 10);
                    ImageRenderer.drawRow(resource.currentImage, 0, 151, 240 * progress / 120);
                    advanceProgress();
                    animStep++;
                }
            }
            return;
            case 4: {
                GameCanvas.fillScreen(0);
                // Key -7 turns sound off. The other listed codes keep the current setting and
                // scale it to a volume; for example, setting 3 with sliderMax 6 gives 20 * 4 * 3 /
                // 6 = 40.
                switch (GameCanvas.prevKey) {
                    case -7: {
                        GameCanvas.volume = 0;
                        GameScreen2.selection = 0;
                        handler.setPendingState(0);
                    }
                    break;
                    case -5:
                    case -6:
                    case 0x35:
                    case 0x67: {
                        GameScreen2.selection = GameScreen2.setting;
                        GameCanvas.volume = 20 * 4 * GameScreen2.selection / GameScreen2.sliderMax;
                        handler.setPendingState(0);
                    }
                    break;
                }

                // Loaded once and kept until release runs with previousState 4.
                if (soundPic == null) {
                    try {
                        BinImageArchive pic = new BinImageArchive("load", 8, 0);
                        pic.closeStream();
                        soundPic = pic.getImageDefault(7);
                        pic.clearCache();
                        System.gc();
                    } catch (Exception e) {
                        String text = "err @ create sound pic : " + e.getMessage();
                    }
                }


                GameCanvas.graphics.drawImage(soundPic, 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
                GameCanvas.graphics.setColor(0xffffff);
                GameCanvas.graphics.drawString("开启声音？", 120, 165, Graphics.TOP | Graphics.HCENTER);
                GameScreen2.drawLeftText("是", 0xffffff);
                GameScreen2.drawRightText("否", 0xffffff);

            }
            break;
        }
    }

    /**
     * Called with previousState naming the state just left: 4 drops the sound image, and 5 empties
     * and drops the loading archive.
     */
    public final void release() {
        switch (GameScreen2.previousState) {
            case 4: {
                soundPic = null;
            }
            break;
            case 5: {
                resource.clearCache();
                resource = null;
                System.gc();
                break;
            }
            default:
        }

    }

    public static void drawPaused() {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 240, 320);
        GameCanvas.graphics.setColor(0xFFFFFF);
        GameCanvas.graphics.drawString("游戏暂停中...", 120, 151, Graphics.TOP | Graphics.HCENTER);
        GameScreen2.drawLeftText("继续游戏", 0xFFFFFF);
    }

    private static synchronized void startLoader(int task) {
        loadIndex = task;
        loaderIdle = false;
        loader = new ExitTask();
        Thread thread = new Thread(loader);
        thread.start();
    }

    /**
     * Marks the loader idle so the next odd progress step can continue. It then reports the
     * finished task index to handleCommand before resetting it to -1.
     */
    public static synchronized void stopLoader() {
        loaderIdle = true;
        handler.handleCommand(loadIndex);
        loadIndex = -1;
       
        
        loader = null;

        
    }

    public static final synchronized void runLoad() {
        if (loadState >= LOAD_STATE_NONE) {
            try {
                handler.loadState(loadIndex);
            } catch (Exception e) {
                e.printStackTrace();
                String text = "loading err in loadByThread!!!" + e.getMessage();
            }
            
            
        } else {
            handler.handleOption(loadIndex);
        }
    }

    private static void advanceProgress() {
        try {
            // In Java -1 % 2 is -1, so after prepareLoad progress runs -1, 4, 9, 14 and so on.
            // Tasks start at 4, 14 and so on, with a wait on each odd value in between.
            if (progress % 2 == 0) { // even progress starts a loader thread

                startLoader(progress);

                
            } else {
                // odd progress waits until the loader thread has finished
                if (!loaderIdle) {
                    return;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

        // This check comes after the thread start, so the step at 124 still starts task 124 before
        // state 4 is requested.
        if (progress >= MAX_PROGRESS) {
            handler.setPendingState(4);
            loadState = LOAD_STATE_START;
        }

        progress += 5;
    }

    public static void loadAll() {
        try {
            handler.initialize();
        } catch (Exception e) {
            String text = "Loading Err @ " + loadState;
        }
    }
}
