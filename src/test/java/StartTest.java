/*
 * Starts the game with sound on and checks that sound flag 1 is set and the title shows the basic
 * menu items.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameRun {

    @Test
    public void soundPromptThenTitleMenu() throws Throwable {
        play("soundOnToTitle");
    }

    public void soundOnToTitle() throws Exception {
        toTitle(true);
        assertTrue(GameScreen.soundFlags[1]);
        assertArrayEquals(game().menuItemsBasic, menu().lines);
    }
}
