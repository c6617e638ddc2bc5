public final class BattleScreen extends BaseScreen {
    ProgressForm map = null;
    public Sprite[] cells;
    public OptionMenu bagPanel;
    public Unit activeUnit;
    public Unit movingUnit;
    public byte filterType = 99;
    public byte cost;
    public Unit attackTarget;
    public Unit dropId;
    public int startX;
    public int startY;
    public Unit[] targets;
    public byte[] categoryMap = { 0, 1 };
    public byte faction;
    public boolean actionDone = true;
    public boolean actionActive;
    public boolean useSkill = false;
    public byte[][] bagData;
    public byte actionState;
    public int cheatCountA;
    public int cheatCountB;
    public Unit[] cheatModelList;
    public Unit[] enemyUnits;
    public Unit cheatModel;
    public int[][] cheatGrid;
    public int bestScore;
    public byte[][] attackGrid;
    public int attackX;
    public int attackY;

    private void planTurn(Unit unit) {
        activeUnit = unit;
        actionDone = true;

        fillGrid(bagData, 0);

        // 计算可移动的位置
        activeUnit.markMoveRange(bagData);

        actionActive = true;

        rebuildUnitGrid();

        cheatModelList = listItemsByCategory(-1, -1, faction);
        enemyUnits = listItemsByCategory(-1, -1, (faction == 1) ? (byte) 0 : (byte) 1);

        int entryCount = 0;
        cheatGrid = new int[enemyUnits.length + cheatModelList.length][5];
        bestScore = 0;
        int nearestEnemyDist = 10000;
        int nearestAllyDist = 10000;
        int nearestDist = 10000;
        attackX = -1;
        attackY = -1;
        for (int index = 0; index < cheatModelList.length + enemyUnits.length; ++index) {
            Unit candidate;
            if (index >= cheatModelList.length) {
                if ((candidate = enemyUnits[index - cheatModelList.length]) != null)
                    cheatGrid[entryCount][2] += Unit.calcTerrainBonus(candidate, candidate.gridX, candidate.gridY, null) * 2;
            } else {
                candidate = cheatModelList[index];
            }

            if (candidate != null) {
                cheatGrid[entryCount][0] = candidate.gridX;
                cheatGrid[entryCount][1] = candidate.gridY;
                if (categoryMap[candidate.side] == categoryMap[faction]) {
                    Unit[] nearby = collectNearbyUnits(candidate, 1, 3, (byte) 0, Unit.mapIdToBase(-1));

                    for (int n = 0; n < nearby.length; ++n) {
                        cheatGrid[entryCount][2] += Unit.calcTerrainBonus(nearby[n], nearby[n].gridX,
                                nearby[n].gridY, candidate);
                    }
                }

                if (cheatGrid[entryCount][2] > 0) {
                    cheatGrid[entryCount][4] += Unit.calcTerrainBonus(candidate, candidate.gridX, candidate.gridY, null);
                    cheatGrid[entryCount][4] += candidate.turnCount;
                    if (cheatGrid[entryCount][2] > bestScore)
                        bestScore = cheatGrid[entryCount][2];

                    // 与当前单位的曼哈顿距离，最小为 1
                    cheatGrid[entryCount][3] = Math.abs(candidate.gridX - unit.gridX) + Math.abs(candidate.gridY - unit.gridY);
                    if (cheatGrid[entryCount][3] < 1)
                        cheatGrid[entryCount][3] = 1;

                    if (cheatGrid[entryCount][3] < nearestDist)
                        nearestDist = cheatGrid[entryCount][3];

                    if (categoryMap[candidate.side] == categoryMap[unit.side]) {
                        if (cheatGrid[entryCount][3] < nearestAllyDist)
                            nearestAllyDist = cheatGrid[entryCount][3];
                    } else {
                        if (cheatGrid[entryCount][3] < nearestEnemyDist)
                            nearestEnemyDist = cheatGrid[entryCount][3];
                    }
                } else {
                    cheatGrid[entryCount][2] = -6666;
                }
            } else {
                cheatGrid[entryCount][2] = -6666;
            }
            ++entryCount;
        }

        int bestIndex = -1;
        int bestHigh = -6666;
        int bestLow = 10000;

        for (int entry = 0; entry < entryCount; ++entry) {
            if (cheatGrid[entry][2] > -6666) {
                if (cheatGrid[entry][2] > 0) {
                    if (unit.weaponSlot == 0) {
                        cheatGrid[entry][2] = cheatGrid[entry][2] * (cheatGrid[entry][3] - nearestDist) / cheatGrid[entry][3];
                    } else {
                        cheatGrid[entry][2] = cheatGrid[entry][2] * nearestDist / cheatGrid[entry][3];
                    }
                }
                cheatGrid[entry][2] -= cheatGrid[entry][4];
                if (unit.weaponSlot != 0) {
                    if (cheatGrid[entry][2] > bestHigh) {
                        bestHigh = cheatGrid[entry][2];
                        bestIndex = entry;
                    }
                } else if (cheatGrid[entry][2] < bestLow) {
                    bestLow = cheatGrid[entry][2];
                    bestIndex = entry;
                }
            }
        }

        if (bestIndex != -1) {
            int bonus = Unit.calcTerrainBonus(unit, unit.gridX, unit.gridY, null);
            if (bestIndex < cheatModelList.length)
                cheatModelList[bestIndex].turnCount += bonus;
            else
                enemyUnits[bestIndex - cheatModelList.length].turnCount += bonus;

            attackX = cheatGrid[bestIndex][0];
            attackY = cheatGrid[bestIndex][1];

            fillGrid(attackGrid, 0);
            Unit.floodFill(attackGrid, attackX, attackY, 10, -1, unit.moveType, faction, false, unit.kind2);
        }

        int maxValue = -10000;
        int unused = 0;

        cheatCountA = unit.gridX;
        cheatCountB = unit.gridY;

        int rows = bagData.length;

        for (int row = 0; row < rows; ++row) {
            int cols = bagData[row].length;

            for (int col = 0; col < cols; ++col) {
                Unit occupant;
                if (bagData[row][col] > 0 && ((occupant = getItemAt(col, row)) == null || occupant == unit)
                        && ((unit.spare & 4) == 0 || occupant == unit)) {
                    Unit[] meleeTargets = unit.findTargetsIn(col, row, unit.range, unit.attackType, (byte) 0);
                    new StringBuffer().append("近身攻击的目标数==").append(meleeTargets.length).toString();

                    for (int t = 0; t < meleeTargets.length; ++t) {
                        int value;
                        if ((value = scoreMove(unit, col, row, meleeTargets[t], null, filterType)) > maxValue) {
                            attackTarget = meleeTargets[t];
                            dropId = null;
                            maxValue = value;
                            new StringBuffer().append("近身攻击最大的估值==").append(maxValue).toString();
                            useSkill = false;
                            filterType = 99;
                            cost = 99;
                            cheatCountA = col;
                            cheatCountB = row;
                        }
                    }

                    if (unit.mp >= 10) {
                        switch (Unit.getSkillTier(unit.kind2)) {
                            case 0:
                            case 1: {
                                byte bestArea = 0;
                                int skill = 99;
                                if (unit.mp >= 51 && Unit.hasSkill(unit, (byte) 4)) {
                                    skill = 4; // 回旋斩
                                    cost = Unit.getSkillCost((byte) 4);
                                    targets = collectNearbyUnits(unit, 1,
                                            Unit.getSkillDamage((byte) 4, false), (byte) 0, (byte) 0);
                                    byte count;
                                    if ((count = (byte) targets.length) > 0)
                                        bestArea = count;

                                    new StringBuffer().append("回旋斩--目标数目==").append(targets.length)
                                            .toString();
                                    if (bestArea <= 1) {
                                        skill = 2; // 连击
                                        cost = Unit.getSkillCost((byte) 2);
                                        targets = collectNearbyUnits(unit, 1,
                                                Unit.getSkillDamage((byte) 2, false), (byte) 0, (byte) 0);

                                        new StringBuffer().append("连击2--目标数目==").append(targets.length)
                                                .toString();
                                    }
                                } else if (unit.mp >= 51 && Unit.hasSkill(unit, (byte) 2)) {
                                    skill = 2; // 连击
                                    cost = Unit.getSkillCost((byte) 2);
                                    targets = collectNearbyUnits(unit, 1,
                                            Unit.getSkillDamage((byte) 2, false), (byte) 0, (byte) 0);

                                    new StringBuffer().append("连击--目标数目==").append(targets.length)
                                            .toString();
                                }

                                if (targets != null && targets.length != 0) {
                                    for (int t = 0; t < targets.length; ++t) {
                                        int value;
                                        if ((value = scoreMove(unit, col, row, targets[t], null, (byte) skill)) > maxValue) {
                                            new StringBuffer()
                                                    .append("(战士/统帅)targetList[j7].id== ")
                                                    .append(targets[t].unitType).append(" 估值最大")
                                                    .toString();
                                            attackTarget = targets[t];
                                            dropId = null;
                                            maxValue = value;
                                            new StringBuffer().append("战士/统帅--技能攻击最大的估值==").append(maxValue)
                                                    .toString();
                                            useSkill = true;
                                            filterType = (byte) skill;
                                            cheatCountA = unit.gridX;
                                            cheatCountB = unit.gridY;
                                        }
                                    }
                                }
                                break;
                            }

                            case 2:
                            case 3: {
                                byte bestArea = 0;
                                if (unit.mp >= 25 && Unit.hasSkill(unit, (byte) 8)) {
                                    filterType = 8; // 箭雨
                                    cost = Unit.getSkillCost(filterType);
                                    targets = collectNearbyUnits(unit, 1,
                                            Unit.getSkillDamage(filterType, false), (byte) 0, (byte) 0);

                                    new StringBuffer().append("箭雨--距离内目标数目==").append(targets.length)
                                            .toString();
                                    for (int t = 0; t < targets.length; ++t) {
                                        byte areaCount;
                                        if ((areaCount = (byte) collectNearbyUnits(targets[t], 0,
                                                Unit.getSkillDamage(filterType, true), (byte) 0,
                                                Unit.mapIdToBase((int) filterType)).length) > bestArea) {
                                            bestArea = areaCount;
                                        }

                                        new StringBuffer().append("箭雨--范围内目标数目==")
                                                .append(targets.length).toString();
                                    }

                                    if (bestArea == 1) {
                                        filterType = 5; // 阻击
                                        cost = Unit.getSkillCost(filterType);
                                        targets = collectNearbyUnits(unit, 1,
                                                Unit.getSkillDamage(filterType, false), (byte) 0, (byte) 0);

                                        new StringBuffer().append("阻击2--目标数目==")
                                                .append(targets.length).toString();
                                    } else {
                                        filterType = 6; // 毒刺
                                        cost = Unit.getSkillCost(filterType);
                                        targets = collectNearbyUnits(unit, 1,
                                                Unit.getSkillDamage(filterType, false), (byte) 0, (byte) 0);

                                        new StringBuffer().append("毒刺2--目标数目==").append(targets.length)
                                                .toString();
                                    }
                                } else if (unit.mp >= 20 && Unit.hasSkill(unit, (byte) 7)) {
                                    filterType = 7; // 致命
                                    cost = Unit.getSkillCost(filterType);
                                    targets = collectNearbyUnits(unit, 1,
                                            Unit.getSkillDamage(filterType, false), (byte) 0, (byte) 0);

                                    new StringBuffer().append("致命--目标数目==").append(targets.length)
                                            .toString();
                                } else if (unit.mp >= 10 && Unit.hasSkill(unit, (byte) 6)) {
                                    filterType = 6; // 毒刺
                                    cost = Unit.getSkillCost(filterType);
                                    targets = collectNearbyUnits(unit, 1,
                                            Unit.getSkillDamage(filterType, false), (byte) 0, (byte) 0);

                                    new StringBuffer().append("毒刺--目标数目==").append(targets.length)
                                            .toString();
                                } else if (unit.mp >= 10 && Unit.hasSkill(unit, (byte) 5)) {
                                    filterType = 5;
                                    cost = Unit.getSkillCost(filterType);
                                    targets = collectNearbyUnits(unit, 1,
                                            Unit.getSkillDamage(filterType, false), (byte) 0, (byte) 0);

                                    new StringBuffer().append("狙击--目标数目==").append(targets.length)
                                            .toString();
                                }

                                if (targets != null && targets.length != 0) {
                                    for (int t = 0; t < targets.length; ++t) {
                                        if (filterType == 6 && targets[t].statusTimers[4] > 0) {
                                            filterType = 5;
                                            cost = Unit.getSkillCost(filterType);
                                            new StringBuffer().append("毒刺3--目标.id==")
                                                    .append(targets[t].unitType).toString();
                                        }

                                        int value;
                                        if ((value = scoreMove(unit, col, row, targets[t], null, filterType)) > maxValue) {
                                            new StringBuffer().append("(弓箭手/神射手)targetList[j7].id=")
                                                    .append(targets[t].unitType).append("_maxValue最大")
                                                    .toString();
                                            attackTarget = targets[t];
                                            dropId = null;
                                            maxValue = value;
                                            new StringBuffer().append("弓箭手/神射手--技能攻击最大的估值==")
                                                    .append(maxValue).toString();
                                            useSkill = true;
                                            cheatCountA = unit.gridX;
                                            cheatCountB = unit.gridY;
                                        }
                                    }
                                    break;
                                }
                                filterType = 99;
                                cost = 99;
                                useSkill = false;
                                break;
                            }

                            case 4:
                            case 5: {
                                byte bestArea = 0;
                                if (unit.mp >= 30 && Unit.hasSkill(unit, (byte) 13)) {
                                    filterType = 13; // 大回复
                                    cost = Unit.getSkillCost(filterType);
                                    targets = collectNearbyUnits(unit, 1,
                                            Unit.getSkillDamage(filterType, false), (byte) 2, (byte) 0);

                                    new StringBuffer().append("大回复--距离内目标数目==").append(targets.length)
                                            .toString();
                                    for (int t = 0; t < targets.length; ++t) {
                                        Unit[] areaTargets;
                                        byte areaCount = (byte) (areaTargets = collectNearbyUnits(targets[t],
                                                0, Unit.getSkillDamage(filterType, true), (byte) 2,
                                                Unit.mapIdToBase((int) filterType))).length;

                                        // 几乎满血的单位不计入
                                        for (int m = 0; m < areaTargets.length; ++m) {
                                            if (areaTargets[m].hp >= areaTargets[m].maxHp - 10) {
                                                --areaCount;
                                            }
                                        }

                                        new StringBuffer().append("大回复--范围内目标数目==").append(areaCount)
                                                .toString();
                                        if (areaCount > bestArea) {
                                            bestArea = areaCount;
                                        }
                                    }

                                    if (bestArea == 1) {
                                        filterType = 12; // 回复
                                        cost = Unit.getSkillCost(filterType);
                                        targets = collectNearbyUnits(unit, 1,
                                                Unit.getSkillDamage(filterType, false), (byte) 2, (byte) 0);

                                        new StringBuffer().append("回复2--目标数目==").append(targets.length)
                                                .toString();
                                        if (targets != null
                                                && targets[0].hp > targets[0].maxHp >> 1
                                                && Unit.hasSkill(unit, (byte) 14)) {
                                            filterType = 14; // 催眠
                                            cost = Unit.getSkillCost(filterType);
                                            targets = collectNearbyUnits(unit, 1,
                                                    Unit.getSkillDamage(filterType, false), (byte) 0,
                                                    (byte) 0);

                                            new StringBuffer().append("催眠2--目标数目==")
                                                    .append(targets.length).toString();
                                        }
                                    }
                                } else if (unit.mp >= 20 && Unit.hasSkill(unit, (byte) 14)) {
                                    filterType = 14; // 催眠
                                    cost = Unit.getSkillCost(filterType);
                                    targets = collectNearbyUnits(unit, 1,
                                            Unit.getSkillDamage(filterType, false), (byte) 0, (byte) 0);

                                    new StringBuffer().append("催眠--目标数目==").append(targets.length)
                                            .toString();
                                } else if (unit.mp >= 10 && Unit.hasSkill(unit, (byte) 12)) {
                                    filterType = 12; // 回复
                                    cost = Unit.getSkillCost(filterType);
                                    targets = collectNearbyUnits(unit, 1,
                                            Unit.getSkillDamage(filterType, false), (byte) 2, (byte) 0);

                                    new StringBuffer().append("回复--目标数目==").append(targets.length)
                                            .toString();
                                }

                                if (targets != null && targets.length != 0) {
                                    for (int t = 0; t < targets.length; ++t) {
                                        if (filterType == 14) {
                                            int value;
                                            if (targets[t].statusTimers[6] <= 0
                                                    && (value = scoreMove(unit, col, row, targets[t], null, filterType)) > maxValue) {
                                                new StringBuffer()
                                                        .append("(祭司/贤者催眠)targetList[j7].id=")
                                                        .append(targets[t].unitType)
                                                        .append("_maxValue最大").toString();
                                                attackTarget = targets[t];
                                                dropId = null;
                                                maxValue = value;
                                                new StringBuffer().append("祭司/贤者--催眠最大的估值==")
                                                        .append(maxValue).toString();
                                                useSkill = true;
                                                cheatCountA = unit.gridX;
                                                cheatCountB = unit.gridY;
                                            }
                                        } else {
                                            int value;
                                            if (targets[t] != unit && targets[t].hp != targets[t].maxHp
                                                    && (value = scoreMove(unit, col, row, null, targets[t], filterType)) > maxValue) {
                                                new StringBuffer().append("(祭司/贤者回复)targetList[j7].id=")
                                                        .append(targets[t].unitType).append("_maxValue最大")
                                                        .toString();
                                                attackTarget = null;
                                                dropId = targets[t];
                                                maxValue = value;
                                                new StringBuffer().append("祭司/贤者--回复最大的估值==").append(maxValue)
                                                        .toString();
                                                useSkill = true;
                                                cheatCountA = unit.gridX;
                                                cheatCountB = unit.gridY;
                                            }
                                        }
                                    }
                                    break;
                                }
                                filterType = 99;
                                cost = 99;
                                useSkill = false;
                                break;
                            }

                            case 6:
                            case 7: {
                                byte bestArea = 0;
                                int skill = 99;
                                if (unit.mp >= 15 && Unit.hasSkill(unit, (byte) 9)) {
                                    skill = 9; // 冲刺
                                    cost = Unit.getSkillCost((byte) 9);
                                    targets = collectNearbyUnits(unit, 1,
                                            Unit.getSkillDamage((byte) 9, false), (byte) 0,
                                            Unit.mapIdToBase(9));

                                    new StringBuffer().append("冲刺--距离内目标数目==")
                                            .append(targets.length).toString();
                                    for (int t = 0; t < targets.length; ++t) {
                                        // 冲刺方向：同列为 2，同行为 1
                                        int direction = 0;
                                        if (targets[t].gridX == unit.gridX) {
                                            direction = 2;
                                        } else if (targets[t].gridY == unit.gridY) {
                                            direction = 1;
                                        }
                                        Unit[] areaTargets = collectNearbyUnits(targets[t], 0,
                                                Unit.getSkillDamage((byte) 9, true), (byte) 2, (byte) direction);

                                        new StringBuffer().append("冲刺--范围目标数目==")
                                                .append(areaTargets.length).toString();
                                        byte areaCount;
                                        if ((areaCount = (byte) areaTargets.length) > bestArea) {
                                            bestArea = areaCount;
                                        }
                                    }

                                    if (bestArea == 1) {
                                        if (unit.mp >= 20 && Unit.hasSkill(unit, (byte) 11)) {
                                            skill = 11; // 强力一击
                                            cost = Unit.getSkillCost((byte) 11);
                                            targets = collectNearbyUnits(unit, 1,
                                                    Unit.getSkillDamage((byte) 11, false), (byte) 0,
                                                    (byte) 0);

                                            new StringBuffer().append("强力一击2--目标数目==")
                                                    .append(targets.length).toString();
                                        } else {
                                            targets = null;
                                        }
                                    }
                                }

                                if (targets != null && targets.length != 0) {
                                    for (int t = 0; t < targets.length; ++t) {
                                        int value;
                                        if ((value = scoreMove(unit, col, row, targets[t], null, (byte) skill)) > maxValue) {
                                            new StringBuffer().append("(骑士/圣骑士)targetList[j7].id=")
                                                    .append(targets[t].unitType)
                                                    .append("_maxValue最大").toString();
                                            attackTarget = targets[t];
                                            dropId = null;
                                            maxValue = value;
                                            new StringBuffer().append("骑士/圣骑士--技能攻击最大的估值==").append(maxValue)
                                                    .toString();
                                            useSkill = true;
                                            filterType = (byte) skill;
                                            cheatCountA = unit.gridX;
                                            cheatCountB = unit.gridY;
                                        }
                                    }
                                }
                                break;
                            }

                            case 8:
                            case 9: {
                                if (unit.mp >= 50 && Unit.hasSkill(unit, (byte) 18)) {
                                    filterType = 18;
                                    cost = Unit.getSkillCost(filterType);
                                } else if (unit.mp >= 50 && Unit.hasSkill(unit, (byte) 20)) {
                                    filterType = 20;
                                    cost = Unit.getSkillCost(filterType);
                                } else if (unit.mp >= 50 && Unit.hasSkill(unit, (byte) 19)) {
                                    filterType = 19;
                                    cost = Unit.getSkillCost(filterType);
                                } else if (unit.mp >= 20 && Unit.hasSkill(unit, (byte) 17)) {
                                    filterType = 17;
                                    cost = Unit.getSkillCost(filterType);
                                } else if (unit.mp >= 10 && Unit.hasSkill(unit, (byte) 16)) {
                                    filterType = 16;
                                    cost = Unit.getSkillCost(filterType);
                                }

                                targets = collectNearbyUnits(unit, 1,
                                        Unit.getSkillDamage(filterType, false), (byte) 0, (byte) 0);

                                new StringBuffer().append("法师/召唤师--魔法攻击目标数目==")
                                        .append(targets.length).toString();
                                if (targets != null && targets.length != 0) {
                                    for (int t = 0; t < targets.length; ++t) {
                                        if (filterType == 18 && targets[t].statusTimers[7] <= 0
                                                && Unit.hasSkill(unit, (byte) 20)) {
                                            filterType = 20;
                                            cost = Unit.getSkillCost(filterType);
                                        }

                                        int value;
                                        if ((value = scoreMove(unit, col, row, targets[t], null, filterType)) > maxValue) {
                                            new StringBuffer().append("(法师/召唤师)targetList[j7].id=")
                                                    .append(targets[t].unitType)
                                                    .append("_maxValue最大").toString();
                                            attackTarget = targets[t];
                                            dropId = null;
                                            maxValue = value;
                                            new StringBuffer().append("法师/召唤师--魔法攻击最大的估值==")
                                                    .append(maxValue).toString();
                                            useSkill = true;
                                            cheatCountA = unit.gridX;
                                            cheatCountB = unit.gridY;
                                        }
                                    }
                                    break;
                                }
                                filterType = 99;
                                cost = 99;
                                useSkill = false;
                                break;
                            }

                            default:
                                break;
                        }
                    }

                    int value;
                    if ((value = scoreMove(unit, col, row, null, null, filterType)) > maxValue) {
                        attackTarget = null;
                        dropId = null;
                        maxValue = value;
                        new StringBuffer().append("不攻击--移动到最大估值的地方_maxValue=").append(maxValue).toString();
                        filterType = 99;
                        cheatCountA = col;
                        cheatCountB = row;
                        if (unit.mp >= 10) {
                            switch (Unit.getWeaponGroup(unit.kind2)) {
                                case 0:
                                    if (unit.statusTimers[0] <= 0) {
                                        filterType = 1;
                                        cost = Unit.getSkillCost(filterType);
                                        useSkill = true;
                                    }
                                    break;
                                case 3:
                                    if (unit.statusTimers[0] <= 0) {
                                        filterType = 1;
                                        cost = Unit.getSkillCost(filterType);
                                        useSkill = true;
                                    }

                                    if (unit.statusTimers[5] <= 0 && unit.mp >= 15 && Unit.hasSkill(unit, (byte) 10)) {
                                        filterType = 10;
                                        cost = Unit.getSkillCost(filterType);
                                        useSkill = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // 没有攻击或回复目标时留在原地
        if ((unit.spare & 2) != 0 && attackTarget == null && dropId == null) {
            cheatCountA = unit.gridX;
            cheatCountB = unit.gridY;
        }

        // 目标格子被其他单位占据
        cheatModel = null;
        Unit blocker;
        if ((blocker = getItemAt(cheatCountA, cheatCountB)) != null && blocker != unit) {
            cheatModel = blocker;
            actionState = 0;
            return;
        }

        int distX = Math.abs(unit.gridX - startX);
        int distY = Math.abs(unit.gridY - startY);
        if (distX < 8 && distY < 8) {
            moveToTile(unit.gridX, unit.gridY);
        } else {
            centerOnTile(unit.gridX, unit.gridY);
        }

        movingUnit = unit;
        actionState = 3; // 移动开始
    }
}
