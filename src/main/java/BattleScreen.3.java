import java.util.Vector;

import javax.microedition.lcdui.Display;

// Battle screen: reacts to menu commands and to the selections made on its option layers.
public final class BattleScreen extends Screen
{
    ProgressForm progress = null;

    public Sprite[] cells;

    public long lastTick;

    public static final String[] CHEAT_CODES = {"1248124821", "18241824"};

    public byte bwHalf;

    public OptionMenu headerPanel2;

    public OptionMenu hudLabelBottom;

    public OptionMenu cursorSprite3;

    public OptionMenu confirmPanel;

    public OptionMenu fightMenu;

    public OptionMenu bagPanel;

    public OptionMenu equipLayer;

    public OptionMenu actionButtonA;

    public OptionMenu bagTitleLayer;

    public OptionMenu commanderPanel;

    public OptionMenu actionButtonB;

    public OptionMenu avatarPanel;

    public OptionMenu equipMenu;

    public OptionMenu healthLabel;

    public OptionMenu[] equipSlots;

    public OptionMenu bagList;

    public OptionMenu cheatLabel;

    public OptionMenu cheatToggle;

    public OptionMenu textSprite;

    public OptionMenu dialog;

    public OptionMenu fxSprite;

    public OptionMenu buttonLayer;

    public OptionMenu closeButton;

    public OptionMenu backButton;

    public OptionMenu hudFontPopup;

    public OptionMenu endingSprite;

    public Sprite bigIcon;

    public Sprite hudFontMedium;

    public Sprite cursorSprite;

    public Sprite2 bgSprite;

    public Sprite2 headSprite;

    public Sprite2 attackIcons;

    public Sprite2 footSprite;

    public Sprite2 board;

    public Sprite2 frameSprite;

    public Sprite battleEffect;

    public Sprite hintSprite;

    public Sprite effectSprite;

    public Sprite critEffect;

    public Sprite comboEffect;

    public Sprite2 actionSprite;

    public Sprite2 bottomIcon;

    public Sprite2 scrollIcon;

    public Sprite2 skillIcon;

    public Sprite2 coinIcon;

    public Sprite2 actionLayer;

    public Sprite2 keyIcon;

    public Unit activeUnit;

    public Unit activePlayer;

    public Unit activeUnit2;

    public Unit partnerSlot;

    public Unit actingUnit;

    public Sprite2 boxIcon;

    public Sprite2 chestIcon;

    public short dropSubtype;

    public byte filterType = 99;

    public byte cost;

    public byte selectedIndex;

    public Unit attackTarget;

    public int cursorTileX;

    public int cursorTileY;

    public Vector units = new Vector();

    public Vector actionButtons;

    public Vector actorList;

    public int itemsPerPage = 8;

    public Vector effectQueue = new Vector();

    public Vector effectList = new Vector();

    public int startX;

    public int startY;

    public int viewWidth;

    public int screenHeight;

    public int targetIndex;

    public Unit[] targets;

    public byte phase;

    public byte state;

    public byte fightType = -1;

    public boolean flagK;

    public boolean actionActive;

    public boolean useSkill = false;

    public byte bitMode;

    public OptionMenu alertDialog;

    public OptionMenu buttonConfirm;

    public OptionMenu buttonBack;

    public OptionMenu buttonNext;

    public OptionMenu buttonPrev;

    public OptionMenu buttonExit;

    public OptionMenu buttonHelp;

    public OptionMenu buttonOptions;

    public OptionMenu buttonSound;

    public OptionMenu buttonStart;

    private byte bitA = 0;

    private byte bitB = 0;

    public byte[][] bagData;

    public byte dreamProgress;

    public int dropOffset;

    public byte dropMode;

    public static byte difficulty;

    public static boolean inDream;

    public static byte[] dreamData;

    public OptionMenu dreamDialog;

    public OptionMenu loginDialog;

    public OptionMenu exitDialog;

    public OptionMenu menuD;

    public OptionMenu menuE;

    public String[] dreamNames;

    public static byte[] dreamFlags;

    public byte menuKind = 0;

    public String[] menuLabels;

    public String[] hintLabels;

    public String[] helpLabels;

    public OptionMenu bagDialog;

    public String[] commandLabels;

    public String[] commandValues;

    public Sprite[] commandIcons;

    public String[] dialogLabels;

    public String[] dialogLabelsAlt;

    public Sprite[] dialogEntries;

    public OptionMenu panelA;

    public OptionMenu mainMenu;

    public OptionMenu infoWidget;

    public OptionMenu detailWidget;

    public OptionMenu panelE;

    public OptionMenu duelPanel;

    public OptionMenu duelList;

    public OptionMenu[] duelSlots;

    public byte menuMode;

    public OptionMenu mergePanel;

    public OptionMenu mergeLeft;

    public OptionMenu mergeRight;

    public OptionMenu[] mergeSlots;

    public byte[] dreamCosts;

    public String[] altSlotNames;

    public OptionMenu equipDialog;

    public OptionMenu panelL;

    public OptionMenu headerPanel;

    public OptionMenu headerText;

    public OptionMenu[] choiceWidgets;

    public OptionMenu orderListWidget;

    public OptionMenu panelP;

    public final void handleMenuAction(OptionMenu layer, int index, String command, byte action) throws Exception
    {
        if (layer == buttonLayer && buttonLayer != null)
        {
            Screen.sharedUtil.show(this);
            if (action == 0)
            {
                alertDialog = showConfirm(null, Screen.formatString(421, Screen.getString(423)), buttonLayer, layer);
                alertDialog.mode = 1;
                return;
            }
            if (action == 1)
            {
                if (layer.mode == 0)
                {
                    Screen.sharedUtil.show(buttonLayer.owner);
                }
                else if (layer.mode == 1)
                {
                    Screen.sharedUtil.leave(false, false);
                }
                buttonLayer = null;
                System.gc();
            }
            return;
        }

        if ((layer == cheatToggle || layer == dialog) && dialog != null && fxSprite != null && cheatToggle != null && textSprite != null)
        {
            if (action == 0)
            {
                int optionId = dialog.optionId;
                short price = Unit.bonusTable[46 + optionId];
                if (Unit.maxMoney - price >= 0)
                {
                    buttonStart = showConfirm(null, Screen.getString(76), layer, layer);
                    buttonStart.mode = 2;
                    return;
                }
                showHint(Screen.getString(102), cheatToggle, cheatToggle, 1000, -1);
            }
            else if (action == 2 || action == 3)
            {
                fxSprite.optionId = dialog.optionId;
                textSprite.optionId = dialog.optionId;
                textSprite.dirty = true;
                fxSprite.dirty = true;
            }
            else if (action == 1)
            {
                cheatToggle = null;
                fxSprite = null;
                dialog = null;
                textSprite = null;
            }
            return;
        }

        if ((layer == actionButtonB || layer == commanderPanel) && actionButtonB != null && equipMenu != null && commanderPanel != null)
        {
            if (action == 0)
            {
                if (commanderPanel.mode != 1)
                {
                    activeUnit = (Unit) units.elementAt(actionButtonB.optionId);
                    buildEquipFrame(activeUnit, layer);
                    return;
                }
                this.bitA = (byte) actionButtonB.optionId;
                activeUnit = (Unit) units.elementAt(bitA);
                if (activeUnit == null)
                {
                    Unit unit = null;
                    for (int n = bitA; n >= 0; n--)
                    {
                        Unit tempu = (Unit) units.elementAt(n);
                        if (tempu != null && tempu.allied)
                        {
                            unit = tempu;
                            bitB = (byte) n;
                            break;
                        }
                    }
                    buildOrderPanel((byte) 2, unit, layer);
                    return;
                }
                if (!activeUnit.allied)
                {
                    buttonStart = showConfirm(null, Screen.getString(80), layer, layer);
                    buttonStart.mode = 1;
                    return;
                }
            }
            else if (action == 2 || action == 3)
            {
                equipMenu.optionId = actionButtonB.optionId;
                equipMenu.dirty = true;
            }
            else if (action == 1)
            {
                actionButtonB = null;
                commanderPanel = null;
                equipMenu = null;
            }
            return;
        }

        if ((layer == actionButtonA || layer == bagList || layer == cheatLabel) && bagList != null && cheatLabel != null && actionButtonA != null)
        {
            if (action == 0)
            {
                if (actionButtonA.mode == 4 && bagList.goodsList.size() != 0)
                {
                    if (Unit.maxMoney == 0)
                    {
                        showHint(Screen.getString(102), actionButtonA, actionButtonA, 1000, -1);
                        return;
                    }
                    final int optionId = bagList.optionId;
                    final byte[] goodId = (byte[]) bagList.goodsList.elementAt(optionId);
                    final short price = Unit.bonusTable[goodId[0] - 1];
                    boolean sameGood = false;
                    boolean overload = false;
                    byte[] theSame = null;
                    for (int i = 0; i < cheatLabel.goodsList.size(); i++)
                    {
                        theSame = (byte[]) cheatLabel.goodsList.elementAt(i);
                        if (theSame[0] == goodId[0])
                        {
                            sameGood = true;
                            if (theSame[1] == 15)
                            {
                                overload = true;
                            }
                            break;
                        }
                    }
                    sortGoods(bagList.goodsList);
                    bagList.setLabels(commandLabels, null);
                    if (sameGood == false && overload == false)
                    {
                        if (Unit.maxMoney - price >= 0)
                        {
                            byte[] goodId2 = new byte[2];
                            goodId2[0] = goodId[0];
                            goodId2[1] = 1;
                            cheatLabel.goodsList.insertElementAt(goodId2, 0);
                            Unit.maxMoney -= price;
                            showHint(Screen.formatString(104, commandLabels[optionId] + String.valueOf(price)), actionButtonA, actionButtonA, 1000, -1);
                        }
                        else
                        {
                            showHint(Screen.getString(102), actionButtonA, actionButtonA, 1000, -1);
                        }
                    }
                    else if (sameGood == true)
                    {
                        if (overload == false)
                        {
                            if (Unit.maxMoney - price >= 0)
                            {
                                theSame[1]++;
                                Unit.maxMoney -= price;
                                showHint(Screen.formatString(104, commandLabels[optionId] + String.valueOf(price)), actionButtonA, actionButtonA, 1000, -1);
                            }
                            else
                            {
                                showHint(Screen.getString(102), actionButtonA, actionButtonA, 1000, -1);
                            }
                        }
                        else
                        {
                            showHint(Screen.formatString(71, Screen.getString(45)), actionButtonA, actionButtonA, 1000, -1);
                        }
                    }
                    else if (cheatLabel.goodsList.size() == 46)
                    {
                        // 物品超过数量限制了
                        showHint(Screen.formatString(59, Screen.getString(45)), actionButtonA, actionButtonA, 1000, -1);
                    }
                }
                else if (actionButtonA.mode == 1 && cheatLabel.goodsList.size() != 0)
                {
                    final int optionId = cheatLabel.optionId;
                    final byte[] goodId = (byte[]) cheatLabel.goodsList.elementAt(optionId);
                    final short price = (short) (Unit.bonusTable[goodId[0] - 1] >> 1);
                    sortGoods(cheatLabel.goodsList);
                    cheatLabel.setLabels(commandLabels, commandValues);
                    if (goodId[1] == 1)
                    {
                        Unit.maxMoney += price;
                        if (Unit.maxMoney >= 99999)
                        {
                            Unit.maxMoney = 99999;
                        }
                        cheatLabel.goodsList.removeElementAt(optionId);
                    }
                    else
                    {
                        goodId[1]--;
                        Unit.maxMoney += price;
                        if (Unit.maxMoney >= 99999)
                        {
                            Unit.maxMoney = 99999;
                        }
                    }
                    showHint(Screen.formatString(96, commandLabels[optionId] + String.valueOf(price)), actionButtonA, actionButtonA, 1000, -1);
                }
                sortGoods(cheatLabel.goodsList);
                cheatLabel.setLabels(commandLabels, commandValues);
                cheatLabel.relayout();
            }
            else if (action == 2 || action == 3)
            {
                if (actionButtonA.mode == 4 && bagList.goodsList.size() != 0)
                {
                    closeButton.optionId = bagList.optionId;
                    new StringBuffer().append("shop-BagList.optionId_Layer=").append(bagList.optionId).toString();
                }
                else if (actionButtonA.mode == 1 && cheatLabel.goodsList.size() != 0)
                {
                    closeButton.optionId = cheatLabel.optionId;
                    new StringBuffer().append("shop-storageList.optionId_Layer=").append(cheatLabel.optionId).toString();
                }
            }
            else if (action == 4 || action == 5)
            {
                if (actionButtonA.mode == 4 && cheatLabel.goodsList.size() != 0)
                {
                    actionButtonA.mode = 1;
                    cheatLabel.selectable = true;
                    cheatLabel.highlighted = true;
                    bagList.selectable = false;
                    bagList.highlighted = false;
                    closeButton.goodsList = cheatLabel.goodsList;
                    closeButton.optionId = cheatLabel.optionId;
                }
                else if (actionButtonA.mode == 1 && bagList.goodsList.size() != 0)
                {
                    actionButtonA.mode = 4;
                    cheatLabel.selectable = false;
                    cheatLabel.highlighted = false;
                    bagList.selectable = true;
                    bagList.highlighted = true;
                    closeButton.goodsList = bagList.goodsList;
                    closeButton.optionId = bagList.optionId;
                }
            }

            if (bagList.goodsList.size() == 0 && cheatLabel.goodsList.size() == 0)
            {
                bagList.selectable = false;
                bagList.highlighted = false;
                cheatLabel.selectable = false;
                cheatLabel.highlighted = false;
            }
            else if (bagList.goodsList.size() == 0)
            {
                bagList.selectable = false;
                bagList.highlighted = false;
                actionButtonA.mode = 1;
                cheatLabel.selectable = true;
                cheatLabel.highlighted = true;
                closeButton.goodsList = cheatLabel.goodsList;
            }
            else if (cheatLabel.goodsList.size() == 0)
            {
                actionButtonA.mode = 4;
                bagList.selectable = true;
                bagList.highlighted = true;
                closeButton.goodsList = bagList.goodsList;
                cheatLabel.selectable = false;
                cheatLabel.highlighted = false;
            }

            if (actionButtonA.mode == 4 && bagList.goodsList.size() != 0)
            {
                closeButton.goodsList = bagList.goodsList;
                closeButton.optionId = bagList.optionId;
            }
            else if (actionButtonA.mode == 1 && cheatLabel.goodsList.size() != 0)
            {
                closeButton.goodsList = cheatLabel.goodsList;
                closeButton.optionId = cheatLabel.optionId;
            }
            bagList.dirty = true;
            cheatLabel.dirty = true;
            bagTitleLayer.dirty = true;
            closeButton.dirty = true;
            if (action == 1)
            {
                actionButtonA = null;
                bagList = null;
                cheatLabel = null;
                closeButton = null;
            }
            return;
        }

        if ((layer == equipLayer || layer == bagList || layer == cheatLabel) && bagList != null && cheatLabel != null && equipLayer != null)
        {
            boolean keepPopup = false;
            if (state == 20 && hudFontPopup != null)
            {
                keepPopup = true;
            }

            new StringBuffer().append("EquipFrameWin.dream2BagType=").append(equipLayer.mode).toString();

            if (action == 0)
            {
                byte[] goodId2 = null;
                byte[] bagEntry = new byte[2];

                if (equipLayer.mode == 0 && bagList.goodsList.size() != 0)
                {
                    int optionId = bagList.optionId;
                    byte[] goodId = (byte[]) bagList.goodsList.elementAt(optionId);
                    int find = 0;
                    boolean overload = false;
                    for (int i = 0; i < cheatLabel.goodsList.size(); i++)
                    {
                        goodId2 = (byte[]) cheatLabel.goodsList.elementAt(i);
                        if (goodId2[0] != goodId[0])
                        {
                            goodId2 = new byte[2];
                            continue;
                        }
                        find = 1;
                        if (goodId2[1] == 15)
                        {
                            overload = true;
                        }
                        break;
                    }

                    if (cheatLabel.goodsList.size() == 0)
                    {
                        new StringBuffer().append("storageList.goodsList.size()==").append(cheatLabel.goodsList.size()).toString();
                        byte[] goodId3 = new byte[2];
                        goodId3[0] = goodId[0];
                        goodId3[1] = 1;
                        if (goodId[1] == 1)
                        {
                            byte kind = goodId[0];
                            if (kind >= 1 && kind < 38)
                            {
                                if (kind >= 1 && kind < 19)
                                {
                                    activeUnit.weaponId = 0;
                                }
                                else if (kind >= 19 && kind < 28)
                                {
                                    activeUnit.armorId = 0;
                                }
                                else if (kind >= 28 && kind < 38)
                                {
                                    activeUnit.accessoryId = 0;
                                }
                                if (activeUnit.allied)
                                {
                                    activeUnit.updateStats(keepPopup);
                                    refreshAllies(activeUnit, keepPopup);
                                }
                                else
                                {
                                    refreshEnemies(activeUnit, keepPopup);
                                }
                                avatarPanel.dirty = true;
                            }
                            bagList.goodsList.removeElementAt(optionId);
                        }
                        else
                        {
                            goodId[1]--;
                        }
                        cheatLabel.goodsList.insertElementAt(goodId3, 0);
                    }
                    else if (find == 0 && overload == false)
                    {
                        goodId2[0] = goodId[0];
                        goodId2[1] = 1;
                        if (goodId[1] == 1)
                        {
                            byte kind = goodId[0];
                            if (kind >= 1 && kind < 38)
                            {
                                if (kind >= 1 && kind < 19)
                                {
                                    activeUnit.weaponId = 0;
                                }
                                else if (kind >= 19 && kind < 28)
                                {
                                    activeUnit.armorId = 0;
                                }
                                else if (kind >= 28 && kind < 38)
                                {
                                    activeUnit.accessoryId = 0;
                                }
                                if (activeUnit.allied)
                                {
                                    activeUnit.updateStats(keepPopup);
                                    refreshAllies(activeUnit, keepPopup);
                                }
                                else
                                {
                                    refreshEnemies(activeUnit, keepPopup);
                                }
                                avatarPanel.dirty = true;
                            }
                            bagList.goodsList.removeElementAt(optionId);
                        }
                        else
                        {
                            goodId[1]--;
                        }
                        cheatLabel.goodsList.insertElementAt(goodId2, 0);
                    }
                    else if (find != 0)
                    {
                        if (overload == false)
                        {
                            if (goodId[1] == 1)
                            {
                                byte kind = goodId[0];
                                if (kind >= 1 && kind < 38)
                                {
                                    if (kind >= 1 && kind < 19)
                                    {
                                        activeUnit.weaponId = 0;
                                    }
                                    else if (kind >= 19 && kind < 28)
                                    {
                                        activeUnit.armorId = 0;
                                    }
                                    else if (kind >= 28 && kind < 38)
                                    {
                                        activeUnit.accessoryId = 0;
                                    }
                                    if (activeUnit.allied)
                                    {
                                        activeUnit.updateStats(keepPopup);
                                        refreshAllies(activeUnit, keepPopup);
                                    }
                                    else
                                    {
                                        refreshEnemies(activeUnit, keepPopup);
                                    }
                                    avatarPanel.dirty = true;
                                }
                                bagList.goodsList.removeElementAt(optionId);
                            }
                            else
                            {
                                goodId[1]--;
                            }
                            goodId2[1]++;
                        }
                        else
                        {
                            showHint(Screen.formatString(71, Screen.getString(45)), equipLayer, equipLayer, 1000, -1);
                        }
                    }
                    else if (cheatLabel.goodsList.size() == 46)
                    {
                        // 物品超过数量限制了
                        showHint(Screen.formatString(59, Screen.getString(45)), equipLayer, equipLayer, 1000, -1);
                    }
                    sortGoods(bagList.goodsList);
                    bagList.setLabels(commandLabels, commandValues);
                    bagList.relayout();
                    sortGoods(cheatLabel.goodsList);
                    cheatLabel.setLabels(commandLabels, commandValues);
                    cheatLabel.relayout();
                }
                else if (equipLayer.mode == 1 && cheatLabel.goodsList.size() != 0)
                {
                    int optionId = cheatLabel.optionId;
                    byte[] goodId = (byte[]) cheatLabel.goodsList.elementAt(optionId);
                    int type = 0;
                    boolean find = false;
                    boolean couple = false;
                    boolean allied = activeUnit.allied;
                    boolean bagFull = false;
                    byte equipped = 0;
                    byte bagCount = (byte) bagList.goodsList.size();
                    if (!Unit.canEquip(goodId[0], activeUnit.job))
                    {
                        showHint(Screen.getString(72), equipLayer, equipLayer, 1000, -1);
                        return;
                    }
                    boolean isEquip = false;
                    if (goodId[0] >= 1 && goodId[0] < 38)
                    {
                        isEquip = true;
                        if (goodId[0] >= 1 && goodId[0] < 19)
                        {
                            type = 1;
                        }
                        else if (goodId[0] >= 19 && goodId[0] < 28)
                        {
                            type = 2;
                        }
                        else if (goodId[0] >= 28 && goodId[0] < 38)
                        {
                            type = 3;
                        }
                    }
                    byte ha = -1;
                    byte ba = -1;
                    byte ta = -1;
                    sortGoods(bagList.goodsList);
                    for (int i = 0; i < bagList.goodsList.size(); i++)
                    {
                        byte[] here = (byte[]) bagList.goodsList.elementAt(i);
                        if (here[0] == goodId[0])
                        {
                            byte hereId = here[0];
                            bagEntry = (byte[]) bagList.goodsList.elementAt(i);
                            find = true;
                            if (here[1] == 3)
                            {
                                couple = true;
                            }
                            if (hereId >= 1 && hereId < 38)
                            {
                                couple = true;
                            }
                        }
                        if (here[0] >= 1 && here[0] < 19)
                        {
                            ha = (byte) i;
                        }
                        else if (here[0] >= 19 && here[0] < 28)
                        {
                            ba = (byte) i;
                        }
                        else if (here[0] >= 28 && here[0] < 38)
                        {
                            ta = (byte) i;
                        }
                    }

                    if (isEquip)
                    {
                        boolean inStorage = false;
                        boolean storageFull = false;
                        if (find)
                        {
                            showHint(Screen.getString(122), equipLayer, equipLayer, 1000, -1);
                            return;
                        }
                        switch (type)
                        {
                            case 1:
                            {
                                // 武器,插入第0个
                                byte[] worn;
                                if (ha != -1)
                                {
                                    byte[] current = (byte[]) bagList.goodsList.elementAt(ha);
                                    byte[] stored = null;
                                    for (int i = 0; i < cheatLabel.goodsList.size(); i++)
                                    {
                                        stored = (byte[]) cheatLabel.goodsList.elementAt(i);
                                        if (stored[0] != current[0])
                                        {
                                            continue;
                                        }
                                        inStorage = true;
                                        if (stored[1] == 15)
                                        {
                                            storageFull = true;
                                        }
                                        break;
                                    }
                                    if (inStorage)
                                    {
                                        if (storageFull)
                                        {
                                            showHint(Screen.formatString(71, Screen.getString(45)), equipLayer, equipLayer, 1000, -1);
                                            return;
                                        }
                                        if (goodId[1] == 1)
                                        {
                                            stored[1]++;
                                            cheatLabel.goodsList.removeElementAt(optionId);
                                            bagList.goodsList.setElementAt(goodId, ha);
                                            worn = goodId;
                                            sortGoods(bagList.goodsList);
                                            showHint(Screen.formatString(121, commandLabels[ha]), equipLayer, equipLayer, 1000, -1);
                                        }
                                        else
                                        {
                                            worn = new byte[2];
                                            worn[0] = goodId[0];
                                            worn[1] = 1;
                                            goodId[1]--;
                                            stored[1]++;
                                            bagList.goodsList.setElementAt(worn, ha);
                                            sortGoods(bagList.goodsList);
                                            showHint(Screen.formatString(121, commandLabels[ha]), equipLayer, equipLayer, 1000, -1);
                                        }
                                    }
                                    else if (goodId[1] == 1)
                                    {
                                        cheatLabel.goodsList.setElementAt(current, optionId);
                                        bagList.goodsList.setElementAt(goodId, ha);
                                        worn = goodId;
                                        sortGoods(bagList.goodsList);
                                        showHint(Screen.formatString(121, commandLabels[ha]), equipLayer, equipLayer, 1000, -1);
                                    }
                                    else
                                    {
                                        byte[] returned = new byte[2];
                                        returned[0] = current[0];
                                        returned[1] = 1;
                                        goodId[1]--;
                                        cheatLabel.goodsList.insertElementAt(returned, 0);
                                        worn = new byte[2];
                                        worn[0] = goodId[0];
                                        worn[1] = 1;
                                        bagList.goodsList.setElementAt(worn, ha);
                                        sortGoods(bagList.goodsList);
                                        showHint(Screen.formatString(121, commandLabels[ha]), equipLayer, equipLayer, 1000, -1);
                                    }
                                }
                                else
                                {
                                    if (goodId[1] == 1)
                                    {
                                        cheatLabel.goodsList.removeElementAt(optionId);
                                    }
                                    else
                                    {
                                        goodId[1]--;
                                    }
                                    worn = new byte[2];
                                    worn[0] = goodId[0];
                                    worn[1] = 1;
                                    bagList.goodsList.insertElementAt(worn, 0);
                                    sortGoods(bagList.goodsList);
                                    showHint(Screen.formatString(121, commandLabels[0]), equipLayer, equipLayer, 1000, -1);
                                }
                                activeUnit.weaponId = worn[0];
                                break;
                            }
                            case 2:
                            {
                                // 防具,插入第1个
                                byte[] worn;
                                if (ba != -1)
                                {
                                    byte[] current = (byte[]) bagList.goodsList.elementAt(ba);
                                    byte[] stored = null;
                                    for (int i = 0; i < cheatLabel.goodsList.size(); i++)
                                    {
                                        stored = (byte[]) cheatLabel.goodsList.elementAt(i);
                                        if (stored[0] != current[0])
                                        {
                                            continue;
                                        }
                                        inStorage = true;
                                        if (stored[1] == 15)
                                        {
                                            storageFull = true;
                                        }
                                        break;
                                    }
                                    if (inStorage)
                                    {
                                        if (storageFull)
                                        {
                                            showHint(Screen.formatString(71, Screen.getString(45)), equipLayer, equipLayer, 1000, -1);
                                            return;
                                        }
                                        if (goodId[1] == 1)
                                        {
                                            stored[1]++;
                                            cheatLabel.goodsList.removeElementAt(optionId);
                                            bagList.goodsList.setElementAt(goodId, ba);
                                            worn = goodId;
                                            sortGoods(bagList.goodsList);
                                            showHint(Screen.formatString(121, commandLabels[ba]), equipLayer, equipLayer, 1000, -1);
                                        }
                                        else
                                        {
                                            worn = new byte[2];
                                            worn[0] = goodId[0];
                                            worn[1] = 1;
                                            goodId[1]--;
                                            stored[1]++;
                                            bagList.goodsList.setElementAt(worn, ba);
                                            sortGoods(bagList.goodsList);
                                            showHint(Screen.formatString(121, commandLabels[ba]), equipLayer, equipLayer, 1000, -1);
                                        }
                                    }
                                    else if (goodId[1] == 1)
                                    {
                                        cheatLabel.goodsList.setElementAt(current, optionId);
                                        bagList.goodsList.setElementAt(goodId, ba);
                                        worn = goodId;
                                        sortGoods(bagList.goodsList);
                                        showHint(Screen.formatString(121, commandLabels[ba]), equipLayer, equipLayer, 1000, -1);
                                    }
                                    else
                                    {
                                        byte[] returned = new byte[2];
                                        returned[0] = current[0];
                                        returned[1] = 1;
                                        goodId[1]--;
                                        cheatLabel.goodsList.insertElementAt(returned, 0);
                                        worn = new byte[2];
                                        worn[0] = goodId[0];
                                        worn[1] = 1;
                                        bagList.goodsList.setElementAt(worn, ba);
                                        sortGoods(bagList.goodsList);
                                        showHint(Screen.formatString(121, commandLabels[ba]), equipLayer, equipLayer, 1000, -1);
                                    }
                                }
                                else
                                {
                                    if (goodId[1] == 1)
                                    {
                                        cheatLabel.goodsList.removeElementAt(optionId);
                                    }
                                    else
                                    {
                                        goodId[1]--;
                                    }
                                    worn = new byte[2];
                                    worn[0] = goodId[0];
                                    worn[1] = 1;
                                    int slot = 1;
                                    if (ha != -1 && ba != -1 && ta != -1)
                                    {
                                        bagList.goodsList.insertElementAt(worn, 1);
                                    }
                                    else if (ha != -1 && ba != -1)
                                    {
                                        bagList.goodsList.insertElementAt(worn, 1);
                                    }
                                    else if (ha != -1)
                                    {
                                        bagList.goodsList.insertElementAt(worn, 1);
                                    }
                                    else
                                    {
                                        slot = 0;
                                        bagList.goodsList.insertElementAt(worn, 0);
                                    }
                                    sortGoods(bagList.goodsList);
                                    showHint(Screen.formatString(121, commandLabels[slot]), equipLayer, equipLayer, 1000, -1);
                                }
                                activeUnit.armorId = worn[0];
                                break;
                            }
                            case 3:
                            {
                                // 饰品,插入第2个
                                byte[] worn;
                                if (ta != -1)
                                {
                                    byte[] current = (byte[]) bagList.goodsList.elementAt(ta);
                                    byte[] stored = null;
                                    for (int i = 0; i < cheatLabel.goodsList.size(); i++)
                                    {
                                        stored = (byte[]) cheatLabel.goodsList.elementAt(i);
                                        if (stored[0] != current[0])
                                        {
                                            continue;
                                        }
                                        inStorage = true;
                                        if (stored[1] == 15)
                                        {
                                            storageFull = true;
                                        }
                                        break;
                                    }
                                    if (inStorage)
                                    {
                                        if (storageFull)
                                        {
                                            showHint(Screen.formatString(71, Screen.getString(45)), equipLayer, equipLayer, 1000, -1);
                                            return;
                                        }
                                        if (goodId[1] == 1)
                                        {
                                            stored[1]++;
                                            cheatLabel.goodsList.removeElementAt(optionId);
                                            bagList.goodsList.setElementAt(goodId, ta);
                                            worn = goodId;
                                            sortGoods(bagList.goodsList);
                                            showHint(Screen.formatString(121, commandLabels[ta]), equipLayer, equipLayer, 1000, -1);
                                        }
                                        else
                                        {
                                            worn = new byte[2];
                                            worn[0] = goodId[0];
                                            worn[1] = 1;
                                            goodId[1]--;
                                            stored[1]++;
                                            bagList.goodsList.setElementAt(worn, ta);
                                            sortGoods(bagList.goodsList);
                                            showHint(Screen.formatString(121, commandLabels[ta]), equipLayer, equipLayer, 1000, -1);
                                        }
                                    }
                                    else if (goodId[1] == 1)
                                    {
                                        cheatLabel.goodsList.setElementAt(current, optionId);
                                        bagList.goodsList.setElementAt(goodId, ta);
                                        worn = goodId;
                                        sortGoods(bagList.goodsList);
                                        showHint(Screen.formatString(121, commandLabels[ta]), equipLayer, equipLayer, 1000, -1);
                                    }
                                    else
                                    {
                                        byte[] returned = new byte[2];
                                        returned[0] = current[0];
                                        returned[1] = 1;
                                        goodId[1]--;
                                        cheatLabel.goodsList.insertElementAt(returned, 0);
                                        worn = new byte[2];
                                        worn[0] = goodId[0];
                                        worn[1] = 1;
                                        bagList.goodsList.setElementAt(worn, ta);
                                        sortGoods(bagList.goodsList);
                                        showHint(Screen.formatString(121, commandLabels[ta]), equipLayer, equipLayer, 1000, -1);
                                    }
                                }
                                else
                                {
                                    if (goodId[1] == 1)
                                    {
                                        cheatLabel.goodsList.removeElementAt(optionId);
                                    }
                                    else
                                    {
                                        goodId[1]--;
                                    }
                                    worn = new byte[2];
                                    worn[0] = goodId[0];
                                    worn[1] = 1;
                                    int slot = 1;
                                    if (ha != -1 && ba != -1)
                                    {
                                        slot = 2;
                                        bagList.goodsList.insertElementAt(worn, 2);
                                    }
                                    else if (ha != -1 && ba == -1)
                                    {
                                        bagList.goodsList.insertElementAt(worn, 1);
                                    }
                                    else if (ha == -1 && ba != -1)
                                    {
                                        bagList.goodsList.insertElementAt(worn, 1);
                                    }
                                    else
                                    {
                                        slot = 0;
                                        bagList.goodsList.insertElementAt(worn, 0);
                                    }
                                    sortGoods(bagList.goodsList);
                                    showHint(Screen.formatString(121, commandLabels[slot]), equipLayer, equipLayer, 1000, -1);
                                }
                                activeUnit.accessoryId = worn[0];
                                break;
                            }
                            default:
                                break;
                        }
                        if (activeUnit.allied)
                        {
                            activeUnit.updateStats(keepPopup);
                            refreshAllies(activeUnit, keepPopup);
                        }
                        else
                        {
                            refreshEnemies(activeUnit, keepPopup);
                        }
                        avatarPanel.dirty = true;
                    }
                    else
                    {
                        if (activeUnit.weaponId != 0)
                        {
                            equipped = 1;
                        }
                        if (activeUnit.armorId != 0)
                        {
                            equipped++;
                        }
                        if (activeUnit.accessoryId != 0)
                        {
                            equipped++;
                        }
                        byte minas = (byte) (bagCount - equipped);
                        if (allied)
                        {
                            if (2 - minas == 0)
                            {
                                bagFull = true;
                            }
                        }
                        else if (1 - minas == 0)
                        {
                            bagFull = true;
                        }
                        new StringBuffer().append("\u8be5\u5355\u4f4d\u6709 ").append(minas).append(" \u4e2a(\u53ef\u4f7f\u7528\u9053\u5177)").toString();
                        if (find)
                        {
                            if (couple)
                            {
                                showHint(Screen.formatString(71, Screen.getString(57)), equipLayer, equipLayer, 1000, -1);
                                return;
                            }
                            if (goodId[1] == 1)
                            {
                                cheatLabel.goodsList.removeElementAt(optionId);
                            }
                            else
                            {
                                goodId[1]--;
                            }
                            bagEntry[1]++;
                        }
                        else
                        {
                            if (bagFull)
                            {
                                showHint(Screen.getString(75), equipLayer, equipLayer, 1000, -1);
                                return;
                            }
                            byte[] added = new byte[2];
                            added[0] = goodId[0];
                            added[1] = 1;
                            if (goodId[1] == 1)
                            {
                                cheatLabel.goodsList.removeElementAt(optionId);
                            }
                            else
                            {
                                goodId[1]--;
                            }
                            bagList.goodsList.addElement(added);
                        }
                    }
                    sortGoods(cheatLabel.goodsList);
                    cheatLabel.setLabels(commandLabels, commandValues);
                    cheatLabel.relayout();
                    closeButton.goodsList = cheatLabel.goodsList;
                    closeButton.optionId = cheatLabel.optionId;
                    sortGoods(bagList.goodsList);
                    bagList.setLabels(commandLabels, commandValues);
                    bagList.relayout();
                }
            }
            else if (action == 4 || action == 5)
            {
                if (equipLayer.mode == 0 && cheatLabel.goodsList.size() != 0)
                {
                    equipLayer.mode = 1;
                    cheatLabel.selectable = true;
                    cheatLabel.highlighted = true;
                    bagList.selectable = false;
                    bagList.highlighted = false;
                    closeButton.goodsList = cheatLabel.goodsList;
                    closeButton.optionId = cheatLabel.optionId;
                }
                else if (equipLayer.mode == 1 && bagList.goodsList.size() != 0)
                {
                    equipLayer.mode = 0;
                    cheatLabel.selectable = false;
                    cheatLabel.highlighted = false;
                    bagList.selectable = true;
                    bagList.highlighted = true;
                    closeButton.goodsList = bagList.goodsList;
                    closeButton.optionId = bagList.optionId;
                }
            }
            else if (action == 2 || action == 3)
            {
                if (equipLayer.mode == 0 && bagList.goodsList.size() != 0)
                {
                    closeButton.optionId = bagList.optionId;
                }
                else if (equipLayer.mode == 1 && cheatLabel.goodsList.size() != 0)
                {
                    closeButton.optionId = cheatLabel.optionId;
                }
            }

            if (bagList.goodsList.size() == 0 && cheatLabel.goodsList.size() == 0)
            {
                bagList.selectable = false;
                bagList.highlighted = false;
                cheatLabel.selectable = false;
                cheatLabel.highlighted = false;
            }
            else if (bagList.goodsList.size() == 0)
            {
                bagList.selectable = false;
                bagList.highlighted = false;
                equipLayer.mode = 1;
                cheatLabel.selectable = true;
                cheatLabel.highlighted = true;
                closeButton.goodsList = cheatLabel.goodsList;
            }
            else if (cheatLabel.goodsList.size() == 0)
            {
                equipLayer.mode = 0;
                bagList.selectable = true;
                bagList.highlighted = true;
                closeButton.goodsList = bagList.goodsList;
                cheatLabel.selectable = false;
                cheatLabel.highlighted = false;
            }

            if (equipLayer.mode == 0 && bagList.goodsList.size() != 0)
            {
                closeButton.goodsList = bagList.goodsList;
                closeButton.optionId = bagList.optionId;
            }
            else if (equipLayer.mode == 1 && cheatLabel.goodsList.size() != 0)
            {
                closeButton.goodsList = cheatLabel.goodsList;
                closeButton.optionId = cheatLabel.optionId;
            }
            bagList.dirty = true;
            cheatLabel.dirty = true;
            closeButton.dirty = true;
            if (action == 1)
            {
                Screen.sharedUtil.show(equipLayer.owner);
                equipLayer = null;
                avatarPanel = null;
                bagList = null;
                closeButton = null;
                cheatLabel = null;
            }
            return;
        }

        if (layer == bagList && bagList != null && closeButton != null)
        {
            if (action == 2 || action == 3)
            {
                closeButton.optionId = bagList.optionId;
                closeButton.dirty = true;
                new StringBuffer().append("next==optionId_Layer=").append(closeButton.optionId).toString();
            }
            return;
        }

        if (layer == bagPanel && bagList != null)
        {
            if (action == 0)
            {
                new StringBuffer().append("BagList.optionId_Layer===").append(bagList.optionId).toString();
                byte[] goods = (byte[]) bagList.goodsList.elementAt(bagList.optionId);
                byte goodsId = goods[0];
                filterType = goodsId;
                cost = goods[1];
                if (selectedIndex != 3 && selectedIndex != 4 && selectedIndex != 5)
                {
                    if (selectedIndex == 1)
                    {
                        closeMenu(bagPanel);
                    }
                    return;
                }
                String verb = Screen.getString(32);
                if (selectedIndex == 4)
                {
                    verb = Screen.getString(30);
                }
                else if (selectedIndex == 3)
                {
                    verb = Screen.getString(17);
                }
                String[] args = {verb, Screen.getString(185 + goodsId)};
                this.buttonSound = showConfirm(null, Screen.formatStrings(101, args), null, layer);
                this.buttonSound = createDialog(null, Screen.formatStrings(101, args), screenHeight, -1);
                if (goodsId == 40 && selectedIndex == 3 && activeUnit != null)
                {
                    fillGrid(bagData, 0);
                    activeUnit.markRange(bagData, activeUnit.tileX, activeUnit.tileY, 1, 1, (byte) 7);
                    actionActive = true;
                    targets = findTargets(activeUnit, 1, 1, (byte) 2, (byte) 7);
                    new StringBuffer().append("targetList.length==").append(targets.length).toString();
                }
                this.buttonSound.caption = null;
                this.buttonSound.attachTo(layer);
                this.buttonSound.frameColor = 4602749;
                this.buttonSound.backColor = 4602749;
                this.buttonSound.setFocusState((byte) 0, true);
                Screen.sharedUtil.show(this.buttonSound);
            }
            else if (action == 1)
            {
                Screen.sharedUtil.show(bagPanel.owner);
                useSkill = false;
                actionActive = false;
                clearPanels();
            }
            return;
        }

        if (layer == healthLabel)
        {
            Screen.sharedUtil.refreshHud();
            int length = equipSlots.length;
            for (int i = 0; i < length; i++)
            {
                equipSlots[i].visible = false;
                equipSlots[i].slideState = 3;
                equipSlots[i].scrollTop = 0;
                equipSlots[i].optionId = 0;
                equipSlots[i].frame = 0;
            }
            if (action == 2)
            {
                int next = index + 1;
                if (next >= length)
                {
                    next = 0;
                }
                equipSlots[next].offsetX = equipSlots[next].slideWidth;
                equipSlots[next].slideDelta = equipSlots[next].offsetX - equipSlots[next].slideWidth;
                equipSlots[next].slideState = 0;
                equipSlots[next].visible = true;
                equipSlots[index].offsetX = 0;
                equipSlots[index].slideDelta = equipSlots[index].offsetX - equipSlots[next].slideWidth;
                equipSlots[index].slideState = 0;
                return;
            }
            if (action == 3)
            {
                int prev = index - 1;
                if (prev < 0)
                {
                    prev = length - 1;
                }
                equipSlots[prev].offsetX = -equipSlots[prev].slideWidth;
                equipSlots[prev].slideDelta = equipSlots[prev].offsetX + equipSlots[prev].slideWidth;
                equipSlots[prev].slideState = 0;
                equipSlots[prev].visible = true;
                equipSlots[index].offsetX = 0;
                equipSlots[index].slideDelta = equipSlots[index].offsetX + equipSlots[prev].slideWidth;
                equipSlots[index].slideState = 0;
            }
            return;
        }

        if (equipSlots != null && layer == equipSlots[2])
        {
            if (action == 0)
            {
                showItemInfo((byte[]) layer.goodsList.elementAt(layer.optionId));
                orderListWidget.parentMenu = bagPanel;
                orderListWidget.attachTo(bagPanel);
                orderListWidget.setFocusState((byte) 0, false);
                Screen.sharedUtil.show(orderListWidget);
            }
            return;
        }

        if (layer == orderListWidget)
        {
            if (action == 3)
            {
                closeButton.optionId = bagList.optionId;
                closeButton.dirty = true;
            }
            else if (action == 2)
            {
                closeButton.optionId = bagList.optionId;
                closeButton.dirty = true;
            }
            if (layer == bagPanel)
            {
                bagPanel = null;
                avatarPanel = null;
                healthLabel = null;
                equipSlots = null;
                return;
            }
            if (layer == panelP)
            {
                if (action == 3 || action == 2)
                {
                    refreshBag(false, true);
                }
                return;
            }
            if (action == 0 && panelP != null)
            {
                byte[] goods = (byte[]) panelP.goodsList.elementAt(panelP.optionId);
                byte goodsId = goods[0];
                filterType = goodsId;
                cost = goods[1];
                if (selectedIndex != 3 && selectedIndex != 4 && selectedIndex != 5)
                {
                    if (Unit.itemCategory(goodsId) == 8)
                    {
                        return;
                    }
                    activeUnit.useItem(goods);
                    panelP.goodsList.removeElementAt(panelP.optionId);
                    panelP.goodsList.insertElementAt(goods, 0);
                    refreshBag(true, false);
                    if (Unit.hasPendingEffect())
                    {
                        fillGrid(bagData, 0);
                        Screen.sharedUtil.show(this);
                        targets = collectTargets(-1, -1, (byte) 1);
                        focusUnit(activeUnit, true);
                        clearPanels();
                        return;
                    }
                    return;
                }
                String verb = Screen.getString(32);
                if (selectedIndex == 4)
                {
                    verb = Screen.getString(30);
                }
                else if (selectedIndex == 3)
                {
                    verb = Screen.getString(17);
                }
                String[] args = {verb, Screen.getString(185 + goodsId)};
                this.buttonSound = showConfirm(null, Screen.formatStrings(101, args), null, layer);
                this.buttonSound = createDialog(null, Screen.formatStrings(101, args), screenHeight, -1);
                this.buttonSound.caption = null;
                this.buttonSound.attachTo(layer);
                this.buttonSound.frameColor = 4602749;
                this.buttonSound.backColor = 4602749;
                this.buttonSound.setFocusState((byte) 0, true);
                Screen.sharedUtil.show(this.buttonSound);
                return;
            }
            clearPanels();
            return;
        }

        if (layer == mainMenu)
        {
            if (action == 0)
            {
                if (mainMenu.markedId == -1)
                {
                    panelE = new OptionMenu((byte) 11, 12, 3);
                    panelE.buildMenu(helpLabels, panelWidth, detailWidget.top + detailWidget.height / 2, -1, -1, 3, 4, critEffect);
                    panelE.selectable = false;
                    panelE.backColor = 1863593;
                    panelE.frameColor = 413313;
                    panelE.parentMenu = panelA;
                    panelE.attachTo(panelA);
                    Screen.sharedUtil.show(panelE);
                    mainMenu.setFocusState((byte) 1, true);
                    mainMenu.pageRows = mainMenu.scrollTop;
                }
                else if (mainMenu.optionId != mainMenu.markedId)
                {
                    swapEntries(mainMenu.entries[mainMenu.markedId], mainMenu.entries[mainMenu.optionId], panelA);
                }
            }
            else if (action == 1)
            {
                mainMenu.optionId = mainMenu.markedId;
                mainMenu.scrollTop = mainMenu.pageRows;
                mainMenu.markedId = -1;
                Screen.sharedUtil.show(panelE);
                mainMenu.setFocusState((byte) 1, false);
            }
            refreshMainMenu();
            return;
        }

        if (layer == panelE)
        {
            if (action == 0)
            {
                Unit unit = mainMenu.entries[mainMenu.optionId];
                if (!command.equals(Screen.getString(77)))
                {
                    if (command.equals(Screen.getString(45)))
                    {
                        if (unit.goods.size() <= 0 && Unit.storage.size() <= 0)
                        {
                            return;
                        }
                        openExchange((byte) 2, panelE, unit);
                    }
                    return;
                }
                Unit.shopSelection = Unit.collectItems(unit);
                openExchange((byte) 1, panelE, unit);
            }
            else if (action == 1)
            {
                mainMenu.setFocusState((byte) 1, false);
                panelE = null;
            }
            return;
        }

        if (mergePanel != null && layer == mergeLeft)
        {
            if (action == 2 || action == 3)
            {
                if (mergeLeft.markedId >= 0)
                {
                    return;
                }
                Vector list = listForSide(mergeLeft.optionId, mergePanel.leftUnit);
                if (list.size() <= 0)
                {
                    mergeLeft.optionId = (mergeLeft.optionId + 1) % 2;
                    return;
                }
                fillList(list, true, mergeRight);
                updateMergeSlots(false);
            }
            else if (action == 0)
            {
                if (mergeRight.goodsList == null || mergeRight.goodsList.size() <= 0)
                {
                    return;
                }
                if (menuMode == 1)
                {
                    updateMergeSlots(true);
                }
                mergeLeft.markedId = mergeLeft.optionId;
                mergeLeft.optionId = mergeLeft.markedId;
                mergeLeft.highlighted = false;
                mergeLeft.showCursor = false;
                mergeRight.highlighted = true;
                mergeRight.showCursor = true;
                if (orderListWidget != null)
                {
                    orderListWidget.highlighted = true;
                }
            }
            mergeRight.layoutList(commandLabels, commandIcons, commandValues, true, 0, mergeRight.top, viewWidth, mergeRight.height, 0, 0, critEffect, true, false);
            orderListWidget.highlighted = mergeRight.selectable = mergeRight.highlighted;
            mergePanel.refresh();
            mergePanel.animating = false;
            return;
        }

        if (mergePanel != null && layer == mergeRight)
        {
            if (action == 2 || action == 3)
            {
                updateMergeSlots(true);
            }
            else if (action == 0)
            {
                byte[] goods = (byte[]) mergeRight.goodsList.elementAt(mergeRight.optionId);
                String name = Screen.getString(goods[0] + 185);
                if (menuMode == 1)
                {
                    if (mergeLeft.optionId == 0)
                    {
                        int price = Unit.getPrice((byte) 7, goods[0]);
                        if (Unit.maxMoney < price)
                        {
                            showHint(Screen.getString(102), mergePanel, mergePanel, 1500, -1);
                            return;
                        }
                        if (Unit.storage.size() >= 46 && mergePanel.leftUnit.goods.size() >= mergePanel.leftUnit.bagCapacity)
                        {
                            showHint(Screen.formatString(59, Screen.getString(45)), mergePanel, mergePanel, 1500, -1);
                            return;
                        }
                        buttonStart = showConfirm(null, new StringBuffer().append(name).append(Screen.formatString(103, String.valueOf(price))).toString(), mergePanel, mergePanel);
                    }
                    else
                    {
                        buttonStart = showConfirm(null, Screen.formatStrings(101, new String[]{Screen.getString(51), name}), mergePanel, mergePanel);
                    }
                }
                else if (menuMode == 2)
                {
                    if (mergeLeft.optionId == 0)
                    {
                        if (mergePanel.leftUnit.goods.size() >= mergePanel.leftUnit.bagCapacity)
                        {
                            showHint(Screen.getString(57), mergePanel, mergePanel, 1500, -1);
                            return;
                        }
                        buttonStart = showConfirm(null, Screen.formatStrings(101, new String[]{Screen.getString(82), name}), mergePanel, mergePanel);
                    }
                    else
                    {
                        if (Unit.storage.size() >= 46)
                        {
                            showHint(Screen.formatString(59, Screen.getString(45)), mergePanel, mergePanel, 1500, -1);
                            return;
                        }
                        buttonStart = showConfirm(null, Screen.formatString(105, name), mergePanel, mergePanel);
                    }
                }
            }
            else if (action == 1)
            {
                resetMergeList();
                return;
            }
            mergePanel.refresh();
            mergePanel.animating = false;
            return;
        }

        if (layer == buttonStart)
        {
            int emptied = 0;
            int keepOption = -1;
            int keepScroll = 0;
            if (action == 0)
            {
                Screen.sharedUtil.show(buttonStart.owner);
                if (buttonStart.mode == 1)
                {
                    int slot = actionButtonB.optionId;
                    Unit unit = (Unit) units.elementAt(slot);
                    short refund = Unit.bonusTable[46 + Unit.classIndex(unit.job)];
                    Unit.maxMoney += refund >> 1;
                    if (Unit.maxMoney >= 99999)
                    {
                        Unit.maxMoney = 99999;
                    }
                    for (int i = 0; i < unit.goods.size(); i++)
                    {
                        Unit.storeItem((byte[]) unit.goods.elementAt(i));
                    }
                    units.setElementAt(null, slot);
                    compactList(units);
                    actionButtonB.setEntries(dialogLabels, dialogLabelsAlt, dialogEntries);
                    actionButtonB.dirty = true;
                    buttonStart = null;
                    Screen.sharedUtil.show(this.commanderPanel);
                    return;
                }
                if (buttonStart.mode == 2)
                {
                    int optionId = dialog.optionId;
                    short price = Unit.bonusTable[46 + optionId];
                    Unit.maxMoney -= price;
                    Unit recruit = (Unit) actionButtons.elementAt(optionId);
                    Unit replaced = (Unit) units.elementAt(bitB);
                    recruit.startLocation = replaced.location;
                    placeUnit(recruit, replaced.location);
                    recruit.copyFrom(replaced);
                    units.setElementAt(recruit, this.bitA);
                    compactList(units);
                    actionButtonB.setEntries(dialogLabels, dialogLabelsAlt, dialogEntries);
                    actionButtonB.dirty = true;
                    buttonStart = null;
                    cheatToggle = null;
                    fxSprite = null;
                    dialog = null;
                    textSprite = null;
                    actionButtons = null;
                    Screen.sharedUtil.show(this.commanderPanel);
                    return;
                }
                byte[] goods = (byte[]) mergeRight.goodsList.elementAt(mergeRight.optionId);
                Screen.getString(goods[0] + 185);
                int price = Unit.getPrice((byte) 7, goods[0]);
                Unit owner = mergePanel.leftUnit;
                if (menuMode == 1)
                {
                    if (mergeLeft.optionId == 0)
                    {
                        boolean added = owner.tryAddItem(goods[0], goods[1]);
                        Unit.maxMoney -= price;
                        if (!added)
                        {
                            Unit.storage.addElement(goods);
                            showHint(new StringBuffer().append(Screen.getString(57)).append("\n").append(Screen.formatString(58, Screen.getString(45))).toString(), mergePanel, mergePanel, 800, 0);
                        }
                        keepOption = mergeRight.optionId;
                        keepScroll = mergeRight.scrollTop;
                    }
                    else
                    {
                        Unit.maxMoney += sellPrice(goods);
                        if (Unit.maxMoney >= 99999)
                        {
                            Unit.maxMoney = 99999;
                        }
                        owner.goods.removeElement(goods);
                        if (owner.goods.size() == 0)
                        {
                            emptied = 1;
                        }
                    }
                    mergeSlots[0].setText(null, String.valueOf(Unit.maxMoney), panelWidth, -1);
                }
                else if (menuMode == 2)
                {
                    if (mergeLeft.optionId == 0)
                    {
                        owner.goods.addElement(goods);
                        Unit.storage.removeElementAt(mergeRight.optionId);
                        if (Unit.storage.size() == 0)
                        {
                            emptied = 1;
                        }
                    }
                    else
                    {
                        Unit.storage.addElement(goods);
                        owner.goods.removeElement(goods);
                        if (owner.goods.size() == 0)
                        {
                            emptied = 1;
                        }
                    }
                }
                if (emptied == 1)
                {
                    resetMergeList();
                    mergeLeft.optionId = (mergeLeft.optionId + 1) % 2;
                }
                fillList(listForSide(mergeLeft.optionId, owner), true, mergeRight);
                mergeRight.layoutList(commandLabels, commandIcons, commandValues, true, 0, mergeRight.top, viewWidth, mergeRight.height, 0, 0, critEffect, true, false);
                if (keepOption != -1)
                {
                    mergeRight.optionId = keepOption;
                    mergeRight.scrollTop = keepScroll;
                }
                updateMergeSlots(emptied == 0);
            }
            buttonStart = null;
            return;
        }

        if (layer == mergePanel && action == 1)
        {
            if (mainMenu != null)
            {
                refreshMainMenu();
            }
            if (panelE != null)
            {
                panelE.refresh();
                panelE.animating = false;
            }
            if (mergePanel.leftUnit != null)
            {
                mergePanel.leftUnit.release();
            }
            mergeLeft = null;
            mergeRight = null;
            mergeSlots = null;
            mergePanel = null;
            clearPanels();
            return;
        }

        if (layer == panelA && action == 1)
        {
            mainMenu = null;
            infoWidget = null;
            detailWidget = null;
            panelA = null;
            clearPanels();
            return;
        }

        if (layer == duelPanel && action == 1)
        {
            if (mainMenu != null)
            {
                refreshMainMenu();
            }
            duelPanel.leftUnit.release();
            duelPanel.rightUnit.release();
            duelSlots = null;
            duelList = null;
            duelPanel = null;
            if (state != 20)
            {
                refreshSelection(activeUnit);
                if (confirmPanel != null)
                {
                    confirmPanel.finished = true;
                }
            }
            return;
        }

        if (layer == duelList)
        {
            if (action == 2 || action == 3)
            {
                duelList.optionId = duelSlots[0].itemCount != 0 && !duelSlots[1].picked ? duelList.optionId : 1;
                duelList.optionId = duelSlots[1].itemCount != 0 && !duelSlots[0].picked ? duelList.optionId : 0;
                if (!duelSlots[0].picked && !duelSlots[1].picked && duelSlots[0].itemCount > 0 && duelSlots[1].itemCount > 0)
                {
                    for (int i = 0; i < duelSlots.length; i++)
                    {
                        duelSlots[i].highlighted = false;
                        duelSlots[i].selectable = false;
                    }
                    duelSlots[duelList.optionId].selectable = true;
                    duelSlots[duelList.optionId].highlighted = true;
                }
            }
            else if (action == 0)
            {
                if (!duelSlots[0].picked && !duelSlots[1].picked)
                {
                    int target = duelSlots[0].selectable ? 1 : 0;
                    int hasRoom = 1;
                    if (duelSlots[target].itemCount >= duelList.leftUnit.bagCapacity)
                    {
                        hasRoom = 0;
                    }
                    for (int i = 0; i < duelSlots.length; i++)
                    {
                        duelSlots[i].selectable = !duelSlots[i].selectable;
                        duelSlots[i].picked = duelSlots[i].selectable;
                        if (duelSlots[i].picked)
                        {
                            if (hasRoom != 0)
                            {
                                duelSlots[i].relayout();
                            }
                            duelSlots[i].highlighted = true;
                            duelList.optionId = i;
                        }
                        else
                        {
                            duelSlots[i].highlighted = false;
                        }
                    }
                    duelList.setFocusState((byte) 1, true);
                }
                else
                {
                    Unit toUnit;
                    Unit fromUnit;
                    int toIndex;
                    int fromIndex;
                    if (duelList.optionId == 0)
                    {
                        toUnit = duelPanel.rightUnit;
                        fromUnit = duelPanel.leftUnit;
                        toIndex = duelSlots[1].optionId;
                        fromIndex = duelSlots[0].optionId;
                    }
                    else
                    {
                        toUnit = duelPanel.leftUnit;
                        fromUnit = duelPanel.rightUnit;
                        toIndex = duelSlots[0].optionId;
                        fromIndex = duelSlots[1].optionId;
                    }
                    int moved = transferItem(fromUnit, toUnit, fromIndex, toIndex);
                    fillList(duelPanel.leftUnit.goods, true, duelSlots[0]);
                    duelSlots[0].layoutList(commandLabels, commandIcons, commandValues, true, 0, duelSlots[0].top, viewWidth, duelSlots[0].height, 0, 0, critEffect, true, false);
                    fillList(duelPanel.rightUnit.goods, true, duelSlots[1]);
                    duelSlots[1].layoutList(commandLabels, commandIcons, commandValues, true, 0, duelSlots[1].top, viewWidth, duelSlots[1].height, 0, 0, critEffect, true, false);
                    duelSlots[1].selectable = false;
                    duelSlots[0].selectable = false;
                    duelSlots[1].highlighted = false;
                    duelSlots[0].highlighted = false;
                    int previousSide = duelList.optionId;
                    if (duelList.optionId == 0 && duelSlots[1].itemCount > 0)
                    {
                        duelList.optionId = 1;
                    }
                    else if (duelList.optionId == 1 && duelSlots[0].itemCount > 0)
                    {
                        duelList.optionId = 0;
                    }
                    if (previousSide != duelList.optionId)
                    {
                        if (moved == 1)
                        {
                            duelSlots[duelList.optionId].optionId = toIndex;
                        }
                        int count = duelSlots[duelList.optionId].itemCount;
                        if (moved == 0)
                        {
                            duelSlots[duelList.optionId].optionId = (toIndex - 1 + count) % count;
                        }
                    }
                    else
                    {
                        duelSlots[duelList.optionId].optionId = fromIndex;
                    }
                    int side = duelList.optionId;
                    // keep the selected row inside the visible page
                    if (duelSlots[side].optionId >= duelSlots[side].pageRows)
                    {
                        duelSlots[side].scrollTop = duelSlots[side].optionId - duelSlots[side].pageRows + 1;
                    }
                    duelSlots[side].highlighted = true;
                    duelSlots[side].selectable = true;
                    duelSlots[1].picked = false;
                    duelSlots[0].picked = false;
                    duelList.setFocusState((byte) 1, false);
                }
            }
            else if (action == 1)
            {
                if (duelSlots[0].picked || duelSlots[1].picked)
                {
                    Screen.sharedUtil.show(duelPanel);
                    int side = duelList.optionId;
                    duelSlots[side].picked = false;
                    duelSlots[side].relayout();
                    duelSlots[1].selectable = false;
                    duelSlots[0].selectable = false;
                    duelSlots[1].highlighted = false;
                    duelSlots[0].highlighted = false;
                    int other = duelList.optionId = duelList.optionId == 0 ? 1 : 0;
                    duelSlots[other].selectable = true;
                    duelSlots[other].highlighted = true;
                }
                duelList.setFocusState((byte) 1, false);
            }
            duelPanel.refresh();
            duelPanel.animating = false;
            return;
        }

        if (layer == confirmPanel && action == 1)
        {
            if (state == 3)
            {
                if (confirmPanel.finished)
                {
                    state = 0;
                    initBoard();
                    activeUnit.endTurn();
                    finishAction();
                    clearPanels();
                    confirmPanel = null;
                    return;
                }
                activeUnit.moveTo(cursorTileX, cursorTileY);
                showUnitInfo(activeUnit);
                flagK = true;
            }
            return;
        }

        if (layer == bagDialog && action == 1)
        {
            actionActive = false;
            bagDialog = null;
            return;
        }

        if (layer == hudFontPopup && action == 1)
        {
            hudFontPopup.dirty = false;
            hudFontPopup.animating = false;
            return;
        }

        if (layer == endingSprite)
        {
            if (action == 0)
            {
                Screen.sharedUtil.show(this);
                if (endingSprite.optionId == 0)
                {
                    confirmAttack(false);
                }
                endingSprite = null;
                return;
            }
            if (action == 1)
            {
                endingSprite = null;
            }
            return;
        }

        if (layer == backButton)
        {
            if (action == 0)
            {
                Screen.sharedUtil.show(this);
                if (useSkill)
                {
                    castSkill(filterType);
                }
                else
                {
                    performAttack(activeUnit, targets[targetIndex], false, false);
                }
                useSkill = false;
                actionActive = false;
                confirmPanel = null;
                clearPanels();
                Screen.sharedUtil.endAction();
            }
            backButton = null;
            return;
        }

        if (layer == alertDialog)
        {
            if (action == 0)
            {
                Screen.sharedUtil.show(this);
                if (alertDialog.mode == 0)
                {
                    Screen.sharedUtil.leave(true, true);
                }
                else if (alertDialog.mode == 1)
                {
                    Screen.sharedUtil.leave(true, false);
                }
                else if (alertDialog.mode != 2)
                {
                    if (alertDialog.mode == 3)
                    {
                        if (dropMode == 1 && difficulty >= 2 || dropMode == 2 && difficulty >= 3 || dropMode != 7 || difficulty < 4)
                        {
                        }
                    }
                    else
                    {
                        Screen.sharedUtil.leave(false, false);
                    }
                }
            }
            alertDialog = null;
            return;
        }

        if (layer == buttonBack)
        {
            if (action == 0)
            {
                Screen.sharedUtil.show(this);
                restart();
                confirmPanel = null;
                battleEffect = null;
            }
            buttonBack = null;
            return;
        }

        if (layer == buttonExit)
        {
            if (action == 0)
            {
                Screen.sharedUtil.show(this);
                abandonBattle();
                confirmPanel = null;
            }
            buttonExit = null;
            return;
        }

        if (layer == buttonHelp)
        {
            if (action == 0)
            {
                hudFontPopup = null;
                Screen.sharedUtil.show(this);
            }
            buttonHelp = null;
            return;
        }

        if (layer == buttonOptions)
        {
            if (action == 0)
            {
                hudFontPopup = null;
                Screen.sharedUtil.show(this);
            }
            buttonOptions = null;
            return;
        }

        if (layer == buttonNext)
        {
            if (action == 0)
            {
                Screen.sharedUtil.show(this);
                inDream = true;
                startDream(-1, false);
                confirmPanel = null;
            }
            buttonNext = null;
            return;
        }

        if (layer == buttonPrev)
        {
            if (action == 0)
            {
                Screen.sharedUtil.show(this);
                byte[] data = dreamData;
                if (data == null)
                {
                    data = GameScreen.readRecord("Dream2", 1);
                }
                loadGame(data, false);
                confirmPanel = null;
            }
            buttonPrev = null;
            return;
        }

        if (layer == buttonConfirm)
        {
            if (action == 0)
            {
                startDream(menuD.optionId, true);
            }
            buttonConfirm = null;
            return;
        }

        if (layer == this.buttonSound && action == 0 && this.buttonSound != null)
        {
            byte[] array = currentGoods(activeUnit.goods);
            new StringBuffer().append("playerControl.bagList==").append(activeUnit.goods.size()).toString();
            if (selectedIndex == 3)
            {
                Screen.sharedUtil.show(this);
                if (Unit.useGoods(activeUnit, array, false))
                {
                    activePlayer = activeUnit;
                    activeUnit.endTurn();
                    finishAction();
                    state = 0;
                    initBoard();
                    this.buttonSound = null;
                    bagDialog = null;
                    confirmPanel = null;
                    clearPanels();
                    return;
                }
                showHint(Screen.getString(125), bagPanel, null, 1000, -1);
                state = 3;
                initBoard();
                this.buttonSound = null;
                return;
            }
            else if (selectedIndex == 4)
            {
            }
            else if (selectedIndex == 5)
            {
                Unit.useGoods(activeUnit, array, true);
                new StringBuffer().append("BagList.goodsList.size()=").append(bagList.goodsList.size()).toString();
                bagList.goodsList = activeUnit.goods;
                new StringBuffer().append("playerControl.bagList.size()=").append(activeUnit.goods.size()).toString();
                if (activeUnit.allied)
                {
                    activeUnit.updateStats(false);
                    refreshAllies(activeUnit, false);
                }
                else
                {
                    refreshEnemies(activeUnit, false);
                }
                new StringBuffer().append("BagList.goodsList.size()=").append(bagList.goodsList.size()).toString();
                if (activeUnit.goods.size() <= 0)
                {
                    this.buttonSound = null;
                    bagDialog = null;
                    clearPanels();
                    refreshSelection(activeUnit);
                    return;
                }
            }
            refreshBag(true, false);
            Screen.sharedUtil.show(this.buttonSound.owner);
            this.buttonSound = null;
            return;
        }

        if (layer == hudLabelBottom)
        {
            if ((action == 2 || action == 3) && bitMode == 1)
            {
                String desc;
                if (index == 0)
                {
                    desc = Screen.getString(10);
                }
                else
                {
                    desc = Screen.getStringFormatted(307 + index - 1, true);
                }
                cursorSprite3.setText(null, desc, viewWidth, cursorSprite3.height);
                cursorSprite3.refresh();
            }
            return;
        }

        if (layer == headerPanel2)
        {
            headerPanel2 = null;
            hudLabelBottom = null;
            cursorSprite3 = null;
            return;
        }

        if (layer == fightMenu)
        {
            if (action == 0)
            {
                Screen.sharedUtil.show(this);
            }
            return;
        }

        if (layer == headerPanel)
        {
            if (action == 0)
            {
                Screen.sharedUtil.show(this);
                GameScreen.soundFlags[1] = headerText.optionId == 0;
                GameScreen.playSound(0, 0);
                this.phase = 4;
                headerPanel = null;
                headerText = null;
            }
            return;
        }

        if (layer == panelL)
        {
            if (action == 1)
            {
                boolean oldSound = GameScreen.soundFlags[1];
                boolean soundChanged = false;
                for (int i = 0; i < choiceWidgets.length; i++)
                {
                    boolean pOn = choiceWidgets[i].optionId == 0;
                    if (pOn != GameScreen.soundFlags[i])
                    {
                        GameScreen.soundFlags[i] = pOn;
                        soundChanged = true;
                    }
                }
                if (soundChanged)
                {
                    GameScreen.writeRecord("Dream2", 0, saveSettings());
                    if (oldSound != GameScreen.soundFlags[1])
                    {
                        if (!GameScreen.soundFlags[1])
                        {
                            GameScreen.stopSound();
                            return;
                        }
                        if (this.phase == 11)
                        {
                            GameScreen.playSound(currentTrack(), 0);
                            return;
                        }
                        if (this.phase == 4)
                        {
                            GameScreen.playSound(0, 0);
                            return;
                        }
                    }
                }
                panelL = null;
                choiceWidgets = null;
            }
            return;
        }

        if (layer == equipDialog)
        {
            if (action == 1)
            {
                Unit.optionValue = choiceWidgets[0].entries[choiceWidgets[0].optionId];
                Unit.optionFlags = 0;
                if (choiceWidgets[1].optionId == 1)
                {
                    Unit.optionFlags |= 1;
                }
                if (choiceWidgets[2].optionId == 1)
                {
                    Unit.optionFlags |= 4;
                }
                equipDialog = null;
                choiceWidgets = null;
            }
            return;
        }

        if (layer == loginDialog)
        {
            if (action == 0)
            {
                int dreamIdx = menuD.optionId;
                if (dreamFlags[dreamIdx] != -1)
                {
                    buttonConfirm = showConfirm(null, Screen.getString(107), layer.parentMenu, layer);
                    return;
                }
                startDream(dreamIdx, true);
            }
            else
            {
                loginDialog = null;
                menuD = null;
                menuE = null;
            }
            return;
        }

        if (layer == exitDialog)
        {
            if (action == 0)
            {
                byte[] data = null;
                try
                {
                    data = GameScreen.readRecord("Dream2", menuD.optionId + 2);
                }
                catch (Exception ex)
                {
                    // a missing record leaves data null
                }
                if (data != null)
                {
                    loadGame(data, true);
                    dropOffset = 0;
                }
                return;
            }
            exitDialog = null;
            menuD = null;
            menuE = null;
            return;
        }

        if (layer == dreamDialog)
        {
            if (action == 0)
            {
                Screen.sharedUtil.show(this);
                int dreamIdx = menuD.optionId;
                dreamProgress += dreamCosts[dreamIdx];
                OptionMenu sleep = createBanner(altSlotNames[dreamIdx], 0, false);
                if (sleep != null)
                {
                    sleep.leftUnit = createUnit((byte) 0);
                    effectQueue.insertElementAt(sleep, 0);
                }
                dreamDialog = null;
                menuD = null;
                menuE = null;
            }
            return;
        }

        if (layer == menuD)
        {
            if (action == 2 || action == 3)
            {
                if (menuKind == 1)
                {
                    menuE.setText(null, altSlotNames[index], viewWidth, 4 + GameScreen.mediumFontSpacing * 3 + 2);
                }
                else
                {
                    menuE.setText(null, dreamNames[index], viewWidth, 4 + GameScreen.mediumFontSpacing * 3 + 2);
                }
                menuE.refresh();
            }
            return;
        }

        if (layer.kind == 7)
        {
            Screen.sharedUtil.show(this);
            Screen.sharedUtil.refreshHud();
            return;
        }

        if (command != null && action == 0)
        {
            if (command.equals(Screen.getString(5)))
            {
                alertDialog = showConfirm(null, Screen.getString(115) + "\n" + Screen.formatStrings(101, new String[]{command, ""}), null, layer);
                return;
            }
            if (command.equals(Screen.getString(0)))
            {
                Screen.sharedUtil.show(this);
                String[] temp = new String[1];
                temp[0] = Screen.getString(138);
                endingSprite = buildChoiceMenu(layer, temp, null);
                endingSprite.itemColors = new int[temp.length];
                endingSprite.itemColors[0] = endingSprite.textColor;
                endingSprite.frameColor = 8417738;
                endingSprite.backColor = 8417738;
                return;
            }
            if (command.equals(Screen.getString(42)))
            {
                buildPager(Screen.getString(42), Screen.getString(43), (byte) 3, layer);
                return;
            }
            if (command.equals(Screen.getString(36)))
            {
                buildPager(Screen.getString(36), Screen.getString(44), (byte) 2, layer);
                return;
            }
            if (command.equals(Screen.getString(47)))
            {
                buildCloseLayer((byte) 0, layer);
                return;
            }
            if (command.equals(Screen.getString(48)))
            {
                alertDialog = showConfirm(null, Screen.formatString(421, Screen.getString(422)), null, layer);
                alertDialog.mode = 0;
                return;
            }
            if (command.equals(Screen.getString(4)))
            {
                buildPager(Screen.getString(4), Screen.getString(10), (byte) 1, layer);
                return;
            }
            if (command.equals("Records"))
            {
                RecordsView.show(GameMIDlet.game, Screen.sharedUtil, this, 1);
                return;
            }
            if (command.equals(Screen.getString(3)))
            {
                panelL = buildTabbedMenu(layer, (byte) 0);
                return;
            }
            if (command.equals(Screen.getString(22)))
            {
                selectTargets((byte) 0, -1, -1, (byte) 6, false);
                return;
            }
            if (command.equals(Screen.getString(23)))
            {
                buildSelectionPanel(activeUnit.skills, (byte) 1, layer);
                return;
            }
            if (command.equals(Screen.getString(24)))
            {
                buildSelectionPanel(activeUnit.skills, (byte) 1, layer);
                return;
            }
            if (command.equals(Screen.getString(17)))
            {
                buildSelectionPanel(filterByType(activeUnit.goods, (byte) 3), (byte) 3, layer);
                return;
            }
            if (command.equals(Screen.getString(30)))
            {
                buildEquipFrame(activeUnit, layer);
                return;
            }
            if (command.equals(Screen.getString(32)))
            {
                buildSelectionPanel(filterByType(activeUnit.goods, (byte) 5), (byte) 5, layer);
                return;
            }
            if (command.equals(Screen.getString(25)))
            {
                buildUnitInfoPanel(activeUnit, layer);
                return;
            }
            if (command.equals(Screen.getString(26)))
            {
                bagDialog = createMenu(getTargetActions(activeUnit), hintLabels, activeUnit, layer);
                return;
            }
            if (command.equals(Screen.getString(27)))
            {
                activeUnit.endTurn();
                finishAction();
                activePlayer = getItemAt(startX, startY);
                state = 0;
                Screen.sharedUtil.show(this);
                return;
            }
            if (command.equals("Exp / cheat") || command.equals("Exp"))
            {
                if (!ProgressForm.isExpActive())
                {
                    this.progress.startExpPurchase();
                    new Thread(this.progress).start();
                    Display.getDisplay(GameMIDlet.game).setCurrent(this.progress);
                    ProgressForm.sleepMillis(300L);
                    return;
                }
                showHint("Already in use!", layer, null, 1000, -1);
                return;
            }
            if (command.equals("Level / cheat"))
            {
                if (activeUnit.level < 10)
                {
                    this.progress.startLevelPurchase(activeUnit, this);
                    new Thread(this.progress).start();
                    Display.getDisplay(GameMIDlet.game).setCurrent(this.progress);
                    ProgressForm.sleepMillis(300L);
                    finishAction();
                    state = 0;
                    Screen.sharedUtil.show(this);
                    return;
                }
                showHint("Reached maximum!", layer, null, 1000, -1);
                return;
            }
            if (command.equals("Health / cheat") || command.equals("Health"))
            {
                this.progress.startHealthPurchase(activeUnit, this);
                new Thread(this.progress).start();
                Display.getDisplay(GameMIDlet.game).setCurrent(this.progress);
                ProgressForm.sleepMillis(300L);
                return;
            }
            if (command.equals("Gameislive"))
            {
                PlatformLinkThread pt = new PlatformLinkThread(Screen.sharedUtil);
                new Thread(pt).start();
                Thread.sleep(1000L);
                return;
            }
            if (command.equals(Screen.getString(79)))
            {
                refreshItemList(true);
                buildBagPanel((byte) 1, layer);
                return;
            }
            if (command.equals(Screen.getString(52)))
            {
                refreshItemList(false);
                buildBagPanel((byte) 0, layer);
                return;
            }
            if (command.equals(Screen.getString(77)))
            {
                buildShopPanel(layer);
                return;
            }
            if (command.equals(Screen.getString(29)))
            {
                buttonExit = showConfirm(null, Screen.formatStrings(101, new String[]{command, ""}), null, layer);
                return;
            }
            if (command.equals("Cheat-Menu"))
            {
                activeUnit = null;
                buildChoiceMenu(layer, menuLabels, null);
                Screen.sharedUtil.refreshHud();
            }
            if (command.equals(Screen.getString(21)))
            {
                buttonBack = showConfirm(null, Screen.formatStrings(101, new String[]{command, ""}), null, layer);
                return;
            }
            if (command.equals(Screen.getString(33)))
            {
                fightMenu.setFocusState((byte) 0, false);
                fightMenu.attachTo(layer);
                Screen.sharedUtil.show(fightMenu);
                return;
            }
            if (command.equals(Screen.getString(1)))
            {
                if (!ProgressForm.isFlagSeven())
                {
                    this.progress.startUnlockPurchase();
                    new Thread(this.progress).start();
                    Display.getDisplay(GameMIDlet.game).setCurrent(this.progress);
                    ProgressForm.sleepMillis(300L);
                    if (!ProgressForm.isFlagSeven())
                    {
                        return;
                    }
                }
                refreshItemList(false);
                loginDialog = buildListMenu(command, (byte) 0);
                loginDialog.attachTo(layer);
                Screen.sharedUtil.show(loginDialog);
                return;
            }
            if (command.equals(Screen.getString(110)))
            {
                if (!ProgressForm.isFlagSeven())
                {
                    this.progress.startUnlockPurchase();
                    new Thread(this.progress).start();
                    Display.getDisplay(GameMIDlet.game).setCurrent(this.progress);
                    ProgressForm.sleepMillis(300L);
                    if (!ProgressForm.isFlagSeven())
                    {
                        return;
                    }
                }
                buttonNext = showConfirm(null, Screen.formatStrings(101, new String[]{command, ""}), null, layer);
                return;
            }
            if (command.equals(Screen.getString(2)))
            {
                exitDialog = buildListMenu(command, (byte) 0);
                exitDialog.attachTo(layer);
                Screen.sharedUtil.show(exitDialog);
                return;
            }
            if (command.equals("Cheat gold"))
            {
                this.progress.startGoldPurchase();
                if (Display.getDisplay(GameMIDlet.game).getCurrent() != this.progress)
                {
                    new Thread(this.progress).start();
                    Display.getDisplay(GameMIDlet.game).setCurrent(this.progress);
                }
                ProgressForm.sleepMillis(300L);
                return;
            }
            if (command.equals("Reward"))
            {
                if (ProgressForm.isFlagSix())
                {
                    showHint("Already activated!", layer, null, 1000, -1);
                    return;
                }
                this.progress.startRewardPurchase();
                new Thread(this.progress).start();
                Display.getDisplay(GameMIDlet.game).setCurrent(this.progress);
                ProgressForm.sleepMillis(300L);
                return;
            }
            if (command.equals("转职包"))
            {
                if (!ProgressForm.isFlagTwo())
                {
                    this.progress.startClassChangePurchase();
                    new Thread(this.progress).start();
                    Display.getDisplay(GameMIDlet.game).setCurrent(this.progress);
                    ProgressForm.sleepMillis(300L);
                    return;
                }
                showHint("转职限制已经打开!", layer, null, 1000, -1);
            }
            if (command.equals(Screen.getString(31)))
            {
                compactUnits();
                if (fightType == 0 && !this.progress.isRoundUnlocked())
                {
                    if (ProgressForm.isActive())
                    {
                        this.progress.startRoundRepurchase();
                    }
                    else
                    {
                        this.progress.startRoundPurchase();
                    }
                    new Thread(this.progress).start();
                    Display.getDisplay(GameMIDlet.game).setCurrent(this.progress);
                    ProgressForm.sleepMillis(300L);
                    return;
                }
                new StringBuffer().append("round==").append(fightType).toString();
                new StringBuffer().append("worldRound==").append(dropMode).toString();
                if (fightType == 5)
                {
                    bigIcon = new Sprite("round07");
                }
                Screen.sharedUtil.show(this);
                saveSettings();
                dropOffset = 9;
                hudFontPopup.dirty = false;
                hudFontPopup.animating = false;
                hudFontPopup = null;
                return;
            }
            if (command.equals(Screen.getString(111)))
            {
                if (this.phase == 4)
                {
                    Screen.sharedUtil.show(this);
                    byte[] data = dreamData;
                    if (data == null)
                    {
                        data = GameScreen.readRecord("Dream2", 1);
                    }
                    loadGame(data, false);
                    return;
                }
                buttonPrev = showConfirm(null, Screen.formatStrings(101, new String[]{command, ""}), null, layer);
                return;
            }
        }
    }
}
