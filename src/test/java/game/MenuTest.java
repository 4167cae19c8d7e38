package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class MenuTest {

    @After
    public void stop() throws Exception {
        Emulator.stop();
    }

    private static void startToMenu() throws Exception {
        Emulator.start();
        toMenu(-6);
    }

    private static void toMenu(int softKey) throws Exception {
        Emulator.toCover(softKey);
        Emulator.key(-5);
        assertTrue(Emulator.waitState(2, 3000));
        Thread.sleep(1500);
    }

    @Test
    public void soundPromptPlaysWithSavedVolumeOrMutes() throws Exception {
        Emulator.start();
        Emulator.toCover(-6);
        // -6 gives setting 2, volume 40; -7 gives 0 and 0. Volume is 20 per step.
        assertEquals(2, Emulator.get("game.GameScreen2", "selection"));
        assertEquals(40, Emulator.get("app.engine.GameCanvas", "volume"));
        Emulator.restart();
        Emulator.toCover(-7);
        assertEquals(0, Emulator.get("game.GameScreen2", "selection"));
        assertEquals(0, Emulator.get("app.engine.GameCanvas", "volume"));
    }

    @Test
    public void mainMenuEntriesLeadToTheirScreens() throws Exception {
        startToMenu();
        // Entries 1 and 2 stay on the menu with a message while nothing is unlocked or cleared.
        Emulator.choose(1);
        assertEquals(2, Emulator.state());
        assertEquals("\u76ee\u524d\u6ca1\u6709\u53ef\u9009\u5173\u5361\uff01", Emulator.get(Emulator.screen(), "messageText"));
        Emulator.choose(2);
        assertEquals(2, Emulator.state());
        assertEquals("\u901a\u5173\u540e\u65b9\u53ef\u8fdb\u5165\uff01", Emulator.get(Emulator.screen(), "messageText"));
        // Each row holds the entry, the state it opens and, for state 11, the screenIndex.
        int[][] entries = {{0, 7, 0}, {4, 11, 4}, {5, 11, 5}, {6, 11, 6}, {7, 124, 0}};
        for (int[] entry : entries) {
            Emulator.choose(entry[0]);
            assertEquals(entry[1], Emulator.state());
            if (entry[1] == 11) {
                assertEquals(entry[2], Emulator.get(Emulator.screen(), "screenIndex"));
            }
            Emulator.key(-7);
            assertTrue(Emulator.waitState(2, 3000));
            Thread.sleep(1500);
        }
    }

    @Test
    public void quitAsksThenShowsMoreGamesThenEnds() throws Exception {
        startToMenu();
        // Entry 7 asks first; -6 leads to state 123, and -7 there ends the program.
        Emulator.choose(7);
        Emulator.key(-6);
        assertTrue(Emulator.waitState(123, 2000));
        Emulator.key(-7);
        Thread.sleep(1000);
        assertFalse(Emulator.running());
    }

    @Test
    public void exitEntryEndsTheProgram() throws Exception {
        startToMenu();
        Emulator.choose(3);
        Thread.sleep(1000);
        assertFalse(Emulator.running());
    }

    @Test
    public void volumeSliderStepsPlaysAndSaves() throws Exception {
        startToMenu();
        Emulator.choose(4);
        Emulator.key(-4);
        assertEquals(3, Emulator.get("game.GameScreen2", "selection"));
        // One step right: 3 times 20 is 60.
        assertEquals(60, Emulator.get("app.engine.GameCanvas", "volume"));
        Thread.sleep(1000);
        assertNotNull("huolun played", Emulator.get("app.engine.GameCanvas", "currentSound"));
        // 54 raises the setting to 4, then 52 and -3 each lower it, ending at 2.
        for (int code : new int[]{54, 52, -3}) {
            Thread.sleep(1000);
            Emulator.key(code);
        }
        assertEquals(2, Emulator.get("game.GameScreen2", "selection"));
        Emulator.key(-6);
        assertTrue(Emulator.waitState(2, 2000));
        // 225 is 0xE1: one byte at offset 14 holds the setting.
        assertEquals(2, Emulator.call("app.engine.GameCanvas", "readSaveField", 225, 0));
    }

    @Test
    public void helpScrollsAndSwitchesToAbout() throws Exception {
        startToMenu();
        Emulator.choose(5);
        Object list = Emulator.get(Emulator.screen(), "activeList");
        // More than ten lines, so the list can scroll.
        assertTrue((Integer) Emulator.get(list, "lineCount") > 10);
        Emulator.key(-2);
        assertTrue((Integer) Emulator.get(Emulator.screen(), "listScroll") > 0);
        Emulator.key(-1);
        Emulator.key(-1);
        assertEquals(0, Emulator.get(Emulator.screen(), "listScroll"));
        Emulator.key(-4);
        assertEquals(6, Emulator.get(Emulator.screen(), "screenIndex"));
        assertEquals("\u5fcd\u9f99", ((String[]) Emulator.get(Emulator.get(Emulator.screen(), "activeList"), "lines"))[0]);
        Emulator.key(-3);
        // Left returns to the very same list object.
        assertEquals(list, Emulator.get(Emulator.screen(), "activeList"));
        Emulator.key(-7);
        assertTrue(Emulator.waitState(2, 2000));
    }

    @Test
    public void progressSurvivesARestart() throws Exception {
        startToMenu();
        // Set in memory only; leaving the volume screen with -6 writes them to the record together
        // with the setting.
        boolean[] unlocked = (boolean[]) Emulator.get("game.GameScreen2", "levelUnlocked");
        unlocked[0] = true;
        unlocked[1] = true;
        Emulator.set("game.GameScreen2", "highestLevel", 2);
        Emulator.set("game.GameScreen2", "totalScore", 12345);
        Emulator.set("game.GameScreen2", "gameCleared", true);
        Emulator.set("game.GameScreen2", "extraSetting", 1);
        Emulator.choose(4);
        Emulator.key(-4);
        Emulator.key(-6);
        Emulator.restart();
        toMenu(-6);
        assertEquals(3, Emulator.get("game.GameScreen2", "setting"));
        assertEquals(60, Emulator.get("app.engine.GameCanvas", "volume"));
        unlocked = (boolean[]) Emulator.get("game.GameScreen2", "levelUnlocked");
        assertTrue(unlocked[0] && unlocked[1] && !unlocked[2]);
        assertEquals(2, Emulator.get("game.GameScreen2", "highestLevel"));
        assertEquals(12345, Emulator.get("game.GameScreen2", "totalScore"));
        assertEquals(true, Emulator.get("game.GameScreen2", "gameCleared"));
        assertEquals(1, Emulator.get("game.GameScreen2", "extraSetting"));
        Emulator.choose(1);
        assertEquals(11, Emulator.state());
        // With levels unlocked, entry 1 opens stage select at screenIndex 1.
        assertEquals(1, Emulator.get(Emulator.screen(), "screenIndex"));
    }

    @Test
    public void pausedScreenUntilLeftSoft() throws Exception {
        startToMenu();
        // Pausing hides the game; fire leaves it hidden and only -6 shows it again.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        Thread.sleep(300);
        assertEquals(true, Emulator.get("app.engine.GameCanvas", "hidden"));
        Emulator.key(-5);
        assertEquals(true, Emulator.get("app.engine.GameCanvas", "hidden"));
        Emulator.key(-6);
        assertEquals(false, Emulator.get("app.engine.GameCanvas", "hidden"));
        assertEquals(2, Emulator.state());
    }

    @Test
    public void saveFieldsPackLowNibbleSizeAndOffset() throws Exception {
        Emulator.start();
        Emulator.toCover(-6);
        // 148 is 0x94: size 4 in the low nibble, offset 9 above it. 0x12345678 goes in low byte
        // first, 0x78 at data[9] up to 0x12 at data[12].
        Emulator.call("app.engine.GameCanvas", "writeSaveField", 0x12345678, 148, 0);
        byte[] data = (byte[]) Emulator.get("app.engine.GameCanvas", "saveData");
        assertEquals(0x78, data[9] & 0xff);
        assertEquals(0x12, data[12] & 0xff);
        assertEquals(0x12345678, Emulator.call("app.engine.GameCanvas", "readSaveField", 148, 0));
        // 33 is 0x21, one byte from offset 2; index 6 moves six sizes on, to data[8], and 0x1ff
        // keeps only 0xff.
        Emulator.call("app.engine.GameCanvas", "writeSaveField", 0x1ff, 33, 6);
        assertEquals(0xff, data[8] & 0xff);
        assertEquals(0xff, Emulator.call("app.engine.GameCanvas", "readSaveField", 33, 6));
        // 257 is 0x101, one byte from offset 16 at index 1; the test expects 0 to read back.
        Emulator.call("app.engine.GameCanvas", "writeSaveField", 7, 257, 1);
        assertEquals(0, Emulator.call("app.engine.GameCanvas", "readSaveField", 257, 1));
    }
}
