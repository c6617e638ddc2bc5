import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The paid items of the camp menu open the billing form with their text. The billing stand-in
 * answers unpaid, so nothing is granted and the game goes on; a test's own call makes it answer paid.
 */
public class PaidItemsTest extends CampRun {

    /** Entry, form mode, offer, the failure text's start. */
    static final String[][] ENTRIES = {
        {"Cheat gold", "3", "Get a bonus of 5000 gold coins!", "Increased gold Failed!"},
        {"Reward", "7", "Double indemnity for fight!", "Failed to open double the money!"},
        {"Exp", "6", "Accelerated accumulation of experience units in 2 times!", "Activating a double dip experience!"},
        {"Save", "8", "To save a game, press the OK!", "Enable Backup Failed!"},
        {"Next battle", "1", "Game localized! To continue, click OK!", "Chargeback bad"},
    };

    @Test
    public void unpaidGrantsNothingAndPaidGrantsEach() throws Throwable {
        play("paidItems");
    }

    static void open(String[] entry) throws Exception {
        pick(entry[0]);
        assertEquals(entry[2], formText());
        // Column 1 is the form's mode as text.
        assertEquals(Integer.parseInt(entry[1]), ((ProgressForm) shown()).mode);
        // The first OK sends the request; the answer replaces the offer text.
        command("OK");
    }

    /** Opens the entry, sends, and once the answer has come, leaves the form with OK. */
    static String buy(String[] entry) throws Exception {
        open(entry);
        String answer = formText();
        // A second OK, after the answer, leaves the form.
        command("OK");
        backInGame();
        return answer;
    }

    public void paidItems() throws Exception {
        toCamp();
        BattleScreen g = game();
        int gold = Unit.maxMoney;
        // Eight values of the paid record, all zero while nothing has been bought.
        String none = "0 0 0 0 0 0 0 0";
        assertEquals(none, paidRecord());

        for (int i = 0; i < ENTRIES.length; i++) {
            open(ENTRIES[i]);
            // unpaid: the form says so and offers to send again
            assertTrue(formText(), formText().startsWith(ENTRIES[i][3]));
            command("OK");
            // Sending again gives the same failure, and Cancel leaves without any change.
            assertTrue(formText().startsWith(ENTRIES[i][3]));
            command("Cancel");
            backInGame();
            assertEquals(g.hudFontPopup, menu());
            // No gold and no paid record are granted for an unpaid answer.
            assertEquals(gold, Unit.maxMoney);
            assertEquals(none, paidRecord());
        }

        // From here on every request is answered as paid.
        Battle.answerPaidForTest = true;
        assertEquals("Submitted!", buy(ENTRIES[0]));
        assertEquals(gold + 5000, Unit.maxMoney);
        assertEquals("Done!", buy(ENTRIES[1]));
        // Each paid entry sets its own place: 6 for double money, 5 for double EXP, 7 for saving.
        assertEquals("0 0 0 0 0 0 1 0", paidRecord()); // double money
        assertEquals("Done!", buy(ENTRIES[2]));
        assertEquals("0 0 0 0 0 1 1 0", paidRecord()); // double EXP
        buy(ENTRIES[3]);
        assertEquals("0 0 0 0 0 1 1 1", paidRecord()); // saving
        // Save has to be bought before this pick; only then does it open the slots instead of the
        // form.
        pick("Save"); // chosen again, it now opens the save slots
        waitFor(new Condition() {
            public boolean holds() {
                return menu() != null && menu() == game().loginDialog;
            }
        });
        press(SOFT_RIGHT);
        buy(ENTRIES[4]);
        // 400 = 1 × 256 + 144, and 144 as a signed byte is -112, so it is stored as the pair 1 and
        // -112.
        assertEquals("1 -112 0 0 0 1 1 1", paidRecord()); // 400 points: every chapter unlocked
        assertTrue(g.map.isPartialProgress());
        assertEquals(g.hudFontPopup, menu());
    }
}
