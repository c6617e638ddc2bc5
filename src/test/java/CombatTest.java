import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The resolution of a fight that kills: the dead enemy strikes no counter-blow, drops its item and money,
 * the attacker gains the kill's EXP and, over 100, a level with its stat card.
 */
public class CombatTest extends BattleRun {

    @Test
    public void aKillDropsLootAndGivesALevel() throws Throwable {
        play("kill");
    }

    public void kill() throws Exception {
        toMap();
        settings(true);
        Unit ash = unit(0);
        Unit soldier = unit(50);
        soldier.hp = 1; // one blow from death
        ash.rank = 90; // EXP 90 of 100
        // The player's money is read from Unit.maxMoney, before the fight.
        int money = Unit.maxMoney;
        int potions = stored(38);
        // (4, 5) is next to the soldier standing on (5, 5).
        moveUnit(1, 3, 4, 5);
        choose(game().menuLabels2[0]);
        AttackTest.fight(ash);
        assertEquals(0, soldier.hp);
        assertTrue("the soldier is dead", soldier.hasStatus((byte) 1));
        // 30 is the hero's full HP, so he was never hit.
        assertEquals("a dead soldier strikes no counter-blow", 30, AttackTest.lowestHp);
        assertEquals("its potion goes to the storage", potions + 1, stored(38));
        // Worked: 200 / 10 + 1 + 25 = 46 more money.
        assertEquals("its money: hire price / 10 + level, + 25 for a commander", money + 200 / 10 + 1 + 25, Unit.maxMoney);
        // 90 + 25 = 115: one level, and 115 - 100 = 15 EXP left.
        assertEquals("a kill at the same level gives 25 EXP: 90 + 25 = a level and 15", 15, ash.rank);
        assertEquals(2, ash.level);
        assertTrue("the EXP gauge was shown", AttackTest.shown[30]);
        assertTrue("the level-up stat card was shown", AttackTest.shown[31]);
    }
}
