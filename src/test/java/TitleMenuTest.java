/*
 * Starts the game with sound off and checks that no sound is current and the title lists the basic
 * items. Choosing Records must come back to the very same title menu object, with the phase at 4.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TitleMenuTest extends MenuRun {

    @Test
    public void soundOffThenTitleMenuAndRecordsComesBack() throws Throwable {
        play("soundOffTitleRecords");
    }

    public void soundOffTitleRecords() throws Exception {
        toTitle(false);
        assertFalse(GameScreen.soundFlags[1]);
        assertEquals(-1, GameScreen.currentSound);
        OptionMenu title = menu();
        assertArrayEquals(game().menuItemsBasic, title.lines);
        // LEFT here and RIGHT after Records must both leave the selected line on string 5.
        press(LEFT);
        assertEquals(Screen.getString(5), title.lines[title.optionId]);

        choose("Records");
        assertSame(title, menu());
        assertEquals(4, game().phase);
        press(RIGHT);
        assertEquals(Screen.getString(5), title.lines[title.optionId]);
    }
}
