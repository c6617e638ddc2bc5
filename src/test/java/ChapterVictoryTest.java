import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChapterVictoryTest extends MapRun {

    @Test
    public void leaderFallsChapterEndsOnTheWorldMap() throws Throwable {
        play("victory");
    }

    public void victory() throws Exception {
        toBattle();
        // Kept in a final local so the anonymous conditions below can read it.
        final BattleScreen g = game();
        Unit hero = unit(0);
        // Left wounded so the last assertion shows the camp heals him.
        hero.hp = 1;
        // the enemy leader falls, as a fight leaves it: at the next check the chapter is won
        Unit leader = unit(42);
        leader.hp = 0;
        leader.addStatus((byte) 1);
        // the closing lines, each said by its unit
        int[][] lines = {{329, 0}, {330, 5}, {331, 5}, {332, 0}};
        for (int i = 0; i < lines.length; i++) {
            waitFor(new Condition() {
                public boolean holds() {
                    return menu() != null && menu().kind == 7;
                }
            });
            assertEquals(Screen.getString(lines[i][0]).replace(" ", ""), text(menu()));
            assertTrue(menu().unit == unit(lines[i][1]));
            press(FIRE);
        }
        // "Victory!", then the camp's world map; the chapter's score is kept
        waitFor(new Condition() {
            public boolean holds() {
                return g.state == 10 && menu() != null && menu().kind == 10;
            }
        });
        assertEquals(Screen.getString(34).replace(" ", ""), text(menu()));
        waitFor(new Condition() {
            public boolean holds() {
                return g.state == 20 && menu() != null && menu() == g.hudFontPopup;
            }
        });
        // The first entry of the QQ_RANK record store holds the chapter's score; this win stores
        // 100.
        assertEquals(100, ProgressForm.readRecordStore("QQ_RANK")[0]);
        // the guest has left, the enemies are gone, the hero is healed
        assertNull(unit(5));
        assertNull(unit(50));
        // The same object: the hero is carried over to the camp, not rebuilt.
        assertTrue(unit(0) == hero);
        assertEquals(hero.maxHp, hero.hp);
    }
}
