package game;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator without a window, the way the phone runs it, and
 * reads its state. The game's classes live in the emulator's MIDlet class loader,
 * so their fields are read by reflection.
 */
final class Emulator {

    static void start() throws Exception {
        new Thread(() -> Headless.main(new String[]{"--resizableDevice", "240", "320", "game.STA"})).start();
        for (int i = 0; i < 100 && (MIDletBridge.getCurrentMIDlet() == null || display() == null || display().getCurrent() == null); i++) {
            Thread.sleep(100);
        }
    }

    static Object get(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    static void set(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }

    static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static Field field(String className, String name) throws Exception {
        Class<?> c = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(className);
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static int state() throws Exception {
        return (Integer) get("game.GameScreen2", "currentState");
    }

    static boolean waitState(int state, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (state() == state) {
                return true;
            }
        }
        return false;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key as the phone's keypad does, a few frames apart. */
    static void key(int code) throws Exception {
        display().keyPressed(code);
        Thread.sleep(150);
        display().keyReleased(code);
        Thread.sleep(250);
    }
}
