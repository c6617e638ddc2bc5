import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class BattleScreen extends Screen
{
    ProgressForm map = null;
    public Sprite[] cells;
    public OptionMenu bagPanel;
    public OptionMenu bagList;
    public Sprite2 board;
    public Sprite hintSprite;
    public Sprite effectSprite;
    public Sprite critEffect;
    public Sprite2 actionSprite;
    public Unit activeUnit;
    public Unit targetUnit;
    public Unit chasedUnit;
    public short guardAttackLimit;
    public byte filterType = 99;
    public byte cost;
    public byte selectedIndex;
    public Unit attackTarget;
    public Unit dropId;
    public int cursorTileY;
    public Vector units = new Vector();
    public byte[][] actionTable = {{0, 1}, {2, 3}, {0, 1}, {2}};
    public int targetIndex;
    public Unit[] targets;
    public byte phase;
    public byte state;
    public byte fightType = -1;
    public boolean actionDone = true;
    public boolean actionActive;
    public boolean useSkill = false;
    public Unit attacker;
    public Unit defender;
    public int gridWidth;
    public int gridHeight;
    public int selectTicks;
    private byte bitB = 0;
    public byte[][] bagData;
    public byte actionState;
    public static int counterA;
    public static int counterB;
    public static int counterC;
    public static int counterD;

    
    private void applyTarget(Unit unit, boolean flag)
    {
        int index = 0;
        while (index < units.size())
        {
            Unit match;
            if ((match = (Unit)units.elementAt(index)) == null || unit.unitClass != match.unitType)
            {
                index++;
                continue;
            }
            short savedHp = unit.hp;
            short savedMp = unit.mp;
            Unit.applyClassTemplate(unit, unit.kind2, unit.kind2);
            unit.applyGrowth(match);
            unit.recalcStats();
            if (!flag)
            {
                if (unit.hp > unit.maxHp)
                    unit.hp = unit.maxHp;
                else
                    unit.hp = savedHp;
                if (unit.mp > unit.maxMp)
                    unit.mp = savedMp;
                else
                	unit.mp = savedMp;
            }
            else
            {
            	unit.hp = unit.maxHp;
            	unit.mp = unit.maxMp;
            }
            break;
        }
    }

    private void refreshAllies(Unit unit, boolean flag)
    {
        if (unit.accessorySlot >= 32 || unit.accessorySlot <= 34) 
        {        
	        for (int index = 0; index < units.size(); index++)
	        {
	            Unit ally;
	            if ((ally = (Unit)units.elementAt(index)) != null && ally.kind2 >= 20 && ally.kind2 <= 29 && ally.unitClass == unit.unitType)
	            {
	                short savedHp = ally.hp;
	                short savedMp = ally.mp;
	                Unit.applyClassTemplate(ally, ally.kind2, ally.kind2);
	                ally.applyGrowth(unit);
	                ally.recalcStats();
	                if (!flag)
	                {
	                    if (ally.hp > ally.maxHp)
	                        ally.hp = ally.maxHp;
	                    else
	                    	ally.hp = savedHp;
	                    if (ally.mp > ally.maxMp)
	                        ally.mp = savedMp;
	                    else
	                    	ally.mp = savedMp;
	                }
	                else
	                {
	                	ally.hp = ally.maxHp;
	                	ally.mp = ally.maxMp;
	                }
	            }
	        }
        }
    }

    private void placeUnit(Unit unit, byte kind)
    {
        Unit next = (Unit)units.elementAt(bitB + 1);
        Unit after = (Unit)units.elementAt(bitB + 2);
        byte neighbor = 0;
        byte expected = (byte)(10 + kind * 5);
        if (next != null)
            neighbor = next.unitType;
        if (after != null)
            neighbor = after.unitType;
        if (neighbor == expected)
            unit.unitType = (byte)(expected + 1);
        else
        	unit.unitType = expected;
        unit.setName();
    }
    
    private void executeScript(Screen screen) 
    {
        byte[] entry;
        filterType = (entry = (byte[])bagList.entries.elementAt(bagList.cursor))[0];
        cost = entry[1];
        if (activeUnit.mp >= cost)
        {
            switch (filterType) 
            {
                case 1:
                    chasedUnit = activeUnit;
                    if (activeUnit.statusTimers[0] <= 0)
                    {
                        activeUnit.attack += 5;
                        activeUnit.attackBonus += 5;
                    }
                    activeUnit.statusTimers[0] = 4;
                    activeUnit.mp -= 10;
                    Screen.sharedUtil.refresh(this);
                    state = 0;
                    onStop();
                    clearPanels();
                    return;
                case 2:
                    selectTargets((byte)0, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
                case 3:
                    chasedUnit = activeUnit;
                    if (activeUnit.statusTimers[3] <= 0)
                    {
                        activeUnit.attack -= 5;
                        activeUnit.attackBonus -= 5;
                        activeUnit.defense += 10;
                    }
                    activeUnit.statusTimers[3] = 4;
                    activeUnit.mp -= 10;
                    Screen.sharedUtil.refresh(this);
                    state = 0;
                    onStop();
                    clearPanels();
                    return;
                case 4:
                    selectTargets((byte)0, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    state = 22;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
                case 5:
                    selectTargets((byte)0, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
                case 6:
                    selectTargets((byte)0, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
                case 7:
                    selectTargets((byte)0, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
                case 8:
                    selectTargets((byte)0, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
                case 9:
                    selectTargets((byte)0, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
                case 10:
                    chasedUnit = activeUnit;
                    if (activeUnit.statusTimers[5] <= 0)
                    {
                        activeUnit.luck++;
                    }
                    activeUnit.statusTimers[5] = 4;
                    activeUnit.mp -= 15;
                    Screen.sharedUtil.refresh(this);
                    state = 0;
                    onStop();
                    clearPanels();
                    return;
                case 11:
                    selectTargets((byte)0, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
                case 12:
                    selectTargets((byte)3, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
                case 13:
                    selectTargets((byte)3, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
                case 14:
                    selectTargets((byte)0, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
                case 15:
                    selectTargets((byte)3, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
                case 16:
                    selectTargets((byte)0, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
                case 17:
                    selectTargets((byte)0, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
                case 18:
                    selectTargets((byte)0, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
                case 19:
                    selectTargets((byte)0, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
                case 20:
                    selectTargets((byte)0, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
                    useSkill = true;
                    if (targets.length == 0)
                    {
                        buildLabelButton(Screen.getString(124), screen, null, 1000, -1);
                        state = 3;
                        useSkill = false;        
                        return;
                    }
                    break;
            }
        } else
        {
            buildLabelButton(Screen.getString(130), screen, null, 1000, -1);
            useSkill = false;
        }
    }

    private void startAttack(byte kind) 
    {
        switch (kind) 
        {
            case 2:
                activeUnit.mp -= cost;
                state = 13;
                onStop();
                selectTicks = 0;
                runAttacks(activeUnit, targets[targetIndex], useSkill);
                targetUnit = null;
                actionSprite.setSequence(actionTable[0]);
                attacker = activeUnit;
                defender = targets[targetIndex];
                return;
            case 5:
                activeUnit.mp -= cost;
                state = 13;
                onStop();
                selectTicks = 0;
                runAttacks(activeUnit, targets[targetIndex], useSkill);
                targetUnit = null;
                actionSprite.setSequence(actionTable[0]);
                attacker = activeUnit;
                defender = targets[targetIndex];
                return;
            case 11:
                activeUnit.mp -= cost;
                state = 13;
                onStop();
                selectTicks = 0;
                runAttacks(activeUnit, targets[targetIndex], useSkill);
                targetUnit = null;
                actionSprite.setSequence(actionTable[0]);
                attacker = activeUnit;
                defender = targets[targetIndex];
                return;
        }
    }
    
    // Puts each summoned unit on a free tile next to the unit it belongs to
    private void computeMoveTargets()
    {
		if (fightType <= 0)
			return;

        byte[][] grid = new byte[gridWidth][gridHeight];
        for (int i = 0; i < units.size(); i++) 
        {
            Unit unit;
            if ((unit = (Unit)units.elementAt(i)).unitType <= 40 && unit.unitType >= 10) 
            {
                Unit anchor;
                int x = (anchor = findItemByKey(unit.unitClass)).gridX;
                byte y = anchor.gridY;
                x++;
                byte t;
                if (x >= gridHeight || (t = getTile(x, y)) == 4 || t == 7 || t == 8 || grid[x][y] == 1) 
                {
                    int x1 = anchor.gridX;
                    byte y1 = anchor.gridY;
                    byte t1;
                    if (--x1 < 0 || (t1 = getTile(x1, y1)) == 4 || t1 == 7 || t1 == 8 || grid[x1][y1] == 1) 
                    {
                        byte x2 = anchor.gridX;
                        int y2 = anchor.gridY;
                        y2--;
                        byte t2;
                        if (x2 >= gridWidth || (t2 = getTile(x2, y2)) == 4 || t2 == 7 || t2 == 8 || grid[x2][y2] == 1) 
                        {
                            byte x3 = anchor.gridX;
                            int y3 = anchor.gridY;
                            y3++;
                            byte t3;
                            if (x3 < gridWidth && (t3 = getTile(x3, y3)) != 4 && t3 != 7 && t3 != 8 && grid[x3][y3] != 1) 
                            {
                                unit.setGridPos(x3, y3);
                                grid[x3][y3] = 1;
                            } 
                        } 
                        else
                        {
                            unit.setGridPos(x2, y2);
                            grid[x2][y2] = 1;
                        }
                    } 
                    else 
                    {
                        unit.setGridPos(x1, y1);
                        grid[x1][y1] = 1;
                    }
                }
                 else
                {
                    unit.setGridPos(x, y);
                    grid[x][y] = 1;
                } 
            }
        }
    }
    
    private void applyEffect()
    {
		if (!useSkill)
			return;
		selectedIndex = 1;
		switch (filterType) 
		{
	        case 1:
	            chasedUnit = activeUnit;
	            if (activeUnit.statusTimers[0] <= 0)
	            {
	                activeUnit.attack += 5;
	                activeUnit.attackBonus += 5;
	            }
	            activeUnit.statusTimers[0] = 4;
	            activeUnit.mp -= cost;
	            useSkill = false;
	            return;
	        case 2:
	            actionState = 5;
	            fillGrid(bagData, 0);
	            moveToTile(attackTarget.gridX, attackTarget.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        case 3:
	            chasedUnit = activeUnit;
	            if (activeUnit.statusTimers[3] <= 0)
	            {
	                activeUnit.attack -= 5;
	                activeUnit.attackBonus -= 5;
	                activeUnit.defense += 10;
	            }
	            activeUnit.statusTimers[3] = 4;
	            activeUnit.mp -= cost;
	            useSkill = false;
	            return;
	        case 4:
	            actionState = 5;
	            fillGrid(bagData, 0);
	            moveToTile(attackTarget.gridX, attackTarget.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        case 5:
	            actionState = 5;
	            fillGrid(bagData, 0);
	            activeUnit.markReachable(bagData, attackTarget.gridX, attackTarget.gridY, 1, Unit.getSkillDamage(filterType, true), (byte)0);
	            moveToTile(attackTarget.gridX, attackTarget.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        case 6:
	            actionState = 5;
	            fillGrid(bagData, 0);
	            activeUnit.markReachable(bagData, attackTarget.gridX, attackTarget.gridY, 1, Unit.getSkillDamage(filterType, true), (byte)0);
	            moveToTile(attackTarget.gridX, attackTarget.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        case 7:
	            actionState = 5;
	            fillGrid(bagData, 0);
	            moveToTile(attackTarget.gridX, attackTarget.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        case 8:
	            actionState = 8;
	            fillGrid(bagData, 0);
	            activeUnit.markReachable(bagData, attackTarget.gridX, attackTarget.gridY, 1, Unit.getSkillDamage(filterType, true), (byte)0);
	            moveToTile(attackTarget.gridX, attackTarget.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        case 9:
	            actionState = 8;
	            fillGrid(bagData, 0);
	            activeUnit.markReachable(bagData, attackTarget.gridX, attackTarget.gridY, 1, Unit.getSkillDamage(filterType, true), Unit.mapIdToBase((int) filterType));
	            moveToTile(attackTarget.gridX, attackTarget.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        case 10:
	            chasedUnit = activeUnit;
	            if (activeUnit.statusTimers[5] <= 0)
	            {
	                activeUnit.luck++;
	            }
	            activeUnit.statusTimers[5] = 4;
	            activeUnit.mp -= cost;
	            useSkill = false;
	            return;
	        case 11:
	            actionState = 5;
	            fillGrid(bagData, 0);
	            moveToTile(attackTarget.gridX, attackTarget.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        case 12:
	            actionState = 8;
	            fillGrid(bagData, 0);
	            activeUnit.markReachable(bagData, dropId.gridX, dropId.gridY, 1, Unit.getSkillDamage(filterType, true), (byte)0);
	            actionSprite.setSequence(actionTable[2]);
	            moveToTile(dropId.gridX, dropId.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        case 13:
	            actionState = 8;
	            fillGrid(bagData, 0);
	            activeUnit.markReachable(bagData, dropId.gridX, dropId.gridY, 1, Unit.getSkillDamage(filterType, true), (byte)0);
	            moveToTile(dropId.gridX, dropId.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        case 14:
	            actionState = 8;
	            fillGrid(bagData, 0);
	            activeUnit.markReachable(bagData, attackTarget.gridX, attackTarget.gridY, 1, Unit.getSkillDamage(filterType, true), (byte)0);
	            moveToTile(attackTarget.gridX, attackTarget.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        case 15:
	            actionState = 8;
	            fillGrid(bagData, 0);
	            activeUnit.markReachable(bagData, dropId.gridX, dropId.gridY, 1, Unit.getSkillDamage(filterType, true), (byte)0);
	            moveToTile(dropId.gridX, dropId.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        case 16:
	            actionState = 8;
	            fillGrid(bagData, 0);
	            activeUnit.markReachable(bagData, attackTarget.gridX, attackTarget.gridY, 1, Unit.getSkillDamage(filterType, true), (byte)0);
	            moveToTile(attackTarget.gridX, attackTarget.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        case 17:
	            actionState = 8;
	            fillGrid(bagData, 0);
	            activeUnit.markReachable(bagData, attackTarget.gridX, attackTarget.gridY, 1, Unit.getSkillDamage(filterType, true), (byte)0);
	            moveToTile(attackTarget.gridX, attackTarget.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        case 18:
	            actionState = 8;
	            fillGrid(bagData, 0);
	            activeUnit.markReachable(bagData, attackTarget.gridX, attackTarget.gridY, 1, Unit.getSkillDamage(filterType, true), Unit.mapIdToBase((int) filterType));
	            moveToTile(attackTarget.gridX, attackTarget.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        case 19:
	            actionState = 8;
	            fillGrid(bagData, 0);
	            activeUnit.markReachable(bagData, attackTarget.gridX, attackTarget.gridY, 1, Unit.getSkillDamage(filterType, true), (byte)0);
	            moveToTile(attackTarget.gridX, attackTarget.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        case 20:
	            actionState = 8;
	            fillGrid(bagData, 0);
	            activeUnit.markReachable(bagData, attackTarget.gridX, attackTarget.gridY, 1, Unit.getSkillDamage(filterType, true), Unit.mapIdToBase((int) filterType));
	            moveToTile(attackTarget.gridX, attackTarget.gridY);
	            actionActive = true;
	            actionDone = true;
	            return;
	        default:
	            useSkill = false;
	            filterType = 99;
	            return;
       }
    }
    
    private static int calcChance()
    {
    	int chance;
        if ((chance = (1000 - counterA * 10 - counterB * 2 - counterC * 2) * (100 + counterD) / 1000) < 0)
            chance = 0;
        else if (chance > 100)
            chance = 100;
        return chance;
    }
    
    private void saveRank(int value, int index)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            byte[] record = ProgressForm.readRecordStore("QQ_RANK");
            for (int i = 0; i < record.length; i++)
            {
                if (i == index && record[i] < value)
                    out.writeByte(value);
                else
                    out.writeByte(record[i]);
            }    
            ProgressForm.writeRecord("QQ_RANK", bytes.toByteArray());
        }
        catch(Exception ex)
        {
        }
    }
    
}
