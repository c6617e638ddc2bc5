import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A unit attacks an enemy, first with the battle animation (the default), then with it turned off. */
public class AttackTest extends BattleRun {

    @Test
    public void attackWithAndWithoutTheAnimation() throws Throwable {
        play("attack");
    }

    static boolean animated;
    static int lowestHp;
    /** The kinds of the panels shown during the fight and its aftermath (EXP gauge 30, stat card 31...). */
    static boolean[] shown;
    /** The most blows (damage records) queued at once: the blows of the fight, counter-blow included. */
    static int blows;

    /**
     * From the target on the map: fire shows the forecast, fire again starts the fight; waits for its end and
     * keeps the lowest HP the attacker had meanwhile.
     */
    static void fight(final Unit attacker) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return game().state == 6 && screen().scene == game();
            }
        });
        // the map with the target's panel (a soldier without MP) under the forecast is drawn whole
        game().onPaint(javax.microedition.lcdui.Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight)
                .getGraphics());
        key(FIRE);
        waitMenu(12);
        key(FIRE);
        animated = false;
        lowestHp = attacker.hp;
        // 64 entries, matching the kind bound checked in the wait below.
        shown = new boolean[64];
        blows = 0;
        waitFor(new Condition() {
            public boolean holds() {
                if (menu() != null && menu().kind >= 0 && menu().kind < 64) {
                    shown[menu().kind] = true;
                }
                // Uses or-assign, so one sighting during the wait is enough.
                animated |= game().phase == 12 && BattleScreen.attackerLayer != null;
                lowestHp = Math.min(lowestHp, attacker.hp);
                // Records are used up as blows play, so the most seen at once counts the whole
                // fight.
                blows = Math.max(blows, BattleScreen.damageRecords.size());
                // The fight is over when the map is back to phase 11, state 0, with no message
                // queued and no dead unit pending.
                return game().phase == 11 && game().state == 0 && screen().scene == game()
                        && game().messageQueue.size() == 0 && game().deadUnit == null;
            }
        });
    }

    public void attack() throws Exception {
        toMap();
        // Animation on for Finn's attack from (1,4) to (4,5).
        settings(false);
        Unit finn = unit(5);
        Unit ash = unit(0);
        Unit soldier = unit(50);
        moveUnit(1, 4, 4, 5);
        choose(game().menuLabels2[0]);
        fight(finn);
        assertTrue("the fight was played in the side view", animated);
        // The soldier is hurt but still alive, so Ash can hit the same target next.
        assertTrue(soldier.hp < 20 && soldier.hp > 0);
        assertTrue("the soldier struck back", finn.hp < 30);
        assertEquals(2, finn.moveState);
        assertEquals(11, game().phase);
        int hpAfterFirst = soldier.hp;

        // Animation off for Ash's attack, from (1,3) to (5,4), on the same soldier.
        settings(true);
        moveUnit(1, 3, 5, 4);
        choose(game().menuLabels2[0]);
        fight(ash);
        assertFalse("no side view with the animation off", animated);
        assertTrue(soldier.hp < hpAfterFirst);
        assertEquals(2, ash.moveState);
    }
}
