import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Skill rules: the second skill of a level-4 warrior (picked lower in the skill list): with no enemy in reach it
 * says so and costs nothing; next to one it strikes twice for 15 MP, with no counter-blow.
 */
public class SkillRulesTest extends BattleRun {

    @Test
    public void secondSkillStrikesTwice() throws Throwable {
        play("doubleStrike");
    }

    public void doubleStrike() throws Exception {
        toMap();
        settings(true);
        Unit ash = unit(0);
        Unit soldier = unit(50);
        ash.level = 4;
        // Level 4 gives skills 1 and 2.
        ash.rebuildSkills(); // skills 1 and 2
        int mp = ash.mp;
        // Moving from (1,3) to (1,3) ends the move in place, so the action menu opens with no
        // enemy next to the unit.
        moveUnit(1, 3, 1, 3);
        choose(game().menuLabels2[1]);
        waitMenu(15);
        key(DOWN);
        // Down selects index 1, the second skill.
        assertEquals(1, game().bagList.optionId);
        key(FIRE);
        waitMenu(10);
        // With no enemy in reach it shows string 124, stays in state 3 and spends no MP.
        assertEquals("no target", Screen.getString(124), menu().lines[0]);
        assertEquals(3, game().state);
        assertEquals(mp, ash.mp);

        waitMenu(15);
        key(SOFT_RIGHT); // back to the action menu
        waitFor(new Condition() {
            public boolean holds() {
                return menu() == game().confirmPanel;
            }
        });
        key(SOFT_RIGHT); // and to the move
        waitFor(new Condition() {
            public boolean holds() {
                return game().state == 1 && screen().scene == game();
            }
        });
        // (4,5) is next to the soldier at (5,5).
        cursorTo(4, 5);
        key(FIRE);
        choose(game().menuLabels2[1]);
        waitMenu(15);
        key(DOWN);
        key(FIRE);
        AttackTest.fight(ash);
        // The second skill gives two blows and no counter-blow.
        assertEquals("two blows, no counter-blow", 2, AttackTest.blows);
        assertEquals(30, AttackTest.lowestHp);
        assertTrue(soldier.hp < 20);
        // MP drops by exactly 15, and the unit has acted.
        assertEquals("15 MP", mp - 15, ash.mp);
        assertEquals(2, ash.moveState);
    }
}
