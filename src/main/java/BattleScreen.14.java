import java.util.Vector;

public final class BattleScreen extends Screen {
   ProgressForm progressForm = null;
   public static byte bottomMargin = 44;
   public Sprite[] effectSprites;
   public long lastTick;
   public static final String[] CHEAT_CODES = {"1248124821", "18241824"};
   public OptionMenu cursorSprite3;
   public OptionMenu bagPanel;
   public OptionMenu equipLayer;
   public OptionMenu commanderPanel;
   public OptionMenu actionButtonB;
   public OptionMenu avatarPanel;
   public OptionMenu equipMenu;
   public OptionMenu bagList;
   public OptionMenu cheatLabel;
   public OptionMenu cheatToggle;
   public OptionMenu closeButton;
   public Sprite2 headSprite;
   public Sprite2 attackIcons;
   public Sprite2 footSprite;
   public Sprite2 pieceSprite;
   public Sprite2 board;
   public Sprite battleEffect;
   public Sprite effectSprite;
   public Sprite critEffect;
   public Sprite2 cursorSprite2;
   public Sprite2 coinIcon;
   public Sprite2 keyIcon;
   public Unit activeUnit;
   public Unit deadUnit;
   public byte mode;
   public byte cost;
   public byte selectedIndex;
   public int statusValue;
   public Vector units = new Vector();
   public Vector actionButtons;
   public Vector actorList;
   public int viewWidth;
   public int screenHeight;
   public int baseX;
   public int halfHeight;
   public int offsetX;
   public byte phase;
   public short bonusLevel = 1;
   public short bonusCount;
   public byte bonusFlag;
   public String[] cheatTitles = {Screen.getString(50), Screen.getString(51)};
   public String[] helpTexts;
   public String[] commandLabels;
   public String[] commandValues;
   public Sprite[] commandIcons;
   public String[] dialogLabels;
   public String[] dialogLabelsAlt;
   public Sprite[] dialogEntries;
   public OptionMenu mainMenu;
   public OptionMenu infoWidget;
   public OptionMenu detailWidget;
   public OptionMenu duelPanel;
   public OptionMenu duelList;
   public OptionMenu[] duelSlots;
   public byte menuMode;
   public OptionMenu mergePanel;
   public OptionMenu mergeLeft;
   public OptionMenu mergeRight;
   public OptionMenu[] mergeSlots;
   public OptionMenu headerPanel;
   public OptionMenu headerText;
   public OptionMenu[] choiceWidgets;
   public String[] promptLabels;
   public String[] optionLabelsA;
   public String[] optionLabelsB;
   public OptionMenu orderListWidget;
   public OptionMenu[] orderItemsArr;
   public OptionMenu panelP;

   private OptionMenu buildChoiceMenu(Screen owner, String[] choices, byte[] flags) {
      if (choices != null && choices.length != 0) {
         OptionMenu menu = new OptionMenu((byte)11, 12, 3);
         if (height <= 128) {
            menu.setGrid(choices, baseX, centerY, -1, height - 14, 3, 0, critEffect);
         } else {
            menu.setGrid(choices, baseX, halfHeight, -1, screenHeight - 14, 3, 0, critEffect);
         }

         menu.drawSelection = false;
         menu.borderColor = 8417738;
         menu.prevSelect = 100;
         menu.setOwner(owner);
         if (flags != null) {
            menu.setKeyEnabled((byte)1, false);
         }

         Screen.sharedUtil.addLayer(menu);
         return menu;
      } else {
         return null;
      }
   }

   private OptionMenu buildTabbedMenu(Screen owner, byte tab) {
      OptionMenu panel;
      (panel = new OptionMenu((byte)15, 15, 15)).maxHeight = height;
      OptionMenu title;
      (title = new OptionMenu((byte)10, 0, 15)).bgColor = 4602749;
      title.borderColor = 8417738;
      title.setSimpleLabel(null, tab == 0 ? Screen.getString(3) : Screen.getString(92), viewWidth, -1);
      panel.addChild(title, 0, 0, 20);
      int rowY = title.height2;
      String[] labels = tab == 0 ? GameScreen.stringTable : promptLabels;
      int rowHeight = (height - rowY) / labels.length;
      int remainder = (height - rowY) % labels.length;
      OptionMenu[] rowLabels = new OptionMenu[labels.length];
      choiceWidgets = new OptionMenu[labels.length];

      for(int row = 0; row < labels.length; ++row) {
         int labelStyle = 8;
         if (row != 0) {
            labelStyle = 9;
         }

         if (row != 2) {
            labelStyle |= 2;
         }

         rowLabels[row] = new OptionMenu((byte)10, labelStyle, 15);
         int labelHeight = rowHeight;
         if (row == labels.length - 1) {
            labelHeight += remainder;
         }

         // narrow screens drop the two-character prefix of the built-in labels
         if (viewWidth <= 128 && tab == 0) {
            rowLabels[row].setSimpleLabel(null, labels[row].substring(2), baseX, labelHeight);
         } else {
            rowLabels[row].setSimpleLabel(null, labels[row], baseX, labelHeight);
         }

         panel.addChild(rowLabels[row], 0, rowY, 20);
         OptionMenu rowLabel = rowLabels[row];
         rowLabels[row].bgColor = 4602749;
         rowLabel.borderColor = 4602749;
         int choiceStyle = 4;
         if (row != 0) {
            choiceStyle = 5;
         }

         if (row != 2) {
            choiceStyle |= 2;
         }

         choiceWidgets[row] = new OptionMenu((byte)14, choiceStyle, 15);
         if (tab == 0) {
            choiceWidgets[row].setList(helpTexts, baseX, rowLabels[row].height2);
            choiceWidgets[row].cursor = GameScreen.soundFlags[row] ? 0 : 1;
         } else if (row == 0) {
            Vector candidates = new Vector();
            int size = units.size();

            for(int index = 0; index < size; ++index) {
               Unit unit;
               if (!(unit = (Unit)units.elementAt(index)).hasStatus((byte)1) && unit.unitType < 40 && unit.side == 0) {
                  candidates.addElement(unit);
               }
            }

            choiceWidgets[row].items = new Unit[candidates.size()];
            candidates.copyInto(choiceWidgets[row].items);
            String[] names = new String[choiceWidgets[row].items.length];

            for(int index = 0; index < names.length; ++index) {
               names[index] = choiceWidgets[row].items[index].name;
            }

            choiceWidgets[row].setList(names, baseX, rowLabels[row].height2);

            for(int index = 0; index < choiceWidgets[row].items.length; ++index) {
               if (choiceWidgets[row].items[index] == Unit.lastUnit) {
                  choiceWidgets[row].cursor = index;
               }
            }
         } else if (row == 1) {
            choiceWidgets[row].setList(optionLabelsA, baseX, rowLabels[row].height2);
            choiceWidgets[row].cursor = (Unit.defaultLevel & 1) == 0 ? 0 : 1;
         } else if (row == 2) {
            choiceWidgets[row].setList(optionLabelsB, baseX, rowLabels[row].height2);
            choiceWidgets[row].cursor = (Unit.defaultLevel & 4) == 0 ? 0 : 1;
         }

         OptionMenu choice = choiceWidgets[row];
         choiceWidgets[row].bgColor = 4602749;
         choice.borderColor = 4602749;
         panel.addChild(choiceWidgets[row], centerX, rowY, 20);
         rowY += rowLabels[row].height2;
      }

      panel.focusIndex = 2;
      panel.setOwner(owner);
      Screen.sharedUtil.addLayer(panel);
      return panel;
   }

   private OptionMenu showNotice(String text, Screen owner, OptionMenu parentMenu, int duration, int borderFlag) {
      OptionMenu notice;
      (notice = new OptionMenu((byte)10, 12, 15)).setSimpleLabel(null, text, width, -1);
      notice.setPosition(centerX, centerY, 3);
      notice.timer = duration;
      notice.textColor = 16776960;
      if (borderFlag != -1) {
         notice.borderColor = 207965;
      }

      notice.bgColor = 207965;
      notice.parent = parentMenu;
      notice.setOwner(owner);
      Screen.sharedUtil.addLayer(notice);
      return notice;
   }

   private String getRank() {
      int partyStats = Unit.sumPartyStats();
      return bonusCount == 0 && bonusFlag < 4 && bonusLevel <= 200 || partyStats > 4000 ? "SSS" : (bonusCount < 3 && bonusFlag < 8 && bonusLevel <= 220 || partyStats > 3000 ? "S" : (bonusCount < 6 && bonusFlag < 12 && bonusLevel <= 240 ? "A" : (bonusCount < 9 && bonusFlag < 16 && bonusLevel <= 300 ? "B" : "C")));
   }

   private void clearPanels() {
      orderListWidget = null;
      orderItemsArr = null;
      panelP = null;
      bagList = null;
      cheatLabel = null;
      equipLayer = null;
      closeButton = null;
      equipMenu = null;
      commanderPanel = null;
      actionButtonB = null;
      bagPanel = null;
   }

   private OptionMenu buildOrderList(byte[] order) {
      return rebuildOrderList(order, -1, false);
   }

   private OptionMenu rebuildOrderList(byte[] order, int margin, boolean alternate) {
      orderItemsArr = null;
      orderItemsArr = createTabLayers(order[0], margin, alternate, 12);
      if (orderListWidget == null) {
         orderListWidget = new OptionMenu((byte)16, 15, 15);
         orderListWidget.maxHeight = height;
      } else {
         orderListWidget.children.removeAllElements();
      }

      for(int index = 0; index < orderItemsArr.length; ++index) {
         orderListWidget.addChild(orderItemsArr[index], 0, height, 36);
      }

      orderListWidget.pageCount = orderItemsArr.length;
      orderListWidget.focusIndex = 0;
      return orderListWidget;
   }

   private void buildPairPanel(Unit first, Unit second, Screen owner) {
      if (first.inventory.size() <= 0 && second.inventory.size() <= 0) {
         return;
      }

      duelPanel = new OptionMenu((byte)15, 15, 15);
      duelPanel.maxHeight = height;
      duelPanel.selectedItem = first;
      duelPanel.lastItem = second;
      int column = 0;
      String[] names = new String[]{first.name, second.name};
      this.duelList = new OptionMenu((byte)14, 15, 15);
      this.duelList.setChoices(names, width, -1, critEffect, (byte)1);
      this.duelList.animated = false;
      OptionMenu list = this.duelList;
      this.duelList.bgColor = 8417738;
      list.borderColor = 8417738;
      duelPanel.addChild(this.duelList, 0, 0, 0);
      int slotY = 0 + this.duelList.height2;
      int slotHeight = (height - slotY) / 2;
      duelSlots = new OptionMenu[2];

      for(int slot = 0; slot < duelSlots.length; ++slot) {
         Unit holder = slot == 0 ? first : second;
         duelSlots[slot] = createItemLayer(holder, holder.inventory, 0, slotY, viewWidth, slotHeight, true, critEffect, (byte)14, (byte)15, 20, true);
         OptionMenu slotMenu = duelSlots[slot];
         duelSlots[slot].borderColor = 2182279;
         slotMenu.bgColor = 2182279;
         duelPanel.addChild(duelSlots[slot], 0, slotY, 0);
         slotY += duelSlots[slot].height2;
      }

      // only the side that holds items starts out selectable
      if (duelSlots[0].itemCount > 0) {
         duelSlots[1].drawSelection = false;
         duelSlots[1].active = false;
      } else {
         duelSlots[0].drawSelection = false;
         duelSlots[0].active = false;
         this.duelList.cursor = 1;
      }

      duelPanel.locked = true;
      duelPanel.setKeyEnabled((byte)0, false);
      this.duelList.setKeyEnabled((byte)0, true);
      duelPanel.setOwner(owner);
      Screen.sharedUtil.addLayer(duelPanel);
   }

   private void buildSelectionPanel(Vector entries, byte selectedIndex, Screen owner) {
      if (entries.size() <= 0) {
         return;
      }

      this.selectedIndex = selectedIndex;
      new StringBuffer().append("playerControl.screenX + offsetX=").append(activeUnit.screenX).append(offsetX).toString();
      int column = 0;
      bagPanel = new OptionMenu((byte)15, 15, 15);
      bagPanel.maxHeight = height;
      bagPanel.bgColor = 7096445;
      OptionMenu header = new OptionMenu((byte)40, 6, 11);
      byte group;
      if ((group = Unit.getKindGroup(activeUnit.kind)) == 4 && this.selectedIndex == 1) {
         header.variant = 3;
      } else if (group != 1 && group != 2 && group != 3 || this.selectedIndex != 1) {
         header.variant = 0;
      } else {
         header.variant = 2;
      }

      header.bgColor = 7096445;
      header.borderColor = 7096445;
      bagPanel.addChild(header, 0, 14, 20);
      int listY = 14 + header.height2;
      if (this.selectedIndex == 1) {
      }

      bagList = createItemLayer(activeUnit, entries, 0, listY, -1, 65, true, critEffect, (byte)5, (byte)15, 20, true);
      bagList.bgColor = 7096445;
      bagList.borderColor = 7096445;
      bagPanel.addChild(bagList, 0, listY, 20);
      int listWidth = bagList.width;
      if (header.width >= listWidth) {
         header.width = listWidth;
      }

      if (this.selectedIndex == 1) {
         closeButton = new OptionMenu((byte)42, 12, 3);
      } else {
         closeButton = new OptionMenu((byte)41, 12, 3);
      }

      closeButton.bgColor = 4602749;
      closeButton.borderColor = 4602749;
      closeButton.entries = entries;
      closeButton.height2 = 44;
      bagPanel.addChild(closeButton, 0, height - closeButton.height2, 20);
      bagPanel.setOwner(owner);
      bagPanel.setKeyEnabled((byte)0, true);
      bagPanel.locked = true;
      Screen.sharedUtil.addLayer(bagPanel);
   }

   private void buildUnitInfoPanel(Unit unit, Screen owner) {
      this.selectedIndex = 0;
      int top = 0;
      this.bagPanel = new OptionMenu((byte)15, 15, 15);
      this.bagPanel.maxHeight = this.height;
      this.bagPanel.bgColor = 7096445;
      this.avatarPanel = new OptionMenu((byte)5, 14, 15);
      this.avatarPanel.selectedItem = unit;
      this.avatarPanel.bgColor = 7096445;
      this.avatarPanel.borderColor = 7096445;
      this.bagPanel.addChild(this.avatarPanel, this.baseX, 0, 17);
      top += this.avatarPanel.height2;
      OptionMenu caption;
      (caption = new OptionMenu((byte)40, 14, 15)).bgColor = 7096445;
      caption.borderColor = 7096445;
      this.bagPanel.addChild(caption, this.baseX, top, 17);
      top += caption.height2;
      this.bagList = this.createItemLayer(unit, unit.inventory, 0, top, this.viewWidth, this.height - top - 43, true, this.critEffect, (byte)15, (byte)15, 20, true);
      this.bagList.bgColor = 7096445;
      this.bagList.borderColor = 7096445;
      this.bagPanel.addChild(this.bagList, 0, top, 20);
      top += this.bagList.height2;
      this.closeButton = new OptionMenu((byte)41, 12, 15);
      this.closeButton.bgColor = 4602749;
      this.closeButton.borderColor = 4602749;
      this.closeButton.entries = unit.inventory;
      this.closeButton.height2 = this.height - top;
      this.closeButton.dirty = true;
      this.bagPanel.addChild(this.closeButton, this.baseX, top, 17);
      this.bagPanel.setOwner(owner);
      this.bagPanel.setKeyEnabled((byte)0, false);
      this.bagPanel.locked = true;
      Screen.sharedUtil.addLayer(this.bagPanel);
   }

   private void buildOrderStrings(Vector orders) {
      int size = orders.size();
      Vector labels = new Vector(size);
      Vector values = new Vector(size);

      for(int index = 0; index < size; ++index) {
         byte[] order = (byte[])orders.elementAt(index);
         if (selectedIndex == 1) {
            labels.addElement(Screen.getString(233 + order[0]));
         } else {
            labels.addElement(Screen.getString(185 + order[0]));
         }

         byte category;
         if ((category = Unit.getItemCategory(order[0])) == -1) {
            if (order[1] == 0) {
               values.addElement("/");
            } else {
               values.addElement(String.valueOf(order[1]));
            }
         }
      }

      commandLabels = null;
      commandIcons = null;
      commandValues = null;
      commandLabels = new String[labels.size()];
      commandValues = new String[values.size()];
      labels.copyInto(commandLabels);
      values.copyInto(commandValues);
   }

   private void buildUnitLists(Vector entries) {
      int size = entries.size();
      Vector names = new Vector(size);
      Vector icons = new Vector(size);
      Vector details = new Vector(size);

      for(int index = 0; index < size; ++index) {
         Unit unit;
         if ((unit = (Unit)entries.elementAt(index)) == null) {
            names.addElement("-------------");
            icons.addElement((Sprite)null);
            details.addElement("-------------");
         } else {
            names.addElement(new StringBuffer().append(" ").append(unit.name).toString());
            int column = 0;
            if (unit.kind >= 0 && unit.kind <= 9) {
               byte portrait = Unit.getPortraitIndex(unit.unitType);
               icons.addElement(keyIcon.frames[portrait]);
            } else {
               icons.addElement(unit.icons[0]);
            }

            details.addElement(new StringBuffer().append("\u0423\u0440 ").append(unit.level).append("    ").append(unit.title).toString());
         }
      }

      dialogLabels = null;
      dialogEntries = null;
      dialogLabelsAlt = null;
      dialogLabels = new String[names.size()];
      dialogEntries = new Sprite[icons.size()];
      dialogLabelsAlt = new String[details.size()];
      names.copyInto(dialogLabels);
      icons.copyInto(dialogEntries);
      details.copyInto(dialogLabelsAlt);
   }

   private void compactUnits() {
      this.dialogLabels = null;
      this.dialogEntries = null;
      this.dialogLabelsAlt = null;
      this.actionButtons = null;
      Vector remaining = new Vector();

      Unit unit;
      int index;
      for(index = 0; index < this.units.size(); ++index) {
         if ((unit = (Unit)this.units.elementAt(index)) != null) {
            remaining.addElement(unit);
         }
      }

      for(index = 0; index < remaining.size(); ++index) {
         unit = (Unit)remaining.elementAt(index);
         if (unit.hp < unit.maxHp) {
            unit.hp = unit.maxHp;
         }

         if (unit.mp < unit.maxMp) {
            unit.mp = unit.maxMp;
         }
      }

      this.units = remaining;
   }

   // Moves an item from source into target: appended when targetIndex is at the end, swapped otherwise.
   private static int swapOrders(Unit target, Unit source, int targetIndex, int sourceIndex) {
      if (sourceIndex >= 0 && sourceIndex < source.inventory.size() && targetIndex >= 0 && targetIndex <= target.inventory.size()) {
         byte[] moved;
         byte[] replaced;
         if (targetIndex >= target.inventory.size()) {
            moved = (byte[])source.inventory.elementAt(sourceIndex);
            target.inventory.addElement(moved);
            source.inventory.removeElementAt(sourceIndex);
            return 0;
         } else {
            moved = (byte[])source.inventory.elementAt(sourceIndex);
            replaced = (byte[])target.inventory.elementAt(targetIndex);
            source.inventory.setElementAt(replaced, sourceIndex);
            target.inventory.setElementAt(moved, targetIndex);
            return 1;
         }
      } else {
         return -1;
      }
   }

   private void showUnitInfo() {
      Unit unit = this.mainMenu.items[this.mainMenu.cursor];
      this.infoWidget.iconWidth = 0;
      this.infoWidget.setIconLabel(unit.icons[0], null, unit.name, this.infoWidget.width, -1, (byte)3);
      this.fillLayerItems(unit.inventory, true, this.detailWidget);
      this.detailWidget.setMenu(this.commandLabels, this.commandIcons, this.commandValues, true, 0, this.detailWidget.targetY, this.viewWidth, this.detailWidget.height2, 0, 0, null, true, false);
      this.infoWidget.onStart();
      this.detailWidget.onStart();
   }

   private static int getHalfCost(byte[] order) {
      return order != null && order[1] > 0 ? Unit.getStat((byte)7, order[0]) / 2 : 1;
   }

   private void updateOrderCost(boolean showCost) {
      byte[] order = (byte[])this.mergeRight.entries.elementAt(this.mergeRight.cursor);
      this.buildOrderList(order);
      if (this.menuMode == 1 && showCost) {
         int price = Unit.getStat((byte)7, order[0]);
         if (this.mergeLeft != null && this.mergeLeft.cursor == 1) {
            price = getHalfCost(order);
         }

         this.mergeSlots[1].setSimpleLabel(null, String.valueOf(price), this.centerX, -1);
      }

   }

   private void refreshSelection(boolean rebuildList, boolean rebuildOrders) {
      if (rebuildList) {
         int scrollWidth = this.cursorSprite2.frameWidth;
         if (this.bagList.entries.size() <= 3) {
            scrollWidth = 0;
         }

         this.fillLayerItems(this.bagList.entries, false, this.bagList);
         this.bagList.setMenu(this.commandLabels, null, this.commandValues, false, this.bagList.targetX, this.bagList.targetY, this.bagList.width - scrollWidth, 65, 0, 0, this.critEffect, false, false);
      }

      if (rebuildOrders) {
         this.rebuildOrderList((byte[])this.bagList.entries.elementAt(this.bagList.cursor), bottomMargin, this.selectedIndex == 2 || this.selectedIndex == 4);
         this.bagPanel.addChild(this.bagList, this.bagList.targetX, this.bagList.targetY, 0);
      }

   }

   private Vector getUnitList(int source, Unit unit) {
      Vector list = null;
      if (source == 1) {
         list = unit.inventory;
      } else if (this.menuMode == 2) {
         list = Unit.itemTypes;
      } else if (this.menuMode == 1) {
         list = Unit.createStartItems();
      }

      return list;
   }

   private void resetSelection() {
      if (this.menuMode == 1) {
         this.mergeSlots[1].setSimpleLabel(null, "", this.centerX, -1);
      }

      this.mergeLeft.selectAnchor = -1;
      this.mergeLeft.state = 2;
      this.mergeLeft.cursorVisible = true;
      this.mergeRight.cursor = 0;
      this.mergeRight.firstRow = 0;
      OptionMenu right = this.mergeRight;
      this.mergeRight.active = false;
      right.drawSelection = false;
      this.mergeRight.cursorVisible = false;
      if (this.orderListWidget != null) {
         this.orderListWidget.active = false;
      }

      this.mergeLeft.active = true;
      this.mergePanel.onStart();
      this.mergePanel.forceRedraw = false;
   }

   private void buildOrderPanel(byte menuMode, Screen owner, Unit unit) {
      this.menuMode = menuMode;
      Vector list = this.getUnitList(0, unit);
      String[] titles = new String[]{""};
      if (menuMode == 1 || menuMode == 2) {
         this.mergePanel = new OptionMenu((byte)15, 15, 15);
         this.mergeLeft = new OptionMenu((byte)14, 15, 15);
         this.mergeRight = new OptionMenu((byte)11, 14, 15);
         if (menuMode == 1) {
            titles = this.cheatTitles;
         } else {
            titles = new String[]{Screen.getString(45), unit.name};
         }
      }

      this.mergePanel.maxHeight = this.height;
      this.mergePanel.selectedItem = unit;
      int column = 0;
      this.mergeLeft.setChoices(titles, this.width, -1, this.critEffect, (byte)1);
      this.mergeLeft.selectAnchor = -1;
      this.mergeLeft.bgColor = 8417738;
      this.mergeLeft.borderColor = 8417738;
      this.mergePanel.addChild(this.mergeLeft, 0, 0, 0);
      int top = 0 + this.mergeLeft.height2;
      if (this.menuMode == 1) {
         this.mergeSlots = new OptionMenu[2];

         for(int slot = 0; slot < this.mergeSlots.length; ++slot) {
            this.mergeSlots[slot] = new OptionMenu((byte)1, 14, 15);
            String text;
            if (slot == 0) {
               text = Integer.toString(Unit.maxMoney);
            } else {
               text = "";
            }

            this.mergeSlots[slot].setSimpleLabel(null, text, this.centerX, -1);
            if (slot == 0) {
               this.mergePanel.addChild(this.mergeSlots[slot], 0, top, 0);
            } else {
               this.mergePanel.addChild(this.mergeSlots[slot], this.centerX, top, 0);
            }

            this.mergeSlots[slot].active = false;
            this.mergeSlots[slot].alignRight = true;
            this.mergeSlots[slot].bgColor = 4602749;
            this.mergeSlots[slot].borderColor = 8417738;
         }

         top += this.mergeSlots[0].height2;
      }

      byte[] firstOrder;
      if (list.size() > 0) {
         this.fillLayerItems(list, true, this.mergeRight);
         firstOrder = (byte[])list.elementAt(0);
      } else {
         this.fillLayerItems(unit.inventory, true, this.mergeRight);
         firstOrder = (byte[])unit.inventory.elementAt(0);
         this.mergeLeft.cursor = 1;
      }

      this.orderListWidget = this.buildOrderList(firstOrder);
      this.orderListWidget.active = false;
      this.mergeRight.setMenu(this.commandLabels, this.commandIcons, this.commandValues, true, 0, top, this.viewWidth, this.height - top - this.orderItemsArr[0].height2, 0, 0, this.critEffect, true, false);
      OptionMenu right = this.mergeRight;
      this.mergeRight.active = false;
      right.drawSelection = false;
      this.mergeRight.cursorVisible = false;
      OptionMenu rightList = this.mergeRight;
      this.mergeRight.borderColor = 2182279;
      rightList.bgColor = 2182279;
      if (menuMode == 2) {
         this.mergeRight.bgColor = 4602749;
         this.mergeRight.borderColor = 8417738;
         this.mergeRight.prevSelect = 100;
      }

      this.mergePanel.addChild(this.mergeRight, 0, top, 0);
      this.mergePanel.addChild(this.orderListWidget, 0, 0, 20);
      this.mergePanel.locked = true;
      this.mergePanel.setKeyEnabled((byte)0, false);
      this.mergeLeft.setKeyEnabled((byte)0, true);
      this.mergeRight.setKeyEnabled((byte)0, true);
      this.mergeRight.setKeyEnabled((byte)1, true);
      this.mergePanel.setOwner(owner);
      Screen.sharedUtil.addLayer(this.mergePanel);
   }

   private void buildHeader(Screen owner) {
      this.headerPanel = new OptionMenu((byte)15, 15, 15);
      this.headerPanel.maxHeight = this.height;
      this.headerPanel.bgColor = 0;
      this.headerPanel.borderColor = 0;
      int rowHeight;
      int top = rowHeight = this.height / 4;
      OptionMenu title;
      (title = new OptionMenu((byte)10, 15, 15)).setSimpleLabel(null, Screen.getString(12), this.viewWidth, rowHeight);
      title.hasBackdrop = false;
      this.headerPanel.addChild(title, 0, top, 20);
      int listTop = top + rowHeight;
      this.headerText = new OptionMenu((byte)14, 15, 15);
      this.headerText.setList(this.helpTexts, this.baseX, rowHeight);
      this.headerText.bgColor = 0;
      this.headerText.borderColor = 0;
      this.headerText.noDivider = true;
      this.headerText.cursor = 1;
      this.headerPanel.addChild(this.headerText, this.centerX >> 1, listTop, 20);
      this.headerPanel.focusIndex = 1;
      this.headerPanel.setOwner(owner);
      this.headerPanel.setKeyEnabled((byte)1, false);
      this.headerPanel.setKeyEnabled((byte)0, true);
      Screen.sharedUtil.addLayer(this.headerPanel);
   }

   private void refreshAllSoldiers() {
      for(int index = 0; index < units.size(); ++index) {
         Unit soldier;
         if ((soldier = (Unit)units.elementAt(index)).kind >= 20 && soldier.kind <= 29) {
            new StringBuffer().append("soldier.id==").append(soldier.unitType).toString();
            Unit commander = findUnit(soldier.commanderId);
            new StringBuffer().append("-----commander.id==").append(commander.unitType).toString();
            refreshSoldiers(commander, true);
         }
      }
   }

   // Re-applies the commander to each of its soldiers; without restoreFull the current hp/mp are kept within the new maximum.
   private void refreshSoldiers(Unit commander, boolean restoreFull) {
      for(int index = 0; index < this.units.size(); ++index) {
         Unit soldier;
         if ((soldier = (Unit)this.units.elementAt(index)).kind >= 20 && soldier.kind <= 29 && soldier.commanderId == commander.unitType) {
            short hp = soldier.hp;
            short mp = soldier.mp;
            Unit.setupKind(soldier, soldier.kind, soldier.kind);
            soldier.applyCommander(commander);
            soldier.updateStats();
            if (!restoreFull) {
               soldier.refreshState();
               if (hp > soldier.maxHp) {
                  soldier.hp = soldier.maxHp;
               } else {
                  soldier.hp = hp;
               }

               if (mp > soldier.maxMp) {
                  soldier.mp = soldier.maxMp;
               } else {
                  soldier.mp = mp;
               }
            } else {
               soldier.hp = soldier.maxHp;
               soldier.mp = soldier.maxMp;
            }
         }
      }
   }
}
