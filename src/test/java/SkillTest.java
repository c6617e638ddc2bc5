/*
 * Moves Ash in place at tile 1,3, opens the skill list from his action menu and fires the first
 * skill. It then checks the effect: attack up 5 with a status timer of 4, and 10 MP spent. It also
 * checks that Ash is still on his tile and is marked as having acted, with moveState 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A unit uses a skill from its action menu; here Ash's first skill, which raises his own attack. */
public class SkillTest extends BattleRun {

    @Test
    public void aSelfBuffSkill() throws Throwable {
        play("selfBuff");
    }

    public void selfBuff() throws Exception {
        toMap();
        settings(false);
        Unit ash = unit(0);
        int attack = ash.attack;
        int mp = ash.mp;
        moveUnit(1, 3, 1, 3);
        choose(game().menuLabels2[1]);
        waitMenu(15);
        key(FIRE);
        waitIdle();
        assertEquals("skill 1: attack + 5", attack + 5, ash.attack);
        assertEquals(4, ash.statusTimers[0]);
        assertEquals("for 10 MP", mp - 10, ash.mp);
        assertSame("the caster stays on the map", ash, game().getItemAt(1, 3));
        assertEquals("and has acted", 2, ash.moveState);
    }
}
