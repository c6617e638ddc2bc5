import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** The shop in the camp, as a user runs it with the keys. */
public class ShopTest extends CampRun {

    @Test
    public void buyAndSellAtTablePricesAndRefuseFullStorageOrTooLittleGold() throws Throwable {
        play("shop");
    }

    static String stored(Vector goods) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < goods.size(); i++) {
            byte[] good = (byte[]) goods.elementAt(i);
            // "kind x count", separated by single spaces, with no leading space, e.g. "4x7 1x15".
            text.append(i == 0 ? "" : " ").append(good[0]).append('x').append(good[1]);
        }
        return text.toString();
    }

    public void shop() throws Exception {
        toCamp();
        pick(Screen.getString(77)); // Shop
        waitFor(new Condition() {
            public boolean holds() {
                return menu() != null && menu() == game().shopPanel;
            }
        });
        // Price of good n is bonusTable[n - 1]; its name is string 185 + n.
        short[] price = Unit.bonusTable;
        int gold = Unit.maxMoney;
        // buys good 1 (the first of the list) until the storage holds 15 of it
        for (int n = 1; n <= 15; n++) {
            // Each purchase notice is string 104 with the name followed by the price, and exactly
            // that price is taken.
            assertEquals(Screen.formatString(104, Screen.getString(185 + 1) + price[0]), pressForNotice(FIRE));
            gold -= price[0];
            assertEquals(gold, Unit.maxMoney);
        }
        // The storage holds at most 15 of one good.
        assertEquals("1x15", stored(Unit.itemTypes));
        // a 16th is refused: the storage is full, no gold is taken
        assertEquals(Screen.formatString(71, Screen.getString(45)), pressForNotice(FIRE));
        assertEquals(gold, Unit.maxMoney);
        // good 4 costs more: bought while the gold lasts, then refused
        press(DOWN, DOWN, DOWN);
        // Buys while the gold still covers one more, so the next purchase must be the refusal for
        // too little gold.
        while (Unit.maxMoney >= price[3]) {
            pressForNotice(FIRE);
            gold -= price[3];
            assertEquals(gold, Unit.maxMoney);
        }
        assertEquals(Screen.getString(102), pressForNotice(FIRE));
        assertEquals(gold, Unit.maxMoney);
        // The newest kind comes first, so good 4 is now at index 0 of the storage list.
        assertEquals("4x7 1x15", stored(Unit.itemTypes)); // the newest kind comes first
        // right: the storage list; selling its first good (good 4) gives half its price back
        press(RIGHT);
        assertEquals(1, game().shopPanel.mode);
        // Selling gives back half the price, rounded down: a price of 25 gives 12.
        assertEquals(Screen.formatString(96, Screen.getString(185 + 4) + (price[3] >> 1)), pressForNotice(FIRE));
        assertEquals(gold + (price[3] >> 1), Unit.maxMoney);
        assertEquals("4x6 1x15", stored(Unit.itemTypes));
        // back to the camp menu
        press(SOFT_RIGHT);
        assertEquals(game().hudFontPopup, menu());
    }
}
