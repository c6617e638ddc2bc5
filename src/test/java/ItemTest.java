import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Ash's items from his action menu: he drops his cap (the second thing in his bag), puts his sword in the
 * storage through the equipment screen, then drinks a potion, which ends his turn and leaves the map to the keys.
 */
public class ItemTest extends BattleRun {

    @Test
    public void dropEquipAndUse() throws Throwable {
        play("items");
    }

    public void items() throws Exception {
        toMap();
        settings(false);
        Unit ash = unit(0);
        ash.hp = 5; // wounded
        int attack = ash.attack;
        int defense = ash.defense;
        moveUnit(1, 3, 1, 3);
        choose(game().menuLabels2[4]);

        // resultItems by index: 0 use, 1 equipment, 2 drop.
        choose(game().resultItems[2]);
        waitMenu(15);
        // The cap is the second entry in the bag.
        key(DOWN);
        key(FIRE);
        waitMenu(10); // "drop the cap?"
        key(FIRE);
        waitMenu(15);
        assertEquals(0, carried(ash, 19));
        assertEquals(0, ash.armorSlot);
        // The cap gave 1 defence.
        assertEquals("the cap's defence is gone", defense - 1, ash.defense);
        key(SOFT_RIGHT);

        choose(game().resultItems[1]);
        waitMenu(15);
        key(FIRE);
        // Item 1, the weapon, goes to storage and its slot empties.
        assertEquals("the sword is in the storage", 1, stored(1));
        assertEquals(0, carried(ash, 1));
        assertEquals(0, ash.weaponSlot);
        assertEquals("its attack is gone", attack - 1, ash.attack);
        key(SOFT_RIGHT);

        choose(game().resultItems[0]);
        waitMenu(15);
        key(FIRE);
        waitMenu(10); // "use the potion?"
        key(FIRE);
        waitIdle();
        // 5 + 30 = 35, held to 30.
        assertEquals("healed: 5 + 30", 30, ash.hp);
        assertEquals(2, carried(ash, 38));
        // Using the potion ends the turn: moveState 2.
        assertEquals(2, ash.moveState);
        // cursorTo has no time limit, so this hangs if the map still ignores keys.
        cursorTo(1, 4); // the map takes keys again
    }
}
