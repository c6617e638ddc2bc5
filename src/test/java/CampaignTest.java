/*
 * Plays through all eight chapters, winning each with the key code. It then answers whatever
 * follows until the next chapter is on the idle map or the game is back at phase 4. Each pass
 * checks the chapter counter and its debug text. A single polling condition then closes billing
 * forms, checks narration, confirms lines and picks a menu entry, so the order of its branches
 * matters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CampaignTest extends MapRun {

    @Test
    public void everyChapterLoadsAndTheLastEndsTheGame() throws Throwable {
        play("campaign");
    }

    public void campaign() throws Exception {
        toBattle();
        Battle.answerPaidForTest = true;
        final BattleScreen g = game();
        // A one-element array, because the anonymous Condition cannot assign a local boolean but
        // can change an array element.
        final boolean[] ending = new boolean[1];
        for (int chapter = 0; chapter < 8; chapter++) {
            assertEquals(chapter, g.fightType);
            assertTrue(g.debugText.indexOf(Screen.getString(138 + chapter)) >= 0);
            // won with the code; on the world map the sortie leads on to the next chapter, after its narration
            press(UP, DOWN, LEFT, RIGHT, UP, DOWN, LEFT, RIGHT, DOWN, UP);
            // A final copy of the loop variable, which the anonymous class cannot read directly.
            final int next = chapter + 1;
            waitLong(new Condition() {
                public boolean holds() throws Exception {
                    if (formShown()) {
                        confirmForm();
                    } else if (g.state == 20 && menu() != null && menu().kind == 7) {
                        // For example, after chapter 2 next is 3, so the expected narration is
                        // string 413.
                        String narration = Screen.getString(next < 8 ? 410 + next : 418);
                        assertEquals(narration.replace(" ", ""), text(menu()));
                        press(FIRE);
                    } else if (menu() != null && (menu().kind == 7 || menu().kind == 10)) {
                        // With `|=`, the flag stays true once any line is seen in state 14.
                        ending[0] |= g.state == 14;
                        press(FIRE);
                    } else if (g.state == 20 && menu() != null && menu() == g.hudFontPopup) {
                        while (!menu().lines[menu().optionId].equals(Screen.getString(31))) {
                            press(DOWN);
                        }
                        press(FIRE);
                    }
                    // `&&` binds tighter than `||`, so phase 4 ends the wait on its own. The 90 s
                    // limit is used because waitFor stops at 30 s.
                    return g.fightType == next && idle() || g.phase == 4;
                }
            }, 90000);
        }
        // after the last chapter the ending is told, then the title
        assertTrue(ending[0]);
        assertEquals(4, g.phase);
    }
}
