import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Recruit a soldier under a commander, equip and unequip through the camp's team panel, dismiss the soldier. */
public class BagAndArmyTest extends CampRun {

    @Test
    public void recruitEquipUnequipAndDismiss() throws Throwable {
        play("army");
    }

    static void waitShown(final String field) throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // Looks up the panel as a public field of BattleScreen by name. A renamed field
                // fails here with NoSuchFieldException.
                Object panel = BattleScreen.class.getField(field).get(game());
                return panel != null && screen().scene == panel;
            }
        });
    }

    public void army() throws Exception {
        toCamp();
        final BattleScreen g = game();
        Unit ash = (Unit) g.units.elementAt(0);
        assertTrue(ash.promoted);
        // Money at the start. It is tracked through each purchase and sale below.
        int gold = Unit.maxMoney;

        // Recruit: the two empty places after the commander; the first soldier type is hired there
        pick(Screen.getString(79));
        waitShown("commanderPanel");
        // Place 1 after the commander is empty before recruiting.
        assertNull(g.units.elementAt(1));
        press(DOWN, FIRE);
        waitShown("cheatToggle");
        press(FIRE);
        assertEquals(Screen.getString(76), notice());
        press(FIRE);
        waitShown("commanderPanel");
        Unit soldier = (Unit) g.units.elementAt(1);
        assertNotNull(soldier);
        assertFalse(soldier.promoted);
        assertEquals(ash.unitType, soldier.unitClass);
        // The compound assignment charges the recruit price to gold. That updated value is what
        // the final check uses.
        assertEquals(gold -= Unit.bonusTable[46], Unit.maxMoney);
        // the soldier gets a place of his own in the side's turn order; the commander keeps his
        assertEquals(ash, g.slotModels[0][ash.slotIndex]);
        assertEquals(soldier, g.slotModels[0][soldier.slotIndex]);
        int soldierAttack = soldier.attack;
        press(SOFT_RIGHT);

        // Shop: an accessory (good 32) for the commander
        pick(Screen.getString(77));
        waitShown("shopPanel");
        // Presses up until entry 30 is selected. It keeps pressing if that entry never comes.
        while (g.bagList.optionId != 30) {
            press(UP);
        }
        pressForNotice(FIRE);
        press(SOFT_RIGHT);

        // Team: the commander's bag | the storage
        pick(Screen.getString(52));
        waitShown("commanderPanel");
        press(FIRE);
        waitShown("equipLayer");
        int attack = ash.attack;
        assertEquals(1, ash.weaponSlot);
        // unequip: the weapon (first in the bag) goes to the storage, the attack drops
        press(FIRE);
        assertEquals(0, ash.weaponSlot);
        assertTrue(ash.attack < attack);
        // Storage entries are {item, count}: after unequipping, the first is item 1.
        assertEquals(1, ((byte[]) Unit.itemTypes.elementAt(0))[0]);
        // right: the storage; equip the weapon again, then the accessory
        press(RIGHT);
        assertEquals(1, g.equipLayer.mode);
        // The notice text for equipping names the item with string 186.
        assertEquals(Screen.formatString(121, Screen.getString(185 + 1)), pressForNotice(FIRE));
        assertEquals(1, ash.weaponSlot);
        assertEquals(attack, ash.attack);
        pressForNotice(FIRE);
        assertEquals(32, ash.accessorySlot);
        // Both items are back on the commander, so the storage is empty.
        assertEquals(0, Unit.itemTypes.size());
        // the soldier's stats follow his commander's (refreshAllies): the accessory's +2 attack
        assertEquals(soldierAttack + 2, soldier.attack);
        press(SOFT_RIGHT, SOFT_RIGHT);

        // Recruit again: the soldier is dismissed for half his price
        pick(Screen.getString(79));
        waitShown("commanderPanel");
        press(DOWN, FIRE);
        assertEquals(Screen.getString(80), notice());
        press(FIRE);
        waitShown("commanderPanel");
        assertFalse(g.units.contains(soldier));
        // Final money: start, minus the recruit price, minus bonusTable[31], plus half the recruit
        // price back. The shift rounds an odd price down, e.g. 101 refunds 50.
        assertEquals(gold - Unit.bonusTable[31] + (Unit.bonusTable[46] >> 1), Unit.maxMoney);
    }
}
