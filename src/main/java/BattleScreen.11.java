import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends Screen {
	ProgressForm progressForm = null;
	public Sprite[] sprites;
	public long timestamp;
	public static final String[] CHEAT_CODES = {
			"1248124821",
			"18241824"
	};
	public byte bwHalf;
	public OptionMenu menu;
	public OptionMenu[] menus;
	public OptionMenu listMenu;
	public OptionMenu textMenu;
	public OptionMenu hudFontPopup;
	public OptionMenu overlayMenu;
	public Sprite bigIcon;
	public Sprite smallIcon;
	public Sprite[] digitSprites = new Sprite[9];
	public Sprite2 effectSprite;
	public Sprite battleEffect;
	public Sprite2 cameraSprite;
	public Sprite2 hitSprite;
	public Unit activeUnit;
	public Vector unitList = new Vector();
	public Vector shotList = new Vector();
	public int cursorX;
	public int cursorY;
	public int viewWidth;
	public int screenHeight;
	public int cameraX;
	public int cameraY;
	public byte phase;
	public byte state;
	public byte introState;
	public byte fightType = -1;
	public byte level = 1;
	public short bonusLevel = 1;
	public short bonusCount;
	public byte bonusFlag;
	public int progress;
	public boolean flagA;
	public int countA;
	public boolean flagC;
	public boolean flagD;
	public int countB;
	public boolean busy;
	public int countC;
	public boolean flagG;
	public boolean flagH;
	public boolean actionDone = true;
	public boolean acceptInput = true;
	public Unit hoverUnit;
	public Unit playerFour;
	public int barOffset;
	public boolean cursorMoved;
	public int gridWidth;
	public int mapPixelWidth;
	public int mapPixelHeight;
	public int selectTicks;
	public boolean dropReady;
	public int dropStep;
	public int dropLimit;
	public boolean dropActive;
	public int dropCount2;
	public int[] cheatBits = new int[3];
	public int dropLevelA = 0;
	public Unit[] allUnits;
	public byte dropSeed;
	public int dropOffset;
	public byte dropMode;
	public static byte difficulty;
	public static byte[] dreamData;
	public byte rewardKind;
	public OptionMenu loginDialog;
	public OptionMenu exitDialog;
	public OptionMenu menuD;
	public OptionMenu menuE;
	public String[] dreamNames;
	public static byte[] dreamFlags;
	public static byte[] rewardCosts;
	public static byte[] rewardLevels;
	public static short[] rewardValues;
	public static short playMinutes;
	public static long rewardTimeA;
	public static long elapsedTime;
	public byte menuKind = 0;
	public byte cheatFlag;
	public String[] altSlotNames;

	// Serializes the game state; skipPos leaves out the cursor position.
	private byte[] packSave(boolean skipPos) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		out.writeByte(this.fightType);
		new StringBuffer().append("saveGame--curPayTimes=").append(difficulty).toString();

		if (!skipPos) {
			out.writeByte(this.cursorX);
			out.writeByte(this.cursorY);
		}

		out.writeByte(this.bonusFlag);
		out.writeShort(this.bonusCount);
		out.writeShort(this.bonusLevel);
		out.writeShort(playMinutes);
		out.writeByte(this.dropLevelA);
		out.writeByte(this.dropMode);
		out.writeByte(this.dropSeed);
		out.writeByte(this.dropOffset);
		out.writeByte(this.level);
		out.writeInt(this.cheatBits[0]);
		out.writeInt(Unit.maxMoney);
		new StringBuffer().append("Model.goodsInList.size()").append(Unit.itemTypes.size()).toString();
		out.writeByte(Unit.itemTypes.size());

		int goodsCount = Unit.itemTypes.size();
		for (int index = 0; index < goodsCount; ++index) {
			byte[] entry = (byte[])Unit.itemTypes.elementAt(index);
			out.writeByte(entry[0]);
			out.writeByte(entry[1]);
		}

		new StringBuffer().append("modelList.size()=").append(this.unitList.size()).toString();
		out.writeByte(this.unitList.size());

		int unitCount = this.unitList.size();
		for (int index = 0; index < unitCount; ++index) {
			Unit unit = (Unit)this.unitList.elementAt(index);
			out.writeByte(unit.unitType);
			out.writeByte(unit.kind2);
			out.writeByte(unit.level);
			out.writeByte(unit.rank);
			out.writeByte(unit.side);
			out.writeByte(unit.attack);
			out.writeByte(unit.attackBonus);
			out.writeByte(unit.range);
			out.writeByte(unit.attackType);
			out.writeByte(unit.defense);
			out.writeShort(unit.maxMp);
			out.writeShort(unit.mp);
			out.writeShort(unit.maxHp);
			out.writeShort(unit.hp);
			out.writeByte(unit.speed2);
			out.writeByte(unit.luck);
			out.writeByte(unit.weaponSlot);
			out.writeByte(unit.armorSlot);
			out.writeByte(unit.accessorySlot);
			out.writeByte(unit.trait);
			out.writeByte(unit.statusFlags);
			out.writeByte(unit.moveState);
			out.writeByte(unit.gridX);
			out.writeByte(unit.gridY);
			out.writeByte(unit.spare);
			out.writeByte(unit.statusTimers.length);

			for (int slot = 0; slot < unit.statusTimers.length; ++slot) {
				out.writeByte(unit.statusTimers[slot]);
			}

			out.writeByte(unit.inventory.size());

			for (int slot = 0; slot < unit.inventory.size(); ++slot) {
				byte[] entry = (byte[])unit.inventory.elementAt(slot);
				out.writeByte(entry[0]);
				out.writeByte(entry[1]);
			}

			out.writeByte(unit.skills.size());

			for (int slot = 0; slot < unit.skills.size(); ++slot) {
				byte[] entry = (byte[])unit.skills.elementAt(slot);
				out.writeByte(entry[0]);
				out.writeByte(entry[1]);
			}
		}

		byte[] result = buffer.toByteArray();
		out.close();
		return result;
	}

	private void unpackSave(byte[] data, boolean skipPos, boolean partial) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		byte savedFightType = in.readByte();
		new StringBuffer().append("loadGame--curPayTimes=").append(difficulty).toString();

		if (!partial) {
			this.fightType = savedFightType;
			loadScene(this.fightType, true, false);
		}

		if (!skipPos) {
			this.cursorX = in.readByte();
			this.cursorY = in.readByte();
		}

		this.bonusFlag = in.readByte();
		this.bonusCount = in.readShort();
		this.bonusLevel = in.readShort();
		playMinutes = in.readShort();
		rewardTimeA = System.currentTimeMillis();
		elapsedTime = 0L;
		byte savedDropLevel = in.readByte();
		byte savedDropMode = in.readByte();
		byte savedDropSeed = in.readByte();
		byte savedDropOffset = in.readByte();

		if (!partial) {
			this.dropLevelA = savedDropLevel;
			this.dropMode = savedDropMode;
			this.dropSeed = savedDropSeed;
			this.dropOffset = savedDropOffset;
		}

		this.level = in.readByte();
		this.cheatBits[0] = in.readInt();
		Unit.maxMoney = in.readInt();
		byte itemTypeCount = in.readByte();

		for (byte index = 0; index < itemTypeCount; ++index) {
			byte[] entry = { in.readByte(), in.readByte() };
			Unit.itemTypes.addElement(entry);
		}

		byte unitCount = in.readByte();

		for (byte index = 0; index < unitCount; ++index) {
			byte unitType = in.readByte();
			byte kind = in.readByte();
			byte level = in.readByte();
			byte rank = in.readByte();
			byte side = in.readByte();
			byte attack = in.readByte();
			byte attackBonus = in.readByte();
			byte range = in.readByte();
			byte attackType = in.readByte();
			byte defense = in.readByte();
			short maxMp = in.readShort();
			short mp = in.readShort();
			short maxHp = in.readShort();
			short hp = in.readShort();
			byte speed2 = in.readByte();
			byte luck = in.readByte();
			byte weaponSlot = in.readByte();
			byte armorSlot = in.readByte();
			byte accessorySlot = in.readByte();
			byte trait = in.readByte();
			byte statusFlags = in.readByte();
			byte moveState = in.readByte();
			byte gridX = in.readByte();
			byte gridY = in.readByte();
			byte spare = in.readByte();
			byte statusCount = in.readByte();
			byte[] statusTimers = new byte[statusCount];

			for (byte timer = 0; timer < statusCount; ++timer) {
				statusTimers[timer] = in.readByte();
			}

			Unit unit = Unit.create(kind, side, unitType, gridX, gridY);

			unit.unitType = unitType;
			unit.level = level;
			unit.rank = rank;
			unit.attack = attack;
			unit.attackBonus = attackBonus;
			unit.range = range;
			unit.attackType = attackType;
			unit.defense = defense;
			unit.maxMp = maxMp;
			unit.mp = mp;
			unit.speed2 = speed2;
			unit.luck = luck;
			unit.maxHp = maxHp;
			unit.hp = hp;
			unit.maxMp = maxMp;
			unit.mp = mp;
			unit.weaponSlot = weaponSlot;
			unit.armorSlot = armorSlot;
			unit.accessorySlot = accessorySlot;
			unit.trait = trait;
			unit.statusFlags = statusFlags;
			unit.moveState = moveState;
			unit.spare = spare;
			unit.statusTimers = statusTimers;

			if (partial) {
				unit.spare = 1;
			}

			byte inventoryCount = in.readByte();

			int slot;
			for (slot = 0; slot < inventoryCount; ++slot) {
				byte[] pair = { in.readByte(), in.readByte() };
				unit.inventory.addElement(pair);
			}

			inventoryCount = in.readByte();

			for (slot = 0; slot < inventoryCount; ++slot) {
				byte[] pair = { in.readByte(), in.readByte() };
				unit.skills.addElement(pair);
			}

			unit.moveType = Unit.getSkillTier(unit.kind2);
			unit.setName();
			unit.setTitle();
			unit.promoted = Unit.isHumanType(unit.kind2);
			unit.elite = Unit.isSpecialSkill(unit.kind2);
			unit.setMaxBag();
			unit.setUnitClass();
			unit.equipTier = Unit.getSkillIcon(unit.unitType, unit.kind2);
		}

		in.close();

		if (!skipPos) {
			this.allUnits = getLevelUnits();
			centerOnTile(this.cursorX, this.cursorY);
			GameScreen.playSound(pickSlot(), 0);
		}
	}

	private void startLoad(byte[] data, boolean fresh) throws Exception {
		if (data == null) {
			return;
		}

		this.exitDialog = null;
		this.menuD = null;
		this.menuE = null;
		Screen.sharedUtil.setScene(this);
		this.busy = true;
		Screen.sharedUtil.repaintScreen();

		if (fresh) {
			int index = 0;
			unpackSave(data, true, false);
			resetWorld();

			if (this.battleEffect == null) {
				this.battleEffect = new Sprite("Bigmap");
			}

			this.acceptInput = true;
			this.actionDone = true;
			this.hudFontPopup = createMenu(null, buildLabels(), null, null);
			Unit.computeMaxStats();
		} else {
			int index = (this.phase == 4) ? 1 : 0;
			byte previousFightType = this.fightType;
			resetLevel();
			unpackSave(data, false, false);

			if (index != 0 || previousFightType != this.fightType) {
				loadTiles();
			}

			if (this.introState == 0) {
				this.acceptInput = true;
			}
		}

		this.busy = false;

		if (!fresh) {
			this.state = 0;
		}

		onStop();
	}

	// Adds the whole minutes passed since the last update to the play time.
	private static void updatePlayTime() {
		long now = System.currentTimeMillis();

		if (elapsedTime > 120000L) {
			elapsedTime = 0L;
		}

		playMinutes = (short) (int) (playMinutes + (now - rewardTimeA - elapsedTime) / 60000L);

		rewardTimeA = now;
		elapsedTime = 0L;
	}

	private void startDream(int index, boolean existing) {
		try {
			updatePlayTime();

			if (!existing) {
				dreamData = packSave(existing);
				GameScreen.writeRecord("Dream2", 1, dreamData);
			} else {
				GameScreen.writeRecord("Dream2", index + 2, packSave(existing));
				this.dreamNames[index] = buildSlotText(this.fightType, playMinutes, true, this.bwHalf);
				dreamFlags[index] = this.fightType;
				rewardCosts[index] = this.fightType;
				rewardValues[index] = playMinutes;
				rewardLevels[index] = this.bwHalf;
				this.menuE.setSimpleLabel(null, this.dreamNames[index], this.viewWidth, 4 + GameScreen.mediumFontSpacing * 3 + 2);
				this.menuE.onStart();
				this.menuE.fade = 4;
			}

			GameScreen.writeRecord("Dream2", 0, saveSettings());
			Screen.sharedUtil.setScene(this);
			this.cheatFlag = this.phase;
			this.progress = 0;
			this.rewardKind = ((byte)GameScreen.randomInRange(0, 39));

			if (this.digitSprites != null) {
				if (this.digitSprites[this.rewardKind] == null) {
					this.rewardKind = -1;

					for (int slot = 0; slot < this.digitSprites.length; ++slot) {
						if ((this.digitSprites[slot] != null) && (slot < 40)) {
							this.rewardKind = ((byte)slot);
							break;
						}
					}
				}
			} else {
				this.rewardKind = -1;
			}

			this.phase = 17;
			onStop();
		} catch (Exception ex) {
		}
	}

	private void advanceProgress() {
		if (this.progress == 100) {
			this.phase = this.cheatFlag;

			if (this.state == 20) {
				Screen.sharedUtil.setScene(this.loginDialog);
			} else {
				Screen.sharedUtil.setScene(this);
			}

			this.progress = 0;
			return;
		}

		this.progress += 10;

		if (this.progress >= 100) {
			this.progress = 100;
		}
	}

	private void drawProgress(Graphics graphics) {
		clearScreen(graphics);
		graphics.setFont(GameScreen.mediumFont);

		String label = Screen.getString(19);

		if (this.phase == 17) {
			label = Screen.getString(20);
		}

		int x = this.width - 100 >> 1;
		int y = this.centerY + 10;

		graphics.setColor(16777215);

		if ((this.rewardKind == -1) || (this.digitSprites[this.rewardKind] == null)) {
			graphics.drawString(label, this.centerX, y, 33);
		} else {
			this.digitSprites[this.rewardKind].drawAnchored(graphics, x, y, 36);
			graphics.drawString(label, x + this.digitSprites[this.rewardKind].width + 3, y, 36);
		}

		y += 2;
		graphics.setColor(28364);
		graphics.fillRect(x - 2, y, 104, 8);
		graphics.setColor(15659249);
		graphics.fillRect(x - 1, y + 1, 102, 6);
		graphics.setColor(8417738);
		graphics.fillRect(x, y + 2, this.progress, 4);
	}

	private String buildSlotText(int id, short time, boolean showTime, int flags) {
		String name = textForId(id);
		String prefix = "";

		if (((flags & 0x10) != 0) && showTime) {
			prefix = new StringBuffer().append(Screen.getString(94)).append("\n").toString();
		}

		if (showTime) {
			return new StringBuffer().append(prefix).append(name).append("\n").append(formatTime(time)).toString();
		}

		return new StringBuffer().append(prefix).append(name).toString();
	}

	private static String formatTime(long seconds) {
		long minutes = seconds / 60L;
		long secs = seconds % 60L;

		if (secs < 10L) {
			return new StringBuffer().append(minutes).append(":0").append(secs).toString();
		}

		return new StringBuffer().append(minutes).append(":").append(secs).toString();
	}

	private static String textForId(int id) {
		String text = Screen.getString(138 + id);
		return text;
	}

	private OptionMenu buildMenu(String title, byte menuKind) {
		String[] labels = new String[4];
		this.menuKind = menuKind;

		if (menuKind == 0) {
			for (int index = 0; index < 4; ++index) {
				labels[index] = (new StringBuffer()).append(Screen.getString(91)).append(index + 1).append("/").append(4).toString();
			}
		}

		if (menuKind == 0) {
			this.menuD = new OptionMenu((byte)14, 15, 15);
		} else {
			this.menuD = new OptionMenu((byte)14, 0, 15);
		}

		this.menuD.borderColor = 8417738;
		this.menuD.bgColor = 4602749;
		this.menuD.setList(labels, this.viewWidth, -1);
		this.menuE = new OptionMenu((byte)10, 0, 15);

		if (menuKind == 0) {
			this.menuE.setSimpleLabel(null, this.dreamNames[0], this.viewWidth, 4 + GameScreen.mediumFontSpacing * 3 + 2);
		} else {
			this.menuE.setSimpleLabel(null, this.altSlotNames[0], this.viewWidth, 4 + GameScreen.mediumFontSpacing * 3 + 2);
		}

		this.menuE.bgColor = 4602749;
		this.menuE.borderColor = 8417738;
		this.menuE.prevSelect = 1;
		this.menuE.focusAnchor = 12;

		OptionMenu panel = new OptionMenu((byte)15, 15, 15);

		panel.maxHeight = this.height;

		OptionMenu titleBox = new OptionMenu((byte)10, 15, 15);

		titleBox.setSimpleLabel(null, null, this.viewWidth, this.height);
		titleBox.borderColor = 8417738;
		titleBox.bgColor = 4602749;

		if (menuKind == 0) {
			panel.parent = titleBox;
		}

		int top = ((this.height - this.menuD.height2 - this.menuE.height2) / 2);

		OptionMenu caption = new OptionMenu((byte)10, 0, 15);

		caption.setSimpleLabel(null, title, this.viewWidth, -1);
		caption.bgColor = 4602749;
		caption.borderColor = 8417738;
		caption.active = false;

		if (menuKind == 0) {
			panel.addChild(caption, 0, 0,
					0);
		}

		int captionY = top + caption.height2 / 2;

		panel.addChild(this.menuD, 0, captionY, 0);

		int hintY = captionY + this.menuD.height2;

		panel.addChild(this.menuE, 0, hintY, 20);
		panel.locked = true;
		panel.setKeyEnabled((byte) 0, true);

		if (menuKind == 1) {
			panel.setKeyEnabled((byte) 1, false);
		}

		return panel;
	}

	private void clearScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.width, this.height);
	}

	public final void onPaint(Graphics graphics) {
		if (this.phase == 34) {
			clearScreen(graphics);
			return;
		}

		if (this.phase == 3) {
			clearScreen(graphics);
			graphics.setFont(GameScreen.mediumFont);

			int yOffset = 0;
			int total = 0;
			int done = 0;
			int centerY = this.centerY;

			graphics.setColor(16225309);

			if (this.progress > 0) {
				graphics.drawString(new StringBuffer().append(this.progress).append("%").toString(), this.centerX, centerY, 33);
			}

			OptionMenu.fillBox(graphics, 2, centerY + 2, this.progress * (this.width - 6) / 100, 3);
			return;
		}

		if (this.phase == 12) {
			renderScene(graphics);
			return;
		}

		if (this.phase == 8) {
			drawScene(graphics);
			return;
		}

		if (this.phase == 17) {
			drawProgress(graphics);
			return;
		}

		if (this.busy) {
			drawFooter(graphics);
			return;
		}

		if (this.flagA) {
			if (this.countA >= 6) {
				drawFooter(graphics);
				return;
			}

			drawBarFill(graphics, 0, this.countA, 6, 0, 0, 0, this.width, this.height);
			return;
		}

		if (this.phase == 4) {
			drawOverlay(graphics);
		} else if ((this.state == 14) && (this.countC >= 1)) {
			graphics.setClip(0, 0, this.width, this.height);
			clearScreen(graphics);
		} else if ((this.state == 10) && (this.countC >= 1)) {
			graphics.setClip(0, 0, this.width, this.height);
			clearScreen(graphics);
		} else {
			graphics.setClip(0, 0, this.viewWidth, this.screenHeight);

			if ((this.mapPixelWidth < this.viewWidth) || (this.mapPixelHeight < this.screenHeight)) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, this.viewWidth, this.screenHeight);
			}

			if (this.flagG) {
				int shakeX = GameScreen.nextRandom() % 10;

				if (this.flagH) {
					shakeX = 0;
				}

				int shakeY = GameScreen.nextRandom() % 4;

				graphics.translate(shakeX, shakeY);
				drawMap(graphics);
				graphics.translate(0 - shakeX, 0 - shakeY);
			} else {
				drawMap(graphics);
			}

			if (this.state == 20) {
				graphics.setClip(0, 0, this.width, this.height);
				clearScreen(graphics);

				if ((this.hudFontPopup != null) && (this.battleEffect != null)) {
					this.battleEffect.draw(graphics, this.viewWidth - this.battleEffect.width >> 1, this.screenHeight - this.battleEffect.height >> 1);
				}

				GameScreen.setColor(graphics, 0);

				if ((this.bigIcon != null)
						&& ((this.fightType == -1) || (this.fightType == 5) || (this.fightType == 6) || (this.fightType >= 8))) {
					this.bigIcon.draw(graphics, this.viewWidth - this.bigIcon.width >> 1, 0);
				}
			} else {
				int size = this.unitList.size();

				for (int index = 0; index < size; ++index) {
					Unit unit = (Unit)this.unitList.elementAt(index);

					if (!unit.hasStatus((byte) 1)) {
						if ((this.state != 13) || ((unit != this.hoverUnit) && (unit != this.playerFour))) {
							if (unit != this.activeUnit) {
								unit.paint(graphics, this.cameraX, this.cameraY);
							}
						}
					}
				}

				drawPath(graphics);

				if ((this.activeUnit != null) && ((this.state != 13) || ((this.activeUnit != this.hoverUnit) && (this.activeUnit != this.playerFour)))) {
					this.activeUnit.paint(graphics, this.cameraX, this.cameraY);
				}

				if (this.actionDone) {
					this.cameraSprite.paintCurrent(graphics, this.cameraX + 12, this.cameraY + 12, 3);
				}
			}

			if (this.dropActive) {
				graphics.setColor(this.dropCount2);
				graphics.fillRect(0, 0, this.viewWidth, this.screenHeight);
			}

			if (this.state == 13) {
				if (this.playerFour != null) {
					this.playerFour.paint(graphics, this.cameraX, this.cameraY);
				}

				if (this.hoverUnit != null) {
					this.hoverUnit.paint(graphics, this.cameraX, this.cameraY);
				}

				if ((this.playerFour != null) && (this.selectTicks > 0)) {
					drawUnitLabel(graphics, this.playerFour);
				}
			}

			int size = this.shotList.size();

			for (int index = 0; index < size; ++index) {
				graphics.setClip(0, 0, this.width, this.height);

				Sprite2 shot = (Sprite2) this.shotList.elementAt(index);

				shot.paint(graphics, this.cameraX, this.cameraY + shot.drift);
			}

			graphics.setClip(0, 0, this.width, this.height);

			if (this.hitSprite != null) {
			}

			drawInfoPanel(graphics, 0);
			if (this.cursorMoved) {
				this.cursorMoved = false;
			}
		}

		if (isActiveLayer()) {
			if (Screen.sharedUtil.hasLeftCommand) {
				drawMenuButton(graphics, 0,
						Screen.sharedUtil.leftCommandAction, this.height);
			}

			if (Screen.sharedUtil.hasRightCommand) {
				drawMenuButton(graphics, 1,
						Screen.sharedUtil.rightCommandAction, this.height);
			}
		}

		if ((this.dropReady) && ((this.dropStep & 1) == 0)) {
			graphics.setColor(this.dropLimit);
			graphics.fillRect(0, 0, this.width, this.height);
		}

		if ((this.flagC) || (this.flagD)) {
			drawBarFill(graphics, 0, this.countB, 6, this.flagD ? 0 : 1, 0, 0, this.width, this.height);
		}

		this.drawTransitionBands(graphics, 0);
	}

	private void drawUnitLabel(Graphics graphics, Unit unit) {
		int x = this.cameraX + unit.posX;
		int y = this.cameraY + unit.posY + unit.frameHeight - 5;
		int barWidth = GameScreen.getCharCountWidth((byte) 0, 7);

		if (unit.gridY >= (this.gridWidth - 1)) {
			y = this.cameraY + unit.posY - 20;
		}

		if (unit.side == 1) {
			graphics.setColor(7476757);
		} else {
			graphics.setColor(3890583);
		}

		graphics.fillRect(x - 1, y, barWidth + 2, 20);
		unit.drawInfo(graphics, x, y, 0, this.barOffset, barWidth, false, true, true);
	}

	public static void drawUnitBar(Graphics graphics, Unit unit, int value, int x, int y, int width, int color) {
		GameScreen.setColor(graphics, 0);
		OptionMenu.fillBox(graphics, x, y, width, 6);
		width -= 2;
		GameScreen.setColor(graphics, 2312057);
		OptionMenu.fillBox(graphics, x + 1, y + 1, width, 4);
		GameScreen.setColor(graphics, color);

		if (unit.maxHp == 0) {
			return;
		}

		int offset = 0;
		int fill;

		// The MP bar colour scales against max MP, every other bar against max HP.
		if (color == 6740965) {
			fill = width * value / unit.maxMp;
		} else {
			fill = width * value / unit.maxHp;
		}

		if ((value > 0) && (fill == 0)) {
			fill = 1;
		}

		OptionMenu.fillBox(graphics, x + 1, y + 1, fill, 4);
	}
}
