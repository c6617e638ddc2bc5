import javax.microedition.lcdui.Graphics;

// One side of the fight's side view: a unit with its panel, stepping in to strike, reeling from hits, showing the damage
public final class BattleEffectLayer {
    /** True once every blow of the fight has been played: the screen then ends the fight. */
    public static boolean finished;

    /** The attacker's layer (built first, without an opponent); it keeps the clock of the blows. */
    private static BattleEffectLayer attackerLayer;
    /** The layer whose unit strikes now, or null. */
    private static BattleEffectLayer striker;
    /**
     * Damage of the blow being played, read from element 5 of its damage record.
     */
    private static int blowDamage;
    /**
     * Ticks since the current blow began. Only the attacker's layer advances it, so it counts once
     * per tick even though both layers update.
     */
    private static int blowTick;

    /** Ticks of stepping in; the blow lands on the last one. */
    private static final int STEP_TICKS = 5;
    /** Ticks of a whole blow, the pause after it included. */
    private static final int BLOW_TICKS = 22;
    /**
     * Ticks the struck unit reels. The hit effect runs through all its frames in this time.
     */
    private static final int HIT_TICKS = 6;
    /**
     * Height of each unit's panel, at the top for the defender and at the bottom for the attacker.
     */
    private static final int PANEL_HEIGHT = 46;

    public BattleEffectLayer opponentLayer;
    /** Attack, defence and speed labels of the unit (see BattleScreen.describeUnit). */
    public String[] textLines;

    private final BattleScreen screen;
    private final Unit unit;
    /**
     * True only for the layer built without an opponent.
     */
    private final boolean attacking;
    /** HP of the opponent as shown: it drops to foeHpTarget after each hit. */
    private int foeHp;
    /**
     * HP the shown value drains toward. It never goes below 0.
     */
    private int foeHpTarget;
    private final int foeMaxHp;
    private int hitTicks;
    private String hitText;
    private int hitTextTicks;

    /**
     * The attacker's layer is built first (opponent null), the defender's
     * layer next with the attacker's. The last three arguments are the
     * opponent's state before the fight; the side view draws promoted and
     * other units alike.
     */
    public BattleEffectLayer(BattleScreen screen, Unit unit, BattleEffectLayer opponent, boolean opponentPromoted, int opponentHp, int opponentMaxHp) {
        this.screen = screen;
        this.unit = unit;
        this.opponentLayer = opponent;
        // Shown and target HP start equal, so nothing drains before the first strike.
        this.foeHp = this.foeHpTarget = opponentHp;
        this.foeMaxHp = opponentMaxHp;
        this.attacking = opponent == null;
        if (attacking) {
            attackerLayer = this;
            // A new fight drops any striker and finished state left from the last one.
            striker = null;
            finished = false;
        }
    }

    /**
     * Starts the next blow of the fight (the next entry of
     * BattleScreen.damageRecords). Returns false, and sets finished, when
     * none is left.
     */
    public static boolean beginRound() {
        striker = null;
        if (attackerLayer == null || BattleScreen.damageRecords.size() == 0) {
            // Only the first call after the queue empties stamps lastBlowTime. Later calls do not
            // push the one-second hold back.
            if (!finished && attackerLayer != null) {
                // the screen keeps the last blow in view for a second from here (BattleScreen.update, lastBlowTime)
                attackerLayer.screen.lastBlowTime = attackerLayer.screen.currentTime;
            }
            finished = true;
            return false;
        }
        // Records are played first in, first out: each one is taken and removed before it plays.
        int[] blow = (int[]) BattleScreen.damageRecords.elementAt(0);
        BattleScreen.damageRecords.removeElementAt(0);
        // A first element of 1 means the defender's layer (the attacker layer's opponentLayer)
        // strikes. Any other value means the attacker strikes.
        striker = blow[0] == 1 ? attackerLayer.opponentLayer : attackerLayer;
        blowDamage = blow[5];
        blowTick = 0;
        finished = false;
        return true;
    }

    /** Ends the fight's animation and drops the blows not played. */
    public static void reset() {
        BattleScreen.damageRecords.removeAllElements();
        attackerLayer = null;
        striker = null;
        finished = false;
    }

    /** Per tick: the reel and text timers, the HP drain and, in the attacker's layer, the blows. */
    public void update() {
        if (hitTicks > 0) {
            hitTicks--;
        }
        if (hitTextTicks > 0) {
            hitTextTicks--;
        }
        // Drains 1/16 of the opponent's max HP per tick, at least 1. Example: max 50 gives a step
        // of 3, so a 10-point hit takes 4 ticks (3, 3, 3, then 1 by the clamp).
        if (foeHp > foeHpTarget) {
            int step = foeMaxHp / 16;
            if (step < 1) {
                step = 1;
            }
            foeHp -= step;
            // The clamp keeps the shown HP from passing the target on the last step.
            if (foeHp < foeHpTarget) {
                foeHp = foeHpTarget;
            }
        }
        // Only the attacker's layer drives the blow clock, and only while a blow is playing.
        if (this != attackerLayer || striker == null) {
            return;
        }
        blowTick++;
        // The test is exact, so the blow lands once, on tick 5.
        if (blowTick == STEP_TICKS) {
            striker.strike();
        } else if (blowTick >= BLOW_TICKS) {
            beginRound();
        }
    }

    /** The blow of this layer's unit lands on the opponent. */
    private void strike() {
        // Damage beyond the remaining HP is clamped to 0.
        foeHpTarget -= blowDamage;
        if (foeHpTarget < 0) {
            foeHpTarget = 0;
        }
        opponentLayer.hitTicks = HIT_TICKS;
        opponentLayer.hitText = new StringBuffer().append('-').append(blowDamage).toString();
        // 22 - 5 = 17 ticks, so the damage text lasts exactly until the blow ends.
        opponentLayer.hitTextTicks = BLOW_TICKS - STEP_TICKS;
    }

    /** The unit's own HP as shown, which the opponent's layer counts down. */
    private int shownHp() {
        // For the attacker this is the unit's own hp. Otherwise it is the HP the opponent's layer
        // drains.
        if (opponentLayer == null) {
            return unit.hp;
        }
        return opponentLayer.foeHp;
    }

    private int groundY() {
        // The ground line sits 12 pixels above the bottom panel.
        return screen.height - PANEL_HEIGHT - 12;
    }

    /** Backdrop of the whole side view: sky and ground between the two panels. */
    public void drawBackground(Graphics g) {
        int groundY = groundY();
        g.setColor(0x30507C);
        g.fillRect(0, 0, screen.width, screen.height);
        g.setColor(0x5E7F34);
        // Fills only the 12-pixel strip between the ground line and the bottom panel.
        g.fillRect(0, groundY, screen.width, screen.height - PANEL_HEIGHT - groundY);
        g.setColor(0x3E5A1E);
        g.drawLine(0, groundY, screen.width, groundY);
    }

    /** The unit's panel: the attacker's at the bottom, the defender's at the top. */
    public void drawLayer(Graphics g) {
        int y = attacking ? screen.height - PANEL_HEIGHT : 0;
        BattleScreen.drawFrame(g, 0, y, screen.width, PANEL_HEIGHT);
        if (unit.name != null) {
            g.setFont(GameScreen.mediumFont);
            g.setColor(0xFFFFFF);
            GameScreen.drawPlainText(g, unit.name, 4, y + 3, Graphics.TOP | Graphics.LEFT);
        }
        unit.drawInfo(g, screen.width >> 1, y + 2, 0, shownHp(), 60, true, true, true);
        if (textLines != null) {
            screen.drawLines(g, textLines, 0, y);
        }
    }

    /** The unit itself, the hit and the damage text, moved by the screen shake (dx, dy). */
    public void drawShifted(Graphics g, int dx, int dy) {
        // The attacker stands centred at 3/4 of the width, the defender at 1/4.
        int x = (attacking ? (screen.width * 3 >> 2) : (screen.width >> 2)) - (unit.frameWidth >> 1) + dx;
        int y = groundY() - unit.frameHeight + dy;
        if (striker == this) {
            // Step goes 0..5 over ticks 0..5, then back 4..0 by tick 10. It goes negative after
            // that, which the check below ignores. Example: tick 7 gives 3, a 12-pixel lunge.
            int step = blowTick <= STEP_TICKS ? blowTick : 2 * STEP_TICKS - blowTick;
            if (step > 0) {
                // Each unit lunges toward the other: the attacker to the left, the defender to the
                // right.
                x += attacking ? -4 * step : 4 * step;
            }
        }
        if (hitTicks > 0) {
            // Alternates ±2 pixels each tick for the shake.
            x += (hitTicks & 1) == 0 ? 2 : -2;
        }
        // A unit at 0 HP is still drawn while it reels, then vanishes.
        if (shownHp() > 0 || hitTicks > 0) {
            unit.paint(g, x - unit.posX, y - unit.posY);
        }
        int centerX = x + (unit.frameWidth >> 1);
        if (hitTicks > 0) {
            Sprite2 effect = screen.coinIcon;
            // Frames run from 0 at hitTicks 6 up to 5*count/6 at hitTicks 1, so the index never
            // reaches the frame count.
            int frame = (HIT_TICKS - hitTicks) * effect.getFrameCount() / HIT_TICKS;
            effect.paintFrame(g, frame, centerX, y + (unit.frameHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
        }
        if (hitTextTicks > 0) {
            // Rise is 0 when the blow lands and grows one pixel per tick, capped at 8.
            int rise = BLOW_TICKS - STEP_TICKS - hitTextTicks;
            if (rise > 8) {
                rise = 8;
            }
            GameScreen.drawAnchoredText(g, hitText, centerX, y - rise, 0, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}
