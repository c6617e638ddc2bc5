import java.util.Vector;

public final class BattleScreen extends Screen {
    ProgressForm map = null;
    public Sprite[] cells;
    public OptionMenu bagPanel;
    public OptionMenu actionButtonA;
    public OptionMenu cursorSprite3;
    public OptionMenu dialog;
    public Sprite effectSprite;
    public Sprite2 actionSprite;
    public Unit activeUnit;
    public Unit targetUnit;
    public Unit activePlayer;
    public Unit actingUnit;
    public byte filterType = 99;
    public byte cost;
    public Unit attackTarget;
    public Unit dropId;
    public Vector units = new Vector<>();
    public Vector actorList;
    public Vector actionQueue;
    public byte[][] actionTable = {{0, 1}, {2, 3}, {0, 1}, {2}};
    public int startX;
    public int startY;
    public int baseY;
    public int baseX;
    public byte phase;
    public byte state;
    public byte fightType = -1;
    public byte faction;
    public byte level = 1;
    public long currentTime;
    public long endTime;
    public boolean busy;
    public boolean actionDone = true;
    public boolean dirty;
    public boolean acceptInput = true;
    public boolean actionActive;
    public boolean useSkill = false;
    public int gridWidth;
    public int gridHeight;
    public int cheatLevel = 0;
    public byte[][] bagData;
    public byte actionState;
    public int cheatIndex;
    public int cheatCountA;
    public int cheatCountB;
    public Unit[][] blockTable;
    public Unit[] cheatModelList;
    public Unit[] enemyUnits;
    public Unit cheatModel;
    public int[][] cheatGrid;
    public static boolean extendedMenu;
    public boolean dialogShowing;
    public String[] titleItemsFull = {Screen.getString(111), Screen.getString(2), Screen.getString(0), Screen.getString(4), Screen.getString(3), Screen.getString(42), Screen.getString(36), "Gameislive", "Records", Screen.getString(5)};
    public String[] titleItems = {Screen.getString(0), Screen.getString(2), Screen.getString(4), Screen.getString(3), Screen.getString(42), Screen.getString(36), "Gameislive", "Records", Screen.getString(5)};

    // Title screen is set up over several frames before its menu is shown
    private void updateTitle() throws Exception {
        new StringBuffer().append("titlecounter").append(cheatLevel).toString();
        switch (cheatLevel) {
            case 0:
                initLayers(0, 3, 3);
                cheatLevel++;
                return;
            case 1:
            case 2:
                busy = true;
                Screen.display.step();
                cheatLevel++;
                return;
            case 3:
                loadTitle();
                busy = false;
                cheatLevel++;
                return;
            case 4:
                if (dialogShowing) {
                    return;
                }
                if (isActiveScreen()) {
                    if (!Screen.display.isReady()) {
                        return;
                    }
                    dirty = false;
                    int menuY = baseY - 35;
                    new StringBuffer().append("titleLayer__draw_y=").append(menuY).toString();
                    OptionMenu menu = new OptionMenu((byte) 14, 15, 15);
                    menu.setItems(extendedMenu ? titleItemsFull : titleItems, baseX, Assets.menuFont);
                    menu.setPosition(baseX, menuY, 33);
                    menu.closable = false;
                    menu.modal = true;
                    menu.setListener(this);
                    menu.select((byte) 0, true);
                    Screen.display.push(menu);
                }
                break;
            default:
                break;
        }
    }

    private void fillGrid(byte[][] grid, int value) {
        for (int x = 0; x < gridWidth; x++) {
            for (int y = 0; y < gridHeight; y++) {
                grid[x][y] = (byte) value;
            }
        }
    }

    private boolean isActiveScreen() {
        if (acceptInput && Screen.display.current == this) {
            return true;
        }
        return false;
    }

    private void updateAction() throws Exception {
        if (state == 20) {
            return;
        }

        if (actionState == 4) {
            if (attackTarget == null && dropId == null) {

                new StringBuffer().append("AIno攻击目标和+血目标selectGoodID=").append(filterType).toString();
                new StringBuffer().append("isUseSkill=").append(useSkill).toString();

                applyEffect();
                if (actingUnit == null) {
                    activeUnit.selectForMove();
                }

                activeUnit = null;
                actionState = 0;
                return;
            }

            actionState = 5;
            if (dropId != null) {
                if (useSkill) {
                    actionState = 8;
                    activeUnit.markReachable(bagData, activeUnit.gridX, activeUnit.gridY, 1, Unit.getSkillDamage(filterType, false), (byte) (0));
                } else {
                    useSkill = false;
                    filterType = (byte) (99);
                    cost = (byte) (99);
                }
                moveToTile(dropId.gridX, dropId.gridY);
            } else if (attackTarget != null) {
                if (useSkill) {
                    actionState = 8;
                    activeUnit.markReachable(bagData, activeUnit.gridX, activeUnit.gridY, 1, Unit.getSkillDamage(filterType, false), (byte) (0));
                } else {
                    useSkill = false;
                    filterType = (byte) (99);
                    cost = (byte) (99);
                }
                moveToTile(attackTarget.gridX, attackTarget.gridY);
            }
            actionSprite.setSequence(actionTable[1]);
            actionActive = true;
            actionDone = true;
            endTime = currentTime;
        } else if (actionState == 5) {
            if (currentTime - endTime >= 500L) {
                if (attackTarget != null) {
                    startAttack(activeUnit, attackTarget, false, useSkill);
                } else if (dropId != null) {
                    startAttack(activeUnit, dropId, false, useSkill);
                }
                actionActive = false;
            }
        } else if (actionState == 8) {
            if (currentTime - endTime >= 500L) {
                applyEffect();
                endTime = currentTime;
                actionState = 5;
            }
        } else if (actionState == 7) {
            if (activePlayer == null) {
                actionState = 0;
                state = 0;
            }
        } else if (actionState == 6) {
            if (currentTime - endTime >= 300L) {
                attackTarget = null;
                actionState = 0;
                state = 0;
            }
        } else if (actionState == 2) {
            return;
        } else if (actionState == 3) {
            if (cheatIndex == 0) {
                if (isAtTile(activeUnit.gridX, activeUnit.gridY)) {
                    cheatIndex = 1;
                    endTime = currentTime;
                }
            } else if (cheatIndex == 1) {
                if (currentTime - endTime >= 100L) {
                    if (cheatCountA == activeUnit.gridX && cheatCountB == activeUnit.gridY) {
                        cheatIndex = 3;
                    } else {
                        actionActive = true;
                        cheatIndex = 2;
                    }
                    endTime = currentTime;
                }
            } else if (cheatIndex == 2) {
                if (currentTime - endTime >= 200L) {
                    startX = cheatCountA;
                    startY = cheatCountB;
                    actionSprite.setPosition(cheatCountA * 24, cheatCountB * 24);
                    actorList = activeUnit.moveToward(activeUnit.gridX, activeUnit.gridY, startX, startY);
                    cheatIndex = 3;
                    endTime = currentTime;
                }
            } else if (cheatIndex == 3 && currentTime - endTime >= 200L) {
                actorList = null;
                activeUnit.moveTo(cheatCountA, cheatCountB, true);
                actionState = 2;
                cheatIndex = 0;
                state = 2;
            }
        } else if (actionQueue.size() == 0) {
            cheatModelList = null;
            enemyUnits = null;
            actionQueue = null;
            attackTarget = null;
            dropId = null;
            cheatGrid = null;
            blockTable = null;
            if (faction == 1) {
                updateMode();
            }
            waitInput();
        } else {
            Unit unit2;
            if (cheatModel == null) {
                unit2 = (Unit) actionQueue.elementAt(0);
            } else {
                unit2 = cheatModel;
            }
            planTurn(unit2);
            if (cheatModel == null) {
                actionQueue.removeElement(unit2);
            }
        }
    }

    private static Unit none() {
        return null;
    }

    private void updateMode() {
        switch (fightType) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                if (level == 2) {
                    Unit Unit2 = findItemByKey((byte) 2);
                    for (int i2 = 0; i2 < units.size(); i2++) {
                        Unit unit = (Unit) units.elementAt(i2);
                        if (unit.side == 0 && unit.hasStatus((byte) 1)) {
                            if (unit.hp > 0 && unit.unitClass == Unit2.unitType && unit.kind2 > 9) {
                                addOptionalFrame(unit, true);
                            }
                        }
                    }
                    targetUnit = Unit2;
                    addOptionalFrame(Unit2, true);
                    findBreak(getString(346), (int) Unit2.unitType);

                    Unit Unit3 = findItemByKey((byte) 0);
                    findBreak(getString(347), (int) Unit3.unitType);
                    return;
                } else if (level == 3) {
                    for (int i2 = 0; i2 < units.size(); i2++) {
                        Unit unit = (Unit) units.elementAt(i2);
                        Unit owner;
                        if (unit.side == 1 && unit.hasStatus((byte) 1)) {
                            if (unit.hp > 0) {
                                if (unit.promoted || !(owner = findItemByKey(unit.unitClass)).hasStatus((byte) 1)
                                        || owner.hp > 0) {
                                    addOptionalFrame(unit, true);
                                }
                            }
                        }
                    }
                    return;
                }
                break;
            }
            case 3: {
                if (level == 5) {
                    units.elementAt(0);
                    for (int i2 = 0; i2 < units.size(); i2++) {
                        Unit unit = (Unit) units.elementAt(i2);
                        Unit owner;
                        if (unit.side == 1 && unit.hasStatus((byte) 1)) {
                            if (unit.hp > 0) {
                                if (unit.promoted || !(owner = findItemByKey(unit.unitClass)).hasStatus((byte) 1)
                                        || owner.hp > 0) {
                                    addOptionalFrame(unit, true);
                                }
                            }
                        }
                    }

                    targetUnit = null;
                    Unit Unit2 = findItemByKey((byte) 92);
                    findBreak(getString(357), (int) Unit2.unitType);

                    Unit Unit3 = findItemByKey((byte) 41);
                    targetUnit = Unit3;
                    findBreak(getString(358), (int) Unit3.unitType);
                    addHeaderItem(Unit3);

                    Unit Unit5 = findItemByKey((byte) 0);
                    findBreak(getString(359), (int) Unit5.unitType);
                    return;
                }
                break;
            }
            case 4: {
                if (level == 3) {
                    addOptionalFrame(findItemByKey((byte) 91), true);
                    addOptionalFrame(findItemByKey((byte) 99), true);
                    addOptionalFrame(findItemByKey((byte) 100), true);
                    addOptionalFrame(findItemByKey((byte) 90), true);
                    addOptionalFrame(findItemByKey((byte) 97), true);
                    addOptionalFrame(findItemByKey((byte) 98), true);
                }
                if (level == 5) {
                    addOptionalFrame(findItemByKey((byte) 90), true);
                    addOptionalFrame(findItemByKey((byte) 97), true);
                    addOptionalFrame(findItemByKey((byte) 98), true);
                    return;
                }
                break;
            }
            case 5: {
                if (level == 6) {
                    for (int i2 = 0; i2 < units.size(); i2++) {
                        Unit unit = (Unit) units.elementAt(i2);
                        Unit owner;
                        if (unit.side == 1 && unit.hasStatus((byte) 1)) {
                            if (unit.hp > 0) {
                                if (unit.promoted || !(owner = findItemByKey(unit.unitClass)).hasStatus((byte) 1)
                                        || owner.hp > 0) {
                                    addOptionalFrame(unit, true);
                                }
                            }
                        }
                    }
                    return;
                }
                break;
            }
            case 6: {
                if (level == 6) {
                    units.elementAt(0);
                    for (int i2 = 0; i2 < units.size(); i2++) {
                        Unit unit = (Unit) units.elementAt(i2);
                        Unit owner;
                        if (unit.side == 1 && unit.hasStatus((byte) 1)) {
                            if (unit.hp > 0) {
                                if (unit.promoted || !(owner = findItemByKey(unit.unitClass)).hasStatus((byte) 1)
                                        || owner.hp > 0) {
                                    addOptionalFrame(unit, true);
                                }
                            }
                        }
                    }
                    return;
                }
                break;
            }
            case 7: {
                if (level == 8) {
                    units.elementAt(0);
                    for (int i2 = 0; i2 < units.size(); i2++) {
                        Unit unit = (Unit) units.elementAt(i2);
                        Unit owner;
                        if (unit.side == 1 && unit.hasStatus((byte) 1)) {
                            if (unit.hp > 0) {
                                if (unit.promoted || !(owner = findItemByKey(unit.unitClass)).hasStatus((byte) 1)
                                        || owner.hp > 0) {
                                    addOptionalFrame(unit, true);
                                }
                            }
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void rebuildUnitGrid() {
        blockTable = null;
        blockTable = new Unit[gridHeight][gridWidth];
        int num = units.size();
        for (int i = 0; i < num; i++) {
            Unit unit = (Unit) units.elementAt(i);
            if (!unit.hasStatus((byte) 1)) {
                // a moving unit is placed at its destination
                byte x, y;
                if (unit.moveState == 1) {
                    x = unit.targetX2;
                    y = unit.targetY2;
                } else {
                    x = unit.gridX;
                    y = unit.gridY;
                }
                blockTable[x][y] = unit;
            }
        }
    }

}
