import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldMapTest extends MapRun {

    @Test
    public void narrationChapterAndSortieToTheNextChapter() throws Throwable {
        play("narrationChapterSortie");
    }

    public void narrationChapterSortie() throws Exception {
        toWorldMap();
        // the world map tells the story before chapter 0; a key goes on into the chapter
        assertEquals(Screen.getString(410).replace(" ", ""), text(menu()));
        assertEquals(-1, game().fightType);
        press(FIRE);
        toIdle();
        assertEquals(0, game().fightType);
        assertTrue(game().debugText.indexOf(Screen.getString(138)) >= 0);
        assertEquals(1, unit(0).gridX);

        // after the chapter is won, the world menu offers the sortie
        press(UP, DOWN, LEFT, RIGHT, UP, DOWN, LEFT, RIGHT, DOWN, UP);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // Popups of kind 7 or 10 that come up while the chapter ends are answered here
                // until the world menu shows in state 20.
                if (menu() != null && (menu().kind == 7 || menu().kind == 10)) {
                    press(FIRE);
                }
                return game().state == 20 && menu() != null && menu() == game().hudFontPopup;
            }
        });
        while (!menu().lines[menu().optionId].equals(Screen.getString(31))) {
            press(DOWN);
        }
        // the next chapter must be bought: cancelling the form stays on the world map
        press(FIRE);
        assertTrue(formShown());
        // A cancelled form must leave fightType at 0, so no chapter starts without payment.
        cancelForm();
        assertTrue(menu() == game().hudFontPopup);
        assertEquals(0, game().fightType);
        press(FIRE);
        // This is set before confirming so the stubbed payment answers paid. Being static, it
        // stays set for later payments in the same JVM.
        Battle.answerPaidForTest = true;
        confirmForm();
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return game().state == 20 && menu() != null && menu().kind == 7;
            }
        });
        assertEquals(Screen.getString(411).replace(" ", ""), text(menu()));
        press(FIRE);
        toIdle();
        // fightType 1 shows the paid sortie went on to the next chapter.
        assertEquals(1, game().fightType);
        assertTrue(game().debugText.indexOf(Screen.getString(139)) >= 0);
    }
}
