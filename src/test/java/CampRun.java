import java.util.Arrays;

/** Shared steps for the camp tests: win the first chapter with the cheat code and reach the camp menu. */
public class CampRun extends GameRun {

    /** The chapter-win code 1248124821 as a user types it on the battle map. */
    static final int[] WIN_CODE = {UP, DOWN, LEFT, RIGHT, UP, DOWN, LEFT, RIGHT, DOWN, UP};

    /** Dismisses dialogue lines and hints (kind-7 panels) until the battle map itself has the keys. */
    static void toMap() throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                if (menu() != null && (menu().kind == 7 || menu().kind == 10 && menu().timer == -1)) {
                    press(FIRE);
                }
                return game().phase == 11 && game().state == 0 && game().dropLevelA == 21 && screen().scene == game();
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
        for (int i = 0; i < WIN_CODE.length; i++) {
            toMap();
            press(WIN_CODE[i]);
        }
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                if (menu() != null && (menu().kind == 7 || menu().kind == 10 && menu().timer == -1)) {
                    press(FIRE);
                }
                return game().state == 20 && menu() != null && menu() == game().hudFontPopup;
            }
        });
    }

    /** Moves the cursor of the list menu shown to the entry {@code label} and confirms it. */
    static void pick(String label) throws Exception {
        while (menu() != null && menu().kind == 7) {
            press(FIRE); // a tutorial hint that popped up
        }
        OptionMenu list = menu();
        int index = Arrays.asList(list.lines).indexOf(label);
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
        final Screen panel = screen().scene;
        press(key);
        waitFor(new Condition() {
            public boolean holds() {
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

    static String describe() {
        Object o = screen().scene;
        if (o instanceof OptionMenu) {
            OptionMenu m = (OptionMenu) o;
            return "OptionMenu kind=" + m.kind + " lines=" + (m.lines == null ? null : Arrays.asList(m.lines));
        }
        return String.valueOf(o);
    }
}
