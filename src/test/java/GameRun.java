import java.lang.reflect.InvocationTargetException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a test's script inside the game as MicroEmulator loads it: the emulator starts the MIDlet once per
 * test JVM, and the script (a method of the test class) runs in the MIDlet's class loader, so that it sees
 * the running game's classes, and drives it with key presses, as a user would.
 */
public class GameRun {

    /**
     * The digit keys 2, 8, 4, 6 and 5 by their character codes; the soft keys have negative codes.
     */
    public static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Guarded by the lock on GameRun.class: whichever test runs first starts the emulator, once
     * per JVM.
     */
    private static boolean started;

    /** Runs the method {@code script} of this test class inside the running game. */
    protected void play(String script) throws Throwable {
        synchronized (GameRun.class) {
            if (!started) {
                started = true;
                Headless.main(new String[] {"--resizableDevice", "240", "320", "GameMIDlet"});
            }
        }
        // Up to 30 seconds for the emulator to load the MIDlet.
        long end = System.currentTimeMillis() + 30000;
        while (MIDletBridge.getCurrentMIDlet() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // Loads this test class again through the MIDlet's loader; in the runner's copy the game
        // classes would be other classes, with none of the running game's statics.
        Object test = loader.loadClass(getClass().getName()).newInstance();
        try {
            test.getClass().getMethod(script).invoke(test);
        } catch (InvocationTargetException e) {
            // Rethrows the script's own failure, so JUnit reports the assertion rather than the
            // reflection wrapper.
            throw e.getCause();
        }
    }

    public static GameScreen screen() {
        return Screen.sharedUtil;
    }

    public static BattleScreen game() {
        return OptionMenu.ui;
    }

    public static OptionMenu menu() {
        // Null whenever the current scene is anything but a menu or label.
        return screen().scene instanceof OptionMenu ? (OptionMenu) screen().scene : null;
    }

    public static void press(int... keyCodes) throws Exception {
        for (int i = 0; i < keyCodes.length; i++) {
            screen().keyPressed(keyCodes[i]);
            // The sleeps let the game's thread see the press and the release as separate events.
            Thread.sleep(100);
            screen().keyReleased(keyCodes[i]);
            Thread.sleep(250);
        }
    }

    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Also waits for the screen and the game to exist, so conditions need no null checks;
        // fails after 30 seconds.
        while (screen() == null || game() == null || !condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the game");
            }
            Thread.sleep(50);
        }
    }

    /** From the start: answers the sound prompt (yes or no) and waits for the title menu. */
    public static void toTitle(boolean sound) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return menu() != null && menu() == game().headerPanel;
            }
        });
        if (sound) {
            // LEFT picks yes; fire alone answers no.
            press(LEFT);
        }
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                if (game().phase == 8) {
                    press(FIRE); // skips the opening story
                }
                return game().phase == 4 && menu() != null && menu().kind == 14;
            }
        });
    }
}
