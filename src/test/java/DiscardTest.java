import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** On the map, a unit's Items → Drop throws an item of its bag away, after a confirmation. */
public class DiscardTest extends CampRun {

    @Test
    public void dropAnItemFromTheBag() throws Throwable {
        play("discard");
    }

    public void discard() throws Exception {
        toFirstMap();
        BattleScreen g = game();
        Unit ash = g.getItemAt(g.startX, g.startY);
        assertEquals("1x1 19x1 38x3", ShopTest.stored(ash.inventory)); // knife, cap (worn), potions
        assertEquals(19, ash.armorSlot);
        press(FIRE, FIRE); // the hero stays: his action menu
        pick(Screen.getString(26)); // Items
        pick(Screen.getString(32)); // Drop
        // The bag panel opens again after each drop.
        waitFor(new Condition() {
            public boolean holds() {
                return menu() != null && menu() == game().bagPanel;
            }
        });
        // The cap is the second entry in the bag.
        press(DOWN); // the cap
        press(FIRE);
        // The notice is string 101 filled with the action's name and the item's name, string 185 +
        // 19 = 204.
        assertEquals(Screen.formatStrings(101, new String[] {Screen.getString(32), Screen.getString(185 + 19)}), notice());
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return menu() != null && menu() == game().bagPanel;
            }
        });
        assertEquals("1x1 38x3", ShopTest.stored(ash.inventory));
        // Dropping the worn cap also empties its slot.
        assertEquals(0, ash.armorSlot);
    }
}
