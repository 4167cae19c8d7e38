/*
 * Plays the prologue and chapter 1-1 the way a player would, through the headless Emulator. It
 * checks the hero, the first hint, the pause menu, falling, and the prologue boss's path into
 * chapter one. Keys are sent as keypad codes: 54 walks right, 52 turns left, 50 jumps, 53 strikes
 * and clears hints, and -6 is the left soft key. Hints set the scene's dirty flag and hold play
 * until a key clears them, so most steps call dismissHints first. Positions come from the hero's
 * posX and posY, and screen output from Emulator.pixel on the 240-pixel-wide display image.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class GameplayTest {

    @After
    public void stop() throws Exception {
        Emulator.stop();
    }

    private static int x() throws Exception {
        return (Integer) Emulator.get(Emulator.hero(), "posX");
    }

    private static int y() throws Exception {
        return (Integer) Emulator.get(Emulator.hero(), "posY");
    }

    /** Dismisses the tutorial hints that hold the game, as a player does with a key. */
    private static void dismissHints() throws Exception {
        // Presses 53 up to 8 times, 300 ms apart, and returns at once when no hint is up.
        for (int i = 0; i < 8 && Boolean.TRUE.equals(Emulator.get(scene(), "dirty")); i++) {
            Emulator.key(53);
            Thread.sleep(300);
        }
    }

    /** Left soft in play, once the hints let it through. */
    private static void pause() throws Exception {
        // The soft key has no effect while a hint holds the game. Hints are therefore cleared
        // before each of up to 5 presses, until the stage becomes 3, the pause menu.
        for (int i = 0; i < 5 && Emulator.stage() != 3; i++) {
            dismissHints();
            Emulator.key(-6);
        }
    }

    /** Moves the pause menu's selector down to an entry, waiting for its animation. */
    private static void select(int entry) throws Exception {
        // The first 500 ms lets the menu settle before menuIndex is read. It then presses -2 at
        // most 6 times, each followed by 500 ms.
        Thread.sleep(500);
        for (int i = 0; i < 6 && (Integer) Emulator.get(Emulator.screen(), "menuIndex") != entry; i++) {
            Emulator.key(-2);
            Thread.sleep(500);
        }
    }

    private static Object scene() throws Exception {
        return Emulator.scene();
    }

    private static int num(String name) throws Exception {
        return (Integer) Emulator.get(scene(), name);
    }

    /** Whether something is drawn over the background colour in the box from (x0, y0) to (x1, y1) within a few frames. */
    private static boolean drawnOver(int background, int x0, int y0, int x1, int y1) throws Exception {
        // Scans the box up to 20 times, 50 ms apart, about one second, because the drawing may
        // appear on a later frame. x1 and y1 are exclusive.
        for (int frame = 0; frame < 20; frame++, Thread.sleep(50)) {
            for (int x = x0; x < x1; x++) {
                for (int y = y0; y < y1; y++) {
                    if (Emulator.pixel(x, y) != background) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Test
    public void newGameOpensThePrologueWithHeroHudAndHints() throws Exception {
        Emulator.newGame();
        // A new game opens the prologue as chapter 9, with the hero at posX 58, 10 lives and the
        // first hint holding play.
        assertEquals(9, Emulator.get("game.GameScreen", "chapter"));
        assertEquals(2, Emulator.stage());
        assertEquals(58, x());
        assertEquals(10, num("lives"));
        assertEquals("\u6309\u0034\u3001\u0036\u952e\u884c\u8d70", Emulator.get(Emulator.screen(), "messageText"));
        assertEquals(true, Emulator.get(scene(), "dirty"));
    }

    @Test
    public void heroWalksJumpsFightsAndGetsHurt() throws Exception {
        Emulator.newGame();
        dismissHints();
        // Holding -1 pans the view up, which shows as a negative panY. Key 50 is held the same
        // way, so posY can be caught mid-jump at a value smaller than on the ground.
        Emulator.display().keyPressed(-1);
        Thread.sleep(300);
        assertTrue("looked up", (Integer) Emulator.get("game.MapScene", "panY") < 0);
        Emulator.display().keyReleased(-1);
        Emulator.hold(54, 1500);
        assertTrue("walked right", x() > 200);
        dismissHints();
        int ground = y();
        Emulator.display().keyPressed(50);
        Thread.sleep(300);
        assertTrue("jumped", y() < ground);
        Emulator.display().keyReleased(50);
        Thread.sleep(1500);
        // Reaching posX 520 brings the map's enemy into slot 0, and the waits below let it hurt
        // the hero before the fight.
        while (x() < 520) {
            dismissHints();
            Emulator.hold(54, 200);
        }
        Object[] sprites = (Object[]) Emulator.get(scene(), "sprites");
        for (int i = 0; i < 20 && sprites[0] == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull("the map's enemy came", sprites[0]);
        for (int i = 0; i < 20 && num("lives") == 10; i++) {
            dismissHints();
            Thread.sleep(200);
        }
        assertTrue("the enemy hurt the hero", num("lives") < 10);
        // Turns left, back right and strikes until the kill scores; this enemy is worth 100.
        for (int i = 0; i < 20 && num("currentScore") == 0; i++) {
            dismissHints();
            Emulator.hold(52, 100);
            Emulator.hold(54, 100);
            Emulator.key(53);
        }
        assertEquals("the sword killed it", 100, num("currentScore"));
        dismissHints();
        // hintStep is set to 0 before key 56 throws. flags[2] of the hero is true while the
        // shuriken flies.
        Emulator.set(scene(), "hintStep", 0);
        Emulator.key(56);
        assertEquals("the shuriken flies", true, ((boolean[]) Emulator.get(Emulator.hero(), "flags"))[2]);
    }

    @Test
    public void pauseMenuResumesSetsSoundShowsHelpAndQuits() throws Exception {
        Emulator.newGame();
        pause();
        assertTrue("paused", Emulator.waitStage(3, 2000));
        Emulator.key(-5);
        assertTrue("resumed", Emulator.waitStage(2, 2000));
        pause();
        // Entry 1 is sound: choosing it sets volumeMode, -4 moves GameScreen2.selection to 3, and
        // -6 returns to play.
        select(1);
        Emulator.key(-5);
        assertEquals(true, Emulator.get(Emulator.screen(), "volumeMode"));
        Emulator.key(-4);
        assertEquals(3, Emulator.get("game.GameScreen2", "selection"));
        Emulator.key(-6);
        assertTrue("back in play", Emulator.waitState(6, 2000));
        pause();
        // Entry 2 opens help (state 11) at screenIndex 5, and -7 goes back to the pause menu.
        select(2);
        Emulator.key(-5);
        assertTrue("help", Emulator.waitState(11, 2000));
        assertEquals(5, Emulator.get(Emulator.screen(), "screenIndex"));
        Thread.sleep(500);
        Emulator.key(-7);
        assertTrue("back to the pause menu", Emulator.waitStage(3, 2000));
        select(3);
        // Entry 3 asks before quitting. Once the prompt's background 0x1c3c6b shows at (60, 300),
        // labels must be drawn over it in both bottom corners. -6 then answers yes and reaches the
        // menu.
        Emulator.key(-5);
        assertEquals(true, Emulator.get(Emulator.screen(), "promptVisible"));
        for (int i = 0; i < 20 && Emulator.pixel(60, 300) != 0x1c3c6b; i++) {
            Thread.sleep(50);
        }
        assertTrue("yes in the left corner", drawnOver(0x1c3c6b, 0, 280, 40, 310));
        assertTrue("no in the right corner", drawnOver(0x1c3c6b, 200, 280, 240, 310));
        Emulator.key(-6);
        assertTrue("main menu", Emulator.waitState(2, 3000));
    }

    @Test
    public void aNewGameAfterQuittingToTheMenuHasAHeroThatWalks() throws Exception {
        Emulator.newGame();
        pause();
        select(3);
        Emulator.key(-5);
        Emulator.key(-6);
        assertTrue("main menu", Emulator.waitState(2, 3000));
        Thread.sleep(1500);
        Emulator.newGameFromMenu();
        dismissHints();
        // Finds the hero's screen position through the camera's screenX and
        // MapScene.worldToScreenY, 24 above his posY. 0xc0c0c0 there shows he is drawn in the
        // second game too.
        int screenX = (Integer) Emulator.call(Emulator.get(scene(), "camera"), "screenX", x());
        int screenY = (Integer) Emulator.call("game.MapScene", "worldToScreenY", y() - 24);
        assertEquals("the hero is drawn", 0xc0c0c0, Emulator.pixel(screenX, screenY));
        Emulator.hold(54, 1500);
        assertTrue("walked right", x() > 200);
    }

    @Test
    public void fallingCostsALifeAndTheLastOneEndsTheGame() throws Exception {
        Emulator.continueAt(1);
        assertEquals(2, Emulator.stage());
        assertEquals(0, Emulator.get("game.GameScreen", "chapter"));
        assertEquals(3, num("killCount"));
        // posX 900 stands by a pit that key 51 takes him into (stage 12). The sub-stage then
        // restarts with killCount down from 3 to 2 and lives back at 10.
        Emulator.set(Emulator.hero(), "posX", 900);
        Emulator.key(51);
        assertTrue("fell into the pit", Emulator.waitStage(12, 5000));
        assertTrue("the sub-stage starts again", Emulator.waitStage(2, 15000));
        assertEquals(2, num("killCount"));
        assertEquals(10, num("lives"));
        // With killCount and lives both at 1, walking right into the enemy ends the game (stage
        // 8), and -7 leaves to the menu.
        Emulator.set(scene(), "killCount", 1);
        Emulator.set(scene(), "lives", 1);
        for (int i = 0; i < 40 && Emulator.stage() == 2; i++) {
            Emulator.hold(54, 300);
        }
        assertTrue("the enemy's hit was the last", Emulator.waitStage(8, 10000));
        Thread.sleep(1000);
        Emulator.key(-7);
        assertTrue("main menu", Emulator.waitState(2, 3000));
    }

    @Test
    public void prologueBossLeadsThroughTheStoryToChapterOne() throws Exception {
        Emulator.newGame();
        // Sets field 241, the same field a paid activation writes, so the boss point leads
        // straight to the boss scene with no promo.
        Emulator.call("app.engine.GameCanvas", "setSaveFlag", (byte) 1, 241);
        dismissHints();
        Emulator.set(Emulator.hero(), "posX", 2900);
        Emulator.hold(54, 600);
        assertTrue("boss scene", Emulator.waitStage(6, 5000));
        assertTrue("boss fight", Emulator.waitStage(2, 10000));
        // The prologue boss is kind 13 and, with maxStep set to 1, falls to strikes from 40 px to
        // its right. Stages 18 and 4 then play, each passed with -7, before chapter index 0, sub
        // 0.
        Object boss = ((Object[]) Emulator.get(scene(), "sprites"))[0];
        assertEquals(13, Emulator.get(boss, "kind"));
        Emulator.set(boss, "maxStep", 1);
        for (int i = 0; i < 40 && Emulator.stage() == 2; i++) {
            dismissHints();
            Emulator.set(Emulator.hero(), "posX", (Integer) Emulator.get(boss, "posX") + 40);
            Emulator.hold(52, 100);
            Emulator.key(53);
        }
        assertTrue("rival dialogue", Emulator.waitStage(18, 10000));
        Emulator.key(-7);
        assertTrue("opening story", Emulator.waitStage(4, 10000));
        Emulator.key(-7);
        assertTrue("chapter 1-1", Emulator.waitStage(2, 20000));
        assertEquals(0, Emulator.get("game.GameScreen", "chapter"));
        assertEquals(0, Emulator.get("game.GameScreen", "currentSubStage"));
    }
}
