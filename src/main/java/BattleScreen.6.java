import java.util.Vector;

public final class BattleScreen extends Screen {

    ProgressForm map = null;

    public OptionMenu cursorSprite3;

    public OptionMenu bagPanel;

    public byte filterType = 99;

    public Vector units = new Vector();

    public Vector actorList;

    public Vector actionQueue;

    public int startX;

    public int startY;

    public byte faction;

    public byte layerCount = 2;

    public byte level = 1;

    public short bonusLevel = 1;

    public byte[] bitPattern = { 1, 0 };

    public byte actionState;

    public int cheatIndex;

    public byte[][] attackGrid;

    public int attackX;

    public int attackY;

    public byte cheatByteA;

    public byte cheatByteB;

    public static final byte[] ROW_TABLE;

    public static final byte[] SPRITE_TABLE_A;

    public static final byte[] SPRITE_TABLE_B;

    public static final byte[] SPRITE_TABLE_C;

    private int scoreMove(Unit unit, int dstX, int dstY,
            Unit target, Unit healTarget, byte skill) {
        int moveScore = 0;
        if (this.attackX != (-1)) {
            if (this.attackGrid[dstY][dstX] > 0) {
                moveScore += (100 + (((100 * this.attackGrid[dstY][dstX]) / 10)));
            } else {
                int distBefore = Math.abs((this.attackX - unit.gridX)) + Math.abs((this.attackY - unit.gridY));
                int distAfter = Math.abs((this.attackX - dstX)) + Math.abs((this.attackY - dstY));
                if (unit.luck > 0) {
                    moveScore += ((100 * (distBefore - distAfter)) / unit.luck);
                }
                if (SPRITE_TABLE_C[getTile(dstX, dstY)] <= 1) {
                    moveScore += 20;
                }
            }
        }
        if (target != null) {
            int nearBonus;
            if ((unit.spare & 8) != 0) {
                // 攻击最近的敌人
                nearBonus = ((300 * (10 - (Math.abs((unit.gridX - target.gridX)) + Math.abs((unit.gridY - target.gridY))))));
                if (nearBonus < 0) {
                    nearBonus = 0;
                }
                moveScore += nearBonus;
                new StringBuffer().append("攻击最近的敌人_totalAIValue==").append(moveScore).toString();
            }
            if (!target.isInRange(unit, dstX, dstY)) {
                moveScore += (5 * Unit.calcTerrainBonus(unit, dstX, dstY, target));
                new StringBuffer().append("对手不能反击_totalAIValue==").append(moveScore).toString();
            } else {
                moveScore += (((9 * Unit.calcTerrainBonus(unit, dstX, dstY, target)) / 2)
                        - Unit.calcTerrainBonus(target, dstX, dstY, unit));
                new StringBuffer().append("对手可以反击_totalAIValue==").append(moveScore).toString();
            }
            if (skill == 2 || skill == 11) {
                moveScore += 1000;
                new StringBuffer().append("连击,强力一击_totalAIValue==").append(moveScore).toString();
            } else if (skill == 9) { /* 冲刺-范围的 */

                int dir = 0;
                if (target.gridX == unit.gridX) {
                    dir = 2;
                } else if (target.gridY == unit.gridY) {
                    dir = 1;
                }
                Unit[] enemies = findNearbyItems(target, 0,
                        Unit.getSkillDamage(skill, true),
                        (byte) 2,
                        (byte) (dir));

                if (enemies != null && enemies.length != 1) {
                    moveScore += 150 * enemies.length;
                }
                new StringBuffer().append("冲刺-范围的_totalAIValue==").append(moveScore).toString();
            } else if (this.filterType != 99) {
                Unit[] enemies = findNearbyItems(target, 0,
                        Unit.getSkillDamage(this.filterType, true),
                        (byte) 2,
                        Unit.mapIdToBase(this.filterType));
                if (enemies != null) {
                    moveScore += 150 * enemies.length;
                }
                new StringBuffer().append("范围攻击_totalAIValue==").append(moveScore).toString();
            }
        }
        if (healTarget != null) {
            moveScore = moveScore + 4000 + (healTarget.maxHp - healTarget.hp) * 15;
            new StringBuffer().append("_totalAIValue==").append(moveScore).toString();
        }

        int moveScore2 = moveScore + (SPRITE_TABLE_A[getTile(dstX, dstY)]);
        int moveScore4 = moveScore2 + (SPRITE_TABLE_B[getTile(dstX, dstY)]);

        if (unit.hp < unit.maxHp && getTile(dstX, dstY) == 0) {
            moveScore4 += (unit.maxHp - unit.hp);
        }
        if (attackGrid[dstY][dstX] > 0) {
            int steps;
            steps = attackGrid[dstY][dstX];
            int cap;
            if (steps > (cap = (10 - (((unit.luck + 1) / 2))))) {
                steps = cap;
            }
            moveScore4 += (50 + (((100 * steps) / cap))); // 靠近攻击范围( move1 < move2 )
        } else if (attackX != (-1)) {
            int distBefore = Math.abs((attackX - unit.gridX)) + Math.abs((attackY - unit.gridY));
            int distAfter = Math.abs((attackX - dstX)) + Math.abs((attackY - dstY));
            if (unit.luck > 0) {
                moveScore4 += ((50 * (distBefore - distAfter)) / unit.luck);
            }
        }
        if (unit.luck > 0) {
            int dist = (Math.abs((dstX - unit.gridX)) + Math.abs((dstY - unit.gridY)));
            moveScore4 += ((20 * dist) / unit.luck);
        }
        return moveScore4;
    }

    private void advanceTurn() {
        if (this.faction == 0)/* 自己的回合 */{
            this.cheatByteA = (byte) this.startX;
            this.cheatByteB = (byte) this.startY;
        }

        this.faction = (byte) ((this.faction + 1) % this.layerCount);
        if (this.faction == 0) /* 自己的回合 */{
            this.level++;
            this.bonusLevel++;
        }
        if (this.bitPattern[this.faction] == 2) {
            advanceTurn();
            return;
        }
        for (int i = this.units.size() - 1; i >= 0; i--) {// 从最后一项开始遍历
            Unit unit = (Unit) this.units.elementAt(i);
            unit.moveState = 0;
            unit.turnCount = 0;
            unit.removeStatus((byte) 7);
            if (this.faction == 0) { /* 自己的回合 */
                for (int statusIdx = 0; statusIdx < unit.statusTimers.length; statusIdx++) {
                    if (unit.statusTimers[statusIdx] > 0) {
                        unit.statusTimers[statusIdx] -= 1;
                        if (unit.statusTimers[statusIdx] > 0) {
                            switch (statusIdx) {
                                case 0:
                                    break;
                                case 1:
                                    break;
                                case 2:
                                    break;
                                case 3:
                                    break;
                                case 4: {
                                    unit.hp -= 5;
                                    if (unit.hp < 0) {
                                        unit.hp = 1;
                                    }
                                }
                                    break;
                                case 5:
                                    break;
                                case 6:
                                    unit.moveState = 2;
                                    break;
                                case 7:
                                    break;
                            }
                        } else if (unit.statusTimers[statusIdx] <= 0) {
                            switch (statusIdx) {
                                case 0: {
                                    unit.attack -= 5;
                                    unit.attackBonus -= 5;
                                }
                                    break;
                                case 1: {
                                    unit.defense -= 5;
                                }
                                    break;
                                case 2: {
                                    unit.speed2 -= 5;
                                }
                                    break;
                                case 3: {
                                    unit.attack += 5;
                                    unit.attackBonus += 5;
                                    unit.defense -= 10;
                                }
                                    break;
                                case 4:
                                    break;
                                case 5: {
                                    unit.luck -= 1;
                                }
                                    break;
                                case 6:
                                    unit.moveState = 0;
                                    break;
                                case 7: {
                                    unit.luck += 2;
                                }
                                    break;
                            }
                        }
                    }
                }
                if (unit.weaponSlot == 18) {
                    unit.mp += 2;// 回mp
                    if (unit.mp >= unit.maxMp) {
                        unit.mp = unit.maxMp;
                    }
                }
                if (unit.accessorySlot == 35) {
                    unit.hp += 10;
                    if (unit.hp >= unit.maxHp) {
                        unit.hp = unit.maxHp;
                    }
                    for (int nk = 0; nk < this.units.size(); nk++) {
                        Unit temp = (Unit) this.units.elementAt(nk);
                        if (temp.kind2 >= 20 && temp.kind2 <= 29
                                && temp.unitClass == unit.unitType) {
                            temp.hp += 10; // 该阵营回HP
                            if (temp.hp >= temp.maxHp) {
                                temp.hp = temp.maxHp;
                            }
                        }
                    }
                }
                if (Unit.hasItem(unit, (byte) 36))// 该阵营回MP
                {
                    unit.mp += 5;
                    if (unit.mp >= unit.maxMp) {
                        unit.mp = unit.maxMp;
                    }
                    for (int nk = 0; nk < this.units.size(); nk++) {
                        Unit other = (Unit) this.units.elementAt(nk);
                        if (other.kind2 >= 20 && other.kind2 <= 29
                                && other.unitClass == unit.unitType) {
                            other.mp += 5;
                            if (other.mp >= other.maxMp) {
                                other.mp = other.maxMp;
                            }
                        }
                    }

                }
            }

        }

        if (this.bitPattern[this.faction] == 1) {
            Unit p = findItemByKey((byte) 0);
            if (p != null && !p.hasStatus((byte) 1)) {
                this.cheatByteA = p.gridX;
                this.cheatByteB = p.gridY;

            }
            moveToTile(this.cheatByteA,this.cheatByteB);
        }
        if (this.bitPattern[this.faction] == 0) {
            buildUnitQueue();
        }
        if (countItems(-1, 0, this.faction) <= 0) {
            if (this.faction == 1)/* 敌人的回合 */{
                updateMode();
            }
            advanceTurn();
        }

    }

    private void buildUnitQueue() {
        Unit[] actors = listItems(-1, 0, this.faction);

        // sorted by kind (descending), then row rank, then missing hp
        this.actionQueue = new Vector(actors.length);
        for (int actorIdx = 0; actorIdx < actors.length; actorIdx++) {
            int vi = 0;
            for (vi = 0; vi < actorIdx; vi++) {
                Unit temp = (Unit) this.actionQueue.elementAt(vi);
                byte rankQueued = ROW_TABLE[temp.moveType];
                byte rankActor = ROW_TABLE[actors[actorIdx].moveType];
                byte kindQueued = temp.kind2;
                byte kindActor = actors[actorIdx].kind2;
                if (kindQueued < kindActor) {
                    this.actionQueue.insertElementAt(actors[actorIdx], vi);
                    break;
                } else if (kindActor == kindQueued) {
                    if (rankActor < rankQueued) {
                        this.actionQueue.insertElementAt(actors[actorIdx], vi);
                        break;
                    } else if (rankActor == rankQueued) {
                        if ((actors[actorIdx].maxHp - actors[actorIdx].hp) < (temp.maxHp - temp.hp)) {
                            this.actionQueue.insertElementAt(actors[actorIdx], vi);
                            break;
                        }
                    }
                }
            }
            if (vi == actorIdx) {
                this.actionQueue.addElement(actors[actorIdx]);
            }
        }

        iterateUnits(this.actionQueue);
        this.cheatIndex = 0;
        this.actionState = 0;
    }

    private static void iterateUnits(Vector units) {

        int pos = 0;
        int size = units.size();
        while (pos < size) {
            units.elementAt(pos);
            pos++;
        }
    }

}
