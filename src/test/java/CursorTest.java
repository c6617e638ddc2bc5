import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CursorTest extends MapRun {

    @Test
    public void cursorCameraAndInfoPanel() throws Throwable {
        play("moveTheCursor");
    }

    public void moveTheCursor() throws Exception {
        toBattle();
        final BattleScreen g = game();
        // the panel shows the unit under the cursor: the hero, then the enemy leader
        assertTrue(g.activePlayer == unit(0));
        paint();
        cursorTo(6, 3);
        assertTrue(g.activePlayer == unit(42));
        paint();
        // held, the key repeats; the cursor stops at the map's edge, and the camera follows it there
        hold(RIGHT, 2500);
        // The x range ends at gridHeight - 1 and the y range at gridWidth - 1.
        assertEquals(g.gridHeight - 1, g.startX);
        // No unit stands under the cursor at the right edge, so the panel has none.
        assertNull(g.activePlayer);
        paint();
        waitFor(new Condition() {
            public boolean holds() {
                // The map is wider than the view, so the camera's offset goes negative, down to
                // viewWidth - mapPixelWidth.
                return g.cameraX == g.viewWidth - g.mapPixelWidth;
            }
        });
        hold(LEFT, 3000);
        assertEquals(0, g.startX);
        waitFor(new Condition() {
            public boolean holds() {
                return g.cameraX == 0;
            }
        });
        // the map is lower than the screen: it stays centred up and down
        hold(DOWN, 2000);
        assertEquals(g.gridWidth - 1, g.startY);
        hold(UP, 2000);
        assertEquals(0, g.startY);
        // Half the spare height above the map: the map stays centred.
        assertEquals((g.screenHeight - g.mapPixelHeight) / 2, g.cameraY);
        // every 1000 ticks the credits scroll once across the map, the seventh time as the first
        Field steps = BattleScreen.class.getDeclaredField("stepsPerReward");
        steps.setAccessible(true);
        Graphics graphics = Image.createImage(g.width, g.height).getGraphics();
        for (int i = 0; i < 7; i++) {
            steps.setInt(g, 0);
            waitFor(new Condition() {
                public boolean holds() {
                    return GameScreen.messages.contains(GameScreen.credits);
                }
            });
            // Only painting moves the credits off the queue, so this loop ends only while the
            // screen paints.
            while (GameScreen.messages.size() > 0) {
                screen().paint(graphics);
            }
        }
    }
}
