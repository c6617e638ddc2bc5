import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class BattleScreen extends Screen {

    ProgressForm map = null;
    public static byte bottomMargin = 44;
    public Sprite[] cells;
    public long lastTick;
    public long frameCount;
    public byte bwHalf;
    public OptionMenu menuPanel;
    public OptionMenu fightMenu;
    public OptionMenu bagPanel;
    public OptionMenu commanderPanel;
    public OptionMenu[] equipSlots;
    public OptionMenu bagList;
    public OptionMenu textSprite;
    public OptionMenu dialog;
    public OptionMenu fxSprite;
    public OptionMenu buttonLayer;
    public OptionMenu closeButton;
    public OptionMenu backButton;
    public OptionMenu hudFontPopup;
    public OptionMenu endingSprite;
    public Sprite actionSprite;
    public Sprite cursorSprite;
    public Sprite[] digitSprites = new Sprite[9];
    public Sprite2 bgSprite;
    public Sprite battleEffect;
    public Sprite hintSprite;
    public Sprite2 menuSprite;
    public Sprite2 actionLayer;
    public Sprite2 keyIcon;
    public Sprite2[][] layerGrid;
    public Unit activeUnit;
    public Unit pendingPlayer = null;
    public Unit activePlayer;
    public Unit actingUnit;
    public Unit activeUnit2;
    public Unit attackerUnit;
    public Unit chasedUnit;
    public Unit attackTarget;
    public Unit dropId;
    public Vector units = new Vector<>();
    public Vector actorList;
    public Vector messageQueue = new Vector<>();
    public Vector effectQueue = new Vector<>();
    public Vector effectList = new Vector<>();
    public Vector actionQueue;
    public byte[][] actionTable = {{0, 1}, {2, 3}, {0, 1}, {2}};
    public int startX;
    public int startY;
    public int screenHeight;
    public int halfHeight;
    public Unit[] targets;
    public byte phase;
    public byte state;
    public byte introState;
    public byte fightType = -1;
    public byte faction;
    public byte layerCount = 2;
    public Unit[][] unitsa = new Unit[layerCount][127];
    public byte[] sizea = new byte[layerCount];
    public byte level = 1;
    public short bonusLevel = 1;
    public short bonusCount;
    public byte bonusFlag;
    public String debugText;
    public boolean flagA;
    public boolean flagC;
    public boolean busy;
    public boolean actionDone = true;
    public boolean flagK;
    public boolean acceptInput = true;
    public boolean flagCleared;
    public byte[][] cellData;
    public byte[][] tileIds;
    public int mapRows;
    public int mapColumns;
    public int mapPixelWidth;
    public int mapPixelHeight;
    public byte[][] bagData;
    public Unit[][] blockTable;
    public Unit[] cheatModelList;
    public Unit[] enemyUnits;
    public int[][] cheatGrid;
    public byte[][] attackGrid;
    public int[] cheatBits = new int[3];
    public static byte[][] dropTable;
    public int dropLevelA = 0;
    public Unit[] allUnits;
    public boolean dropRunning;
    public static byte dropCode;
    public byte dreamProgress;
    public static final byte[] DROP_TABLE;
    public byte dropSeed;
    public int dropOffset;
    public byte dropMode;
    public boolean advanceFlag;
    public static byte difficulty;
    public static byte rewardFlag;
    public static boolean inDream;
    public static byte[] dreamData;
    public static final byte[] REWARD_TABLE;
    public static byte[] dreamFlags;
    public static byte[] rewardCosts;
    public static byte[] rewardLevels;
    public static short[] rewardValues;
    public static short playMinutes;
    public static long elapsedTime;
    public static long rewardTimeA;

    private void initRound() throws Exception {//初始化游戏
        GameScreen.stopSound();
        busy = true;
        Screen.sharedUtil.beginLoading();
        battleEffect = null;
        digitSprites = null;
        loadSplash();
        menuSprite.setFrameSequence(actionTable[0]);
        phase = 4;
        onStop();
        screenHeight = height;
        halfHeight = screenHeight >> 1;    //半个屏幕的高度
        acceptInput = true;
        dropRunning = false;
        busy = false;
        GameScreen.playSound(0, 0);
    }

    private void loadSplash() throws Exception {                   //载入标题
        System.gc();
        if (cursorSprite == null) {
            cursorSprite = new Sprite("splash");
        }
    }

    private void resetLevel() throws Exception {
        cursorSprite = null;
        hintSprite = null;
        battleEffect = null;
        actionSprite = null;
        digitSprites = null;
        screenHeight = height - bottomMargin;
        halfHeight = screenHeight >> 1;
        GameScreen.stopSound();
        System.gc();
        phase = 11;
        state = 0;
    }

    public final Sprite isWideChar(int i) {
        if (activePlayer == null) {
            return null;
        }
        byte group = 0;
        if (activePlayer.kind2 >= 0 && activePlayer.kind2 <= 9) {
            group = Unit.getArmorGroup((byte) i);
            return keyIcon.frames[group];
        } else {
            return keyIcon.frames[0];
        }
    }

    private void loadTiles() throws Exception {
        cells = null;
        System.gc();
        cells = new Sprite2("map").frames;
        String s = "tiels.length==";
        String s1 = String.valueOf(cells.length);
        s = s + s1;
    }

    /**
     * 加载某一场战斗场景的地图，并且选择是否构造单位和模型
     *
     * @param index 场景的索引号
     * @param flag  是否清除全部单位数据
     * @param flag0 false：只加载地图 true：需要加载模型和数据
     * @throws Exception
     */
    private void loadScene(int index, boolean flag, boolean flag0) throws Exception {
        GameScreen.stopSound();  //停止音效播放
        effectList = new Vector(); //清空效果列表
        actionDone = true;
        flagC = false;
        flagA = false;
        actorList = null;
        messageQueue.removeAllElements();   //移除所有被存储的组件
        effectQueue.removeAllElements();
        activeUnit2 = null;
        attackerUnit = null;
        chasedUnit = null;
        cheatBits[2] = 0;
        cheatBits[1] = 0;
        level = 1;
        if (fightType == 0 && (bwHalf & 8) == 0) {
            bonusLevel = (short) level;
            bonusCount = 0;
            bonusFlag = 0;
        }
        faction = 0;
        dropLevelA = 0;
        clearScene(flag);
        cheatModelList = null;
        enemyUnits = null;
        actionQueue = null;
        attackTarget = null;
        dropId = null;
        cheatGrid = (int[][]) null;
        blockTable = (Unit[][]) null;
        allUnits = null;
        tileIds = (byte[][]) null;
        bagData = (byte[][]) null;
        attackGrid = (byte[][]) null;
        flagK = true;
        if (introState == 0) {
            String s = Screen.formatString(120, String.valueOf(dropMode));
            s = s + "\n";
            debugText = s + buildSlotText(index, playMinutes, false, bwHalf);
        }
        loadMap(index);
        String[] labels;
        (labels = new String[2])[0] = Screen.getString(153);
        labels[1] = Screen.getString(154);
        String s1 = Screen.formatStrings(155 + index, labels);
        fightMenu = addLabelItem(textForId(index), s1, screenHeight, -1);
        fightMenu.bgColor = 4602749;
        fightMenu.borderColor = 8417738;
        if (flag0) {
            loadPieces(index);
            allUnits = getLevelUnits();
        }
        flagCleared = false;
        dropRunning = false;
        pendingPlayer = null;
        activePlayer = null;
    }

    /**
     * 清除当前战斗场景的单位信息
     *
     * @param flag 是否清除
     */
    private void clearScene(boolean flag) {
        if (flag) {
            for (int i = 0; i < layerCount; i++) {
                clearSlot(i);
            }

            units = new Vector();
            Unit.itemTypes = new Vector();
            Unit.maxMoney = 5000;
        }
        targets = null;
        actingUnit = null;
        activeUnit = null;
    }

    private void clearSlot(int i) {
        unitsa[i] = null;
        sizea[i] = 0;
        unitsa[i] = new Unit[127];
    }

    /**
     * 加载地图元素信息
     *
     * @param index 地图索引，-1 时只载入开场图片
     * @throws Exception
     */
    private void loadMap(int index) throws Exception {
        if (index == -1) {
            actionSprite = new Sprite("round01");
            return;
        }
        DataInputStream datainputstream = new DataInputStream(GameScreen.openResourceStream(new StringBuffer().append("m").append(index).toString()));
        tileIds = (byte[][]) null;
        bagData = (byte[][]) null;
        attackGrid = (byte[][]) null;
        mapColumns = datainputstream.readByte();              //地图列数
        mapRows = datainputstream.readByte();                 //地图行数
        new StringBuffer().append("LoadMap mapColumns=").append(mapColumns).toString();
        new StringBuffer().append("LoadMap mapRows=").append(mapRows).toString();
        tileIds = new byte[mapRows][mapColumns];
        bagData = new byte[mapRows][mapColumns];
        attackGrid = new byte[mapRows][mapColumns];
        lastTick = 0L;
        frameCount = 0L;
        for (int i = 0; i < mapRows; i++) {
            for (int j = 0; j < mapColumns; j++) {
                tileIds[i][j] = datainputstream.readByte();
                // 记录地图中出现过的图块编号
                if (index != -1) {
                    if (tileIds[i][j] >= 64) {
                        frameCount |= 1L << tileIds[i][j] - 64;
                    } else {
                        lastTick |= 1L << tileIds[i][j];
                    }
                }
            }

        }
        frameCount |= 0x40000L;
        if (index != -1) {
            cellData = new byte[0][];
            if (dropCode != index) {
                dropCode = (byte) index;
                int entryCount;
                if ((entryCount = datainputstream.read()) > 0) {
                    dropTable = new byte[entryCount][7];
                    for (int entry = 0; entry < entryCount; entry++) {
                        int low = 0;
                        int ranged = 0;
                        dropTable[entry][0] = datainputstream.readByte();
                        dropTable[entry][1] = datainputstream.readByte();
                        dropTable[entry][2] = datainputstream.readByte();
                        switch (dropTable[entry][0]) {
                            default:
                                break;
                            case 4: // 取区间内的随机值
                                low = datainputstream.readInt();
                                ranged = 1;
                            case 2:
                                int value = datainputstream.readInt();
                                if (ranged != 0) {
                                    value = GameScreen.randomInRange(low, value);
                                }
                                dropTable[entry][3] = (byte) (value >> 24 & 0xff);
                                dropTable[entry][4] = (byte) (value >> 16 & 0xff);
                                dropTable[entry][5] = (byte) (value >> 8 & 0xff);
                                dropTable[entry][6] = (byte) (value & 0xff);
                                break;
                            case 3: // 按权重随机选择
                                int roll = GameScreen.randomBelow(100);
                                byte picked = 0;
                                int count;
                                byte[] ids = new byte[count = datainputstream.readByte()];
                                byte[] weights = new byte[count];
                                for (int n = 0; n < count; n++) {
                                    ids[n] = datainputstream.readByte();
                                    weights[n] = datainputstream.readByte();
                                    if (roll >= 0 && roll < weights[n]) {
                                        picked = ids[n];
                                    }
                                    roll -= weights[n];
                                }

                                dropTable[entry][3] = picked;
                                break;

                            case 1:
                                dropTable[entry][3] = datainputstream.readByte();
                                break;
                        }
                    }

                }
            }
        }
        mapPixelWidth = mapColumns * 24;
        mapPixelHeight = mapRows * 24;
        datainputstream.close();
    }

    private void loadPieces(int i) throws Exception {
        DataInputStream datainputstream = new DataInputStream(GameScreen.openResourceStream((new StringBuffer()).append("p").append(i).toString()));
        loadPlayers(datainputstream);
        datainputstream.close();
        (new StringBuffer()).append("round==").append(fightType).toString();
        refreshCommanders();
        computeMoveTargets();
        Unit unit = findItemByKey((byte) 0);
        startY = unit.gridY;
        startX = unit.gridX;
    }

    private void loadPlayers(DataInputStream datainputstream) throws Exception {
        byte[][] occupied = new byte[mapRows][mapColumns];
        byte unitCount = datainputstream.readByte();
        (new StringBuffer()).append("人物总数==").append(unitCount).toString();
        for (int i = 0; i < unitCount; i++) {
            byte entryType = datainputstream.readByte();
            byte classId = datainputstream.readByte();
            (new StringBuffer()).append("职业ID==").append(classId).toString();
            byte[] stats = new byte[9];
            if (entryType == 0) {
                datainputstream.read(stats);
            }
            byte unitId = datainputstream.readByte();
            (new StringBuffer()).append("_id==").append(unitId).toString();
            byte unitLevel = datainputstream.readByte();
            (new StringBuffer()).append("等级==").append(unitLevel).toString();
            byte spawnMode = datainputstream.readByte();
            datainputstream.readByte();
            byte statusFlags = datainputstream.readByte();
            byte spareFlags = datainputstream.readByte();
            datainputstream.readByte();
            byte weaponSlot = datainputstream.readByte();
            byte armorSlot = datainputstream.readByte();
            byte accessorySlot = datainputstream.readByte();
            byte dropItem = datainputstream.readByte();
            (new StringBuffer()).append("掉落物品id==").append(dropItem).toString();
            byte areaCount = datainputstream.readByte();
            byte posX = -1;
            byte posY = -1;
            if (areaCount == 0) {
                posX = datainputstream.readByte();
                posY = datainputstream.readByte();
                (new StringBuffer()).append("x==").append(posX).append(",,,,,y==").append(posY).toString();
            } else {
                int k = 0; // 候选格子数量
                // 第一步：收集可放置格子
                for (int area = 0; area < areaCount; area++) {
                    byte left = datainputstream.readByte(); // 左上角 X
                    byte top = datainputstream.readByte(); // 左上角 Y
                    byte right = datainputstream.readByte(); // 右下角 X
                    byte bottom = datainputstream.readByte(); // 右下角 Y

                    for (byte x = left; x <= right; x++) {
                        for (byte y = top; y <= bottom; y++) {
                            // 标记为“候选”
                            if (occupied[y][x] != 1 && occupied[y][x] != 2) {
                                occupied[y][x] = 2;
                                k++;
                            }
                        }
                    }
                }

                // 第二步：如果有候选位置，随机选择一个
                if (k != 0) {
                    int chosen = GameScreen.randomBelow(k); // 随机索引
                    int index = 0; // 当前索引计数
                    for (byte x = 0; x < mapColumns; x++) {
                        for (byte y = 0; y < mapRows; y++) {
                            if (occupied[y][x] == 2) {
                                if (index == chosen) {
                                    posX = x;   // 设置 X
                                    posY = y;  // 设置 Y
                                }
                                index++;
                                occupied[y][x] = 0; // 清除候选标记
                            }
                        }
                    }
                }
            }
            if (posX != -1 && posY != -1) {
                occupied[posY][posX] = 1;
                Unit unit = null;
                if (spawnMode != 1) {
                    unit = findItemByKey(unitId);
                }
                if (unit != null && spareFlags == 0) {
                    unit.statusFlags = statusFlags;
                    unit.setGridPos((int) posX, (int) posY);
                } else {
                    Unit unit1;
                    (unit1 = Unit.create(classId, spawnMode, unitId, (int) posX, (int) posY)).unitType = unitId;
                    unit1.level = (byte) unitLevel;
                    unit1.moveType = Unit.getSkillTier(unit1.kind2);
                    unit1.maxHp = (short) stats[0];
                    unit1.defense = stats[1];
                    unit1.attack = stats[2];
                    unit1.attackBonus = stats[3];
                    unit1.range = stats[4];
                    unit1.attackType = stats[5];
                    unit1.maxMp = (short) stats[6];
                    unit1.speed2 = stats[7];
                    unit1.luck = stats[8];
                    unit1.weaponSlot = weaponSlot;
                    unit1.armorSlot = armorSlot;
                    unit1.accessorySlot = accessorySlot;
                    unit1.trait = dropItem;
                    unit1.statusFlags = statusFlags;
                    unit1.spare = spareFlags;
                    Unit.applyClassTemplate(unit1, unit1.kind2, unit1.kind2);
                    if (unit1.side == 0 && (unit1.spare & 8) != 0) {
                        Unit reserve;
                        if ((reserve = findReserveUnit()) != null) {
                            reserve.statusFlags = statusFlags;
                            reserve.setGridPos((int) posX, (int) posY);
                            unit1.removeFromWorld();
                            continue;
                        } else {
                            unit1.removeFromWorld();
                        }
                    }
                    (new StringBuffer()).append("_dropId==").append(unit1.trait).toString();
                    Unit.initUnit(unit1);
                    (new StringBuffer()).append("player.masterId======").append(unit1.promoted).toString();
                }
            }
        }

    }

    private void advanceRound() {
        acceptInput = false;
        advanceFlag = true;
        fightType++;
        dropOffset++;
    }

    private void updateWorld() throws Exception {
        if ((bwHalf & 0x10) != 0) {
            return;
        }
        switch (dropOffset) {
            default:
                break;
            case 0:
                new StringBuffer().append("1111worldRound=").append(dropMode).toString();
                if (dropMode == 0) {
                    dropOffset = 9;

                } else if (dropMode >= 8) {
                    dropOffset = 9;
                    fightType = 8;
                    actionSprite = new Sprite("goodend");
                } else {
                    battleEffect = new Sprite("Bigmap");
                    dropOffset = 6;
                }
                break;
            case 9: // 关卡开始前的叙述
                hudFontPopup = null;
                if (dropMode >= 8) {
                    activePlayer = null;
                    createLabel(Screen.getString(418), (byte) 10, 0, true);
                    new StringBuffer().append("/全部通关的GoodEnding---worldRound=").append(dropMode).toString();
                } else {
                    Screen.sharedUtil.setScreen(this);
                    createLabel(Screen.getString(410 + fightType + 1), (byte) 10, 0, true);
                    new StringBuffer().append("关卡开始前的叙述worldRound=").append(dropMode).toString();
                }
                dropOffset = 10;
                break;
            case 10: // 记录关卡完成状态
                if (dropMode == 0) {
                    DROP_TABLE[0] = 2;
                    dropMode++;
                } else if (dropMode == 1) {
                    DROP_TABLE[1] = 2;
                    dropMode++;
                } else if (dropMode == 2) {
                    DROP_TABLE[2] = 2;
                    dropMode++;
                } else if (dropMode == 3) {
                    DROP_TABLE[3] = 2;
                    dropMode++;
                } else if (dropMode == 4) {
                    DROP_TABLE[4] = 2;
                    dropMode++;
                } else if (dropMode == 5) {
                    DROP_TABLE[5] = 2;
                    dropMode++;
                } else if (dropMode == 6) {
                    DROP_TABLE[6] = 2;
                    dropMode++;
                } else if (dropMode == 7) {
                    DROP_TABLE[7] = 2;
                    dropMode++;
                } else if (dropMode == 8) {
                    state = 14;
                }

                dropOffset++;
                new StringBuffer().append("关卡完成状态round=").append(fightType).toString();
                new StringBuffer().append("关卡完成状态worldRound=").append(dropMode).toString();
                break;
            case 6: // 世界地图菜单
                actionDone = true;
                acceptInput = true;
                new StringBuffer().append("create world menu!!!!==worldRound====").append(dropMode).toString();
                hudFontPopup = createMenu(null, buildLabels(), null, null);
                break;
            case 11: // 进入下一关
                advanceRound();
                new StringBuffer().append("round=").append(fightType).toString();
                break;
            case 4:
            case 1:
            case 2:
                dropOffset++;
                break;


        }
        if (!advanceFlag) {
            return;
        }
        busy = true;
        Screen.sharedUtil.beginLoading();
        resetLevel();
        if (dropMode == 0) {

        }
        loadScene(fightType, false, true);
        loadTiles();
        busy = false;
        advanceFlag = false;
        setupIntro();
    }

    private void resetWorld() throws Exception {
        cursorSprite = null;
        hintSprite = null;
        digitSprites = null;
        effectList = new Vector();
        messageQueue.removeAllElements();
        effectQueue.removeAllElements();
        actingUnit = null;
        activePlayer = null;
        activeUnit2 = null;
        faction = 0;
        System.gc();
        screenHeight = height - bottomMargin;
        halfHeight = screenHeight >> 1;
        GameScreen.stopSound();
        phase = 11;
        state = 20;
        actionDone = false;
        acceptInput = false;
        loadMap(fightType);
        Screen.sharedUtil.finishLoading();
        GameScreen.playSound(5, 0);
    }

    public final Sprite2 getLayer(byte team, byte pose, byte kind) {
        if (team == -1 || pose == -1) {
            return layerGrid[0][0];
        }
        byte icon = Unit.getSkillIcon(pose, kind);
        if (kind >= 0 && kind <= 9) {
            actionLayer.setSequence(icon, false);
            return actionLayer;
        }
        if (kind >= 10 && kind <= 29) {
            boolean special;
            if (team == 0 && (special = Unit.isSpecialSkill(kind))) {
                return layerGrid[team + 4][icon];
            }
            boolean human;
            if (human = Unit.isHumanType(kind)) {
                return layerGrid[team + 4][icon];
            } else {
                return layerGrid[team + 2][icon];
            }
        } else {
            return null;
        }
    }

    private void restartGame(boolean flag) throws Exception {
        clearScene(true);
        elapsedTime = System.currentTimeMillis();
        playMinutes = 0;
        rewardTimeA = 0L;
        Unit.maxStats = null;
        fightType = -1;
        cheatBits[0] = 0;
        bwHalf = 0;
        dropMode = 0;
        dropSeed = 0;
        dropOffset = 0;
        dreamProgress = 0;
        for (int i = 0; i < DROP_TABLE.length; i++) {
            DROP_TABLE[i] = 0;
        }
        if (flag) {
            bwHalf |= 8;
            byte[] saveData;
            if ((saveData = dreamData) == null) {
                saveData = GameScreen.readRecord("Dream2", 1);
            }
            unpackSave(saveData, true, true);
            Unit.computeMaxStats();
        }
        busy = true;
        Screen.sharedUtil.beginLoading();
        resetWorld();
        busy = false;
    }

    private static byte[] saveSettings() throws Exception {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        byte[] header = new byte[3];
        for (int i = 0; i < 3; i++) {
            if (GameScreen.soundFlags[i]) {
                header[0] |= 1 << i;
            }
        }
        byte low = difficulty;
        byte high = (byte) (rewardFlag << 4);
        header[2] = (byte) (high | low);
        dataoutputstream.write(header);
        for (int j = 0; j < 4; j++) {
            if (REWARD_TABLE[j] != 0) {
                dataoutputstream.writeByte(dreamFlags[j]);
                dataoutputstream.writeByte(rewardCosts[j]);
                dataoutputstream.writeShort(rewardValues[j]);
                dataoutputstream.writeByte(rewardLevels[j]);
            }
        }

        dataoutputstream.writeByte(inDream ? 1 : 0);
        byte[] data = bytearrayoutputstream.toByteArray();
        dataoutputstream.close();
        return data;
    }

    private static void loadSettings(byte[] data) throws Exception {
        if (data == null) {
            return;
        }
        DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(data));
        byte[] header = new byte[3];
        datainputstream.read(header);
        for (int i = 0; i < GameScreen.soundFlags.length; i++) {
            GameScreen.soundFlags[i] = (header[0] & 1 << i) != 0;
        }

        byte low = (byte) (0xf & header[2]);
        byte high = (byte) (0xf & header[2] >>> 4);
        difficulty = low;
        rewardFlag = high;
        for (int j = 0; j < 4; j++) {
            if (REWARD_TABLE[j] != 0) {
                dreamFlags[j] = datainputstream.readByte();
                rewardCosts[j] = datainputstream.readByte();
                rewardValues[j] = datainputstream.readShort();
                rewardLevels[j] = datainputstream.readByte();
            }
        }

        inDream = datainputstream.readByte() == 1;
        datainputstream.close();
    }

}
