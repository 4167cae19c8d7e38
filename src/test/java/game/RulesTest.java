package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class RulesTest {

    /**
     * Runs after each test, even one whose assertion failed, so every test starts from a stopped
     * emulator.
     */
    @After
    public void stop() throws Exception {
        Emulator.stop();
    }

    @Test
    public void stageIdsAddressChapterSubStageAndMap() throws Exception {
        Emulator.start();
        Emulator.toCover(-6);
        // Index of each chapter's first map. Chapters 0, 1, 3, 4 and 5 hold three maps, chapter 2
        // holds four (6 to 9), and chapters 6 to 8 hold one each.
        int[] firstMap = {0, 3, 6, 10, 13, 16, 19, 20, 21, 22};
        for (int chapter = 0; chapter < 10; chapter++) {
            assertEquals(firstMap[chapter], Emulator.call("game.GameScreen", "getAnchor", chapter, 0));
        }
        int[] chapterOf = {0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 7, 8};
        // Stage ids start at 1 and maps at 0. For example, stage 11 lands in chapter 3 on map 10,
        // which is that chapter's first.
        for (int id = 1; id <= 22; id++) {
            Emulator.call(Emulator.scene(), "selectStage", id);
            int chapter = (Integer) Emulator.get("game.GameScreen", "chapter");
            int sub = (Integer) Emulator.get("game.GameScreen", "currentSubStage");
            assertEquals("stage " + id, chapterOf[id - 1], chapter);
            assertEquals("map of stage " + id, id - 1, Emulator.call("game.GameScreen", "getAnchor", chapter, sub));
        }
    }

    @Test
    public void sineAndCosinePointWhereTheAngleLooks() throws Exception {
        Emulator.start();
        Emulator.toCover(-6);
        int[][] directions = {{10, 0}, {10, 10}, {0, 10}, {-10, 10}, {-10, 0}, {-10, -10}, {0, -10}, {10, -10}, {-3, 7}, {5, -9}};
        for (int[] d : directions) {
            int angle = (Integer) Emulator.call("app.engine.GameCanvas", "angle", d[0], d[1]);
            int cos = (Integer) Emulator.call("app.engine.GameCanvas", "cosine", angle);
            int sin = (Integer) Emulator.call("app.engine.GameCanvas", "sine", angle);
            // Near an axis one component is close to 0 and its sign may flip, so magnitudes below
            // 20 pass either way.
            assertTrue("x of " + angle, Integer.signum(cos) == Integer.signum(d[0]) || Math.abs(cos) < 20);
            assertTrue("y of " + angle, Integer.signum(sin) == Integer.signum(d[1]) || Math.abs(sin) < 20);
            // Unit length is 1024. The squared length may miss 1024² by under 40·1024, about 4%,
            // which is roughly 2% or 20 units of length.
            assertTrue("length of " + angle, Math.abs(cos * cos + sin * sin - 1024 * 1024) < 1024 * 40);
        }
    }

    @Test
    public void pickedUpItemsScoreHealAndStopTime() throws Exception {
        Emulator.newGame();
        Object scene = Emulator.scene();
        Object hero = Emulator.hero();
        int[] ids = {7, 9, 9, 10};
        Emulator.set(scene, "cooldown", 0);
        Emulator.set(scene, "lives", 6);
        for (int id : ids) {
            ((int[]) Emulator.get(scene, "pickupIds"))[0] = id;
            ((int[]) Emulator.get(scene, "pickupStates"))[0] = 4;
            ((int[]) Emulator.get(scene, "pickupX"))[0] = (Integer) Emulator.get(hero, "posX");
            ((int[]) Emulator.get(scene, "pickupY"))[0] = (Integer) Emulator.get(hero, "posY") - 20;
            // Waits at most 20 × 100 ms = 2 s for the item to leave state 4. A missed pickup shows
            // only in the final assertions.
            for (int i = 0; i < 20 && ((int[]) Emulator.get(scene, "pickupStates"))[0] == 4; i++) {
                // the hero's own grace after a hit, so that no enemy hurts it between the pots
                Emulator.set(scene, "cooldown", 0);
                Thread.sleep(100);
            }
            // Pauses before slot 0 is reused for the next id.
            Thread.sleep(300);
        }
        assertEquals("score bag", 500, Emulator.get(scene, "currentScore"));
        assertEquals("health pots, at most 10", 10, Emulator.get(scene, "lives"));
        assertEquals("hourglass hint seen and saved", 1, Emulator.get("game.GameScreen2", "extraSetting"));
        assertEquals(1, Emulator.call("app.engine.GameCanvas", "readSaveField", 257, 0));
        assertEquals("time stands still", true, Emulator.get("game.GameScreen", "soundOn"));
    }
}
