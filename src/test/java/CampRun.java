import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/** Shared steps for the camp tests: win the first chapter with the cheat code and reach the camp menu. */
public class CampRun extends GameRun {

    /** The chapter-win code 1248124821 as a user types it on the battle map. */
    static final int[] WIN_CODE = {UP, DOWN, LEFT, RIGHT, UP, DOWN, LEFT, RIGHT, DOWN, UP};

    /** Dismisses dialogue lines and hints (kind-7 panels) until the battle map itself has the keys. */
    static void toMap() throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // Hints are closed, and only those kind-10 notices whose timer is -1. The && binds
                // before the ||.
                if (menu() != null && (menu().kind == 7 || menu().kind == 10 && menu().timer == -1)) {
                    press(FIRE);
                }
                // Ready when scriptStep reaches 21 with the map idle in phase 11.
                return game().phase == 11 && game().state == 0 && game().scriptStep == 21 && screen().scene == game();
            }
        });
    }

    /** Title → New game → the first chapter's battle map, idle in the player's turn. */
    static void toFirstMap() throws Exception {
        toTitle(false);
        press(SOFT_LEFT); // New game
        waitFor(new Condition() {
            public boolean holds() {
                return menu() != null && menu().lines != null && Arrays.asList(menu().lines).contains("Map 0");
            }
        });
        press(SOFT_LEFT); // the "Map 0" chapter
        toMap();
    }

    /** The first chapter, won with the win code → victory → the camp menu. */
    static void toCamp() throws Exception {
        toFirstMap();
        // toMap runs before every key, so a line or hint popping up between keys cannot swallow
        // part of the code.
        for (int i = 0; i < WIN_CODE.length; i++) {
            toMap();
            press(WIN_CODE[i]);
        }
        toCampMenu();
    }

    /** After the chapter's win: dismisses its closing lines until the camp menu shows. */
    static void toCampMenu() throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                if (menu() != null && (menu().kind == 7 || menu().kind == 10 && menu().timer == -1)) {
                    press(FIRE);
                }
                // State 20 with hudFontPopup as the menu means the camp menu is up.
                return game().state == 20 && menu() != null && menu() == game().hudFontPopup;
            }
        });
    }

    /** Dismisses hints, then moves the map cursor to the tile (x, y) with the arrow keys. */
    static void cursorTo(int x, int y) throws Exception {
        BattleScreen g = game();
        // The loop also goes on at the target tile while a hint is still up, so it ends with the
        // map holding the keys.
        while (g.startX != x || g.startY != y || menu() != null && menu().kind == 7) {
            if (menu() != null && menu().kind == 7) {
                press(FIRE);
            } else {
                press(g.startX < x ? RIGHT : g.startX > x ? LEFT : g.startY < y ? DOWN : UP);
            }
        }
    }

    /** From the map idle: the unit at (x, y) moves to (toX, toY) and attacks the first target offered. */
    static void attack(int x, int y, int toX, int toY) throws Exception {
        cursorTo(x, y);
        press(FIRE); // its move range
        cursorTo(toX, toY);
        press(FIRE); // moves there: the action menu
        pick(Screen.getString(22)); // Attack: the targets
        // Two rounds of fire: the first shows the forecast, the second starts the fight. Hints are
        // cleared before each.
        for (int i = 0; i < 2; i++) { // the forecast, then the fight
            while (menu() != null && menu().kind == 7) {
                press(FIRE);
            }
            press(FIRE);
        }
    }

    /** Moves the cursor of the list menu shown to the entry {@code label} and confirms it. */
    static void pick(String label) throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                if (menu() != null && menu().kind == 7) {
                    press(FIRE); // a tutorial hint that popped up
                }
                return menu() != null && menu().kind == 11;
            }
        });
        OptionMenu list = menu();
        int index = Arrays.asList(list.lines).indexOf(label);
        // A missing label fails here instead of pressing down forever.
        if (index < 0) {
            throw new AssertionError(label + " is not in " + Arrays.asList(list.lines));
        }
        while (list.optionId != index) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** The text of the notice (kind-10 label) shown now, its lines joined by spaces. */
    static String notice() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; menu() != null && menu().kind == 10 && i < menu().lines.length; i++) {
            text.append(i == 0 ? "" : " ").append(menu().lines[i]);
        }
        return text.toString();
    }

    /** Presses {@code key} on the panel shown, waits for the notice it raises, closes it with the right soft key. */
    static String pressForNotice(int key) throws Exception {
        // The panel is taken before the key, so the wait knows which panel must be on screen
        // again.
        final Screen panel = screen().scene;
        press(key);
        waitFor(new Condition() {
            public boolean holds() {
                // Only a notice owned by this panel counts.
                return menu() != null && menu().kind == 10 && menu().owner == panel;
            }
        });
        String text = notice();
        press(SOFT_RIGHT);
        waitFor(new Condition() {
            public boolean holds() {
                return screen().scene == panel;
            }
        });
        return text;
    }

    /** What the phone shows: the game's canvas, or a form such as the paid-item form. */
    static Displayable shown() {
        return Display.getDisplay(GameMIDlet.instance).getCurrent();
    }

    /** Waits for the paid-item form to show an offer or an answer (not "sending") and returns its text. */
    static String formText() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                // Waits while the form's first item still shows the sending text.
                return shown() instanceof ProgressForm && ((Form) shown()).size() > 0
                        && !((StringItem) ((Form) shown()).get(0)).getText().startsWith("Crex Pecks Feakes");
            }
        });
        return ((StringItem) ((Form) shown()).get(0)).getText();
    }

    /** Chooses the form's command {@code label} ("OK", "Cancel"), as the phone's soft key under it does. */
    static void command(String label) throws Exception {
        final Displayable form = shown();
        // The text before the command, so the wait can see the form answer.
        final String before = ((StringItem) ((Form) form).get(0)).getText();
        // The form's commands and listener are reached by reflection. Invoking the listener does
        // what the soft key would.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Vector list = (Vector) commands.invoke(form);
        for (int i = 0; i < list.size(); i++) {
            Command command = (Command) list.elementAt(i);
            if (command.getLabel().equals(label)) {
                ((CommandListener) listener.invoke(form)).commandAction(command, form);
                waitFor(new Condition() { // the form's thread takes the command: it sends, or it leaves
                    public boolean holds() {
                        return shown() != form || !((StringItem) ((Form) form).get(0)).getText().equals(before);
                    }
                });
                return;
            }
        }
        // Reached only when no command has this label.
        throw new AssertionError("the form has no " + label);
    }

    /** The record "dream2_qq" where the paid items keep their flags. */
    static String paidRecord() {
        byte[] record = ProgressForm.readRecordStore("dream2_qq");
        StringBuffer text = new StringBuffer();
        // The record's bytes, separated by spaces.
        for (int i = 0; i < record.length; i++) {
            text.append(i == 0 ? "" : " ").append(record[i]);
        }
        return text.toString();
    }

    /** Waits until the game's canvas is back on the phone and running. */
    static void backInGame() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                // The canvas is on the display and the game is not paused.
                return shown() == screen() && !GameScreen.paused;
            }
        });
    }

    static String describe() {
        Object o = screen().scene;
        if (o instanceof OptionMenu) {
            OptionMenu m = (OptionMenu) o;
            return "OptionMenu kind=" + m.kind + " lines=" + (m.lines == null ? null : Arrays.asList(m.lines));
        }
        return String.valueOf(o);
    }
}
