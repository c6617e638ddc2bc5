/**
 * Shared steps of the combat tests: from the title into the first battle map (chapter 0: Ash and Finn against
 * the leader Gorm and a soldier), and the moves a user makes there with the keys.
 */
public class BattleRun extends GameRun {

    /** New game, the first chapter on the world map, its opening lines skipped with fire: the player's turn. */
    public static void toMap() throws Exception {
        // Opens the title screen. Fire then leads to the kind-11 list; the left soft key starts
        // the game.
        toTitle(false);
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return menu() != null && menu().kind == 11;
            }
        });
        press(SOFT_LEFT);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // In phase 11, fire clears any scene other than the map until the opening lines
                // are over.
                if (game().phase == 11 && screen().scene != game()) {
                    press(FIRE);
                }
                // The opening counts as over once scriptStep is at least 8 and no effect is
                // queued.
                return game().phase == 11 && game().scriptStep >= 8 && screen().scene == game() && game().state == 0
                        && game().effectQueue.size() == 0;
            }
        });
    }

    /**
     * Through the pause menu (fire on an empty tile) to its settings: turns the tutorial hints off, and the battle
     * animation too when asked, then back to the map.
     */
    public static void settings(boolean animationOff) throws Exception {
        // (3,3) is an empty tile, so fire opens the pause menu rather than selecting a unit.
        cursorTo(3, 3);
        key(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return menu() != null && menu() == game().confirmPanel;
            }
        });
        // Five downs reach the settings entry. This depends on the pause menu's order.
        press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        // soundFlags[0] is true while the animation is on. It is toggled only when it does not
        // already match.
        if (animationOff == GameScreen.soundFlags[0]) {
            press(RIGHT); // the two-way picker of the first row
        }
        press(DOWN, DOWN);
        // The flag at lastStringIndex must end false (hints off), so it is toggled only if set.
        if (GameScreen.soundFlags[GameScreen.lastStringIndex]) {
            press(RIGHT);
        }
        press(SOFT_RIGHT, SOFT_RIGHT);
        waitFor(new Condition() {
            public boolean holds() {
                return screen().scene == game();
            }
        });
        // The check reads the flags back, so a press that was not taken fails here.
        if (GameScreen.soundFlags[0] == animationOff || GameScreen.soundFlags[GameScreen.lastStringIndex]) {
            throw new AssertionError("the settings were not taken");
        }
    }

    /** Moves the map cursor tile by tile to (x, y) with the direction keys. */
    public static void cursorTo(int x, int y) throws Exception {
        while (game().startX != x || game().startY != y) {
            // Moves along x first, then y, one tile per press.
            int key = game().startX < x ? RIGHT : game().startX > x ? LEFT : game().startY < y ? DOWN : UP;
            waitFor(new Condition() {
                public boolean holds() throws Exception {
                    skipHint();
                    // A key is pressed only when the cursor sprite sits on a 24-pixel tile
                    // boundary, not mid-glide.
                    return screen().scene == game() && game().actionSprite.posX % 24 == 0
                            && game().actionSprite.posY % 24 == 0;
                }
            });
            // Packs the position as x*100+y, unique while y stays under 100.
            int before = game().startX * 100 + game().startY;
            press(key);
            // A press that does not move the cursor fails at once instead of looping forever.
            if (game().startX * 100 + game().startY == before) {
                throw new AssertionError("the cursor did not move from " + game().startX + "," + game().startY);
            }
        }
    }

    /** Selects the unit at (x, y), walks it to (toX, toY) and waits for its action menu. */
    public static void moveUnit(int x, int y, int toX, int toY) throws Exception {
        cursorTo(x, y);
        key(FIRE);
        cursorTo(toX, toY);
        key(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return game().state == 3 && menu() == game().confirmPanel;
            }
        });
    }

    /** In the list menu on screen, goes down to the entry with this label and confirms it. */
    public static void choose(final String label) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return menu() != null && menu().kind == 11 && menu().state == 2
                        && java.util.Arrays.asList(menu().lines).contains(label);
            }
        });
        // More presses than there are lines means the label cannot be reached.
        for (int i = 0; menu().optionId != java.util.Arrays.asList(menu().lines).indexOf(label); i++) {
            if (i > menu().lines.length) {
                throw new AssertionError("no way down to " + label);
            }
            press(DOWN);
        }
        press(FIRE);
    }

    /** Waits for a menu (panel, label, forecast) of this kind on screen. */
    public static void waitMenu(final int kind) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return menu() != null && menu().kind == kind;
            }
        });
    }

    /** A tutorial hint (a line at the foot of the map) waits for a key: fire closes it. */
    public static void skipHint() throws Exception {
        if (menu() != null && menu().kind == 7 && game().phase == 11 && game().effectQueue.size() == 0) {
            press(FIRE);
        }
    }

    /** Presses a key once any hint that has come up is closed. */
    public static void key(int keyCode) throws Exception {
        // Waits 200 ms first so a hint raised by the last key has time to appear.
        Thread.sleep(200);
        skipHint();
        press(keyCode);
    }

    public static Unit unit(int type) {
        return game().findItemByKey((byte) type);
    }

    /** Waits until the map is back to the player's input, idle, with nothing queued or playing. */
    public static void waitIdle() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                BattleScreen g = game();
                // Faction 0 and state 0 with no partner, dead or chased unit pending: nothing is
                // still playing out.
                return g.phase == 11 && g.faction == 0 && g.state == 0 && screen().scene == g
                        && g.effectQueue.size() == 0 && g.messageQueue.size() == 0 && g.partnerPlayer == null
                        && g.deadUnit == null && g.chasedUnit == null;
            }
        });
    }

    /** The storage count of an item, 0 if none. */
    public static int stored(int item) {
        // Entries of the storage and of a bag are byte pairs {item, count}.
        for (int i = 0; i < Unit.itemTypes.size(); i++) {
            byte[] entry = (byte[]) Unit.itemTypes.elementAt(i);
            if (entry[0] == item) {
                return entry[1];
            }
        }
        return 0;
    }

    /** The count of an item in a unit's bag, 0 if none. */
    public static int carried(Unit unit, int item) {
        for (int i = 0; i < unit.inventory.size(); i++) {
            byte[] entry = (byte[]) unit.inventory.elementAt(i);
            if (entry[0] == item) {
                return entry[1];
            }
        }
        return 0;
    }
}
