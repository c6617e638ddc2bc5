import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ActionMenuTest extends MapRun {

    @Test
    public void menuAfterTheMoveAndBack() throws Throwable {
        play("actionMenu");
    }

    /**
     * Turns string ids into the texts the menu shows, for comparing whole menus.
     */
    static String[] labels(int[] ids) {
        String[] s = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            s[i] = Screen.getString(ids[i]);
        }
        return s;
    }

    public void actionMenu() throws Exception {
        toBattle();
        final BattleScreen g = game();
        Unit hero = unit(0);
        // The action menu is open when the state is 3 and the confirm panel is the menu on screen.
        Condition menuOpen = new Condition() {
            public boolean holds() {
                return g.state == 3 && menu() != null && menu() == g.confirmPanel;
            }
        };
        // after a move with no enemy in reach: skill, items, status, wait
        press(FIRE);
        closeHint();
        cursorTo(3, 3);
        press(FIRE);
        waitFor(menuOpen);
        assertArrayEquals(labels(new int[] {23, 26, 25, 27}), menu().lines);
        // back: the hero goes back where it stood, its range shown again
        press(SOFT_RIGHT);
        // Backing out returns to state 1, with the hero at (1,3) again.
        assertEquals(1, g.state);
        assertEquals(1, hero.gridX);
        assertEquals(3, hero.gridY);
        assertTrue(g.bagData[3][3] > 0);
        // staying on its tile offers the paid entries as well
        cursorTo(1, 3);
        press(FIRE);
        waitFor(menuOpen);
        assertArrayEquals(new String[] {Screen.getString(23), "Health / cheat", Screen.getString(26), "Level / cheat",
                "Exp / cheat", Screen.getString(25), Screen.getString(27)}, menu().lines);
        press(SOFT_RIGHT);
        // next to an enemy, attack comes first
        cursorTo(5, 4);
        press(FIRE);
        waitFor(menuOpen);
        assertEquals(Screen.getString(22), menu().lines[0]);
    }
}
