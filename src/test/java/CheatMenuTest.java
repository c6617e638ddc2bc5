import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The cheat menu (key 0 on the map, "Cheat-Menu" in the pause menu) and the paid items of the
 * unit's action menu go through the billing form like the camp's: unpaid grants nothing, paid grants.
 */
public class CheatMenuTest extends CampRun {

    @Test
    public void cheatMenuAndActionMenuPaidItems() throws Throwable {
        play("cheats");
    }

    public void cheats() throws Exception {
        toFirstMap();
        final BattleScreen g = game();
        Unit ash = g.getItemAt(g.startX, g.startY); // the cursor starts on the hero
        assertEquals(0, ash.unitType);
        ash.hp = 1; // wounded

        // key 0: the cheat menu; its "Health" unpaid leaves the wound
        press(48);
        assertArrayEquals(g.cheatMenuItems, menu().lines);
        final OptionMenu cheatMenu = menu();
        pick("Health");
        assertEquals("Full restoration of health units!", formText());
        // Mode 4 is the health item's form; the level item below uses mode 5.
        assertEquals(4, ((ProgressForm) shown()).mode);
        command("OK");
        assertTrue(formText().startsWith("Buy restore failed!"));
        command("Cancel");
        backInGame();
        // The billing form returns to the same cheat menu it was opened from.
        assertEquals(cheatMenu, menu());
        assertEquals(1, ash.hp);
        press(SOFT_RIGHT);
        toMap();

        // left soft: the pause menu; its "Cheat-Menu" opens the same entries; paid, "Health" heals
        press(SOFT_LEFT);
        assertTrue(Arrays.asList(menu().lines).contains("Cheat-Menu"));
        pick("Cheat-Menu");
        assertArrayEquals(g.cheatMenuItems, menu().lines);
        // From here every billing answer is paid; nothing below sets it back.
        Battle.answerPaidForTest = true;
        pick("Health");
        command("OK");
        assertEquals("Done!", formText());
        command("OK");
        backInGame();
        assertEquals(ash.maxHp, ash.hp);
        // Backs out of both menus opened above before the map is used again.
        press(SOFT_RIGHT, SOFT_RIGHT);
        toMap();

        // the hero's action menu: "Level / cheat" paid raises him one level
        press(FIRE); // the hero: his move range
        press(FIRE); // stays where he is: the action menu
        assertTrue(Arrays.asList(menu().lines).contains("Level / cheat"));
        pick("Level / cheat");
        assertEquals("Raising skill hero!", formText());
        assertEquals(5, ((ProgressForm) shown()).mode);
        command("OK");
        assertEquals("Success!", formText());
        command("OK");
        backInGame();
        assertEquals(2, ash.level);
    }
}
