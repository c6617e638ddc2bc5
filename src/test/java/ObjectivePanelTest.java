import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectivePanelTest extends MapRun {

    @Test
    public void objectiveAtTheStartAndFromThePauseMenu() throws Throwable {
        play("objective");
    }

    public void objective() throws Exception {
        toWorldMap();
        press(FIRE);
        final BattleScreen g = game();
        // after the opening lines: the chapter's name and what wins it, until a key
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // && binds tighter than ||: fires through lines (kind 7) and any kind-10 panel
                // except the objective, which must stay open.
                if (menu() != null && menu().kind == 7 || menu() != null && menu() != g.fightMenu && menu().kind == 10) {
                    press(FIRE);
                }
                return menu() != null && menu() == g.fightMenu;
            }
        });
        String objective = Screen.formatStrings(155, new String[] {Screen.getString(153), Screen.getString(154)});
        assertEquals(Screen.getString(138), g.fightMenu.titleLines[0]);
        // The panel's text is compared with its spaces removed, so only the spaces are allowed to
        // differ.
        assertEquals(objective.replace(" ", ""), text(g.fightMenu));
        press(FIRE);
        toIdle();
        // from the pause menu it shows again; fire leaves it open, back returns to the pause menu
        press(SOFT_LEFT);
        // Presses Down until entry 33, the objective, is selected.
        while (!menu().lines[menu().optionId].equals(Screen.getString(33))) {
            press(DOWN);
        }
        OptionMenu pause = menu();
        press(FIRE);
        assertTrue(menu() == g.fightMenu);
        // Fire does not close the objective panel; only the right soft key does.
        press(FIRE);
        assertTrue(menu() == g.fightMenu);
        press(SOFT_RIGHT);
        assertTrue(menu() == pause);
        press(SOFT_RIGHT);
        assertTrue(idle());
    }
}
