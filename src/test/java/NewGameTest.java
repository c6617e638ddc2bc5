/*
 * Drives a new game from the title through the opening narration onto the first map. At each stage
 * it checks which sound index is current, along with the narration text, the starting gold and the
 * unit count. play is handed the name of the newGame method, and each waitFor polls until the game
 * reaches the next stage.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest extends MenuRun {

    @Test
    public void newGameGoesThroughTheNarrationToTheFirstMapEachWithItsMusic() throws Throwable {
        play("newGame");
    }

    public void newGame() throws Exception {
        toTitle(true);
        assertEquals(0, GameScreen.currentSound);          // "title"
        choose(Screen.getString(0));
        // After New game, the menu shows a single line, string 138, which left soft accepts.
        assertArrayEquals(new String[] {Screen.getString(138)}, menu().lines);
        press(SOFT_LEFT);
        waitFor(new Condition() {
            public boolean holds() {
                return menu() != null && menu().kind == 7;
            }
        });
        assertEquals(20, game().state);                     // the world's opening narration
        assertEquals(Screen.getString(410), menu().lines[0]);
        assertEquals(5, GameScreen.currentSound);          // "world"
        // Gold is already 5000 while the opening narration is shown.
        assertEquals(5000, Unit.maxMoney);
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return game().state == 0 && game().fightType == 0;
            }
        });
        assertEquals(11, game().phase);
        // Four units are on the first map once the player's phase begins.
        assertEquals(4, game().units.size());
        assertEquals(2, GameScreen.currentSound);          // "p", the player's phase
    }
}
