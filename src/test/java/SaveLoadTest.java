/*
 * Walks the quick-save path from a new game. The save entry first opens the billing form, which
 * fails while unpaid; once the test flag makes payment succeed, saving is enabled, and a second
 * pick writes record 1 of the Dream2 store. The test then alters gold, storage and one unit's hp,
 * saves, returns to the title, wipes that state and takes Continue. It expects snapshot to read
 * back exactly what was saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class SaveLoadTest extends MenuRun {

    @Test
    public void quickSaveIsRefusedUnpaidThenSavedAndContinuedFromTheTitle() throws Throwable {
        play("quickSaveAndContinue");
    }

    /** What a save must bring back: per unit type, side, tile, hp and items; then gold and storage. */
    static String snapshot() {
        // Builds one line per unit, then a final gold and storage line; for example, a unit of
        // type 2 on side 0 at 1,3 with 20 hp holding two of item 40 gives "2/0@1,3 hp20 items
        // 40x2".
        StringBuffer sb = new StringBuffer();
        Vector units = game().units;
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            sb.append(unit.unitType).append('/').append(unit.side).append('@').append(unit.gridX).append(',')
                    .append(unit.gridY).append(" hp").append(unit.hp).append(" items");
            // Inventory entries and storage entries are byte pairs, written as kind x count.
            for (int j = 0; j < unit.inventory.size(); j++) {
                byte[] item = (byte[]) unit.inventory.elementAt(j);
                sb.append(' ').append(item[0]).append('x').append(item[1]);
            }
            sb.append('\n');
        }
        sb.append("gold ").append(Unit.maxMoney).append(" storage");
        for (int j = 0; j < Unit.itemTypes.size(); j++) {
            byte[] item = (byte[]) Unit.itemTypes.elementAt(j);
            sb.append(' ').append(item[0]).append('x').append(item[1]);
        }
        return sb.toString();
    }

    public void quickSaveAndContinue() throws Exception {
        toTitle(false);
        newGameToMap();

        // unpaid: the form offers to enable saving, the payment fails, nothing is saved
        press(SOFT_LEFT);
        select(Screen.getString(110));
        assertTrue(formShown());
        assertEquals("To save a game, press the OK!", formText());
        formCommand(true);
        assertTrue(formText().startsWith("Enable Backup Failed!"));
        formCommand(false);
        assertFalse(formShown());
        // The flag stays clear and record 1 is absent, so the failed payment saved nothing.
        assertFalse(ProgressForm.isFlagSeven());
        assertNull(GameScreen.readRecord("Dream2", 1));

        // paid (the test's own call): saving is enabled, and a second pick of the entry saves
        Battle.answerPaidForTest = true;
        select(Screen.getString(110));
        formCommand(true);
        assertTrue(formText().startsWith("Game localized!"));
        formCommand(true);
        assertFalse(formShown());
        assertTrue(ProgressForm.isFlagSeven());

        // Gold, storage and the first unit's hp are changed just before saving, so the later match
        // can only hold if the save stored these exact values.
        Unit.maxMoney = 4321;
        Unit.itemTypes.addElement(new byte[] {40, 2});
        ((Unit) game().units.elementAt(0)).hp -= 3;
        String saved = snapshot();
        assertEquals(4, game().units.size());
        select(Screen.getString(110));
        press(FIRE);                                        // yes, save
        waitFor(new Condition() {
            public boolean holds() {
                return game().phase == 11 && screen().scene == game();
            }
        });
        assertTrue(GameScreen.readRecord("Dream2", 1).length > 0);

        // back to the title: Continue is offered now, and brings the saved battle back
        press(SOFT_LEFT);
        // The pause menu here is the pauseMenuFull line set, from which To title (string 21) is
        // then selected.
        assertArrayEquals(game().pauseMenuFull, menu().lines);
        select(Screen.getString(21));
        press(FIRE);
        waitForTitleMenu();
        // The title now shows its full item list, where Continue (string 111) is offered.
        assertArrayEquals(game().menuItemsFull, menu().lines);
        // Clearing gold, units and storage before Continue means the final snapshot match must
        // come from the loaded record.
        Unit.maxMoney = 0;
        game().units.removeAllElements();
        Unit.itemTypes.removeAllElements();
        choose(Screen.getString(111));
        waitFor(new Condition() {
            public boolean holds() {
                return game().phase == 11 && game().state == 0 && screen().scene == game();
            }
        });
        // Fight type 0 is the same value the new-game run waits for on the first map.
        assertEquals(0, game().fightType);
        assertEquals(saved, snapshot());
    }
}
