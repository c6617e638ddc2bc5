/*
 * Reaches the world map by entering the chapter-win key code on the first map. With paid answers
 * switched on, it enables saving and stores the game in the second slot. That save writes record 3
 * of the Dream2 store, leaves record 2 empty, and the slot shows the chapter name with a 0:00
 * time. The test then goes to the title, loads that slot and compares snapshot with the one taken
 * before saving.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveSlotTest extends MenuRun {

    @Test
    public void saveToASlotOnTheWorldMapThenLoadItFromTheTitle() throws Throwable {
        play("saveSlotThenLoad");
    }

    public void saveSlotThenLoad() throws Exception {
        toTitle(false);
        newGameToMap();
        press(UP, DOWN, LEFT, RIGHT, UP, DOWN, LEFT, RIGHT, DOWN, UP);   // the chapter-win code
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // Narration and dialog boxes in state 2 are fired through inside the poll as they
                // appear, until the world-map popup is up.
                if (menu() != null && (menu().kind == 7 || menu().kind == 10) && menu().state == 2) {
                    press(FIRE);
                }
                return game().state == 20 && menu() != null && menu() == game().hudFontPopup;
            }
        });
        OptionMenu world = menu();

        Battle.answerPaidForTest = true;
        select(Screen.getString(1));
        // The first OK sends the payment and the second leaves the form, after which the world
        // menu is back.
        formCommand(true);
        formCommand(true);                                  // saving enabled
        assertSame(world, menu());
        select(Screen.getString(1));
        assertSame(game().loginDialog, menu());
        // Right moves the slot list one place, so optionId 1 is the second slot.
        press(RIGHT);                                       // slot 2
        assertEquals(1, game().slotList.optionId);
        String saved = SaveLoadTest.snapshot();
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return game().phase == 11 && menu() == game().loginDialog;
            }
        });
        assertArrayEquals(new String[] {Screen.getString(138), "0:00"}, game().slotInfo.lines);
        assertEquals(Screen.getString(138) + "\n0:00", game().dreamNames[1]);
        // Saving to slot index 1 writes record 3 and leaves record 2 absent.
        assertNull(GameScreen.readRecord("Dream2", 2));
        assertTrue(GameScreen.readRecord("Dream2", 3).length > 0);
        press(SOFT_RIGHT);
        assertSame(world, menu());

        select(Screen.getString(21));                       // to the title
        press(FIRE);
        waitForTitleMenu();
        // Title string 2 opens exitDialog, where Right again selects the second slot and shows its
        // stored info.
        choose(Screen.getString(2));
        assertSame(game().exitDialog, menu());
        press(RIGHT);
        assertArrayEquals(new String[] {Screen.getString(138), "0:00"}, game().slotInfo.lines);
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return game().state == 20 && menu() != null && menu() == game().hudFontPopup;
            }
        });
        assertEquals(11, game().phase);
        assertEquals(saved, SaveLoadTest.snapshot());
    }
}
