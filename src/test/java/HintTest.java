/*
 * Follows the tutorial hints through one battle. After the opening lines the first hint appears,
 * and the first unit picked shows the move hint while a second pick shows none. Once hints are
 * turned off in the settings, the hint after a finished turn stays hidden. Its bit in hintBits is
 * still set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HintTest extends MapRun {

    @Test
    public void hintsShowOnceAndTheOptionTurnsThemOff() throws Throwable {
        play("hints");
    }

    /**
     * Waits for a line whose text, with spaces removed, is formatted string 307 plus the hint's
     * bit, then closes it with fire.
     */
    static void hintShown(final int bit) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return menu() != null && menu().kind == 7
                        && text(menu()).equals(Screen.getStringFormatted(307 + bit, true).replace(" ", ""));
            }
        });
        press(FIRE);
    }

    public void hints() throws Exception {
        toWorldMap();
        press(FIRE);
        final BattleScreen g = game();
        // the battle's first hint, once the map is the player's
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // `&&` binds tighter than `||`: unit-spoken lines and kind-10 panels are closed,
                // and the wait stops at a kind-7 line without a unit.
                if (menu() != null && menu().kind == 7 && menu().unit != null || menu() != null && menu().kind == 10) {
                    press(FIRE); // story lines, objective
                }
                return menu() != null && menu().kind == 7 && menu().unit == null;
            }
        });
        hintShown(0);
        // the first unit picked shows how moving works; the second time, no hint
        press(FIRE);
        hintShown(1);
        press(SOFT_RIGHT);
        press(FIRE);
        Thread.sleep(300);
        // No hint this time: the map itself is the scene, in state 1.
        assertTrue(g.state == 1 && screen().scene == g);
        press(SOFT_RIGHT);
        // hints off in Settings: the next one (a unit's turn done) stays hidden
        press(SOFT_LEFT);
        while (!menu().lines[menu().optionId].equals(Screen.getString(3))) {
            press(DOWN);
        }
        press(FIRE);
        press(DOWN, DOWN, RIGHT, SOFT_RIGHT, SOFT_RIGHT);
        // The settings keys must leave soundFlags[2] false for the rest of the test to mean
        // anything.
        assertFalse(GameScreen.soundFlags[2]);
        assertTrue(idle());
        press(FIRE, FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return g.state == 3 && menu() == g.confirmPanel;
            }
        });
        // The confirm panel's entry equal to string 27 ends the unit's turn.
        while (!menu().lines[menu().optionId].equals(Screen.getString(27))) {
            press(DOWN);
        }
        press(FIRE);
        Thread.sleep(500);
        assertTrue(idle());
        // Bit 2 is set even though no hint line appeared, and idle() held right after the turn
        // ended.
        assertEquals(1 << 2, g.hintBits[0] & (1 << 2));
    }
}
