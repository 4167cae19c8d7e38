package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void loadsThroughSoundPromptToCoverThenMainMenu() throws Exception {
        Emulator.start();
        assertEquals("app.engine.GameCanvas", Emulator.display().getCurrent().getClass().getName());
        // Loading may take up to 20 s before state 4, the sound prompt.
        assertTrue("sound prompt after loading", Emulator.waitState(4, 20000));
        assertEquals(-100, Emulator.get("game.GameLogic", "loadState"));
        Emulator.key(-6);
        assertTrue("cover", Emulator.waitState(0, 3000));
        Thread.sleep(1200);
        Emulator.key(-5);
        assertTrue("main menu", Emulator.waitState(2, 3000));
        Thread.sleep(1500);
        // The menu opens on entry 0. Key -2 moves it to 1 and key -1 back, each read after a 400
        // ms pause.
        assertEquals(0, Emulator.get(Emulator.screen(), "selectedMenu"));
        Emulator.key(-2);
        Thread.sleep(400);
        assertEquals(1, Emulator.get(Emulator.screen(), "selectedMenu"));
        Emulator.key(-1);
        Thread.sleep(400);
        assertEquals(0, Emulator.get(Emulator.screen(), "selectedMenu"));
    }
}
