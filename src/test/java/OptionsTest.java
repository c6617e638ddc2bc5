/*
 * Changes two options from the title's options menu. It checks that the flags change, that music
 * stops, and that the choices land in record 0 of the Dream2 store. It then sets the flags back by
 * hand and calls the game's own loadSettings on that record, showing that the stored bytes alone
 * restore them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class OptionsTest extends MenuRun {

    @Test
    public void optionsAreKeptInRecordZeroAndReadBackAtStart() throws Throwable {
        play("optionsKeptAndReadBack");
    }

    public void optionsKeptAndReadBack() throws Exception {
        toTitle(true);
        OptionMenu title = menu();
        assertEquals(0, GameScreen.currentSound);
        choose(Screen.getString(3));
        assertSame(game().loadTitle, menu());
        press(RIGHT);            // battle animation: off
        press(DOWN, RIGHT);      // music: off
        press(SOFT_RIGHT);       // back to the title
        assertSame(title, menu());
        assertFalse(GameScreen.soundFlags[0]);
        assertFalse(GameScreen.soundFlags[1]);
        assertTrue(GameScreen.soundFlags[2]);
        // With music off, the current sound becomes -1.
        assertEquals(-1, GameScreen.currentSound);
        byte[] record = GameScreen.readRecord("Dream2", 0);
        // For these settings, the first byte of record 0 is expected to be 4.
        assertEquals(4, record[0]);

        // what the next start reads: the game's own start-up load of record 0
        GameScreen.soundFlags[0] = true;
        GameScreen.soundFlags[1] = true;
        GameScreen.soundFlags[2] = false;
        // loadSettings is private and static, hence reflection and the null receiver passed to
        // invoke.
        Method load = BattleScreen.class.getDeclaredMethod("loadSettings", byte[].class);
        load.setAccessible(true);
        load.invoke(null, GameScreen.readRecord("Dream2", 0));
        assertFalse(GameScreen.soundFlags[0]);
        assertFalse(GameScreen.soundFlags[1]);
        assertTrue(GameScreen.soundFlags[2]);
    }
}
