import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheatCodeTest extends MapRun {

    @Test
    public void codeWinsTheChapterOnlyOnTheIdleMap() throws Throwable {
        play("typeTheCode");
    }

    public void typeTheCode() throws Exception {
        toBattle();
        // while a unit is selected the code does nothing
        press(FIRE);
        closeHint();
        assertEquals(1, game().state);
        // The whole code: up, down, left, right twice, then down, up.
        press(UP, DOWN, LEFT, RIGHT, UP, DOWN, LEFT, RIGHT, DOWN, UP);
        // Gives the game time to act on the last key before checking that nothing changed.
        Thread.sleep(300);
        assertEquals(1, game().state);
        assertEquals(21, game().scriptStep);
        press(SOFT_RIGHT);
        // a wrong key starts the code over; then the whole code wins the chapter
        press(UP, DOWN, LEFT, LEFT);
        press(UP, DOWN, LEFT, RIGHT, UP, DOWN, LEFT, RIGHT, DOWN, UP);
        assertEquals(Screen.getString(94).replace(" ", ""), text(menu()));
        // the chapter's closing lines, then its end
        waitFor(new Condition() {
            // Closes each closing line as it shows, until state 10.
            public boolean holds() throws Exception {
                if (menu() != null && menu().kind == 7) {
                    press(FIRE);
                }
                return game().state == 10;
            }
        });
    }
}
