import java.util.Vector;

public final class BattleScreen extends Screen {
   Engine engine = null;
   public Sprite[] sprites;
   public long timestamp;
   public static final String[] KEY_SEQUENCES = {"1248124821", "18241824"};
   public OptionMenu headerPanel2;
   public OptionMenu hudLabelBottom;
   public OptionMenu cursorSprite3;
   public OptionMenu overlayMenu;
   public SpriteSheet bgSprite;
   public byte filterType = 99;
   public byte cost;
   public Vector messageQueue = new Vector();
   public Vector effectQueue = new Vector();
   public int viewWidth;
   public int screenHeight;
   public int baseX;
   public int halfHeight;
   public byte stage;
   public byte fightType = -1;
   public byte bitMode;

   private void findBreak(String text, int key) {
      this.addFilteredLine(text, key, -1, (Unit)null);
   }

   private void addFilteredLine(String text, int key, int fightFilter, Unit unitFilter) {
      if (text.trim().equals(""))
         return;
      if (unitFilter != null && unitFilter.unitType != key)
         return;
      if (fightFilter != -1 && this.fightType != fightFilter)
         return;

      OptionMenu item = this.createLabelFor(text, key, false);
      if (item == null)
         return;

      item.selectedItem = this.findItemByKey((byte) key);
      this.effectQueue.addElement(item);
   }

   private OptionMenu addHeaderItem(Unit unit) {
      OptionMenu item = new OptionMenu((byte) 33, 0, 0);
      item.selectedItem = unit;
      this.effectQueue.addElement(item);
      return item;
   }

   private OptionMenu addFrameItem(Unit unit, int startX, int startY, int targetX, int targetY, int startW, int startH, boolean add) {
      if (unit == null) {
         return null;
      }
      OptionMenu item = new OptionMenu((byte) 32, 0, 0);
      item.curX = startX;
      item.curY = startY;
      item.targetX = targetX;
      item.targetY = targetY;
      item.width2 = startW;
      item.height2 = startH;
      item.selectedItem = unit;
      if (add) {
         this.effectQueue.addElement(item);
      }
      return item;
   }

   private OptionMenu addOptionalFrame(Unit unit, boolean add) {
      if (unit != null && unit.hp > 0) {
         return this.addFrameItem(unit, unit.gridX, unit.gridY, unit.gridX, unit.gridY, unit.gridX, unit.gridY, add);
      } else {
         return null;
      }
   }

   private OptionMenu addLabelItem(String text1, String text2, int startY, int duration) {
      return this.createLabel(text1, text2, startY, -1, duration, 12, 15);
   }

   private OptionMenu createLabel(String text1, String text2, int startY, int textColor, int duration, int mode, int align) {
      OptionMenu item = new OptionMenu((byte) 10, mode, align);
      item.setSimpleLabel(text1, text2, this.width, textColor);
      item.setPosition(this.centerX, startY / 2, 3);
      item.owner = this;
      item.timer = duration;
      item.bgColor = 4602749;
      item.borderColor = 8417738;
      return item;
   }

   public final void addItemWithIcon(String title, String msg, Unit unit, Sprite icon, int titleColor) {
      OptionMenu item = this.addLabelItem(title, msg, this.screenHeight, 1000);
      item.markIcon = icon;
      item.selectedItem = unit;
      if (titleColor != -1) {
         item.textColor = titleColor;
      }

      if (unit.side == 1) {
         item.bgColor = 10366276;
         item.borderColor = 13584484;
      } else if (unit.side == 0) {
         item.bgColor = 4602749;
         item.borderColor = 8417738;
      }

      this.messageQueue.addElement(item);
   }

   private OptionMenu addSlotItem(int x1, int x2, Unit unit) {
      OptionMenu item = new OptionMenu((byte) 30, 12, 15);
      item.setPosition(this.centerX, this.halfHeight, 3);
      item.scoreBase = x1;
      item.scoreShown = x1;
      item.scoreBonus = x2;
      item.owner = this;
      item.selectedItem = unit;
      item.bgColor = 4602749;
      item.borderColor = 8417738;
      return item;
   }

   private OptionMenu createStatsItem(Unit unit, boolean promote) {
      OptionMenu item = new OptionMenu((byte) 31, 12, 3);
      if(!unit.elite && promote) {
         ++unit.kind2;
         unit.setTitle();
         unit.moveType = Unit.getSkillTier(unit.kind2);
         unit.elite = Unit.isSpecialSkill(unit.kind2);
         unit.equipTier = Unit.getSkillIcon(unit.unitType, unit.kind2);
         unit.level = 1;
      }

      Unit.applyClassTemplate(unit, unit.kind2, unit.kind2);
      unit.applyBaseStats();
      int[] stats = Unit.toStatArray(unit, true);
      unit.resetUnit(true);
      this.updateSubordinates(unit, false);
      Sprite[] icons = new Sprite[6];
      String[] values = new String[6];

      // entries 0 and 1 come from stats 0 and 1, the rest skip stats 2..4
      for(int idx = 0; idx < 6; ++idx) {
         int statIdx = idx;
         if(idx >= 2) {
            statIdx = idx + 3;
         }

         values[idx] = String.valueOf(stats[statIdx]);
      }

      icons[0] = this.bgSprite.frames[0];
      icons[1] = this.bgSprite.frames[3];
      icons[2] = this.bgSprite.frames[4];
      icons[3] = this.bgSprite.frames[1];
      icons[4] = this.bgSprite.frames[5];
      icons[5] = this.bgSprite.frames[2];
      values[1] = String.valueOf(stats[1]) + "-" + String.valueOf(stats[2]);
      item.setPicker(values, icons, true);
      item.setPosition(this.centerX, this.halfHeight, 3);
      item.owner = this;
      item.selectedItem = unit;
      item.bgColor = 4602749;
      item.borderColor = 8417738;
      return item;
   }

   public final void addHeroEntry(Unit unit, boolean promote) {
      String caption = promote?Screen.getString(54):Screen.getString(78);
      OptionMenu item = this.addLabelItem(unit.name, caption, this.screenHeight, 1000);
      item.textColor = 16776960;
      item.selectedItem = unit;
      item.bgColor = 4602749;
      item.borderColor = 8417738;
      this.messageQueue.addElement(item);
      if(promote) {
         this.messageQueue.addElement(this.createStatsItem(unit, true));
      } else {
         ++unit.level;
         this.messageQueue.addElement(this.createStatsItem(unit, false));
      }

   }

   private byte[] findMatchingRecord(Vector records) {
      for(int i = 0; i < records.size(); ++i) {
         byte[] entry = (byte[])records.elementAt(i);
         if(entry[0] == this.filterType && entry[1] == this.cost) {
            return entry;
         }
      }

      return null;
   }

   private void buildPager(String entryLabel, String text, byte type, OptionMenu target) {
      this.bitMode = type;
      this.headerPanel2 = new OptionMenu((byte) 15, 15, 15);
      this.headerPanel2.maxHeight = this.height;
      int total = 1;
      if (type == 1) {
         total = 11;
      }
      String[] items = new String[total];

      for (int idx = 1; idx <= total; idx++) {
         items[idx - 1] = entryLabel + " " + idx + "/" + total;
      }

      this.hudLabelBottom = new OptionMenu((byte) 14, 12, 15);
      this.hudLabelBottom.setList(items, this.viewWidth, -1);
      this.hudLabelBottom.bgColor = 4602749;
      this.hudLabelBottom.borderColor = 8417738;
      this.cursorSprite3 = new OptionMenu((byte) 10, 12, 15);
      this.cursorSprite3.setSimpleLabel((String)null, text, this.viewWidth, this.height - this.hudLabelBottom.height2);
      OptionMenu page = this.cursorSprite3;
      this.cursorSprite3.bgColor = 4602749;
      page.borderColor = 4602749;
      int offset = 0;
      OptionMenu selectItem = this.headerPanel2;
      OptionMenu deselectItem = this.hudLabelBottom;
      selectItem.addChild(deselectItem, this.baseX, offset, 17);
      offset += this.hudLabelBottom.height2;
      selectItem.addChild(page, this.baseX, offset, 17);
      this.headerPanel2.updatePage(target);
      this.headerPanel2.locked = true;
      Screen.sharedUtil.openMenu(this.headerPanel2);
   }

   private OptionMenu addActionButton(String title, String msg, OptionMenu parent, Screen owner) {
      OptionMenu item = this.addLabelItem(title, msg, this.screenHeight, -1);
      item.setKeyEnabled((byte) 0, true);
      item.setOwner(owner);
      item.borderColor = 4602749;
      item.bgColor = 4602749;
      item.parent = parent;
      Screen.sharedUtil.openMenu(item);
      return item;
   }
}
