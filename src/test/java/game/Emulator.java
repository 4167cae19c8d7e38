package game;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Runs the game in MicroEmulator without a window, the way the phone runs it, and
 * reads its state. The game's classes live in the emulator's MIDlet class loader,
 * so their members are reached by reflection. The record store is kept in files
 * under a fresh home folder, so that it outlives a restart of the game.
 */
final class Emulator {

    /** Starts the game on a phone whose record store is empty. */
    static void start() throws Exception {
        // A running game is ended first, so its MIDlet is not taken for the new one.
        stop();
        // user.home moves to a temp folder once per JVM; later starts reuse it and only empty it.
        if (!System.getProperty("user.home").contains("renlong-test")) {
            System.setProperty("user.home", Files.createTempDirectory("renlong-test").toString());
        }
        // Suite folders are emptied but kept; a missing store lists as null and is skipped.
        File[] suites = recordStore().listFiles();
        for (int i = 0; suites != null && i < suites.length; i++) {
            for (File f : suites[i].listFiles()) {
                f.delete();
            }
        }
        restart();
    }

    /** Ends the game if it runs and starts it again, keeping the record store. */
    static void restart() throws Exception {
        stop();
        Object before = MIDletBridge.getCurrentMIDlet();
        // Headless runs on its own thread so this one can poll; the 240 by 320 screen matches the
        // row width in pixel().
        new Thread(() -> Headless.main(new String[]{"--rms", "file", "--resizableDevice", "240", "320", "game.STA", "--propertiesjad", "renlong.jad"})).start();
        // Up to 10 s for a new MIDlet instance of the game's class with a displayable shown.
        for (int i = 0; i < 100 && (MIDletBridge.getCurrentMIDlet() == before || !running()
                || display() == null || display().getCurrent() == null); i++) {
            Thread.sleep(100);
        }
    }

    /** Waits for the sound prompt and answers it with the given soft key, leaving the game on the cover. */
    static void toCover(int softKey) throws Exception {
        waitState(4, 20000);
        key(softKey);
        waitState(0, 3000);
        Thread.sleep(1200);
        // the cover takes keys once its intro has run, which a slow machine draws later
        for (int i = 0; i < 200 && !Integer.valueOf(3).equals(get(screen(), "introStage")); i++) {
            Thread.sleep(50);
        }
    }

    /** Ends the game as the phone does when it is closed, if it still runs. */
    static void stop() throws Exception {
        if (running()) {
            ((javax.microedition.midlet.MIDlet) MIDletBridge.getCurrentMIDlet()).notifyDestroyed();
        }
        // Up to 5 s for the game to go.
        for (int i = 0; i < 50 && running(); i++) {
            Thread.sleep(100);
        }
    }

    static boolean running() {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // Only the game's own MIDlet class counts; any other current MIDlet reads as not running.
        return midlet != null && midlet.getClass().getName().equals("game.STA");
    }

    static Class<?> type(String className) throws Exception {
        // Classes must come from the MIDlet's loader; a same-named class loaded here would be a
        // separate copy with its own static fields.
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(className);
    }

    static Object get(String className, String name) throws Exception {
        return field(type(className), name).get(null);
    }

    static void set(String className, String name, Object value) throws Exception {
        field(type(className), name).set(null, value);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // Walks up to the declaring class; a name no class declares runs past Object and ends in a
        // NullPointerException.
        while (!declares(c, name)) {
            c = c.getSuperclass();
        }
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static boolean declares(Class<?> c, String name) {
        for (Field f : c.getDeclaredFields()) {
            if (f.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    static Object call(String className, String name, Object... args) throws Exception {
        return invoke(type(className), null, name, args);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        return invoke(target.getClass(), target, name, args);
    }

    private static Object invoke(Class<?> c, Object target, String name, Object... args) throws Exception {
        // Only the class's own declared methods, matched by name and argument count; among
        // overloads of equal arity the first one reflection lists wins. Boxed arguments are
        // unboxed but never narrowed, so a byte parameter needs a Byte.
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object screen() throws Exception {
        return get("app.engine.GameCanvas", "stateManager");
    }

    static int state() throws Exception {
        return (Integer) get("game.GameScreen2", "currentState");
    }

    static boolean waitState(int state, long millis) throws Exception {
        // Polls every 50 ms and returns false on timeout without throwing, so callers that ignore
        // the result carry on.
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

    /** Moves the main menu's selector to an entry and chooses it. */
    static void choose(int entry) throws Exception {
        // Eight entries that wrap, so any entry from 0 to 7 is reached; any other value never ends
        // the loop.
        for (int i = (Integer) get(screen(), "selectedMenu"); i != entry; i = (i + 1) % 8) {
            key(-2);
            Thread.sleep(400);
        }
        key(-5);
        Thread.sleep(1000);
    }

    static void hold(int code, long millis) throws Exception {
        display().keyPressed(code);
        Thread.sleep(millis);
        display().keyReleased(code);
        Thread.sleep(250);
    }

    /** The colour the phone's screen shows at a point. */
    static int pixel(int x, int y) {
        // Row-major with rows 240 pixels wide and alpha masked off; (60, 300) is index 72060.
        return DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getData()[y * 240 + x] & 0xffffff;
    }

    static Object scene() throws Exception {
        return get(screen(), "scene");
    }

    static Object hero() throws Exception {
        return get("game.GameScreen", "hero");
    }

    static int stage() throws Exception {
        return (Integer) get(scene(), "stage");
    }

    static boolean waitStage(int stage, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // A stage counts only while the state is 6.
            if (state() == 6 && stage() == stage) {
                return true;
            }
        }
        return false;
    }

    /** From a fresh start: main menu, start, new game, until the prologue plays. */
    static void newGame() throws Exception {
        start();
        toCover(-6);
        key(-5);
        waitState(2, 3000);
        Thread.sleep(1500);
        newGameFromMenu();
    }

    /** From the main menu: start, new game, until the prologue plays. */
    static void newGameFromMenu() throws Exception {
        choose(0);
        key(-5);
        waitStage(2, 15000);
        // Up to 5 s for the first hint to hold the scene.
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(get(scene(), "dirty")); i++) {
            Thread.sleep(50);
        }
    }

    /** Starts the game with a record that holds the given Continue point, and continues there. */
    static void continueAt(int highestLevel) throws Exception {
        start();
        toCover(-6);
        set("game.GameScreen2", "highestLevel", highestLevel);
        key(-5);
        waitState(2, 3000);
        Thread.sleep(1500);
        choose(0);
        // One step down from New game, the first start entry, is Continue.
        key(-2);
        Thread.sleep(600);
        key(-5);
        waitStage(2, 20000);
        waitForHero();
    }

    /** Waits for the hero to stand; a start hanging on a wall is left with a jump, as the player does. */
    static void waitForHero() throws Exception {
        // At most 40 polls 100 ms apart, about 4 s.
        for (int i = 0; i < 40 && (Integer) get(hero(), "type") != 2; i++) {
            if ((Integer) get(hero(), "type") == 12) {
                key(50);
            }
            Thread.sleep(100);
        }
    }

    static File recordStore() {
        return new File(System.getProperty("user.home"), ".microemulator");
    }
}
