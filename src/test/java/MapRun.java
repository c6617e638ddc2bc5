import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Shared steps of the battle-map tests: from the title into chapter 0 and to the player's idle map,
 * pressing the keys a user presses.
 */
public class MapRun extends GameRun {

    /**
     * Character codes of '*' and '#'.
     */
    public static final int STAR = 42, HASH = 35;

    /** From the start: New game, chapter 0, then through its story lines to the player's idle map. */
    public static void toBattle() throws Exception {
        toWorldMap();
        toIdle();
    }

    /** From the start: New game and its chapter list; stops on the world map's narration before chapter 0. */
    public static void toWorldMap() throws Exception {
        toTitle(false);
        newGame();
    }

    /** From the title menu: New game and its chapter list; stops on the world map's narration. */
    public static void newGame() throws Exception {
        // Steps right to New game, string 0; this loop has no time limit.
        while (!menu().lines[menu().optionId].equals(Screen.getString(0))) {
            press(RIGHT);
        }
        press(FIRE); // New game
        waitFor(new Condition() {
            public boolean holds() {
                return menu() != null && menu() == game().endingSprite;
            }
        });
        press(FIRE); // the chapter
        waitFor(new Condition() {
            public boolean holds() {
                // State 20 with a kind-7 label: the world map's narration, where this stops.
                return game().state == 20 && menu() != null && menu().kind == 7;
            }
        });
    }

    /** Closes story lines, panels and hints with the fire key until the map waits for the player. */
    public static void toIdle() throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // Closes labels of kinds 7 and 10 one fire at a time, checking idle after each.
                if (menu() != null && (menu().kind == 7 || menu().kind == 10)) {
                    press(FIRE);
                }
                return idle();
            }
        });
    }

    /** The battle map waits for the player: own turn, nothing selected, no line or panel open. */
    public static boolean idle() {
        BattleScreen g = game();
        // Bit 0 of hintBits[0] marks the battle's first hint as shown; until then the map does not
        // count as idle, so no hint can open over the next key.
        return g.phase == 11 && g.state == 0 && g.faction == 0 && screen().scene == g && g.acceptInput
                && g.effectQueue.size() == 0 && g.pendingHint == -1 && (g.hintBits[0] & 1) != 0;
    }

    /** As waitFor, for steps that take longer than its limit (the ending). */
    public static void waitLong(Condition condition, long millis) throws Exception {
        // Unlike waitFor, no check that the screen or game exists; the condition must allow for
        // that.
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the game");
            }
            Thread.sleep(50);
        }
    }

    /** Closes a tutorial hint if one is open. */
    public static void closeHint() throws Exception {
        // Gives a hint time to open before looking.
        Thread.sleep(200);
        if (menu() != null && menu().kind == 7) {
            press(FIRE);
        }
    }

    /** The unit of the chapter with this id. */
    public static Unit unit(int id) {
        // Ids are cast to byte; ids above 127 wrap to negative.
        return game().findItemByKey((byte) id);
    }

    /** Moves the cursor with the arrow keys to the tile (x, y). */
    public static void cursorTo(int x, int y) throws Exception {
        // One tile per press; x is set before y. The tile must be on the map, or a loop runs
        // forever against the edge.
        while (game().startX < x) {
            press(RIGHT);
        }
        while (game().startX > x) {
            press(LEFT);
        }
        while (game().startY < y) {
            press(DOWN);
        }
        while (game().startY > y) {
            press(UP);
        }
    }

    /** Holds a key down for a while, as a user does to move the cursor fast. */
    public static void hold(int keyCode, long millis) throws Exception {
        // Pressed without release, the game repeats the key itself until released.
        screen().keyPressed(keyCode);
        Thread.sleep(millis);
        screen().keyReleased(keyCode);
        Thread.sleep(250);
    }

    /** Paints the battle map once, as the display does; fails if painting throws. */
    public static void paint() {
        // A fresh image the size of the screen, so each call paints from scratch.
        game().onPaint(Image.createImage(game().width, game().height).getGraphics());
    }

    /** The whole text of a label. */
    public static String text(OptionMenu label) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < label.lines.length; i++) {
            b.append(label.lines[i]);
        }
        // Spaces are dropped; callers compare against strings with their spaces dropped too.
        return b.toString().replace(" ", "");
    }

    /** Presses a command of the billing form (the device's soft key under "OK" or "Cancel"). */
    public static void formCommand(String name) throws Exception {
        // game().map is the billing form.
        ProgressForm form = game().map;
        Field f = ProgressForm.class.getDeclaredField(name);
        f.setAccessible(true);
        // The commands are private fields; calling commandAction does what the soft key under them
        // would.
        form.commandAction((Command) f.get(form), form);
    }

    /** Answers the billing form shown: OK, then OK on its answer; waits until the game is back. */
    public static void confirmForm() throws Exception {
        formCommand("okCommand");
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                Field f = ProgressForm.class.getDeclaredField("state");
                f.setAccessible(true);
                // The second OK waits until the form's state is 3, when its answer shows.
                return f.getInt(game().map) == 3;
            }
        });
        formCommand("okCommand");
        waitFor(new Condition() {
            public boolean holds() {
                return !formShown();
            }
        });
    }

    /** Cancels the billing form shown; waits until the game is back. */
    public static void cancelForm() throws Exception {
        formCommand("cancelCommand");
        waitFor(new Condition() {
            public boolean holds() {
                return !formShown();
            }
        });
    }

    public static boolean formShown() {
        // The form is shown only while it is the display's current Displayable.
        return Display.getDisplay(GameMIDlet.instance).getCurrent() == game().map;
    }
}
