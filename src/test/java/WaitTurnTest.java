import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WaitTurnTest extends MapRun {

    @Test
    public void waitThenTheTurnPasses() throws Throwable {
        play("waitBoth");
    }

    /** Selects the unit under the cursor, leaves it where it stands and picks Wait in its menu. */
    static void waitHere() throws Exception {
        press(FIRE);
        closeHint();
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return game().state == 3 && menu() != null && menu() == game().confirmPanel;
            }
        });
        // This steps down until string 27 is selected, and it never ends if the menu lacks that
        // line.
        while (!menu().lines[menu().optionId].equals(Screen.getString(27))) {
            press(DOWN);
        }
        press(FIRE);
        closeHint();
    }

    public void waitBoth() throws Exception {
        toBattle();
        final BattleScreen g = game();
        Unit hero = unit(0);
        Unit guest = unit(5);
        // the hero waits: done for this turn, it can't be picked again; the turn goes on
        waitHere();
        // The hero stays at 2 until the player's next turn, when the last checks expect 0.
        assertEquals(2, hero.moveState);
        assertEquals(0, g.state);
        press(FIRE);
        assertEquals(0, g.state);
        assertEquals(0, g.faction);
        // * finds the unit still ready; when it waits too, the enemy plays, then the player's turn 2
        press(STAR);
        assertEquals(guest.gridX, g.startX);
        assertEquals(guest.gridY, g.startY);
        waitHere();
        waitFor(new Condition() {
            public boolean holds() {
                return g.faction == 1;
            }
        });
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // Popups of kind 7 or 10 during the enemy turn are answered here, or the wait
                // would never reach turn 2.
                if (menu() != null && (menu().kind == 7 || menu().kind == 10)) {
                    press(FIRE);
                }
                // Requiring idle() too makes the move-state checks run only after the new turn has
                // settled.
                return g.faction == 0 && g.level == 2 && idle();
            }
        });
        assertEquals(0, hero.moveState);
        assertEquals(0, guest.moveState);
        // Unit 50 is reset as well, not only the two units that waited.
        assertTrue(unit(50).moveState == 0);
    }
}
