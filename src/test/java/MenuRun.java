import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;

/** Steps shared by the title-menu job tests: picking menu entries, answering the billing form, reaching the map. */
public class MenuRun extends GameRun {

    /**
     * Same value as Canvas.KEY_STAR.
     */
    public static final int STAR = 42;

    /** On the title picker, presses Right until {@code label} is shown, then confirms it with fire. */
    public static void choose(String label) throws Exception {
        // The bound of 12 presses stops the loop when the label never shows; the check after it
        // then fails instead of firing on the wrong entry.
        for (int i = 0; i < 12 && !label.equals(menu().lines[menu().optionId]); i++) {
            press(RIGHT);
        }
        if (!label.equals(menu().lines[menu().optionId])) {
            throw new AssertionError(label + " is not on the title menu");
        }
        press(FIRE);
    }

    /** In an open list menu (kind 11), presses Down until {@code label} is selected, then confirms it with fire. */
    public static void select(String label) throws Exception {
        // As in choose, but a list menu moves with Down; 12 presses at most, then the check below
        // fails.
        for (int i = 0; i < 12 && !label.equals(menu().lines[menu().optionId]); i++) {
            press(DOWN);
        }
        if (!label.equals(menu().lines[menu().optionId])) {
            throw new AssertionError(label + " is not in the menu");
        }
        press(FIRE);
    }

    public static void waitForTitleMenu() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                // Requiring the current game as owner keeps a kind-14 menu left from an older
                // screen from counting as the title.
                return game().phase == 4 && menu() != null && menu().kind == 14 && menu().owner == game();
            }
        });
    }

    /** Title → New game → left soft on the chapter list; fire through the narration until the player has the map. */
    public static void newGameToMap() throws Exception {
        choose(Screen.getString(0));
        press(SOFT_LEFT);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // Fires through each narration or title panel once it reaches state 2, so the wait
                // itself drives the story forward.
                if (menu() != null && (menu().kind == 7 || menu().kind == 10) && menu().state == 2) {
                    press(FIRE);
                }
                return screen().scene == game() && game().phase == 11 && game().state == 0 && game().scriptStep == 21;
            }
        });
    }

    /** The text the billing form (ProgressForm) shows. */
    public static String formText() throws Exception {
        // The form keeps its text in a private field, so it is read by reflection; game().map is
        // the form itself.
        Field item = ProgressForm.class.getDeclaredField("messageItem");
        item.setAccessible(true);
        return ((StringItem) item.get(game().map)).getText();
    }

    public static boolean formShown() {
        return Display.getDisplay(GameMIDlet.instance).getCurrent() == game().map;
    }

    /** Presses the form's OK or Cancel command, as the device's soft key does, and waits for its answer. */
    public static void formCommand(boolean ok) throws Exception {
        Field field = ProgressForm.class.getDeclaredField(ok ? "okCommand" : "cancelCommand");
        field.setAccessible(true);
        final String before = formText();
        // Calls the command handler directly, the same path a soft key takes, so no key mapping is
        // needed.
        game().map.commandAction((Command) field.get(game().map), game().map);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // && binds tighter than ||: done when the form has closed, or its text has changed
                // to something not starting with "Crex Pecks Feakes".
                return !formShown() || !formText().equals(before) && !formText().startsWith("Crex Pecks Feakes");
            }
        });
        Thread.sleep(300);
    }
}
