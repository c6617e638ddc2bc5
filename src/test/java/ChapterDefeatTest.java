import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChapterDefeatTest extends MapRun {

    @Test
    public void givingUpOrLosingAKeyUnitEndsAtTheTitle() throws Throwable {
        play("defeat");
    }

    /**
     * Waits for the label whose joined text is string 18, then for the title menu; each wait fails
     * after 30 seconds.
     */
    static void gameOverToTitle() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                // The label's lines are joined with spaces dropped, so the expected string drops
                // its spaces too.
                return menu() != null && menu().kind == 10 && text(menu()).equals(Screen.getString(18).replace(" ", ""));
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                return game().phase == 4 && menu() != null && menu().kind == 14;
            }
        });
    }

    public void defeat() throws Exception {
        toBattle();
        // Give up, confirmed: game over, then the title
        press(SOFT_LEFT);
        assertEquals(Screen.getString(29), menu().lines[menu().optionId]);
        press(FIRE);
        assertTrue(menu() == game().buttonExit);
        press(FIRE);
        gameOverToTitle();
        // a new game; the guest falls, as a fight leaves it: the chapter is lost at the next check
        newGame();
        toIdle();
        // fightType is 0, so the guest's death is set while no fight is running and only the
        // chapter's check can end it.
        assertEquals(0, game().fightType);
        Unit guest = unit(5);
        guest.hp = 0;
        guest.addStatus((byte) 1);
        gameOverToTitle();
    }
}
