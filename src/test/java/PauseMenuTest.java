import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest extends MapRun {

    @Test
    public void pauseMenuOpensClosesAndLeavesToTheTitle() throws Throwable {
        play("pauseMenu");
    }

    public void pauseMenu() throws Exception {
        toBattle();
        final BattleScreen g = game();
        // the left soft key opens it, the right one closes it
        press(SOFT_LEFT);
        // The pause menu is shown in confirmPanel with the pauseMenu lines.
        assertTrue(menu() != null && menu() == g.confirmPanel);
        assertArrayEquals(g.pauseMenu, menu().lines);
        press(SOFT_RIGHT);
        assertTrue(idle());
        // fire on open ground opens it too
        cursorTo(8, 3);
        press(FIRE);
        assertTrue(menu() != null && menu() == g.confirmPanel);
        // To title asks first: back keeps the battle, yes goes to the title
        while (!menu().lines[menu().optionId].equals(Screen.getString(21))) {
            press(DOWN);
        }
        press(FIRE);
        // To title first opens a yes/no confirm in buttonBack.
        assertTrue(menu() != null && menu() == g.buttonBack);
        press(SOFT_RIGHT);
        assertTrue(menu() == g.confirmPanel);
        // Backing out of the confirm leaves the battle running in phase 11.
        assertEquals(11, g.phase);
        // The first fire picks To title again, the second answers yes.
        press(FIRE);
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                // Phase 4 with a kind-14 menu is the title.
                return g.phase == 4 && menu() != null && menu().kind == 14;
            }
        });
    }
}
