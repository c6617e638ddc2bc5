/*
 * Opens the help pager from the title, turns two tabs right and checks the shown page against
 * string 308. It then opens the two other info entries, checking each one's first line. The right
 * soft key returns to the same title menu each time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest extends MenuRun {

    @Test
    public void helpPagesTurnAndInfoPagesOpenFromTheTitle() throws Throwable {
        play("helpAndInfoPages");
    }

    public void helpAndInfoPages() throws Exception {
        toTitle(false);
        OptionMenu title = menu();
        choose(Screen.getString(4));
        assertSame(game().pagerPanel, menu());
        assertEquals(Screen.getString(10), game().pagerText.lines[0]);
        press(RIGHT, RIGHT);
        assertEquals(2, game().pagerTabs.optionId);
        String page = Screen.getStringFormatted(308, true);
        // startsWith alone would pass on an empty first line, so the next check also requires more
        // than four characters.
        assertTrue(page, page.startsWith(game().pagerText.lines[0]));
        assertTrue(page, game().pagerText.lines[0].length() > 4);
        press(SOFT_RIGHT);
        assertSame(title, menu());

        choose(Screen.getString(42));
        assertEquals(Screen.getString(43), game().pagerText.lines[0]);
        press(SOFT_RIGHT);
        assertSame(title, menu());
        choose(Screen.getString(36));
        assertEquals(Screen.getString(44), game().pagerText.lines[0]);
        press(SOFT_RIGHT);
        assertSame(title, menu());
    }
}
