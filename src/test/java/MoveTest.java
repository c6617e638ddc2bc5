import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveTest extends MapRun {

    @Test
    public void selectShowRangeAndMove() throws Throwable {
        play("selectAndMove");
    }

    public void selectAndMove() throws Exception {
        toBattle();
        final BattleScreen g = game();
        Unit hero = unit(0);
        // fire on an enemy shows how far it can go; fire again puts it back
        cursorTo(5, 5);
        press(FIRE);
        closeHint();
        assertEquals(1, g.state);
        assertTrue(g.activeUnit == unit(50));
        // bagData is indexed [y][x]: the enemy stands at (5,5), and (4,5) is one of its lit tiles.
        assertTrue(g.bagData[5][4] > 0);
        press(FIRE);
        assertEquals(0, g.state);
        // fire on the hero shows its move range: open ground near, not walls nor far tiles
        cursorTo(1, 3);
        press(FIRE);
        assertEquals(1, g.state);
        assertTrue(g.activeUnit == hero);
        assertTrue(g.bagData[3][3] > 0);
        // (2,4) is a wall and (10,3) is too far, so both stay 0.
        assertEquals(0, g.bagData[4][2]);
        assertEquals(0, g.bagData[3][10]);
        // the right soft key cancels
        press(SOFT_RIGHT);
        assertEquals(0, g.state);
        assertEquals(0, g.bagData[3][3]);
        // a tile out of range is refused; a lit one: the hero walks there and its menu opens
        press(FIRE);
        cursorTo(10, 3);
        press(FIRE);
        // A refused tile keeps the selection in state 1 and leaves the hero at x 1.
        assertEquals(1, g.state);
        assertEquals(1, hero.gridX);
        cursorTo(3, 3);
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return g.state == 3 && menu() != null && menu() == g.confirmPanel;
            }
        });
        assertEquals(3, hero.gridX);
        assertEquals(3, hero.gridY);
    }
}
