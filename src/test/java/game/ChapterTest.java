/*
 * Checks chapter progress in play: the exit into the next sub-stage, the arena's kills, three
 * later bosses with their scenes, time over, and where Continue and stage select start. Each test
 * enters play through Emulator.continueAt. It then jumps ahead with goTo or by setting hero and
 * scene fields, and reads GameScreen's static chapter and currentSubStage. The chapter index
 * counts from 0, so index 2 with sub 0 is what the assertions call 3-1. waitStage also requires
 * state 6, so a wait for stage 2 after a scene returns only once play resumes.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ChapterTest {

    @After
    public void stop() throws Exception {
        Emulator.stop();
    }

    private static int chapter() throws Exception {
        return (Integer) Emulator.get("game.GameScreen", "chapter");
    }

    private static int sub() throws Exception {
        return (Integer) Emulator.get("game.GameScreen", "currentSubStage");
    }

    /** Moves on to a stage id the way the map's event cells and the scripts do. */
    private static void goTo(int stageId) throws Exception {
        Emulator.call(Emulator.scene(), "selectStage", stageId);
        // The 20 s allows for loading the stage.
        assertTrue("stage " + stageId, Emulator.waitStage(2, 20000));
        Emulator.waitForHero();
    }

    /** Stands at dx from the target, turns with the given key, jumps if asked and strikes. */
    private static void attack(Object target, int dx, int turn, boolean jump) throws Exception {
        // dx is measured from the target's posX. With dx 40 the hero stands to its right and key
        // 52 turns him to face it; with -84 he stands to its left and key 54 faces it. The 300 ms
        // sleep lets the strike land.
        Emulator.set(Emulator.hero(), "posX", (Integer) Emulator.get(target, "posX") + dx);
        Emulator.hold(turn, 60);
        if (jump) {
            Emulator.key(50);
        }
        Emulator.key(53);
        Thread.sleep(300);
    }

    /** The unit in slot 0, where the boss stages place their boss, once it is there. */
    private static Object boss() throws Exception {
        // Polls 60 times, 50 ms apart, about 3 s. If slot 0 stays empty it returns null, and the
        // callers' next get on the result then throws.
        for (int i = 0; i < 60; i++) {
            Object[] sprites = (Object[]) Emulator.get(Emulator.scene(), "sprites");
            if (sprites != null && sprites[0] != null) {
                return sprites[0];
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void walkingIntoTheExitLoadsTheNextSubStageAndRecordsProgress() throws Exception {
        Emulator.continueAt(1);
        assertEquals(0, chapter());
        // posX 3260 is near the exit of 1-1. Walking right until the stage leaves 2 reaches it,
        // and readSaveField(33, 1) returning 1 shows the recorded progress.
        Emulator.set(Emulator.hero(), "posX", 3260);
        for (int i = 0; i < 10 && Emulator.stage() == 2; i++) {
            Emulator.hold(54, 300);
        }
        assertTrue("next sub-stage", Emulator.waitStage(2, 20000));
        assertEquals(0, chapter());
        assertEquals(1, sub());
        assertEquals(1, Emulator.call("app.engine.GameCanvas", "readSaveField", 33, 1));
    }

    @Test
    public void tenKillsInTheArenaOpenTheNextChapter() throws Exception {
        Emulator.continueAt(1);
        // Stage id 6 is chapter index 1, sub-stage 2, the arena.
        goTo(6);
        assertEquals(1, chapter());
        assertEquals(2, sub());
        // Walking on from posX 1760 plays the intro that locks the arena, which introPlayed shows.
        Emulator.set(Emulator.hero(), "posX", 1760);
        Emulator.hold(54, 300);
        assertEquals("arena locked", true, Emulator.get("game.MapScene", "introPlayed"));
        // Setting bossHits to 9 leaves a single kill to make. Whatever enemy appears in slot 0 is
        // struck until the chapter changes, for up to 60 passes.
        Emulator.set("game.GameScreen", "bossHits", 9);
        for (int i = 0; i < 60 && chapter() == 1; i++) {
            Object[] sprites = (Object[]) Emulator.get(Emulator.scene(), "sprites");
            if (sprites[0] != null) {
                attack(sprites[0], 40, 52, false);
            } else {
                Thread.sleep(200);
            }
        }
        assertTrue("chapter 3-1", Emulator.waitStage(2, 20000));
        assertEquals(2, chapter());
        assertEquals(0, sub());
    }

    @Test
    public void finalBossPlaysTheEndingThenSavesTheFlagAndScoreAndOpensSpecialMode() throws Exception {
        Emulator.continueAt(1);
        // Stage id 22 holds the final boss, kind 24. currentScore is set to 4321 so the saved
        // score can be checked later. With maxStep set to 1, jumping strikes from 84 px to the
        // boss's left end the fight.
        goTo(22);
        Object boss = boss();
        assertEquals(24, Emulator.get(boss, "kind"));
        Emulator.set(Emulator.scene(), "currentScore", 4321);
        Emulator.set(boss, "maxStep", 1);
        for (int i = 0; i < 60 && Emulator.stage() == 2; i++) {
            attack(boss, -84, 54, true);
        }
        // The ending is stage 7, and -7 moves on to stage 8, where gameCleared is true and field
        // 209 holds 1. The next -7 reaches the menu, by which time field 148 holds the 4321.
        assertTrue("ending", Emulator.waitStage(7, 20000));
        Thread.sleep(1000);
        Emulator.key(-7);
        assertTrue("cleared", Emulator.waitStage(8, 5000));
        assertEquals(true, Emulator.get("game.GameScreen2", "gameCleared"));
        assertEquals(1, Emulator.call("app.engine.GameCanvas", "readSaveField", 209, 0));
        Thread.sleep(1000);
        Emulator.key(-7);
        assertTrue("menu", Emulator.waitState(2, 3000));
        assertEquals(4321, Emulator.call("app.engine.GameCanvas", "readSaveField", 148, 0));
        Thread.sleep(1500);
        // After the ending, menu entry 2 starts the special mode with bossPending set and
        // killCount 1.
        Emulator.choose(2);
        assertTrue("special mode", Emulator.waitStage(2, 20000));
        assertEquals(true, Emulator.get("game.GameScreen2", "bossPending"));
        assertEquals(1, Emulator.get(Emulator.scene(), "killCount"));
    }

    @Test
    public void crystalHitsBeatTheBossAndItsScenesLeadToChapterFour() throws Exception {
        Emulator.continueAt(1);
        // Stage id 20 is chapter index 6. It plays scene stage 13 before its boss, kind 22, and
        // scene 14 after it.
        goTo(20);
        assertEquals(6, chapter());
        assertTrue("scene before the boss", Emulator.waitStage(13, 5000));
        assertTrue("boss fight", Emulator.waitStage(2, 20000));
        assertEquals(22, Emulator.get(boss(), "kind"));
        // Each pass refills lives, puts the hero at (216, 164), faces left with 52 and strikes.
        // These are the crystal hits, repeated up to 40 times.
        for (int i = 0; i < 40 && Emulator.stage() == 2; i++) {
            Emulator.set(Emulator.scene(), "lives", 10);
            Emulator.set(Emulator.hero(), "posX", 216);
            Emulator.set(Emulator.hero(), "posY", 164);
            Emulator.hold(52, 60);
            Emulator.key(53);
            Thread.sleep(300);
        }
        assertTrue("scene after the boss", Emulator.waitStage(14, 10000));
        // Allows up to two minutes for the scenes to play out into chapter index 3, sub 0.
        for (int i = 0; i < 120 && Emulator.stage() != 2; i++) {
            Thread.sleep(1000);
        }
        assertEquals("chapter 4-1", 3, chapter());
        assertEquals(0, sub());
    }

    @Test
    public void flyingBossStageOpensAndClosesWithItsScenesThenTheFinalStage() throws Exception {
        Emulator.continueAt(1);
        // Stage id 21 is chapter index 7. Scenes 15 and 16 surround the flying boss, kind 23, and
        // chapter index 8 follows.
        goTo(21);
        assertEquals(7, chapter());
        assertTrue("scene before the boss", Emulator.waitStage(15, 5000));
        assertTrue("boss fight", Emulator.waitStage(2, 20000));
        Object boss = boss();
        assertEquals(23, Emulator.get(boss, "kind"));
        Emulator.set(boss, "maxStep", 1);
        for (int i = 0; i < 60 && Emulator.stage() == 2; i++) {
            Emulator.set(Emulator.scene(), "lives", 10);
            // Keeps the hero's posY 20 more than the boss's, so the strikes from 40 px to its
            // right reach it while it flies.
            Emulator.set(Emulator.hero(), "posY", (Integer) Emulator.get(boss, "posY") + 20);
            attack(boss, 40, 52, false);
        }
        assertTrue("scene after the boss", Emulator.waitStage(16, 10000));
        for (int i = 0; i < 120 && chapter() != 8; i++) {
            Thread.sleep(1000);
        }
        assertEquals("final stage", 8, chapter());
    }

    @Test
    public void timeOverOffersRetryOrTheMenu() throws Exception {
        Emulator.continueAt(1);
        // A timeLimit of 1 runs out almost at once into time over (stage 9). From there -6 replays
        // the chapter from index 0, and -7 leaves to the menu.
        Emulator.set(Emulator.scene(), "timeLimit", 1);
        assertTrue("time over", Emulator.waitStage(9, 5000));
        Thread.sleep(500);
        Emulator.key(-6);
        assertTrue("chapter again", Emulator.waitStage(2, 20000));
        assertEquals(0, chapter());
        Emulator.set(Emulator.scene(), "timeLimit", 1);
        assertTrue("time over", Emulator.waitStage(9, 5000));
        Thread.sleep(500);
        Emulator.key(-7);
        assertTrue("menu", Emulator.waitState(2, 3000));
    }

    @Test
    public void continueAndStageSelectStartAtTheChaptersEntered() throws Exception {
        // continueAt(3) enters chapter index 2, just as continueAt(1) enters index 0, so a
        // Continue point of n starts chapter n - 1.
        Emulator.continueAt(3);
        assertEquals(2, chapter());
        // The fresh start clears the record, so the first three levelUnlocked entries are set by
        // hand. Menu entry 1 opens stage select (state 11), where two presses of -2 and then -5
        // start chapter index 1 at sub 0.
        Emulator.start();
        Emulator.toCover(-6);
        boolean[] unlocked = (boolean[]) Emulator.get("game.GameScreen2", "levelUnlocked");
        unlocked[0] = unlocked[1] = unlocked[2] = true;
        Emulator.key(-5);
        Emulator.waitState(2, 3000);
        Thread.sleep(1500);
        Emulator.choose(1);
        assertEquals(11, Emulator.state());
        Thread.sleep(800);
        Emulator.key(-2);
        Thread.sleep(600);
        Emulator.key(-2);
        Thread.sleep(600);
        Emulator.key(-5);
        assertTrue("chapter 2", Emulator.waitStage(2, 20000));
        assertEquals(1, chapter());
        assertEquals(0, sub());
    }
}
