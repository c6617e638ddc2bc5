import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Both player units wait; the enemy phase follows: each enemy plans, walks and, with a player unit in reach,
 * attacks; then the turn passes back to the player (turn 2).
 */
public class EnemyTurnTest extends BattleRun {

    @Test
    public void theEnemiesMoveAndAttackThenTheTurnPassesBack() throws Throwable {
        play("enemyTurn");
    }

    /**
     * Static so the anonymous condition can set it; it is reset before each wait.
     */
    static boolean enemyPhase;

    public void enemyTurn() throws Exception {
        toMap();
        settings(false);
        Unit ash = unit(0);
        Unit finn = unit(5);
        Unit soldier = unit(50);
        Unit gorm = unit(42);
        // Moving a unit to its own tile, then the menu's entry 5, ends its turn in place.
        moveUnit(1, 3, 1, 3);
        choose(game().menuLabels2[5]);
        moveUnit(1, 4, 1, 4);
        choose(game().menuLabels2[5]);
        enemyPhase = false;
        waitFor(new Condition() {
            public boolean holds() {
                // With |= the flag stays true once the enemies have had the turn, so the wait
                // cannot end on the player's turn before it.
                enemyPhase |= game().faction == 1;
                return enemyPhase && game().faction == 0 && game().state == 0 && screen().scene == game();
            }
        });
        assertTrue("the soldier walked", soldier.gridX != 5 || soldier.gridY != 5);
        assertTrue("Gorm walked", gorm.gridX != 6 || gorm.gridY != 3);
        assertTrue("a player unit was hit", ash.hp + finn.hp < 60);
        assertTrue("and hit back", soldier.hp < 20 || gorm.hp < 27);
        // level counts the turns here.
        assertEquals("turn 2", 2, game().level);
        assertEquals(0, ash.moveState);
        assertEquals(0, finn.moveState);
    }
}
