import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StorySceneTest extends MapRun {

    @Test
    public void chapterOpensWithItsLinesOneByOne() throws Throwable {
        play("introLines");
    }

    public void introLines() throws Exception {
        toWorldMap();
        press(FIRE);
        // chapter 0: three lines, each said by its unit, shown where it stands, each until a key
        int[][] lines = {{325, 5}, {326, 0}, {327, 42}};
        for (int i = 0; i < lines.length; i++) {
            waitFor(new Condition() {
                public boolean holds() throws Exception {
                    if (menu() != null && menu().kind == 10) {
                        // A kind-10 panel, the chapter title, is fired away; the wait ends at the
                        // next kind-7 line.
                        press(FIRE); // the chapter's title
                    }
                    return menu() != null && menu().kind == 7;
                }
            });
            Unit speaker = unit(lines[i][1]);
            assertEquals(Screen.getString(lines[i][0]).replace(" ", ""), text(menu()));
            assertTrue(menu().unit == speaker);
            // The view is placed on the speaker's tile.
            assertEquals(speaker.gridX, game().startX);
            assertEquals(speaker.gridY, game().startY);
            // The lines still to come wait in effectQueue: 2, then 1, then 0.
            assertEquals(lines.length - 1 - i, game().effectQueue.size());
            // the chapter's script waits while a line is open
            int step = game().scriptStep;
            // Half a second with no key: the script step must not advance while a line is open.
            Thread.sleep(500);
            assertEquals(step, game().scriptStep);
            assertTrue(menu() != null && menu().kind == 7);
            press(FIRE);
        }
        // then the objective, and the map is the player's
        waitFor(new Condition() {
            public boolean holds() {
                return menu() != null && menu() == game().fightMenu;
            }
        });
        toIdle();
    }
}
