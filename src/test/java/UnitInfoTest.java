/*
 * Opens a unit's info panel in two ways on the battle map and checks that it closes back to where
 * it was opened from. Pressing # on unit 42 shows that unit in the bag panel, and soft-right
 * returns to idle. Pressing # on empty ground does nothing. The hero's menu item with string 25
 * shows the hero's panel, and soft-right returns to the confirm panel in state 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UnitInfoTest extends MapRun {

    @Test
    public void infoOfAUnitByKeyAndFromItsMenu() throws Throwable {
        play("unitInfo");
    }

    public void unitInfo() throws Exception {
        toBattle();
        final BattleScreen g = game();
        Unit hero = unit(0);
        // # on a unit opens its info; back closes it
        cursorTo(6, 3);
        press(HASH);
        assertTrue(menu() != null && menu() == g.bagPanel);
        assertTrue(g.avatarPanel.unit == unit(42));
        // Draws one frame while the panel is open, so painting it is exercised.
        paint();
        press(SOFT_RIGHT);
        assertTrue(idle());
        // on open ground # does nothing
        cursorTo(8, 3);
        press(HASH);
        assertTrue(idle());
        // Status in the hero's menu shows its info; back returns to the menu
        cursorTo(1, 3);
        press(FIRE);
        closeHint();
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return g.state == 3 && menu() != null && menu() == g.confirmPanel;
            }
        });
        // Moves down one line per press until string 25 is the selected line.
        while (!menu().lines[menu().optionId].equals(Screen.getString(25))) {
            press(DOWN);
        }
        press(FIRE);
        assertTrue(menu() != null && menu() == g.bagPanel);
        assertTrue(g.avatarPanel.unit == hero);
        press(SOFT_RIGHT);
        assertTrue(menu() == g.confirmPanel);
        assertEquals(3, g.state);
    }
}
