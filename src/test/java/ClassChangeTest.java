import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * A hero at level 10 who gains EXP is offered the class change (paid item, form mode 2). Unpaid,
 * he gains nothing and the camp menu then offers the class-change pack; paid there, his next level-up
 * changes his class.
 */
public class ClassChangeTest extends CampRun {

    /**
     * The offer's text; the camp's pack shows the same text before its purchase.
     */
    static final String OFFER = "Hero has reached level 10! To change its status to a more noble, click OK!";

    @Test
    public void classChangeOfferedAtLevelTenThenBoughtAtTheCamp() throws Throwable {
        play("classChange");
    }

    public void classChange() throws Exception {
        toFirstMap();
        final BattleScreen g = game();
        final Unit ash = g.getItemAt(g.startX, g.startY);
        // rank holds the EXP: 99 of 100.
        ash.level = 10; // a veteran hero, one point of EXP from his next level
        ash.rank = 99;

        // he attacks the soldier next to (5, 4): the fight's EXP brings the class-change offer
        attack(1, 3, 5, 4);
        assertEquals(OFFER, formText());
        // Mode 2 is the class-change offer.
        assertEquals(2, ((ProgressForm) shown()).mode);
        command("OK");
        assertTrue(formText().startsWith("Rank restrictions on open Failed!"));
        command("Cancel");
        backInGame();
        // Unpaid, even the fight's EXP is withheld: rank stays 99 instead of passing 100.
        assertEquals(99, ash.rank); // no EXP
        assertEquals(10, ash.level);
        assertEquals(0, ash.kind2);
        assertEquals("0 0 0 1 1 0 0 0", paidRecord()); // reminded (hero 0), pack offered

        // won: the camp offers the class-change pack; bought, the class change is open
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                if (menu() != null && menu().kind == 7) {
                    press(FIRE);
                }
                // Closes lines with fire until the player's idle map is the scene.
                return g.phase == 11 && g.state == 0 && g.faction == 0 && screen().scene == g;
            }
        });
        // Each key of the win code goes in only once the map is back in front.
        for (int i = 0; i < WIN_CODE.length; i++) {
            toMap();
            press(WIN_CODE[i]);
        }
        toCampMenu();
        assertTrue(Arrays.asList(menu().lines).contains("\u8f6c\u804c\u5305"));
        Battle.answerPaidForTest = true;
        pick("\u8f6c\u804c\u5305");
        assertEquals(OFFER, formText());
        command("OK");
        assertEquals("Changing the status is available!", formText());
        command("OK");
        backInGame();
        // The purchase rewrites the paid record; the entry after the one set to 1 becomes -1.
        assertEquals("0 0 1 -1 0 0 0 0", paidRecord());

        // the next chapter (its purchase answers paid too): his next fight's level-up changes his class
        pick("Next battle");
        formText();
        command("OK");
        formText();
        command("OK");
        backInGame();
        // Picked again once the forms are gone: this pick starts the chapter.
        pick("Next battle");
        toMap();
        // Still level 10: the class change waits for his next level-up.
        assertEquals(10, ash.level);
        attack(1, 3, 4, 2);
        waitFor(new Condition() {
            public boolean holds() {
                return ash.kind2 == 1;
            }
        });
        // The class change starts him again at level 1.
        assertEquals(1, ash.level);
    }
}
