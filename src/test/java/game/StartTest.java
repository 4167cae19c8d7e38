package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void loadsToCoverThenMainMenu() throws Exception {
        Emulator.start();
        assertTrue("canvas shown", Emulator.display().getCurrent().getClass().getName().equals("app.engine.GameCanvas"));
        assertTrue("cover after loading", Emulator.waitState(0, 20000));
        assertEquals(-100, Emulator.get("game.GameLogic", "loadState"));
        Thread.sleep(1500);
        Emulator.key(-5);
        assertTrue("main menu", Emulator.waitState(2, 3000));
        Thread.sleep(1500);
        Object menu = Emulator.get("app.engine.GameCanvas", "stateManager");
        assertEquals(0, Emulator.get(menu, "selectedMenu"));
        Emulator.key(-2);
        Thread.sleep(600);
        assertEquals(1, Emulator.get(menu, "selectedMenu"));
        Emulator.key(-1);
        Thread.sleep(600);
        assertEquals(0, Emulator.get(menu, "selectedMenu"));
    }
}
