import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * Battle screen: target selection, attack and skill resolution, experience
 * awards and the per-tick update of the battle animation.
 */
public final class BattleScreen extends Screen {

    /** Form shown for the level-up of a unit of level 10 or more. */
    ProgressForm map = null;

    public Sprite[] cells;

    /** Cheat-key strings. */
    public static final String[] CHEAT_CODES = {
        "1248124821",
        "18241824"
    };

    public long lastTick;

    /** Action menu built for the unit that finished its move. */
    public OptionMenu confirmPanel;
    public OptionMenu fightMenu;
    public OptionMenu hudLabelExtra;
    public OptionMenu bagPanel;
    public OptionMenu equipLayer;
    public OptionMenu actionButtonA;
    public OptionMenu bagTitleLayer;
    public OptionMenu commanderPanel;
    public OptionMenu cheatLabel;
    /** Cursor sprite; its sequence is switched from {@link #actionTable}. */
    public Sprite2 actionSprite;
    public Sprite2 hitSprite;
    public Sprite2 cursorSprite2;
    /** Unit whose targets are being selected. */
    public Unit activeUnit;
    public Unit activePlayer;
    public Unit followUnit;
    /** Unit whose HP dropped to zero in the last fight. */
    public Unit activeUnit2;
    /** Attacker that was defeated in the last fight. */
    public Unit partnerSlot;
    /** Sprite used for the skill hit effects. */
    public Sprite2 chestIcon;
    /** Current skill type; 99 means no skill. */
    public byte filterType = 99;
    /** MP cost taken from the active unit when a skill is used. */
    public byte cost;
    /** All units on the field. */
    public Vector units = new Vector<>();
    /** Queued experience messages. */
    public Vector messageQueue = new Vector<>();
    /** Menus queued for display, shown one per tick. */
    public Vector effectQueue = new Vector<>();
    public int pendingIndex;
    public Vector effectList = new Vector<>();
    /** Active sprites updated each tick; inactive ones are removed. */
    public Vector labelList = new Vector<>();
    /** Damage records of the current fight. */
    public static Vector damageRecords = new Vector<>();
    public static byte globalFlag;

    /** Cursor frame sequences. */
    public byte[][] actionTable = {
        {0, 1},
        {2, 3},
        {0, 1},
        {2}
    };

    /** Index of the highlighted target in {@link #targets}. */
    public int targetIndex;
    /** Valid targets for the current action. */
    public Unit[] targets;
    public byte phase;
    /** Current state of the screen. */
    public byte state;
    /** State before the target selection started. */
    public byte prevState;
    public byte fightType = -1;
    /** Side whose turn it is (0 or 1). */
    public byte faction;
    /** Current time in milliseconds. */
    public long currentTime;
    public long fadeStart;
    public long fadeDuration;
    /** Time when the battle animation last reported its round as finished. */
    public long timeE;
    public long endTime;
    /** Set when the fight is run through the battle animation. */
    public boolean flagA;
    /** Tick counter for the battle start delay. */
    public int countA;
    /** True while the battle start delay runs. */
    public boolean fadeActive;
    /** Timed flag, cleared once {@link #fadeDuration} has passed since {@link #fadeStart}. */
    public boolean flagG;
    public boolean actionDone = true;
    public boolean flagK;
    public boolean acceptInput = true;
    /** True while a range grid or target selection is shown. */
    public boolean actionActive;
    /** True when the current attack is a skill. */
    public boolean useSkill = false;
    /** Battle animation layer of the attacker. */
    public static BattleEffectLayer fontLarge;
    /** Battle animation layer of the defender. */
    public static BattleEffectLayer fontSmall;

    public Unit attacker;
    public Unit defender;
    public Unit hoverUnit;
    public Unit playerFour;
    public int selectTicks;
    /** Per side: 1 opens the action menu after a move, 0 does not. */
    public byte[] bitPattern = {1, 0};
    /** Grid marking the reachable tiles. */
    public byte[][] bagData;
    public byte actionState;
    public boolean dropFlag;
    public boolean counterFlag;
    /** True while {@link #dropStep} counts down. */
    public boolean dropReady;
    public int dropStep;
    public int dropScale = 1;
    public int dropDelay = 12;
    /** Labels of the unit action menu. */
    public String[] menuLabels2 = {
        Screen.getString(22),
        Screen.getString(23),
        Screen.getString(24),
        Screen.getString(25),
        Screen.getString(26),
        Screen.getString(27),
        "Health / cheat",
        "Level / cheat",
        "Exp / cheat"
    };

    /** Total damage dealt to side-0 units. */
    public static int counterB;

    /**
     * Clears the extra HUD label and restores the fight menu and movement step.
     */
    private void reset() {
        hudLabelExtra = null;
        acceptInput = true;
        dropDelay = 12;
        Unit.moveStep = Unit.baseSpeed;
        fightMenu.setKeyEnabled((byte) 0, true);
        fightMenu.setKeyEnabled((byte) 1, false);
        Screen.sharedUtil.show(fightMenu);
        actionDone = true;
        acceptInput = true;
        GameScreen.playSound(pickSlot(), 0);
    }

    /** Marks the move range of the given unit and enters state 1. */
    private void startTurn(Unit unit) {
        state = 1;
        onStop();
        flagK = true;
        fillGrid(bagData, 0);
        unit.markMoveRange(bagData);
        actionActive = true;
        actionSprite.setSequence(actionTable[2]);
    }

    /** Ends the move of a unit; opens its action menu if the side uses one. */
    private void finishTurn(Unit unit) {
        followUnit = null;
        fillGrid(bagData, 0);
        actionActive = false;
        if (bitPattern[faction] == 1) {
            dropScale = 1;
            actionDone = true;
            actionSprite.setSequence(actionTable[0]);
            state = 3;
            confirmPanel = createMenu(getUnitActions(unit), menuLabels2, unit, this);
            onStop();
            return;
        }
        if (bitPattern[faction] == 0) {
            actionState = 4;
            state = 0;
        }
    }

    /** Collects the targets of the active unit and moves the cursor to the first one. */
    private void selectTargets(byte kind, int tileX, int tileY, byte nextState, boolean skillMode) {
        fillGrid(bagData, 0);
        prevState = state;
        state = nextState;
        flagK = true;
        if (activeUnit != null && Unit.getTerrainType(activeUnit.kind2) == 3) {
            tileX = 2;
        }
        if (kind == 2 || kind == 3 || skillMode) {
            if (skillMode) {
                if (filterType == 11) {
                    targets = activeUnit.findTargetsAt(activeUnit.gridX, activeUnit.gridY, kind);
                } else if (filterType == 9) {
                    targets = findNearbyItems(activeUnit, 1, 3, kind, (byte) 8);
                } else {
                    targets = findNearbyItems(activeUnit, tileX, tileY, kind, Unit.mapIdToBase(-1));
                }
            } else {
                targets = findNearbyItems(activeUnit, tileX, tileY, kind, Unit.mapIdToBase(-1));
            }
            new StringBuffer().append("targetList.length==").append(targets.length).toString();
        } else {
            targets = activeUnit.findTargetsAt(activeUnit.gridX, activeUnit.gridY, kind);
        }
        if (targets.length == 0) {
            return;
        }
        targetIndex = 0;
        actionActive = true;
        if (kind == 2 || kind == 3 || skillMode) {
            activeUnit.markReachable(bagData, activeUnit.gridX, activeUnit.gridY, tileX, tileY, Unit.mapIdToBase(-1));
        } else {
            activeUnit.markReachable(bagData, activeUnit.gridX, activeUnit.gridY, -1, -1, Unit.mapIdToBase(-1));
        }
        actionSprite.setSequence(actionTable[1]);
        moveToTile(targets[targetIndex].gridX, targets[targetIndex].gridY);
        Screen.sharedUtil.show(this);
    }

    /** Clears the target list and the range grid. */
    private void clearTargets() {
        targetIndex = 0;
        activeUnit = null;
        targets = new Unit[0];
        fillGrid(bagData, 0);
        actionActive = false;
    }

    /** Enters state 8. */
    private void waitInput() {
        state = 8;
        onStop();
    }

    /**
     * Starts an attack or skill of one unit on another. Skills hit all targets
     * in range; plain attacks are resolved at once or run through the battle
     * animation.
     */
    private void startAttack(Unit attacker, Unit defender, boolean deferred, boolean chargeCost) {
        if (faction == 0 && Unit.isWeapon(filterType) && chargeCost) {
            if (filterType != 4) {
                if (filterType == 9) {
                    int sideBonus = 0;
                    if (defender.gridX == attacker.gridX) {
                        sideBonus = 2;
                    } else if (defender.gridY == attacker.gridY) {
                        sideBonus = 1;
                    }
                    targets = findNearbyItems(defender, 0, Unit.getSkillDamage(filterType, true), (byte) 2, (byte) sideBonus);
                } else {
                    targets = findNearbyItems(defender, 0, Unit.getSkillDamage(filterType, true), (byte) 2, Unit.mapIdToBase((int) filterType));
                }
            }
            new StringBuffer().append("initFightPlayer-新范围内的敌人有==").append(targets.length).toString();
            applySkillEffects(activeUnit, false);
            this.attacker = attacker;
            this.defender = defender;
            if (chargeCost) {
                activeUnit.mp -= cost;
            }
            return;
        }
        if (faction == 1 && chargeCost) {
            if (filterType == 4) {
                targets = findNearbyItems(attacker, 1, 1, (byte) 0, Unit.mapIdToBase(-1));
            } else if (filterType == 9) {
                int sideBonus = 0;
                if (defender.gridX == attacker.gridX) {
                    sideBonus = 2;
                } else if (defender.gridY == attacker.gridY) {
                    sideBonus = 1;
                }
                targets = findNearbyItems(defender, 0, Unit.getSkillDamage(filterType, true), (byte) 2, (byte) sideBonus);
            } else {
                targets = findNearbyItems(defender, 0, Unit.getSkillDamage(filterType, true), (byte) 2, Unit.mapIdToBase((int) filterType));
            }
            if (Unit.isWeapon(filterType)) {
                applySkillEffects(attacker, false);
                this.attacker = attacker;
                this.defender = defender;
            } else {
                castSkill(filterType);
                useSkill = false;
                filterType = 99;
            }
            activeUnit.mp -= cost;
            return;
        }
        if (!GameScreen.soundFlags[0] && !deferred) {
            state = 13;
            onStop();
            selectTicks = 0;
            runAttacks(attacker, defender, chargeCost);
            activePlayer = null;
            actionSprite.setSequence(actionTable[0]);
        } else {
            flagA = true;
            countA = 0;
        }
        this.attacker = attacker;
        this.defender = defender;
    }

    /**
     * Finishes a fight: handles defeated units and item drops, awards
     * experience and resets the fight state.
     */
    private void endRound() {
        if (useSkill) {
            if (this.attacker.side != 1) {
                awardExp(this.attacker, this.defender, dropFlag);
            }
        } else {
            if (this.attacker.hp <= 0) {
                activeUnit2 = this.attacker;
                partnerSlot = this.attacker;
            }
            if (this.defender.hp <= 0 && !useSkill) {
                activeUnit2 = this.defender;
            }
            if (activeUnit2 != null && !useSkill) {
                moveToTile(activeUnit2.gridX, activeUnit2.gridY);
                activePlayer = null;
                Unit other;
                if (activeUnit2.side == 1 && (other = activeUnit2 == this.attacker ? this.defender : this.attacker) != null && activeUnit2.trait > 0 && activeUnit2.accessorySlot != 28) {
                    if (Unit.itemTypes.size() != 0) {
                        int found = 0;
                        int maxed = 0;
                        byte[] entry = new byte[2];
                        int idx = 0;
                        while (idx < Unit.itemTypes.size()) {
                            entry = (byte[]) Unit.itemTypes.elementAt(idx);
                            if (activeUnit2.trait != entry[0]) {
                                idx++;
                                continue;
                            }
                            found = 1;
                            if (entry[1] == 15) {
                                maxed = 1;
                            }
                            break;
                        }
                        if (found != 0) {
                            if (maxed == 0) {
                                entry[1]++;
                                buildLabelButton(new StringBuffer().append(Screen.getString(55)).append(Screen.getString(185 + entry[0])).append(",")
                                        .append(Screen.formatString(58, Screen.getString(45))).toString(), this, null, 1000, -1);
                            }
                        } else {
                            byte[] newEntry;
                            (newEntry = new byte[2])[0] = activeUnit2.trait;
                            newEntry[1] = 1;
                            Unit.itemTypes.insertElementAt(newEntry, 0);
                            buildLabelButton(new StringBuffer().append(Screen.getString(55)).append(Screen.getString(185 + newEntry[0])).append(",")
                                    .append(Screen.formatString(58, Screen.getString(45))).toString(), this, null, 1000, -1);
                        }
                    } else {
                        byte[] entry;
                        (entry = new byte[2])[0] = activeUnit2.trait;
                        entry[1] = 1;
                        Unit.itemTypes.insertElementAt(entry, 0);
                        buildLabelButton(new StringBuffer().append(Screen.getString(55)).append(Screen.getString(185 + entry[0])).append(",")
                                .append(Screen.formatString(58, Screen.getString(45))).toString(), this, null, 1000, -1);
                    }
                    activeUnit2.trait = 0;
                }
            }
            int runFight = 1;
            if (activeUnit2 != null && activeUnit2.side != 1 && activeUnit2.promoted) {
                runFight = 0;
            }
            if (faction == 1) {
                if (this.attacker.hp <= 0) {
                    runFight = 1;
                }
            } else if (faction == 0 && this.attacker.hp <= 0 && this.attacker.promoted) {
                runFight = 0;
            }
            if (this.attacker.side == 1 && this.defender.side == 1) {
                runFight = 0;
            }
            boolean enemyDead = activeUnit2 != null && activeUnit2.side == 1;
            if (faction == 0) {
                if (partnerSlot != null && this.defender.hp <= 0) {
                    enemyDead = false;
                }
            } else if (faction == 1 && partnerSlot != null && partnerSlot.side == 1) {
                enemyDead = true;
            }
            if (runFight != 0) {
                Unit first = this.attacker;
                Unit second = this.defender;
                if (faction == 1) {
                    first = this.defender;
                    second = this.attacker;
                    new StringBuffer().append("isEnemyDead").append(enemyDead).toString();
                }
                awardExp(first, second, enemyDead);
            }
        }
        if (bitPattern[faction] == 0) {
            endTime = currentTime;
            actionState = 6;
        }
        actionSprite.setSequence(actionTable[0]);
        state = 0;
        onStop();
        if (this.attacker.hp > 0) {
            this.attacker.selectForMove();
        }
        this.defender = null;
        this.attacker = null;
        hoverUnit = null;
        playerFour = null;
        useSkill = false;
        filterType = 99;
        dropFlag = false;
        clearTargets();
    }

    /** Awards experience for a fight and handles a level-up. */
    private void awardExp(Unit unit, Unit enemy, boolean fromAttack) {
        Unit expUnit = unit;
        if (unit.elite && expUnit.level >= 10) {
            return;
        }
        int size = units.size();
        for (int i = 0; i < size && (expUnit = (Unit) units.elementAt(i)).unitType != unit.unitClass; i++) {}
        new StringBuffer().append("expPlayer.id=").append(expUnit.unitType).toString();
        if (expUnit.level == 9 && expUnit.elite) {
            return;
        }
        int levelUp = 0;
        int expSum = 0;
        int targetCount = 0;
        if (targets != null) {
            targetCount = targets.length;
        }
        new StringBuffer().append("endFight---targetVector.size()==").append(targetCount).toString();
        int exp;
        if (useSkill) {
            new StringBuffer().append("敌人目标数量").append(targetCount).toString();
            for (int k = 0; k < targetCount; k++) {
                Unit target;
                if ((target = targets[k]).wasHit) {
                    expSum += Unit.calcHitChance(expUnit, target, true, (byte) 0, (byte) 1);
                }
            }
            exp = expSum + (5 + targetCount * 2 + 4);
        } else {
            exp = Unit.calcHitChance(expUnit, enemy, fromAttack, (byte) 0, (byte) 1);
        }
        new StringBuffer().append("checkExp--------getExp=").append(exp).toString();
        if (expUnit.level >= 10 && !ProgressForm.isFlagTwo() && !expUnit.elite) {
            new StringBuffer().append("player type == ").append(expUnit.moveType).toString();
            map.showLevelUp(expUnit.unitType);
            if (!map.isBitClear()) {
                return;
            }
            new Thread(map).start();
            Display.getDisplay(GameMIDlet.instance).setCurrent(map);
            ProgressForm.sleepMillis(300L);
            if (!ProgressForm.isFlagTwo()) {
                return;
            }
        }
        if (ProgressForm.isFlagFive()) {
            exp *= 2;
        }
        if (expUnit.rank + exp >= 100) {
            levelUp = 1;
        }
        messageQueue.addElement(addSlotItem(expUnit.rank, exp, expUnit));
        expUnit.rank = (byte) ((expUnit.rank + exp) % 100);
        new StringBuffer().append("expPlayer.2exp == ").append(expUnit.rank).toString();
        if (levelUp != 0 && expUnit.level == 10 && !expUnit.elite) {
            addHeroEntry(expUnit, true);
            return;
        }
        if (levelUp != 0) {
            addHeroEntry(expUnit, false);
        }
    }

    /** Sets up the battle animation layers for both units and resolves the attacks. */
    private void startFight(Unit attacker, Unit defender, boolean skillFight) throws Exception {
        System.gc();
        fadeActive = true;
        countA = 0;
        this.attacker = attacker;
        this.defender = defender;
        boolean defenderPromoted = false;
        if (this.defender.promoted) {
            defenderPromoted = true;
        }
        fontLarge = new BattleEffectLayer(this, attacker, null, defenderPromoted, this.defender.hp, this.defender.maxHp);
        boolean attackerPromoted;
        if (this.attacker.promoted) {
            attackerPromoted = true;
        } else {
            attackerPromoted = false;
        }
        fontSmall = new BattleEffectLayer(this, defender, fontLarge, attackerPromoted, this.attacker.hp, this.attacker.maxHp);
        fontLarge.opponentLayer = fontSmall;
        fontLarge.textLines = buildUnitLabels(attacker, true);
        boolean canCounter = defender.isInRange(attacker, (int) attacker.gridX, (int) attacker.gridY);
        if (defender.statusTimers[6] > 0) {
            canCounter = false;
        }
        if (skillFight) {
            canCounter = false;
        }
        fontSmall.textLines = buildUnitLabels(defender, canCounter);
        runAttacks(attacker, defender, skillFight);
        phase = 12;
        onStop();
    }

    /** Gives status 3 to the side-1 unit of the fight, once. */
    private void markAction(Unit unit, Unit other) {
        Unit actor;
        if ((actor = unit.side == 1 ? unit : other).hasStatus((byte) 3)) {
            return;
        }
        if (fightType == 5 && actor.unitType == 43) {
            findBreak(Screen.getString(378), 0);
            findBreak(Screen.getString(379), 43);
        }
        actor.addStatus((byte) 3);
    }

    /** Resolves the attacks of a fight, followed by a counter-attack if possible. */
    private void runAttacks(Unit first, Unit second, boolean skillFight) {
        markAction(first, second);
        int attackCount = 1;
        boolean counter = second.isInRange(first, (int) first.gridX, (int) first.gridY);
        if (skillFight) {
            switch (filterType) {
                case 2:
                    attackCount = 2;
                    break;
            }
            counter = false;
            new StringBuffer().append("calFight--技能魔法攻击次数==").append(attackCount).toString();
        } else {
            new StringBuffer().append("calFight--普通攻击次数==").append(1).toString();
        }
        if (second.statusTimers[6] > 0) {
            counter = false;
        }
        for (int i = 0; i < attackCount; i++) {
            applyDamage(first, second, false, (byte) 0);
        }
        if (counter) {
            for (int i = 0; i < 1; i++) {
                applyDamage(second, first, true, (byte) 0);
            }
        }
    }

    /** Applies the damage of one hit, records it and returns the damage dealt. */
    private int applyDamage(Unit source, Unit target, boolean isCounter, byte hitType) {
        int pad = 0;
        int heal = 0;
        int damage = Unit.calcDamage(source, target, (byte) 0, 0);
        if (useSkill) {
            switch (filterType) {
                case 4:
                    damage = 20;
                    break;
                case 5:
                    damage += 5;
                    break;
                case 7:
                    damage <<= 1;
                    break;
                case 9:
                    damage = 15;
                    break;
                case 11:
                    damage = 30;
                    break;
                case 12:
                    heal = 30;
                    damage = 0;
                    break;
                case 13:
                    heal = 20;
                    damage = 0;
                    break;
                case 14:
                    damage = 0;
                    break;
                case 15:
                    damage = 0;
                    break;

                case 16:
                    damage = Unit.calcDamage(source, target, hitType, 20);
                    break;

                case 17:
                    damage = Unit.calcDamage(source, target, hitType, 40);
                    break;

                case 18:
                    damage = Unit.calcDamage(source, target, hitType, 20);
                    break;

                case 19:
                    damage = Unit.calcDamage(source, target, hitType, 30);
                    break;

                case 20:
                    damage = Unit.calcDamage(source, target, hitType, 15);
                    break;
            }
        }
        if (damage > target.hp) {
            damage = target.hp;
        }
        target.hp -= damage;
        if (target.hp + heal > target.maxHp) {
            heal = target.maxHp - target.hp;
        }
        int[] damageEntry;
        (damageEntry = new int[7])[0] = isCounter ? 1 : 0;
        damageEntry[5] = damage;
        damageEntry[6] = heal;
        if (state == 13) {
            damageEntry[3] = target.hp + damage;
            damageEntry[4] = target.hp + heal;
        }
        damageRecords.addElement(damageEntry);
        if (target.side == 0) {
            counterB += damage;
        }
        return damage;
    }

    /** Applies a skill to every target and adds its hit effects and status changes. */
    private void applySkillEffects(Unit attacker, boolean playIntro) {
        counterFlag = true;
        if (playIntro) {
            startShake(500, false);
            startFlash(5, 0);
        }
        state = 13;
        onStop();
        selectTicks = 0;
        activePlayer = null;
        this.attacker = attacker;
        defender = targets[0];
        int length = targets.length;
        for (int i = 0; i < length; i++) {
            applyDamage(attacker, targets[i], false, (byte) 1);
            if (useSkill) {
                targets[i].setFlash(8);
                switch (filterType) {
                    case 4: {
                        addEffectNoFlip(chestIcon, targets[i].screenX + 12 - 12, targets[i].screenY + 24 - 24, 0, 0, 1, 100, 0);
                        break;
                    }
                    case 6: {
                        addEffectNoFlip(chestIcon, targets[i].screenX + 12 - 12, targets[i].screenY + 24 - 24, 0, 0, 1, 100, 1);
                        targets[i].statusTimers[4] = 4;
                        break;
                    }
                    case 7: {
                        addEffectNoFlip(chestIcon, targets[i].screenX + 12 - 12, targets[i].screenY + 24 - 24, 0, 0, 1, 100, 2);
                        break;
                    }
                    case 8: {
                        addEffectNoFlip(chestIcon, targets[i].screenX + 12 - 12, targets[i].screenY + 24 - 24, 0, 0, 1, 100, 3);
                        break;
                    }
                    case 9: {
                        addEffectNoFlip(chestIcon, targets[i].screenX + 12 - 12, targets[i].screenY + 24 - 24, 0, 0, 1, 100, 0);
                        break;
                    }
                    case 12: {
                        addEffect(null, targets[i].screenX + 12, targets[i].screenY + 12, 0, 1, 1, 100, (byte) 3);
                        break;
                    }
                    case 13: {
                        addEffect(null, targets[i].screenX + 12, targets[i].screenY + 12, 0, 1, 1, 100, (byte) 3);
                        break;
                    }
                    case 14: {
                        addEffectNoFlip(chestIcon, targets[i].screenX + 12 - 12, targets[i].screenY + 24 - 24, 0, 0, 1, 100, 4);
                        if (targets[i].statusTimers[6] <= 0) {
                            targets[i].moveState = 2;
                        }
                        targets[i].statusTimers[6] = 4;
                        break;
                    }
                    case 15: {
                        addEffectNoFlip(chestIcon, targets[i].screenX + 12 - 12, targets[i].screenY + 24 - 24, 0, 0, 1, 100, 5);
                        if (targets[i].statusTimers[6] > 0) {
                            break;
                        }
                        targets[i].moveState = 0;
                        break;
                    }

                    case 16: {
                        addEffectNoFlip(chestIcon, targets[i].screenX + 12 - 12, targets[i].screenY + 24 - 24, 0, 0, 1, 100, 7);
                        break;
                    }

                    case 17: {
                        addEffectNoFlip(chestIcon, targets[i].screenX + 12 - 12, targets[i].screenY + 24 - 24, 0, 0, 1, 100, 8);
                        break;
                    }

                    case 18: {
                        addEffectNoFlip(chestIcon, targets[i].screenX + 12 - 12, targets[i].screenY + 24 - 24, 0, 0, 1, 100, 6);
                        break;
                    }

                    case 19: {
                        addEffectNoFlip(chestIcon, targets[i].screenX + 12 - 12, targets[i].screenY + 24 - 24, 0, 0, 1, 100, 9);
                        break;
                    }

                    case 20: {
                        addEffectNoFlip(chestIcon, targets[i].screenX + 12 - 12, targets[i].screenY + 24 - 24, 0, 0, 1, 100, 10);
                        if (targets[i].statusTimers[7] <= 0) {
                            targets[i].luck -= 2;
                        }
                        targets[i].statusTimers[7] = 2;
                        break;
                    }
                }
            }
        }
    }

    /** Adds a sprite to the list updated each tick. */
    public final void addSprite(Sprite2 sprite) {
        labelList.addElement(sprite);
    }

    /** Removes a sprite from the list updated each tick. */
    private void removeSprite(Sprite2 sprite) {
        labelList.removeElement(sprite);
    }

    /**
     * Per-tick update of the battle: timers, sprites, the battle animation
     * layers, queued menus and the end of the fight.
     */
    private void update() throws Exception {
        if (flagG && currentTime - fadeStart >= fadeDuration) {
            flagG = false;
        }
        if (dropReady) {
            dropStep--;
            if (dropStep <= 0) {
                dropReady = false;
            }
        }
        for (int i = 0; i < labelList.size(); i++) {
            ((Sprite2) labelList.elementAt(i)).update();
        }
        for (int i = labelList.size() - 1; i >= 0; i--) {
            Sprite2 sprite;
            if (!(sprite = (Sprite2) labelList.elementAt(i)).active) {
                removeSprite(sprite);
            }
        }
        fontLarge.update();
        fontSmall.update();
        if (fadeActive) {
            countA++;
            if (countA >= 6) {
                fadeActive = false;
                BattleEffectLayer.beginRound();
            }
            return;
        }
        if (effectQueue.size() > 0) {
            OptionMenu menu = (OptionMenu) effectQueue.elementAt(0);
            Screen.sharedUtil.show(menu);
            effectQueue.removeElement(menu);
            pendingIndex = 0;
            return;
        }
        if (BattleEffectLayer.finished && BattleEffectLayer.finished) {
            if (currentTime - timeE >= 1000L) {
                labelList.removeAllElements();
                BattleEffectLayer.reset();
                fontSmall = null;
                fontLarge = null;
                System.gc();
                effectList = new Vector<>();
                Sprite.cache.clear();
                endRound();
                phase = 11;
                onStop();
                Screen.sharedUtil.refresh();
                return;
            }
        } else if (BattleEffectLayer.finished) {
            globalFlag += 2;
            boolean busy;
            if (!(busy = BattleEffectLayer.beginRound())) {
                timeE = currentTime;
            }
        }
    }
}
