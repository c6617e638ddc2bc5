import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends Screen
{

	ProgressForm map = null;
	public static byte bottomMargin = 44;
	public Sprite[] cells;
	public long lastTick;
	public long frameTime;

	public BattleScreen()
	{
		pauseMenuFull = new String[]{Screen.getString(29), Screen.getString(33), "Cheat-Menu", Screen.getString(111), Screen.getString(110), Screen.getString(4), Screen.getString(3), Screen.getString(21)};
		pauseMenu = new String[]{Screen.getString(29), Screen.getString(33), "Cheat-Menu", Screen.getString(110), Screen.getString(4), Screen.getString(3), Screen.getString(21)};
		cheatMenuItems = new String[]{"Health", "Exp", "Reward", "Cheat gold"};
		confirmItems = new String[]{Screen.getString(13), Screen.getString(14)};
		resultItems = new String[]{Screen.getString(17), Screen.getString(30), Screen.getString(32)};
		unitInfoItems = new String[]{Screen.getString(61), Screen.getString(22), Screen.getString(66), Screen.getString(67), Screen.getString(68), Screen.getString(69), Screen.getString(99)};
		shopItems = new String[]{Screen.getString(79), Screen.getString(77), Screen.getString(52), Screen.getString(1), Screen.getString(2), Screen.getString(31), "Cheat gold", "Reward",
				"\u8f6c\u804c\u5305", "Exp", Screen.getString(21)};
		bagItems = new String[]{Screen.getString(77), Screen.getString(45)};
		systemOptionIds = new byte[]{3, 4, 5};
		limitedOptionIds = new byte[]{3};
		slotItems = new String[]{Screen.getString(114), Screen.formatString(117, String.valueOf(1)), Screen.formatString(117, String.valueOf(2))};
		loadItems = new String[]{Screen.getString(48), Screen.getString(117)};
		statusItems = new String[]{Screen.getString(22), Screen.getString(66)};
		viewWidth = width;
		screenHeight = height;
		baseX = viewWidth >> 1;
		halfHeight = screenHeight >> 1;
		if (screenHeight >= 260)
			bottomMargin = 45;
		phase = (byte) 3;
		map = new ProgressForm(sharedUtil);
	}
	
	private void setProgress(int i)
	{
		progress = i;
		sharedUtil.repaintScreen();
	}
	
	public final void initGame()
			throws Exception
	{
		setProgress(0);
		
		GameScreen.loadResourcePak(false);
				
		setProgress(18);
		
		GameScreen.initSoundFlags();
		
		setProgress(28);
		OptionMenu.ui = this;
		Unit.world = this;
		GameScreen.loadMapData("/fe");
		
		setProgress(29);
		Screen.initSinTable();
		
		setProgress(30);
		GameScreen.loadFonts();
		
		setProgress(32);
		bgSprite = new Sprite2("attribute");
		headSprite = new Sprite2("name");
		attackIcons = new Sprite2("job");
		chestIcon = boxIcon = new Sprite2("targetEffect");
		
		setProgress(34);
		shopSprite = new Sprite2("shop");
		footSprite = new Sprite2("equip");
		board = new Sprite2("state");
		
		setProgress(36);
		scrollIcon = new Sprite2("smoke");
		actionSprite = new Sprite2("cursor");
		actionSprite.setSequence(actionTable[0]);
		bottomIcon = new Sprite2(actionSprite);
		bottomIcon.setSequence(actionTable[3]);
		
		setProgress(38);
		hitSprite = new Sprite2("buttons");
		
		setProgress(40);
		scrollArrows = new Sprite2("side_arrowUpDown");
		
		setProgress(42);
		spriteSideArrow = new Sprite2("side_arrow");
		
		setProgress(44);
		coinIcon = new Sprite2("bomb");
		
		setProgress(46);
		critEffect = new Sprite("finger");
		comboEffect = new Sprite("exp");
		
		setProgress(48);
		effectSprite = new Sprite("alpha");
		
		setProgress(50);
		skillIcon = new Sprite2("corner");
		spriteWindow = new Sprite2("window");
		setProgress(52);
	
		setProgress(54);
	
		setProgress(56);
		
		layerGrid = new Sprite2[6][5];
		int i = 0;
		Sprite2 sprite2 = null;
		
		for (; i < layerGrid.length; ++i)
		{
			if (i == 0)
			{
				sprite2 = new Sprite2("Spicons", (byte) -1);
			} 
			else
			{
				if (i == 1)
				{
					for (int i2 = 0; i2 < layerGrid[0].length; i2++)
					{
						Sprite[] sprites7 = new Sprite[(layerGrid[0][i2].frames.length)];
						int j2 = 0;
						while (j2 < sprites7.length)
						{
							sprites7[j2] = new Sprite(layerGrid[0][i2].frames[j2], 1);
							sprites7[j2].align(36, layerGrid[0][i2].frameWidth, layerGrid[0][i2].frameHeight);
							j2++;
						}
						layerGrid[1][i2] = new Sprite2(sprites7);
					}

					continue;
				}
				if (i == 2)
				{
					sprite2 = new Sprite2("Spicons");
				}
				else if (i == 3)
				{
					sprite2 = new Sprite2("Spicons", (byte) 2);
					for (int i2 = 0; i2 < sprite2.frames.length; i2++)
					{
						sprite2.frames[i2] = new Sprite(sprite2.frames[i2], 1);
						sprite2.frames[i2].align(36, sprite2.frameWidth, sprite2.frameHeight);
					}
				}
				else if (i == 4)
				{
					sprite2 = new Sprite2("Spicons", (byte) 0);
					for (int i2 = 0; i2 < sprite2.frames.length; i2++)
					{
						sprite2.frames[i2] = new Sprite(sprite2.frames[i2], 0);
						sprite2.frames[i2].align(36, sprite2.frameWidth, sprite2.frameHeight);
					}
				}
				else if (i == 5)
				{
					sprite2 = new Sprite2("Spicons", (byte) 4);
					for (int i2 = 0; i2 < sprite2.frames.length; i2++)
					{
						sprite2.frames[i2] = new Sprite(sprite2.frames[i2], 1);
						sprite2.frames[i2].align(36, sprite2.frameWidth, sprite2.frameHeight);
					}
				}
			}
			int k = sprite2.getFrameCount() / 5;
			for (int i2 = 0; i2 < 5; ++i2)
			{
				if (i == 0 || i == 1)
				{
					Sprite[] sprites7 = new Sprite[1];
					sprites7[0] = sprite2.frames[i2];
					layerGrid[i][i2] = new Sprite2(sprites7);
				} else
				{
					Sprite[] sprites7 = new Sprite[k];
					for (int j2 = 0; j2 < k; ++j2)
					{
						sprites7[j2] = sprite2.frames[j2 * 5 + i2];
					}
					layerGrid[i][i2] = new Sprite2(sprites7);
				}
			}

		}
		
		setProgress(70);
		actionLayer = new Sprite2("Mpicons");
		keyIcon = new Sprite2("headM");
		
		setProgress(80);
		
		setProgress(90);
		
		DataInputStream dis = new DataInputStream(GameScreen.openResourceStream("map.prop"));
		// entry count
		int cnt = dis.readByte();
		mapBytes = new byte[cnt];
		for(int i1 = 0; i1 < cnt; i1++)
		{
			mapBytes[i1] = dis.readByte();
		}
		dis.close();
		
		setProgress(95);
		
      dreamNames = new String[4];
      dreamFlags = new byte[4];
      for (int i1 = 0; i1 < 4;i1++) 
   	  {
      	dreamFlags[i1] = -1;
   	  }
      rewardLevels = new byte[4];
      rewardCosts = new byte[4];
      rewardValues = new short[4];
		try
      {		
      	loadSettings(GameScreen.readRecord("Dream2",0));
      } catch (Exception e) {}
		for (int i2 = 0; i2 < 4; ++i2)
		{
			
			if (dreamFlags[i2] == -1)
			{
				dreamNames[i2] = Screen.getString(92);
			}
			else
			{
				dreamNames[i2] = buildSlotText((int)rewardCosts[i2],rewardValues[i2],true,(int)rewardLevels[i2]);	
			}
		}
		
		setProgress(100);
		
		phase = 34;
		sharedUtil.show(this);
		setTransition(centerY, centerY, 0, height, 1500);
	}
	
	
	public String[] cheatTitles = new String[]{Screen.getString(50), Screen.getString(51)};
	public String[] menuItemsFull = {Screen.getString(111), Screen.getString(2), Screen.getString(0), Screen.getString(4),Screen.getString(3), Screen.getString(42), Screen.getString(36), "Gameislive","Records", Screen.getString(5)};
	public String[] menuItemsBasic = {Screen.getString(0), Screen.getString(2), Screen.getString(4),Screen.getString(3),Screen.getString(42),Screen.getString(36),"Gameislive","Records", Screen.getString(5)};
	public String[] menuLabels2 = new String[]{Screen.getString(22), Screen.getString(23), Screen.getString(24), Screen.getString(25), Screen.getString(26), Screen.getString(27),"Health / cheat", "Level / cheat", "Exp / cheat"};

	public final void onStart()
	{
		cursorMoved = true;
	}
	
	
	public StringBuffer typedCode = new StringBuffer();

	public static final String[] CHEAT_CODES = new String[] { "1248124821","18241824"};
	
	public final void onKeyPressed(int key)
	{
		String code = null;
		boolean flag = false;
		typedCode.append(key);
		code = typedCode.toString();
		for (int i = 0; i < CHEAT_CODES.length; i++)
		{
			if (code.equals(CHEAT_CODES[i]))
			{
				if (i == 0)
				{
					if (phase != 11 || faction != 0 || state != 0)
						continue;
					OptionMenu menu2 = addLabelItem(Screen.getString(93), Screen.getString(94), screenHeight, 1500);
					menu2.textColor = 0xffff00;
					sharedUtil.show(menu2);
					resetTurn();
				}
			}
			else if (CHEAT_CODES[i].startsWith(code))
			{
				flag = true;
			}
		}
		if (!flag)
		{
			typedCode = new StringBuffer();
		}
	}
	

	public byte bwHalf;
	public OptionMenu pagerPanel;
	public OptionMenu pagerTabs;
	public OptionMenu pagerText;
	public OptionMenu confirmPanel;
	public OptionMenu fightMenu;
	public OptionMenu hudLabelExtra;
	public OptionMenu bagPanel;
	public OptionMenu equipLayer;
	public OptionMenu shopPanel;
	public OptionMenu bagTitleLayer;
	public OptionMenu commanderPanel;
	public OptionMenu teamList;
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
	public Sprite frameSprite;
	public Sprite hudFontMedium;
	public Sprite cursorSprite;
	public Sprite[] digitSprites = new Sprite[9];
	public Sprite2 bgSprite;
	public Sprite2 headSprite;
	public Sprite2 attackIcons;
	public Sprite2 footSprite;
	public Sprite2 shopSprite;
	public Sprite2 board;
	public Sprite battleEffect;
	public Sprite hintSprite;
	public Sprite effectSprite;
	public Sprite critEffect;
	public Sprite comboEffect;
	public Sprite2 actionSprite;
	public Sprite2 bottomIcon;
	public Sprite2 scrollIcon;
	public Sprite2 hitSprite;
	public Sprite2 spriteSideArrow;
	public Sprite2 scrollArrows;
	public Sprite2 skillIcon;
	public Sprite2 spriteWindow;
	public Sprite2 coinIcon;
	public Sprite2 actionLayer;
	public Sprite2 keyIcon;
	public Sprite2[][] layerGrid;
	public short[] spriteIds = new short[]
	{ 440, 441, 442, 443, 444, 445, 446, 447, 448 };
	public byte[] mapBytes;
	public Unit activeUnit;
	public Unit pendingPlayer = null;
	public Unit activePlayer;
	public Unit followUnit;
	public Unit deadUnit;
	public Unit partnerSlot;
	public short lastKeyCode = -1;
	public int dropCount;
	public int progress;
	public Unit partnerPlayer;
	public Unit actingUnit;
	public Unit chasedUnit;
	public Sprite2 chestIcon;
	public Sprite2 boxIcon;
	public byte healStep;
	public short dropType;
	public short dropSubtype;
	public byte filterType = 99;
	public byte cost;
	public byte selectedIndex;
	public Unit attackTarget;
	public Unit dropId;
	public int cursorTileX;
	public int cursorTileY;
	
	public Vector units = new Vector();
	public Vector actionButtons;
	public Vector actorList;
	public int itemsPerPage = 8;
	public int halfItemsPerPage = itemsPerPage >> 1;
	public Vector messageQueue = new Vector();
	public int messageIndex;
	public Vector effectQueue = new Vector();
	public int messagePhase;
	public Vector effectList = new Vector();
	public Vector effectList2 = new Vector();
	public Vector labelList = new Vector();
	public static Vector damageRecords = new Vector();
	public static byte globalFlag;
	public Vector actionQueue;
	
	public byte[][] actionTable =
	{
	{ 0, 1 },
	{ 2, 3 },
	{ 0, 1 },
	{ 2 } };
	
	public long startNanos = 0;
	public int startX;
	public int startY;
	public int shakeAmount;
	public int viewWidth;
	public int screenHeight;
	public int baseX;
	public int halfHeight;
	public int targetIndex;
	public Unit[] targets;
	public int cameraX;
	public int cameraY;
	public byte phase;
	public byte state;
	public byte prevState;
	public byte introState;
	public byte fightType = -1;
	
	public byte[] categoryMap =
	{ 0, 1 };
	public byte faction;
	
	public byte layerCount = 2;
	public Unit[][] slotModels = new Unit[layerCount][127];
	public byte[] slotCount = new byte[layerCount];
	public byte level = 1;
	public short bonusLevel = 1;
	public short bonusCount;
	public byte bonusFlag;
	public byte pendingHint = -1;
	public String debugText;
	public long currentTime;
	public long shakeStart;
	public long blinkTime;
	public long shakeDuration;
	public long lastBlowTime;
	public long endTime;
	public boolean fadingOut;
	public int fadeStep;
	public boolean fadeActive;
	public boolean introFadeIn;
	public boolean introFadeOut;
	public boolean introFade;
	public int introFadeStep;
	public boolean busy;
	public int endStep;
	public boolean shaking;
	public boolean shakeVertical;
	public boolean blinkVisible;
	public boolean actionDone = true;
	public boolean blinkOn;
	public boolean cursorChanged;
	public boolean acceptInput = true;
	public boolean flagCleared;
	public boolean actionActive;
	public boolean useSkill = false;
	public static BattleEffectLayer attackerLayer;
	public static BattleEffectLayer defenderLayer;
	public OptionMenu alertDialog;
	public OptionMenu buttonConfirm;
	public Unit attacker;
	public Unit defender;
	public Unit hoverUnit;
	
	
	public Unit playerFour;
	public int barOffset;
	public boolean cursorMoved;
	public byte[][] tileIds;
	public byte[][] rangeGrid;
	public int gridWidth;
	public int gridHeight;
	public int mapPixelWidth;
	public int mapPixelHeight;
	public int selectTicks;
	public long cameraSettled;
	public byte bitMode;
	public OptionMenu buttonBack;
	public OptionMenu buttonNext;
	public OptionMenu buttonPrev;
	public OptionMenu buttonExit;
	public OptionMenu buttonHelp;
	public OptionMenu buttonOptions;
	public OptionMenu buttonSound;
	public OptionMenu buttonStart;
	public OptionMenu buttonMenu;
	public OptionMenu buttonCancel;
	

	 private byte pickedSlot = 0;

	 private byte commanderSlot = 0;


	public int cheatLevel = 0;
	
	public byte[][] bagData;
	public byte actionState;
	public int aiMoveStep;
	public int aiDestX;
	public int aiDestY;
	public Unit[][] blockTable;
	public Unit[] allyUnits;
	public Unit[] enemyUnits;
	public Unit blockingUnit;
	public int[][] goalTable;
	public int bestScore;
	public byte[][] attackGrid;
	public int attackX;
	public int attackY;
	public byte savedCursorX;
	public byte savedCursorY;
	public static final byte[] SLOT_ORDER;
	private int stepsPerReward = 1000;
	public boolean dropFlag;
	public boolean counterFlag;
	public int dropTimer;
	public boolean dropReady;
	public int dropStep;
	public int dropLimit;
	public boolean dropActive;
	public int dropIndex;
	public int dropCount2;
	public int[] hintBits = new int[3];
	public  static byte[][] dropTable;
	public int scriptStep = 0;
	public int scriptWait = 0;
	public int dropCursor = -1;
	public int dropCursorAlt = -1;
	public Unit[] allUnits;
	public boolean dropPending;
	public int dropScale = 1;
	public int dropDelay = 12;
	public boolean dropDone;

	public static byte dropCode;
	public byte dreamProgress;

	public static final byte[] DROP_TABLE;
	public byte dropSeed;
	public int dropOffset;
	public byte dropMode;
	public boolean advanceFlag;
	public long dropTime;
	public static byte difficulty;
	public static byte rewardFlag;
	public static boolean rewardShown;
	
	public static byte[] dreamData = null;
	public byte rewardKind;
	public OptionMenu dreamMenu;
	public OptionMenu loginDialog;
	public OptionMenu exitDialog;
	public OptionMenu slotList;
	public OptionMenu slotInfo;

	public static final byte[] REWARD_TABLE = new byte[] {1, 1, 1, 1};
	public String[] dreamNames;
	public static byte[] dreamFlags;
	public static byte[] rewardCosts;
	
	public static byte[] rewardLevels;
	
	public static short[] rewardValues;

	public static short playMinutes;
	public static long rewardTimeA;
	public static long elapsedTime;
	public byte dreamStep = 0;
	public boolean dirty;
	public int rewardCountA;
	public int rewardCountB;
	public int bandTop;
	public int bandBottom;
	public int rewardCountE;
	public int rewardCountF;
	public int rewardCountG;
	public int rewardCountH;
	public int firstLine;
	public int lineHeight;
	public static boolean cheatEnabled;
	public String[] cheatLabels;
	public static Sprite[] cheatEntries;
	public static int cheatCounter;
	public byte cheatFlag;
	public int cheatScore;
	public int cheatStep;

	public static final byte[] TERRAIN_DEFENSE;
  
	public static final byte[] TERRAIN_ATTACK;

	
	public static final byte[] TERRAIN_MOVE_COST;

	public String[] pauseMenuFull;
	public String[] pauseMenu;
	public String[] cheatMenuItems;
	public String[] confirmItems;
	public String[] resultItems;
	public String[] unitInfoItems;
	public String[] shopItems;
	public String[] bagItems;
	public byte[] systemOptionIds;
	public byte[] limitedOptionIds;
	public OptionMenu bagDialog;
	public String[] commandLabels;
	public String[] commandValues;
	public Sprite[] commandIcons;
	public String[] dialogLabels;
	public String[] dialogLabelsAlt;
	public Sprite[] dialogEntries;
	public OptionMenu panelA;
	public OptionMenu mainMenu;
	public OptionMenu infoText;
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
	public byte[] saveFlags;
	public String[] saveLabels;
	public OptionMenu loadPanel;
	public OptionMenu loadTitle;
	public OptionMenu headerPanel;
	public OptionMenu headerText;
	public OptionMenu[] choiceWidgets;
	public String[] slotItems;
	public String[] loadItems;
	public String[] statusItems;
	public OptionMenu orderListWidget;
	public OptionMenu[] orderItemsArr;
	public OptionMenu panelP;
	public static int maxFrameCount;
	public static int frameCount;
  
	public static int counterA = 0;
	public static int counterB = 0;
	public static int counterC = 0;
	public static int counterD = 0;
	public static int counterE = 0;
	
	private int pickSlot()
	{
		if (faction == 1)
		{
			return 3;
		} 
		if (fightType >= 9 && fightType <= 16)
		{
			return 0;
		} 
		return 2;
	}
	

	private void collectDrop(Unit unit)
	{
		if (unit == null)
		{
			return;
		} 
		if (Unit.hasItem(unit, (byte) 28) || ((unit.accessorySlot == 28)))
		{
			return;
		} 
		if (unit.side == 0)
		{
			for (int k = 0; k < unit.inventory.size(); k++)
			{
				byte[] arr0 = ((byte[]) unit.inventory.elementAt(k));
				Unit.addItemType(arr0);
			}
		}
		if (unit.side == 1)
		{
			short tempMoney = (short) ((Unit.bonusTable[46 + Unit.getFaction(unit.kind2)] / 10) + unit.level);
			if (unit.unitType >= 41 && unit.unitType <= 45)
			{
				tempMoney += 50;
			}
			else if (unit.promoted)
			{
				tempMoney += 25;
			}
			System.out.println("getMoney1" + tempMoney);

			if (ProgressForm.isFlagSix())
			{
				tempMoney *= 2;
				System.out.println("getMoney2" + tempMoney);
			}
			Unit.maxMoney += tempMoney;
			String str = "";
			new StringBuffer().append("--_player.dropId----").append(unit.trait).toString();
			Unit player1 = (unit == attacker) ? defender : attacker;
			if (partnerSlot != null && deadUnit == partnerSlot)
			{
				player1 = partnerSlot;
				partnerSlot = null;
			}
			if ((player1 != null) && (unit.trait > 0))	
			{
				boolean flag0 = false;
				byte[] goodslist = new byte[2];
				if (Unit.itemTypes.size() != 0)
				{

					new StringBuffer().append("Model.goodsInList.size()=").append((Unit.itemTypes.size())).toString();
					boolean flag1 = false;
					byte byteTemp = 0;
					for (int gja = 0; gja < Unit.itemTypes.size(); gja++)
					{
						goodslist = (byte[]) (Unit.itemTypes.elementAt(gja));
						if (unit.trait == goodslist[0])
						{
							flag0 = true;
							byteTemp = goodslist[1];
							if (byteTemp == 15)
							{
								flag1 = true;
							}
							break;
						}

					}

					if (flag0)
					{
						if (flag1 == false)
						{
							goodslist[1]++;
							StringBuffer log = new StringBuffer().append(Screen.getString(55));
							str = new StringBuffer().append(new StringBuffer().append(log.toString()).append(Screen.getString(185 + goodslist[0])).toString()).append(",").toString() + 
									Screen.formatString(58, Screen.getString(45));
							showHint(str, this, null, 1000, -1);
						}
					}
					else
					{
						goodslist = new byte[2];
						goodslist[0] = unit.trait;
						goodslist[1] = (byte) 1;
						Unit.itemTypes.insertElementAt(goodslist, 0);
						StringBuffer log = new StringBuffer().append(Screen.getString(55));
						log.append(Screen.getString(185 + goodslist[0]));
						str = new StringBuffer().append(log.toString()).append(",").toString() + 
								Screen.formatString(58, Screen.getString(45));
						showHint(str, this, null, 1000, -1);
					}
				}
				else
				{
					goodslist = new byte[2];
					goodslist[0] = unit.trait;
					goodslist[1] = (byte) 1;
					Unit.itemTypes.insertElementAt(goodslist, 0);
					StringBuffer log = new StringBuffer().append(Screen.getString(55));
					log.append(Screen.getString(185 + goodslist[0]));
					str = new StringBuffer().append(log.toString()).append(",").toString() + 
							Screen.formatString(58, Screen.getString(45));
					showHint(str, this, null, 1000, -1);
				}
				unit.trait = 0;
			}
		}
		dropFlag = true;
		addEffect(coinIcon, ((unit.posX + 12) - (coinIcon.frameWidth >> 1)), ((unit.posY + 12) - (coinIcon.frameHeight >> 1)), 0, 0, 1, 100);
		addEffect(scrollIcon, unit.posX, unit.posY, 0, -1, 1, 100);
		unit.addStatus((byte) 1);
		unit.addStatus((byte) 7);
		unit.paused = true;
		if (unit.side == 0)
		{
			bonusCount++;

		}
		if (unit.side == 1)
		{
			counterE++;
		}
	}
	

	public final Sprite2 addEffect(Sprite2 effect, int x, int y, int type, int style, int scale, int layer)
	{
		return addEffect(effect, x, y, type, style, scale, layer, (byte) 0);
	}
	

	public final Sprite2 addEffect(Sprite2 source, int x, int y, int type, int style, int scale, int layer, byte flag)
	{
		Sprite2 effect = Sprite2.create(source, type, style, 0, scale, layer, flag);
		effect.setPosition(x, y);
		if ((flag == 3) || (flag == 1))
		{
			effect.frameHeight = effect.frameWidth = 24;
		}
		effectList2.addElement(effect);
		return effect;
	}
	

	private Sprite2 addEffectNoFlip(Sprite2 sprite, int x, int y, int type, int style, int scale, int layer, int sequence)
	{
		Sprite2 effect = Sprite2.create(sprite, type, style, 0, scale, layer, (byte) 0);
		effect.setPosition(x, y);
		effect.selectSequence(sequence, false);
		effectList2.addElement(effect);
		return effect;
	}
	

	private OptionMenu createLabel(String text, byte unitType, int style, boolean select)
	{
		OptionMenu menu;
		menu = new OptionMenu((byte) 7, 14, 3);
		int labelHeight;
		if ((labelHeight = 4 + (GameScreen.mediumFontSpacing * 2)) < bottomMargin)
		{
			labelHeight = bottomMargin;
		}
		menu.setLabel(text, width, labelHeight, unitType);
		menu.setPosition(0, height - labelHeight, 0);
		if (style == 1)
		{
			menu.bgColor = 10366276;
			menu.borderColor = 13584484;
		}
		else if (style == 0)
		{
			menu.bgColor = 4602749;
			menu.borderColor = 8417738;
		}
		else if (style == 3)
		{
			menu.bgColor = 8417738;
			menu.borderColor = 8417738;
		}
		else
		{
			menu.bgColor = 11703934;
			menu.borderColor = 7231814;
			menu.textColor = 3551021;
		}
		if (select)
		{
			sharedUtil.show(menu);
		}
		return menu;
	}
	

	private OptionMenu createLabelFor(String string, int bytetype, boolean select)
	{
		Unit item = findItemByKey((byte) bytetype);
		if (item == null)
		{
			return null;
		}
		byte unitType = -1;
		int style = -1;
		if (item != null)
		{
			unitType = item.unitType;
			if (item.side == 1)
			{
				style = 1;
			}
			else
			{
				style = 0;
			}
		}
		OptionMenu menu = createLabel(string, unitType, style, select);
		if ((item != null) && (unitType == -1) && (item.side != 1))
		{
			menu.caption = item.name;	
		}
		return menu;
	}
	public byte[] bitPattern = new byte[] { 1, 0 };

	static
	{
		byte[] defaultLevels = {99, 99, 99, 99, 99, 99, 99, 99, 99};
		SLOT_ORDER = new byte[] {1, 1, 3, 3, 4, 4, 2, 2, 5, 5};
		byte[] slotPriority = {9, 6, 7, 3, 8, 2, 4, 5, 1};
		dropCode = -5;
		byte[] deltaX = {-1, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0};
		byte[] gridRowY = {10, 12, 6, 13, 4, 8, 6, 10, 3, 8, 10, 9, 4, 6, 5, 3, 3, 1, 5, 1, 7, 0};
		byte[][] gridRows = {{0, 4, 6, 9, 12, 19, 21, 26, 29, 31}, {0, 4, 6, 9, 15, 19, 22, 26, 29, 31},
				{1, 4, 6, 9, 12, 19, 21, 26, 29, 31}, {1, 4, 6, 9, 15, 19, 22, 26, 29, 31},
				{2, 4, 6, 9, 12, 19, 21, 26, 29, 31}, {2, 4, 6, 9, 15, 19, 22, 26, 29, 31}};
		DROP_TABLE = new byte[9];
		TERRAIN_DEFENSE = new byte[] {1, 0, 0, 2, 0, 0, 1, 0, 0};
		TERRAIN_ATTACK = new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0};
		TERRAIN_MOVE_COST = new byte[] {1, 0, 0, 1, 99, 0, 0, 99, 99};
	}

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

		item.unit = this.findItemByKey((byte) key);
		this.effectQueue.addElement(item);
	}

	private OptionMenu addHeaderItem(Unit unit) {
		OptionMenu item = new OptionMenu((byte) 33, 0, 0);
		item.unit = unit;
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
		item.width = startW;
		item.height = startH;
		item.unit = unit;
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
		item.labelIcon = icon;
		item.unit = unit;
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
		item.scoreFrom = x1;
		item.scoreShown = x1;
		item.scoreGain = x2;
		item.owner = this;
		item.unit = unit;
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
		this.refreshAllies(unit, false);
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
		item.unit = unit;
		item.bgColor = 4602749;
		item.borderColor = 8417738;
		return item;
	}

	public final void addHeroEntry(Unit unit, boolean promote) {
		String caption = promote?Screen.getString(54):Screen.getString(78);
		OptionMenu item = this.addLabelItem(unit.name, caption, this.screenHeight, 1000);
		item.textColor = 16776960;
		item.unit = unit;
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
		this.pagerPanel = new OptionMenu((byte) 15, 15, 15);
		this.pagerPanel.maxHeight = this.height;
		int total = 1;
		if (type == 1) {
			total = 11;
		}
		String[] items = new String[total];

		for (int idx = 1; idx <= total; idx++) {
			items[idx - 1] = entryLabel + " " + idx + "/" + total;
		}

		this.pagerTabs = new OptionMenu((byte) 14, 12, 15);
		this.pagerTabs.setList(items, this.viewWidth, -1);
		this.pagerTabs.bgColor = 4602749;
		this.pagerTabs.borderColor = 8417738;
		this.pagerText = new OptionMenu((byte) 10, 12, 15);
		this.pagerText.setSimpleLabel((String)null, text, this.viewWidth, this.height - this.pagerTabs.height);
		OptionMenu page = this.pagerText;
		this.pagerText.bgColor = 4602749;
		page.borderColor = 4602749;
		int offset = 0;
		OptionMenu selectItem = this.pagerPanel;
		OptionMenu deselectItem = this.pagerTabs;
		selectItem.addChild(deselectItem, this.baseX, offset, 17);
		offset += this.pagerTabs.height;
		selectItem.addChild(page, this.baseX, offset, 17);
		this.pagerPanel.setOwner(target);
		this.pagerPanel.locked = true;
		Screen.sharedUtil.show(this.pagerPanel);
	}

	private OptionMenu showConfirm(String title, String msg, OptionMenu parent, Screen owner) {
		OptionMenu item = this.addLabelItem(title, msg, this.screenHeight, -1);
		item.setKeyEnabled((byte) 0, true);
		item.setOwner(owner);
		item.borderColor = 4602749;
		item.bgColor = 4602749;
		item.parent = parent;
		Screen.sharedUtil.show(item);
		return item;
	}

	public final void notifyOption(OptionMenu layer, int index, String command, byte action) throws Exception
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

		if ((layer == teamList || layer == commanderPanel) && teamList != null && equipMenu != null && commanderPanel != null)
		{
			if (action == 0)
			{
				if (commanderPanel.mode != 1)
				{
					activeUnit = (Unit) units.elementAt(teamList.optionId);
					buildEquipFrame(activeUnit, layer);
					return;
				}
				this.pickedSlot = (byte) teamList.optionId;
				activeUnit = (Unit) units.elementAt(pickedSlot);
				if (activeUnit == null)
				{
					Unit unit = null;
					for (int n = pickedSlot; n >= 0; n--)
					{
						Unit tempu = (Unit) units.elementAt(n);
						if (tempu != null && tempu.promoted)
						{
							unit = tempu;
							commanderSlot = (byte) n;
							break;
						}
					}
					buildEquipPanel((byte) 2, unit, layer);
					return;
				}
				if (!activeUnit.promoted)
				{
					buttonStart = showConfirm(null, Screen.getString(80), layer, layer);
					buttonStart.mode = 1;
					return;
				}
			}
			else if (action == 2 || action == 3)
			{
				equipMenu.optionId = teamList.optionId;
				equipMenu.dirty = true;
			}
			else if (action == 1)
			{
				teamList = null;
				commanderPanel = null;
				equipMenu = null;
			}
			return;
		}

		if ((layer == shopPanel || layer == bagList || layer == cheatLabel) && bagList != null && cheatLabel != null && shopPanel != null)
		{
			if (action == 0)
			{
				if (shopPanel.mode == 4 && bagList.goodsList.size() != 0)
				{
					if (Unit.maxMoney == 0)
					{
						showHint(Screen.getString(102), shopPanel, shopPanel, 1000, -1);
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
							showHint(Screen.formatString(104, commandLabels[optionId] + String.valueOf(price)), shopPanel, shopPanel, 1000, -1);
						}
						else
						{
							showHint(Screen.getString(102), shopPanel, shopPanel, 1000, -1);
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
								showHint(Screen.formatString(104, commandLabels[optionId] + String.valueOf(price)), shopPanel, shopPanel, 1000, -1);
							}
							else
							{
								showHint(Screen.getString(102), shopPanel, shopPanel, 1000, -1);
							}
						}
						else
						{
							showHint(Screen.formatString(71, Screen.getString(45)), shopPanel, shopPanel, 1000, -1);
						}
					}
					else if (cheatLabel.goodsList.size() == 46)
					{
						// 物品超过数量限制了
						showHint(Screen.formatString(59, Screen.getString(45)), shopPanel, shopPanel, 1000, -1);
					}
				}
				else if (shopPanel.mode == 1 && cheatLabel.goodsList.size() != 0)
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
					showHint(Screen.formatString(96, commandLabels[optionId] + String.valueOf(price)), shopPanel, shopPanel, 1000, -1);
				}
				sortGoods(cheatLabel.goodsList);
				cheatLabel.setLabels(commandLabels, commandValues);
				cheatLabel.relayout();
			}
			else if (action == 2 || action == 3)
			{
				if (shopPanel.mode == 4 && bagList.goodsList.size() != 0)
				{
					closeButton.optionId = bagList.optionId;
					new StringBuffer().append("shop-BagList.optionId_Layer=").append(bagList.optionId).toString();
				}
				else if (shopPanel.mode == 1 && cheatLabel.goodsList.size() != 0)
				{
					closeButton.optionId = cheatLabel.optionId;
					new StringBuffer().append("shop-storageList.optionId_Layer=").append(cheatLabel.optionId).toString();
				}
			}
			else if (action == 4 || action == 5)
			{
				if (shopPanel.mode == 4 && cheatLabel.goodsList.size() != 0)
				{
					shopPanel.mode = 1;
					cheatLabel.selectable = true;
					cheatLabel.highlighted = true;
					bagList.selectable = false;
					bagList.highlighted = false;
					closeButton.goodsList = cheatLabel.goodsList;
					closeButton.optionId = cheatLabel.optionId;
				}
				else if (shopPanel.mode == 1 && bagList.goodsList.size() != 0)
				{
					shopPanel.mode = 4;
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
				shopPanel.mode = 1;
				cheatLabel.selectable = true;
				cheatLabel.highlighted = true;
				closeButton.goodsList = cheatLabel.goodsList;
			}
			else if (cheatLabel.goodsList.size() == 0)
			{
				shopPanel.mode = 4;
				bagList.selectable = true;
				bagList.highlighted = true;
				closeButton.goodsList = bagList.goodsList;
				cheatLabel.selectable = false;
				cheatLabel.highlighted = false;
			}

			if (shopPanel.mode == 4 && bagList.goodsList.size() != 0)
			{
				closeButton.goodsList = bagList.goodsList;
				closeButton.optionId = bagList.optionId;
			}
			else if (shopPanel.mode == 1 && cheatLabel.goodsList.size() != 0)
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
				shopPanel = null;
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
									activeUnit.weaponSlot = 0;
								}
								else if (kind >= 19 && kind < 28)
								{
									activeUnit.armorSlot = 0;
								}
								else if (kind >= 28 && kind < 38)
								{
									activeUnit.accessorySlot = 0;
								}
								if (activeUnit.promoted)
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
									activeUnit.weaponSlot = 0;
								}
								else if (kind >= 19 && kind < 28)
								{
									activeUnit.armorSlot = 0;
								}
								else if (kind >= 28 && kind < 38)
								{
									activeUnit.accessorySlot = 0;
								}
								if (activeUnit.promoted)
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
										activeUnit.weaponSlot = 0;
									}
									else if (kind >= 19 && kind < 28)
									{
										activeUnit.armorSlot = 0;
									}
									else if (kind >= 28 && kind < 38)
									{
										activeUnit.accessorySlot = 0;
									}
									if (activeUnit.promoted)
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
					boolean allied = activeUnit.promoted;
					boolean bagFull = false;
					byte equipped = 0;
					byte bagCount = (byte) bagList.goodsList.size();
					if (!Unit.canEquip(goodId[0], activeUnit.kind2))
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
									activeUnit.weaponSlot = worn[0];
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
									activeUnit.armorSlot = worn[0];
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
									activeUnit.accessorySlot = worn[0];
									break;
								}
							default:
								break;
						}
						if (activeUnit.promoted)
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
						if (activeUnit.weaponSlot != 0)
						{
							equipped = 1;
						}
						if (activeUnit.armorSlot != 0)
						{
							equipped++;
						}
						if (activeUnit.accessorySlot != 0)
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
						executeScript(bagPanel);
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
				this.buttonSound = addLabelItem(null, Screen.formatStrings(101, args), screenHeight, -1);
				if (goodsId == 40 && selectedIndex == 3 && activeUnit != null)
				{
					fillGrid(bagData, 0);
					activeUnit.markReachable(bagData, activeUnit.gridX, activeUnit.gridY, 1, 1, (byte) 7);
					actionActive = true;
					targets = collectNearbyUnits(activeUnit, 1, 1, (byte) 2, (byte) 7);
					new StringBuffer().append("targetList.length==").append(targets.length).toString();
				}
				this.buttonSound.caption = null;
				this.buttonSound.setOwner(layer);
				this.buttonSound.borderColor = 4602749;
				this.buttonSound.bgColor = 4602749;
				this.buttonSound.setKeyEnabled((byte) 0, true);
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
			Screen.sharedUtil.repaintScreen();
			int length = equipSlots.length;
			for (int i = 0; i < length; i++)
			{
				equipSlots[i].hideAfterSlide = true;
				equipSlots[i].state = 3;
				equipSlots[i].firstVisible = 0;
				equipSlots[i].optionId = 0;
				equipSlots[i].slideOffset = 0;
			}
			if (action == 2)
			{
				int next = index + 1;
				if (next >= length)
				{
					next = 0;
				}
				equipSlots[next].curX = equipSlots[next].width;
				equipSlots[next].targetX = equipSlots[next].curX - equipSlots[next].width;
				equipSlots[next].state = 0;
				equipSlots[next].hideAfterSlide = false;
				equipSlots[index].curX = 0;
				equipSlots[index].targetX = equipSlots[index].curX - equipSlots[next].width;
				equipSlots[index].state = 0;
				return;
			}
			if (action == 3)
			{
				int prev = index - 1;
				if (prev < 0)
				{
					prev = length - 1;
				}
				equipSlots[prev].curX = -equipSlots[prev].width;
				equipSlots[prev].targetX = equipSlots[prev].curX + equipSlots[prev].width;
				equipSlots[prev].state = 0;
				equipSlots[prev].hideAfterSlide = false;
				equipSlots[index].curX = 0;
				equipSlots[index].targetX = equipSlots[index].curX + equipSlots[prev].width;
				equipSlots[index].state = 0;
			}
			return;
		}

		if (equipSlots != null && layer == equipSlots[2])
		{
			if (action == 0)
			{
				buildOrderList((byte[]) layer.goodsList.elementAt(layer.optionId));
				orderListWidget.parent = bagPanel;
				orderListWidget.setOwner(bagPanel);
				orderListWidget.setKeyEnabled((byte) 0, false);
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
					refreshSelection(false, true);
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
					if (Unit.getElementBit(goodsId) == 8)
					{
						return;
					}
					activeUnit.equipItem(goods);
					panelP.goodsList.removeElementAt(panelP.optionId);
					panelP.goodsList.insertElementAt(goods, 0);
					refreshSelection(true, false);
					if (Unit.isLocked())
					{
						fillGrid(bagData, 0);
						Screen.sharedUtil.show(this);
						targets = getUnits(-1, -1, (byte) 1);
						applySkillEffects(activeUnit, true);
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
				this.buttonSound = addLabelItem(null, Screen.formatStrings(101, args), screenHeight, -1);
				this.buttonSound.caption = null;
				this.buttonSound.setOwner(layer);
				this.buttonSound.borderColor = 4602749;
				this.buttonSound.bgColor = 4602749;
				this.buttonSound.setKeyEnabled((byte) 0, true);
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
					panelE.setGrid(bagItems, centerX, detailWidget.targetY + detailWidget.height / 2, -1, -1, 3, 4, critEffect);
					panelE.selectable = false;
					panelE.bgColor = 1863593;
					panelE.borderColor = 413313;
					panelE.parent = panelA;
					panelE.setOwner(panelA);
					Screen.sharedUtil.show(panelE);
					mainMenu.setKeyEnabled((byte) 1, true);
					mainMenu.maxRows = mainMenu.firstVisible;
				}
				else if (mainMenu.optionId != mainMenu.markedId)
				{
					buildPairPanel(mainMenu.units[mainMenu.markedId], mainMenu.units[mainMenu.optionId], panelA);
				}
			}
			else if (action == 1)
			{
				mainMenu.optionId = mainMenu.markedId;
				mainMenu.firstVisible = mainMenu.maxRows;
				mainMenu.markedId = -1;
				Screen.sharedUtil.show(panelE);
				mainMenu.setKeyEnabled((byte) 1, false);
			}
			showUnitInfo();
			return;
		}

		if (layer == panelE)
		{
			if (action == 0)
			{
				Unit unit = mainMenu.units[mainMenu.optionId];
				if (!command.equals(Screen.getString(77)))
				{
					if (command.equals(Screen.getString(45)))
					{
						if (unit.inventory.size() <= 0 && Unit.itemTypes.size() <= 0)
						{
							return;
						}
						buildOrderPanel((byte) 2, panelE, unit);
					}
					return;
				}
				Unit.goodsTemplates = Unit.createStartItems();
				buildOrderPanel((byte) 1, panelE, unit);
			}
			else if (action == 1)
			{
				mainMenu.setKeyEnabled((byte) 1, false);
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
				Vector list = getUnitList(mergeLeft.optionId, mergePanel.unit);
				if (list.size() <= 0)
				{
					mergeLeft.optionId = (mergeLeft.optionId + 1) % 2;
					return;
				}
				fillLayerItems(list, true, mergeRight);
				updateOrderCost(false);
			}
			else if (action == 0)
			{
				if (mergeRight.goodsList == null || mergeRight.goodsList.size() <= 0)
				{
					return;
				}
				if (menuMode == 1)
				{
					updateOrderCost(true);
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
			mergeRight.setMenu(commandLabels, commandIcons, commandValues, true, 0, mergeRight.targetY, viewWidth, mergeRight.height, 0, 0, critEffect, true, false);
			orderListWidget.highlighted = mergeRight.selectable = mergeRight.highlighted;
			mergePanel.onStart();
			mergePanel.forceRedraw = false;
			return;
		}

		if (mergePanel != null && layer == mergeRight)
		{
			if (action == 2 || action == 3)
			{
				updateOrderCost(true);
			}
			else if (action == 0)
			{
				byte[] goods = (byte[]) mergeRight.goodsList.elementAt(mergeRight.optionId);
				String name = Screen.getString(goods[0] + 185);
				if (menuMode == 1)
				{
					if (mergeLeft.optionId == 0)
					{
						int price = Unit.getStat((byte) 7, goods[0]);
						if (Unit.maxMoney < price)
						{
							showHint(Screen.getString(102), mergePanel, mergePanel, 1500, -1);
							return;
						}
						if (Unit.itemTypes.size() >= 46 && mergePanel.unit.inventory.size() >= mergePanel.unit.maxBagSize)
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
						if (mergePanel.unit.inventory.size() >= mergePanel.unit.maxBagSize)
						{
							showHint(Screen.getString(57), mergePanel, mergePanel, 1500, -1);
							return;
						}
						buttonStart = showConfirm(null, Screen.formatStrings(101, new String[]{Screen.getString(82), name}), mergePanel, mergePanel);
					}
					else
					{
						if (Unit.itemTypes.size() >= 46)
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
				resetSelection();
				return;
			}
			mergePanel.onStart();
			mergePanel.forceRedraw = false;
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
					int slot = teamList.optionId;
					Unit unit = (Unit) units.elementAt(slot);
					short refund = Unit.bonusTable[46 + Unit.getFaction(unit.kind2)];
					Unit.maxMoney += refund >> 1;
					if (Unit.maxMoney >= 99999)
					{
						Unit.maxMoney = 99999;
					}
					for (int i = 0; i < unit.inventory.size(); i++)
					{
						Unit.addItemType((byte[]) unit.inventory.elementAt(i));
					}
					units.setElementAt(null, slot);
					buildUnitLists(units);
					teamList.setEntries(dialogLabels, dialogLabelsAlt, dialogEntries);
					teamList.dirty = true;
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
					Unit replaced = (Unit) units.elementAt(commanderSlot);
					recruit.unitClass = replaced.unitClass;
					placeUnit(recruit, replaced.unitClass);
					recruit.copyFrom(replaced);
					units.setElementAt(recruit, this.pickedSlot);
					buildUnitLists(units);
					teamList.setEntries(dialogLabels, dialogLabelsAlt, dialogEntries);
					teamList.dirty = true;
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
				int price = Unit.getStat((byte) 7, goods[0]);
				Unit owner = mergePanel.unit;
				if (menuMode == 1)
				{
					if (mergeLeft.optionId == 0)
					{
						boolean added = owner.addItem(goods[0], goods[1]);
						Unit.maxMoney -= price;
						if (!added)
						{
							Unit.itemTypes.addElement(goods);
							showHint(new StringBuffer().append(Screen.getString(57)).append("\n").append(Screen.formatString(58, Screen.getString(45))).toString(), mergePanel, mergePanel, 800, 0);
						}
						keepOption = mergeRight.optionId;
						keepScroll = mergeRight.firstVisible;
					}
					else
					{
						Unit.maxMoney += getHalfCost(goods);
						if (Unit.maxMoney >= 99999)
						{
							Unit.maxMoney = 99999;
						}
						owner.inventory.removeElement(goods);
						if (owner.inventory.size() == 0)
						{
							emptied = 1;
						}
					}
					mergeSlots[0].setSimpleLabel(null, String.valueOf(Unit.maxMoney), centerX, -1);
				}
				else if (menuMode == 2)
				{
					if (mergeLeft.optionId == 0)
					{
						owner.inventory.addElement(goods);
						Unit.itemTypes.removeElementAt(mergeRight.optionId);
						if (Unit.itemTypes.size() == 0)
						{
							emptied = 1;
						}
					}
					else
					{
						Unit.itemTypes.addElement(goods);
						owner.inventory.removeElement(goods);
						if (owner.inventory.size() == 0)
						{
							emptied = 1;
						}
					}
				}
				if (emptied == 1)
				{
					resetSelection();
					mergeLeft.optionId = (mergeLeft.optionId + 1) % 2;
				}
				fillLayerItems(getUnitList(mergeLeft.optionId, owner), true, mergeRight);
				mergeRight.setMenu(commandLabels, commandIcons, commandValues, true, 0, mergeRight.targetY, viewWidth, mergeRight.height, 0, 0, critEffect, true, false);
				if (keepOption != -1)
				{
					mergeRight.optionId = keepOption;
					mergeRight.firstVisible = keepScroll;
				}
				updateOrderCost(emptied == 0);
			}
			buttonStart = null;
			return;
		}

		if (layer == mergePanel && action == 1)
		{
			if (mainMenu != null)
			{
				showUnitInfo();
			}
			if (panelE != null)
			{
				panelE.onStart();
				panelE.forceRedraw = false;
			}
			if (mergePanel.unit != null)
			{
				mergePanel.unit.release();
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
			infoText = null;
			detailWidget = null;
			panelA = null;
			clearPanels();
			return;
		}

		if (layer == duelPanel && action == 1)
		{
			if (mainMenu != null)
			{
				showUnitInfo();
			}
			duelPanel.unit.release();
			duelPanel.rightUnit.release();
			duelSlots = null;
			duelList = null;
			duelPanel = null;
			if (state != 20)
			{
				finishTurn(activeUnit);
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
					if (duelSlots[target].itemCount >= duelList.unit.maxBagSize)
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
					duelList.setKeyEnabled((byte) 1, true);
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
						fromUnit = duelPanel.unit;
						toIndex = duelSlots[1].optionId;
						fromIndex = duelSlots[0].optionId;
					}
					else
					{
						toUnit = duelPanel.unit;
						fromUnit = duelPanel.rightUnit;
						toIndex = duelSlots[0].optionId;
						fromIndex = duelSlots[1].optionId;
					}
					int moved = swapOrders(fromUnit, toUnit, fromIndex, toIndex);
					fillLayerItems(duelPanel.unit.inventory, true, duelSlots[0]);
					duelSlots[0].setMenu(commandLabels, commandIcons, commandValues, true, 0, duelSlots[0].targetY, viewWidth, duelSlots[0].height, 0, 0, critEffect, true, false);
					fillLayerItems(duelPanel.rightUnit.inventory, true, duelSlots[1]);
					duelSlots[1].setMenu(commandLabels, commandIcons, commandValues, true, 0, duelSlots[1].targetY, viewWidth, duelSlots[1].height, 0, 0, critEffect, true, false);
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
					if (duelSlots[side].optionId >= duelSlots[side].maxRows)
					{
						duelSlots[side].firstVisible = duelSlots[side].optionId - duelSlots[side].maxRows + 1;
					}
					duelSlots[side].highlighted = true;
					duelSlots[side].selectable = true;
					duelSlots[1].picked = false;
					duelSlots[0].picked = false;
					duelList.setKeyEnabled((byte) 1, false);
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
				duelList.setKeyEnabled((byte) 1, false);
			}
			duelPanel.onStart();
			duelPanel.forceRedraw = false;
			return;
		}

		if (layer == confirmPanel && action == 1)
		{
			if (state == 3)
			{
				if (confirmPanel.finished)
				{
					state = 0;
					onStop();
					activeUnit.selectForMove();
					clearTargets();
					clearPanels();
					confirmPanel = null;
					return;
				}
				activeUnit.setGridPos(cursorTileX, cursorTileY);
				startTurn(activeUnit);
				cursorChanged = true;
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
			hudFontPopup.forceRedraw = false;
			return;
		}

		if (layer == endingSprite)
		{
			if (action == 0)
			{
				Screen.sharedUtil.show(this);
				if (endingSprite.optionId == 0)
				{
					restartGame(false);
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
					startAttack(filterType);
				}
				else
				{
					startAttack(activeUnit, targets[targetIndex], false, false);
				}
				useSkill = false;
				actionActive = false;
				confirmPanel = null;
				clearPanels();
				Screen.sharedUtil.clearKeys();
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
				initRound();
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
				showEndingMessage();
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
				rewardShown = true;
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
				startLoad(data, false);
				confirmPanel = null;
			}
			buttonPrev = null;
			return;
		}

		if (layer == buttonConfirm)
		{
			if (action == 0)
			{
				startDream(slotList.optionId, true);
			}
			buttonConfirm = null;
			return;
		}

		if (layer == this.buttonSound && action == 0 && this.buttonSound != null)
		{
			byte[] array = findMatchingRecord(activeUnit.inventory);
			new StringBuffer().append("playerControl.bagList==").append(activeUnit.inventory.size()).toString();
			if (selectedIndex == 3)
			{
				Screen.sharedUtil.show(this);
				if (Unit.useGoods(activeUnit, array, false))
				{
					activePlayer = activeUnit;
					activeUnit.selectForMove();
					clearTargets();
					state = 0;
					onStop();
					this.buttonSound = null;
					bagDialog = null;
					confirmPanel = null;
					clearPanels();
					return;
				}
				showHint(Screen.getString(125), bagPanel, null, 1000, -1);
				state = 3;
				onStop();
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
				bagList.goodsList = activeUnit.inventory;
				new StringBuffer().append("playerControl.bagList.size()=").append(activeUnit.inventory.size()).toString();
				if (activeUnit.promoted)
				{
					activeUnit.updateStats(false);
					refreshAllies(activeUnit, false);
				}
				else
				{
					refreshEnemies(activeUnit, false);
				}
				new StringBuffer().append("BagList.goodsList.size()=").append(bagList.goodsList.size()).toString();
				if (activeUnit.inventory.size() <= 0)
				{
					this.buttonSound = null;
					bagDialog = null;
					clearPanels();
					finishTurn(activeUnit);
					return;
				}
			}
			refreshSelection(true, false);
			Screen.sharedUtil.show(this.buttonSound.owner);
			this.buttonSound = null;
			return;
		}

		if (layer == pagerTabs)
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
				pagerText.setSimpleLabel(null, desc, viewWidth, pagerText.height);
				pagerText.onStart();
			}
			return;
		}

		if (layer == pagerPanel)
		{
			pagerPanel = null;
			pagerTabs = null;
			pagerText = null;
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

		if (layer == loadTitle)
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
							GameScreen.playSound(pickSlot(), 0);
							return;
						}
						if (this.phase == 4)
						{
							GameScreen.playSound(0, 0);
							return;
						}
					}
				}
				loadTitle = null;
				choiceWidgets = null;
			}
			return;
		}

		if (layer == loadPanel)
		{
			if (action == 1)
			{
				Unit.lastUnit = choiceWidgets[0].units[choiceWidgets[0].optionId];
				Unit.defaultLevel = 0;
				if (choiceWidgets[1].optionId == 1)
				{
					Unit.defaultLevel |= 1;
				}
				if (choiceWidgets[2].optionId == 1)
				{
					Unit.defaultLevel |= 4;
				}
				loadPanel = null;
				choiceWidgets = null;
			}
			return;
		}

		if (layer == loginDialog)
		{
			if (action == 0)
			{
				int dreamIdx = slotList.optionId;
				if (dreamFlags[dreamIdx] != -1)
				{
					buttonConfirm = showConfirm(null, Screen.getString(107), layer.parent, layer);
					return;
				}
				startDream(dreamIdx, true);
			}
			else
			{
				loginDialog = null;
				slotList = null;
				slotInfo = null;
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
					data = GameScreen.readRecord("Dream2", slotList.optionId + 2);
				}
				catch (Exception ex)
				{
					// a missing record leaves data null
				}
				if (data != null)
				{
					startLoad(data, true);
					dropOffset = 0;
				}
				return;
			}
			exitDialog = null;
			slotList = null;
			slotInfo = null;
			return;
		}

		if (layer == dreamMenu)
		{
			if (action == 0)
			{
				Screen.sharedUtil.show(this);
				int dreamIdx = slotList.optionId;
				dreamProgress += saveFlags[dreamIdx];
				OptionMenu sleep = createLabelFor(saveLabels[dreamIdx], 0, false);
				if (sleep != null)
				{
					sleep.unit = findItemByKey((byte) 0);
					effectQueue.insertElementAt(sleep, 0);
				}
				dreamMenu = null;
				slotList = null;
				slotInfo = null;
			}
			return;
		}

		if (layer == slotList)
		{
			if (action == 2 || action == 3)
			{
				if (dreamStep == 1)
				{
					slotInfo.setSimpleLabel(null, saveLabels[index], viewWidth, 4 + GameScreen.mediumFontSpacing * 3 + 2);
				}
				else
				{
					slotInfo.setSimpleLabel(null, dreamNames[index], viewWidth, 4 + GameScreen.mediumFontSpacing * 3 + 2);
				}
				slotInfo.onStart();
			}
			return;
		}

		if (layer.kind == 7)
		{
			Screen.sharedUtil.show(this);
			Screen.sharedUtil.repaintScreen();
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
				endingSprite.borderColor = 8417738;
				endingSprite.bgColor = 8417738;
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
				Game.showScreen(GameMIDlet.instance, Screen.sharedUtil, this, 1);
				return;
			}
			if (command.equals(Screen.getString(3)))
			{
				loadTitle = buildTabbedMenu(layer, (byte) 0);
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
				buildSelectionPanel(filterItems(activeUnit.inventory, (byte) 3), (byte) 3, layer);
				return;
			}
			if (command.equals(Screen.getString(30)))
			{
				buildEquipFrame(activeUnit, layer);
				return;
			}
			if (command.equals(Screen.getString(32)))
			{
				buildSelectionPanel(filterItems(activeUnit.inventory, (byte) 5), (byte) 5, layer);
				return;
			}
			if (command.equals(Screen.getString(25)))
			{
				buildUnitInfoPanel(activeUnit, layer);
				return;
			}
			if (command.equals(Screen.getString(26)))
			{
				bagDialog = createMenu(getItemOptions(activeUnit), resultItems, activeUnit, layer);
				return;
			}
			if (command.equals(Screen.getString(27)))
			{
				activeUnit.selectForMove();
				clearTargets();
				activePlayer = getItemAt(startX, startY);
				state = 0;
				Screen.sharedUtil.show(this);
				return;
			}
			if (command.equals("Exp / cheat") || command.equals("Exp"))
			{
				if (!ProgressForm.isFlagFive())
				{
					this.map.showExperienceBoost();
					new Thread(this.map).start();
					Display.getDisplay(GameMIDlet.instance).setCurrent(this.map);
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
					this.map.showSkillRaise(activeUnit, this);
					new Thread(this.map).start();
					Display.getDisplay(GameMIDlet.instance).setCurrent(this.map);
					ProgressForm.sleepMillis(300L);
					clearTargets();
					state = 0;
					Screen.sharedUtil.show(this);
					return;
				}
				showHint("Reached maximum!", layer, null, 1000, -1);
				return;
			}
			if (command.equals("Health / cheat") || command.equals("Health"))
			{
				this.map.showHealRestore(activeUnit, this);
				new Thread(this.map).start();
				Display.getDisplay(GameMIDlet.instance).setCurrent(this.map);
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
				buildChoiceMenu(layer, cheatMenuItems, null);
				Screen.sharedUtil.repaintScreen();
			}
			if (command.equals(Screen.getString(21)))
			{
				buttonBack = showConfirm(null, Screen.formatStrings(101, new String[]{command, ""}), null, layer);
				return;
			}
			if (command.equals(Screen.getString(33)))
			{
				fightMenu.setKeyEnabled((byte) 0, false);
				fightMenu.setOwner(layer);
				Screen.sharedUtil.show(fightMenu);
				return;
			}
			if (command.equals(Screen.getString(1)))
			{
				if (!ProgressForm.isFlagSeven())
				{
					this.map.startUnlockPurchase();
					new Thread(this.map).start();
					Display.getDisplay(GameMIDlet.instance).setCurrent(this.map);
					ProgressForm.sleepMillis(300L);
					if (!ProgressForm.isFlagSeven())
					{
						return;
					}
				}
				refreshItemList(false);
				loginDialog = buildMenu(command, (byte) 0);
				loginDialog.setOwner(layer);
				Screen.sharedUtil.show(loginDialog);
				return;
			}
			if (command.equals(Screen.getString(110)))
			{
				if (!ProgressForm.isFlagSeven())
				{
					this.map.startUnlockPurchase();
					new Thread(this.map).start();
					Display.getDisplay(GameMIDlet.instance).setCurrent(this.map);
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
				exitDialog = buildMenu(command, (byte) 0);
				exitDialog.setOwner(layer);
				Screen.sharedUtil.show(exitDialog);
				return;
			}
			if (command.equals("Cheat gold"))
			{
				this.map.showGoldBonus();
				if (Display.getDisplay(GameMIDlet.instance).getCurrent() != this.map)
				{
					new Thread(this.map).start();
					Display.getDisplay(GameMIDlet.instance).setCurrent(this.map);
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
				this.map.showDoubleIndemnity();
				new Thread(this.map).start();
				Display.getDisplay(GameMIDlet.instance).setCurrent(this.map);
				ProgressForm.sleepMillis(300L);
				return;
			}
			if (command.equals("转职包"))
			{
				if (!ProgressForm.isFlagTwo())
				{
					this.map.showLevelUpPrompt();
					new Thread(this.map).start();
					Display.getDisplay(GameMIDlet.instance).setCurrent(this.map);
					ProgressForm.sleepMillis(300L);
					return;
				}
				showHint("转职限制已经打开!", layer, null, 1000, -1);
			}
			if (command.equals(Screen.getString(31)))
			{
				compactUnits();
				if (fightType == 0 && !this.map.isPartialProgress())
				{
					if (ProgressForm.isActive())
					{
						this.map.showBackupRequired();
					}
					else
					{
						this.map.showGameLocalized();
					}
					new Thread(this.map).start();
					Display.getDisplay(GameMIDlet.instance).setCurrent(this.map);
					ProgressForm.sleepMillis(300L);
					return;
				}
				new StringBuffer().append("round==").append(fightType).toString();
				new StringBuffer().append("worldRound==").append(dropMode).toString();
				if (fightType == 5)
				{
					frameSprite = new Sprite("round07");
				}
				Screen.sharedUtil.show(this);
				saveSettings();
				dropOffset = 9;
				hudFontPopup.dirty = false;
				hudFontPopup.forceRedraw = false;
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
					startLoad(data, false);
					return;
				}
				buttonPrev = showConfirm(null, Screen.formatStrings(101, new String[]{command, ""}), null, layer);
				return;
			}
		}
	}

	// Title screen is set up over several frames before its menu is shown
	private void updateTitle() throws Exception {
		new StringBuffer().append("titlecounter").append(cheatLevel).toString();
		switch (cheatLevel) {
			case 0:
				beginTransition(0, 3, 3);
				cheatLevel++;
				return;
			case 1:
			case 2:
				busy = true;
				Screen.sharedUtil.repaintScreen();
				cheatLevel++;
				return;
			case 3:
				loadSplash();
				busy = false;
				cheatLevel++;
				return;
			case 4:
				if (dirty) {
					return;
				}
				if (isActiveScreen()) {
					if (Screen.sharedUtil.isAnyKeyHeld()) {
						return;
					}
					cursorChanged = false;
					int menuY = screenHeight - 35;
					new StringBuffer().append("titleLayer__draw_y=").append(menuY).toString();
					OptionMenu menu = new OptionMenu((byte) 14, 15, 15);
					menu.setList(rewardShown ? menuItemsFull : menuItemsBasic, baseX, GameScreen.mediumFontSpacing);
					menu.setPosition(baseX, menuY, 33);
					menu.closable = false;
					menu.modal = true;
					menu.setOwner(this);
					menu.setKeyEnabled((byte) 0, true);
					Screen.sharedUtil.show(menu);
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
		if (acceptInput && Screen.sharedUtil.scene == this) {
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
				if (chasedUnit == null) {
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
			if (aiMoveStep == 0) {
				if (isAtTile(activeUnit.gridX, activeUnit.gridY)) {
					aiMoveStep = 1;
					endTime = currentTime;
				}
			} else if (aiMoveStep == 1) {
				if (currentTime - endTime >= 100L) {
					if (aiDestX == activeUnit.gridX && aiDestY == activeUnit.gridY) {
						aiMoveStep = 3;
					} else {
						actionActive = true;
						aiMoveStep = 2;
					}
					endTime = currentTime;
				}
			} else if (aiMoveStep == 2) {
				if (currentTime - endTime >= 200L) {
					startX = aiDestX;
					startY = aiDestY;
					actionSprite.setPosition(aiDestX * 24, aiDestY * 24);
					actorList = activeUnit.moveToward(activeUnit.gridX, activeUnit.gridY, startX, startY);
					aiMoveStep = 3;
					endTime = currentTime;
				}
			} else if (aiMoveStep == 3 && currentTime - endTime >= 200L) {
				actorList = null;
				activeUnit.moveTo(aiDestX, aiDestY, true);
				actionState = 2;
				aiMoveStep = 0;
				state = 2;
			}
		} else if (actionQueue.size() == 0) {
			allyUnits = null;
			enemyUnits = null;
			actionQueue = null;
			attackTarget = null;
			dropId = null;
			goalTable = null;
			blockTable = null;
			if (faction == 1) {
				updateMode();
			}
			waitInput();
		} else {
			Unit unit2;
			if (blockingUnit == null) {
				unit2 = (Unit) actionQueue.elementAt(0);
			} else {
				unit2 = blockingUnit;
			}
			planTurn(unit2);
			if (blockingUnit == null) {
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
					pendingPlayer = Unit2;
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

					pendingPlayer = null;
					Unit Unit2 = findItemByKey((byte) 92);
					findBreak(getString(357), (int) Unit2.unitType);

					Unit Unit3 = findItemByKey((byte) 41);
					pendingPlayer = Unit3;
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
					x = unit.destX;
					y = unit.destY;
				} else {
					x = unit.gridX;
					y = unit.gridY;
				}
				blockTable[x][y] = unit;
			}
		}
	}

	private void planTurn(Unit unit) {
		activeUnit = unit;
		actionDone = true;

		fillGrid(bagData, 0);

		// 计算可移动的位置
		activeUnit.markMoveRange(bagData);

		actionActive = true;

		rebuildUnitGrid();

		allyUnits = listItemsByCategory(-1, -1, faction);
		enemyUnits = listItemsByCategory(-1, -1, (faction == 1) ? (byte) 0 : (byte) 1);

		int entryCount = 0;
		goalTable = new int[enemyUnits.length + allyUnits.length][5];
		bestScore = 0;
		int nearestEnemyDist = 10000;
		int nearestAllyDist = 10000;
		int nearestDist = 10000;
		attackX = -1;
		attackY = -1;
		for (int index = 0; index < allyUnits.length + enemyUnits.length; ++index) {
			Unit candidate;
			if (index >= allyUnits.length) {
				if ((candidate = enemyUnits[index - allyUnits.length]) != null)
					goalTable[entryCount][2] += Unit.calcTerrainBonus(candidate, candidate.gridX, candidate.gridY, null) * 2;
			} else {
				candidate = allyUnits[index];
			}

			if (candidate != null) {
				goalTable[entryCount][0] = candidate.gridX;
				goalTable[entryCount][1] = candidate.gridY;
				if (categoryMap[candidate.side] == categoryMap[faction]) {
					Unit[] nearby = collectNearbyUnits(candidate, 1, 3, (byte) 0, Unit.mapIdToBase(-1));

					for (int n = 0; n < nearby.length; ++n) {
						goalTable[entryCount][2] += Unit.calcTerrainBonus(nearby[n], nearby[n].gridX,
								nearby[n].gridY, candidate);
					}
				}

				if (goalTable[entryCount][2] > 0) {
					goalTable[entryCount][4] += Unit.calcTerrainBonus(candidate, candidate.gridX, candidate.gridY, null);
					goalTable[entryCount][4] += candidate.turnCount;
					if (goalTable[entryCount][2] > bestScore)
						bestScore = goalTable[entryCount][2];

					// 与当前单位的曼哈顿距离，最小为 1
					goalTable[entryCount][3] = Math.abs(candidate.gridX - unit.gridX) + Math.abs(candidate.gridY - unit.gridY);
					if (goalTable[entryCount][3] < 1)
						goalTable[entryCount][3] = 1;

					if (goalTable[entryCount][3] < nearestDist)
						nearestDist = goalTable[entryCount][3];

					if (categoryMap[candidate.side] == categoryMap[unit.side]) {
						if (goalTable[entryCount][3] < nearestAllyDist)
							nearestAllyDist = goalTable[entryCount][3];
					} else {
						if (goalTable[entryCount][3] < nearestEnemyDist)
							nearestEnemyDist = goalTable[entryCount][3];
					}
				} else {
					goalTable[entryCount][2] = -6666;
				}
			} else {
				goalTable[entryCount][2] = -6666;
			}
			++entryCount;
		}

		int bestIndex = -1;
		int bestHigh = -6666;
		int bestLow = 10000;

		for (int entry = 0; entry < entryCount; ++entry) {
			if (goalTable[entry][2] > -6666) {
				if (goalTable[entry][2] > 0) {
					if (unit.weaponSlot == 0) {
						goalTable[entry][2] = goalTable[entry][2] * (goalTable[entry][3] - nearestDist) / goalTable[entry][3];
					} else {
						goalTable[entry][2] = goalTable[entry][2] * nearestDist / goalTable[entry][3];
					}
				}
				goalTable[entry][2] -= goalTable[entry][4];
				if (unit.weaponSlot != 0) {
					if (goalTable[entry][2] > bestHigh) {
						bestHigh = goalTable[entry][2];
						bestIndex = entry;
					}
				} else if (goalTable[entry][2] < bestLow) {
					bestLow = goalTable[entry][2];
					bestIndex = entry;
				}
			}
		}

		if (bestIndex != -1) {
			int bonus = Unit.calcTerrainBonus(unit, unit.gridX, unit.gridY, null);
			if (bestIndex < allyUnits.length)
				allyUnits[bestIndex].turnCount += bonus;
			else
				enemyUnits[bestIndex - allyUnits.length].turnCount += bonus;

			attackX = goalTable[bestIndex][0];
			attackY = goalTable[bestIndex][1];

			fillGrid(attackGrid, 0);
			Unit.floodFill(attackGrid, attackX, attackY, 10, -1, unit.moveType, faction, false, unit.kind2);
		}

		int maxValue = -10000;
		int unused = 0;

		aiDestX = unit.gridX;
		aiDestY = unit.gridY;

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
							aiDestX = col;
							aiDestY = row;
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
											aiDestX = unit.gridX;
											aiDestY = unit.gridY;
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
											aiDestX = unit.gridX;
											aiDestY = unit.gridY;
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
												aiDestX = unit.gridX;
												aiDestY = unit.gridY;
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
												aiDestX = unit.gridX;
												aiDestY = unit.gridY;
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
											aiDestX = unit.gridX;
											aiDestY = unit.gridY;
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
											aiDestX = unit.gridX;
											aiDestY = unit.gridY;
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
						aiDestX = col;
						aiDestY = row;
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
			aiDestX = unit.gridX;
			aiDestY = unit.gridY;
		}

		// 目标格子被其他单位占据
		blockingUnit = null;
		Unit blocker;
		if ((blocker = getItemAt(aiDestX, aiDestY)) != null && blocker != unit) {
			blockingUnit = blocker;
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

		followUnit = unit;
		actionState = 3; // 移动开始
	}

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
				if (TERRAIN_MOVE_COST[getTile(dstX, dstY)] <= 1) {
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
				Unit[] enemies = collectNearbyUnits(target, 0,
						Unit.getSkillDamage(skill, true),
						(byte) 2,
						(byte) (dir));

				if (enemies != null && enemies.length != 1) {
					moveScore += 150 * enemies.length;
				}
				new StringBuffer().append("冲刺-范围的_totalAIValue==").append(moveScore).toString();
			} else if (this.filterType != 99) {
				Unit[] enemies = collectNearbyUnits(target, 0,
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

		int moveScore2 = moveScore + (TERRAIN_DEFENSE[getTile(dstX, dstY)]);
		int moveScore4 = moveScore2 + (TERRAIN_ATTACK[getTile(dstX, dstY)]);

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
			this.savedCursorX = (byte) this.startX;
			this.savedCursorY = (byte) this.startY;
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
				this.savedCursorX = p.gridX;
				this.savedCursorY = p.gridY;

			}
			moveToTile(this.savedCursorX,this.savedCursorY);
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
		Unit[] actors = getUnits(-1, 0, this.faction);

		// sorted by kind (descending), then row rank, then missing hp
		this.actionQueue = new Vector(actors.length);
		for (int actorIdx = 0; actorIdx < actors.length; actorIdx++) {
			int vi = 0;
			for (vi = 0; vi < actorIdx; vi++) {
				Unit temp = (Unit) this.actionQueue.elementAt(vi);
				byte rankQueued = SLOT_ORDER[temp.moveType];
				byte rankActor = SLOT_ORDER[actors[actorIdx].moveType];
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
		this.aiMoveStep = 0;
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

	public final void onTick() throws Exception {
		currentTime += 50L;
		if ((currentTime - blinkTime) >= 300L) {
			blinkVisible = !blinkVisible;
			blinkTime = currentTime;
		}
		updateTransition();
		if (phase == 34) {
			buildHeader(this);
			return;
		}
		if (phase == 12) {
			update();
			return;
		}
		if (phase == 8) {
			updateScene();
			return;
		}
		if (phase == 4) {
			updateTitle();
			return;
		}
		if (phase == 17) {
			advanceProgress();
			return;
		}
		updateGame();
		if (pendingHint != -1) {
			if (GameScreen.soundFlags[GameScreen.lastStringIndex]) {
				createLabel(Screen.getStringFormatted(307 + pendingHint, true), (byte) -1, -1, true);
				Object cheatMsg = null;
			}
			pendingHint = -1;
		}
		if (Screen.sharedUtil.scene != this) {
			return;
		}
		if (shaking && ((currentTime - shakeStart) >= shakeDuration)) {
			shaking = false;
		}
		if (dropReady) {
			dropStep--;
			if (dropStep <= 0) {
				dropReady = false;
			}
		}
		if (dropActive) {
			dropIndex--;
			if (dropIndex <= 0) {
				dropActive = false;
			}
		}
		if (fadingOut) {
			fadeStep++;
			if (fadeStep > 6) {
				if (state == 10 || state == 14) {
					endStep = 1;
				} else if (state == 11) {
					initRound();
				} else {
					startFight(attacker, defender, false);
					attackTarget = null;
					clearTargets();
				}
				fadingOut = false;
			}
			return;
		}
		if (introFade) {
			if (introFadeIn) {
				if (introFadeStep < 6) {
					introFadeStep++;
				}
			} else if (introFadeOut) {
				introFadeStep++;
				if (introFadeStep > 6) {
					introFadeOut = false;
				}
			}
		}
		if (actionActive && shakeAmount > 0) {
			shakeAmount -= 4;
			if (shakeAmount < 0) {
				shakeAmount = 0;
			}
		}
		if (actionDone && (currentTime - startNanos) >= 200L) {
			actionSprite.advance();
			startNanos = currentTime;
		}
		if (effectQueue.size() > 0) {
			OptionMenu msg;
			if ((msg = (OptionMenu) effectQueue.elementAt(0)) == null) {
				effectQueue.removeElement(msg);
				messagePhase = 0;
			} else if (messagePhase == 0) {
				if (msg.kind == 7 || msg.kind == 33) {
					moveToTile(msg.unit.gridX, msg.unit.gridY);
				} else {
					moveToTile(msg.curX, msg.curY);
				}
				activePlayer = null;
				messagePhase = 1;
			} else {
				boolean clear = false;
				if (msg.kind == 7 || msg.kind == 33) {
					if (isAtTile(msg.unit.gridX, msg.unit.gridY)) {
						if (msg.kind == 7) {
							Screen.sharedUtil.show(msg);
						} else {
							msg.unit.addStatus((byte) 1);
						}
						clear = true;
					}
				} else if (msg.kind == 32) {
					if (isAtTile(msg.curX, msg.curY)) {
						boolean settle = false;
						if (messagePhase == 1) {
							if (msg.children != null) {
								for (int i = 0; i < msg.children.size(); i++) {
									OptionMenu sub;
									if ((sub = (OptionMenu) msg.children.elementAt(i)) != null) {
										sub.unit.setGridPos(sub.targetX, sub.targetY);
										sub.unit.moveToWithAlt(sub.width, sub.height, false, true);
										if (sub.unit.destX != sub.width || sub.unit.destY != sub.height || getItemAt(sub.width, sub.height) == null) {
											sub.unit.removeStatus((byte) 1);
										}
									}
								}
							} else {
								msg.unit.setGridPos(msg.targetX, msg.targetY);
								msg.unit.moveToWithAlt(msg.width, msg.height, false, true);
								if (msg.unit.destX != msg.width || msg.unit.destY != msg.height || getItemAt(msg.width, msg.height) == null) {
									msg.unit.removeStatus((byte) 1);
								}
							}
							messagePhase = 2;
						} else {
							if (++messagePhase >= 15) {
								clear = true;
								if (msg.linkedEffects != null) {
									for (int k = 0; k < msg.linkedEffects.length; k++) {
										msg.linkedEffects[k].stop();
									}
								}
							}
						}
					}
				} else if (isAtTile(msg.curX, msg.curY)) {
					clear = true;
				}
				if (clear) {
					effectQueue.removeElement(msg);
					messagePhase = 0;
				}
			}
		} else if (state == 8) {
			if (frameCount > maxFrameCount) {
				maxFrameCount = frameCount;
			}
			frameCount = 0;
			OptionMenu msg2 = null;
			advanceTurn();
			if (faction == 1) {
				GameScreen.stopSound();
				(msg2 = addLabelItem(null, Screen.getString(90), screenHeight, 1000)).borderColor = 0x9E2D44;
				msg2.bgColor = 7476757;
				GameScreen.playSound(3, 0);
				Screen.sharedUtil.show(msg2);
			} else if (faction == 0) {
				GameScreen.stopSound();
				msg2 = addLabelItem(Screen.getString(89), Screen.formatString(35, String.valueOf(level)), screenHeight,
						1000);
				GameScreen.playSound(pickSlot(), 0);
				Screen.sharedUtil.show(msg2);
			}
			state = 0;
			if (bitPattern[faction] == 1) {
				onStop();
			}
		} else if (state == 10 || state == 14) {
			if (endStep == 0) {
				fadingOut = true;
				fadeStep = 0;
			} else if (endStep == 1) {
				int deadCommander = 0;
				int lastBossTrigger = 0;
				new StringBuffer().append("modelList.size==").append(units.size()).toString();
				for (int i = units.size() - 1; i >= 0; i--) {
					Unit unit;
					if ((unit = (Unit) units.elementAt(i)).side != 1) {
						if (unit.unitType > 5 && unit.hasStatus((byte) 1)) {
							unit.removeFromWorld();
						} else {
							Unit.resetStats(unit);
						}
					} else {
						unit.removeFromWorld();
					}
				}
				clearSlot(1);
				for (int i = 0; i < slotModels[0].length; i++) {
					if (slotModels[0][i] != null && slotModels[0][i].unitType > 40) {
						slotModels[0][i] = null;
					}
				}
				Unit.computeMaxStats();
				if (fightType < 8) {
					dropOffset = 0;
				}
				endStep = 2;
			} else if (endStep == 2) {
				if (state == 14) {
					endStep = 3;
				} else {
					state = 20;
				}
			} else if (endStep == 3) {
				if (state == 14) {
					GameScreen.playSound(5, 0);
				}
				endStep = 4;
			} else {
				if (++endStep == 5) {
					GameScreen.playSound(5, 0);
				}
				if (endStep <= 14) {
					Unit commander;
					if ((commander = findItemByKey((byte) (endStep - 5))) != null) {
						int stats = Unit.sumStats(commander);
						OptionMenu commanderMsg = addLabelItem(commander.name,
								new StringBuffer().append("\u0423\u0440 ").append(String.valueOf(commander.level + 1)).append("\n")
								.append(Screen.getString(73)).append("  ").append(stats).toString(),
								height, 2000);
						commanderMsg.textColor = 0xFFFF00;
						Screen.sharedUtil.show(commanderMsg);
					}
				} else if (endStep == 15) {
					int mp;
					if ((mp = (9999 - bonusFlag * 153)) < 0) {
						mp = 0;
					}
					String amountInfo = Screen.formatStrings(
							118,
							new String[] { String.valueOf(Unit.maxMoney), String.valueOf(mp),
									String.valueOf(Unit.sumPartyStats()), String.valueOf(bonusLevel) });
					OptionMenu commanderMsg = createLabel((String) null, amountInfo, height, height, 3000, 12, 15);
					Screen.sharedUtil.show(commanderMsg);
				} else if (endStep == 16) {
					OptionMenu commanderMsg = addLabelItem(Screen.getString(74), getRank(), height,
							3000);
					commanderMsg.textColor = 0xFFFF00;
					Screen.sharedUtil.show(commanderMsg);
				} else if (endStep == 17) {
					OptionMenu commanderMsg = addLabelItem(null, Screen.getString(Screen.strings.length - 1), height,
							3000);
					Screen.sharedUtil.show(commanderMsg);
				} else if (endStep == 18) {
					OptionMenu commanderMsg = addLabelItem(null, Screen.getString(119), height, 3000);
					Screen.sharedUtil.show(commanderMsg);
				} else if (endStep == 19) {
					initRound();
				} else {
					GameScreen.stopSound();
					state = 10;
					endStep = 2;
				}
			}
		} else if (state == 11) {
			initRound();
		} else if (state == 13) {
			actionDone = false;
			if (useSkill) {
				defender = targets[globalFlag];
			}
			int[] popupInfo = (int[]) damageRecords.elementAt(0);
			int toUse = 0;
			hoverUnit = attacker;
			playerFour = defender;
			if (popupInfo[0] == 1) {
				hoverUnit = defender;
				playerFour = attacker;
			}
			hoverUnit.lastTickTime = currentTime;
			playerFour.lastTickTime = currentTime;
			int attackType = popupInfo[4];
			if (selectTicks == 0) {
				barOffset = popupInfo[3];
				moveToTile(playerFour.gridX, playerFour.gridY);
				activePlayer = null;
				selectTicks++;
			} else if (selectTicks == 1) {
				if (isAtTile(playerFour.gridX, playerFour.gridY)) {
					selectTicks++;
					cameraSettled = currentTime;
				}
			} else if (selectTicks == 2) {
				long time = 300L;
				if (counterFlag) {
					time = 1000L;
				}
				if ((currentTime - cameraSettled) >= time) {
					counterFlag = false;
					int hitOffsetY = 0;
					if (!useSkill) {
						hoverUnit.setSequencePosition(0);
						int offsetX = 0;
						int offsetY = 0;
						if (hoverUnit.gridY > playerFour.gridY) {
							offsetY = -12;
						} else if (hoverUnit.gridY < playerFour.gridY) {
							offsetY = 12;
						}
						if (hoverUnit.gridX > playerFour.gridX) {
							offsetX = -12;
						} else if (hoverUnit.gridX < playerFour.gridX) {
							offsetX = 12;
						}
						hoverUnit.setPosition(hoverUnit.posX + offsetX, hoverUnit.posY + offsetY);
					}
					new StringBuffer().append("selecetGoodId==").append(filterType).toString();
					if (filterType == 12 || filterType == 13) {
						barOffset = attackType;
						playerFour.hp = (short) barOffset;
					} else if (filterType == 15) {
					} else {
						addEffect(coinIcon, playerFour.posX + 12 - (coinIcon.frameWidth >> 1), playerFour.posY + 12
								- (coinIcon.frameHeight >> 1), 0, 0, 1, 100);
						playerFour.setFlash(3);
						barOffset = attackType;
					}
					selectTicks++;
					cameraSettled = currentTime;
				}
			} else if (selectTicks == 3) {
				if ((currentTime - cameraSettled) >= 150L) {
					hoverUnit.setGridPos((int) hoverUnit.gridX, (int) hoverUnit.gridY);
					hoverUnit.setSequencePosition(0);
					selectTicks++;
					if (barOffset <= 0) {
						if (useSkill) {
							if (playerFour.accessorySlot == 28) {
								if (playerFour.side == faction) {
									playerFour.moveState = 2;
								}
								playerFour.hp = playerFour.maxHp;
								playerFour.mp = playerFour.maxMp;
								Unit.consumeItem(playerFour, (byte) 28, true);
							} else {
								if (playerFour.promoted) {
									lastKeyCode = (short) playerFour.unitType;
								}
								collectDrop(playerFour);
								switch (fightType) {
									case 5:
										if (playerFour.unitType == 43) {
											activePlayer = playerFour;
											findBreak(Screen.getString(380), 43);
											findBreak(Screen.getString(381), 2);
											findBreak(Screen.getString(382), 43);
										}
										break;
									case 6:
										if (playerFour.unitType == 41) {
											activePlayer = playerFour;
											findBreak(Screen.getString(391), 41);
											findBreak(Screen.getString(392), 0);
											findBreak(Screen.getString(393), 41);
										}
										break;
									case 2:
										if (playerFour.unitType == 42) {
											activePlayer = playerFour;
											findBreak(Screen.getString(351), 42);
										}
										break;
								}
								for (int i = 0; i < units.size(); i++) {
									Unit unit2;
									if ((unit2 = (Unit) units.elementAt(i)).kind2 >= 20 && unit2.kind2 <= 29) {
										if (unit2.unitClass != lastKeyCode || unit2.hasStatus((byte) 1)) {
											new StringBuffer().append("fffffffdeadCommanderId22=").append(lastKeyCode)
													.toString();
										} else {
											deadUnit = unit2;
											new StringBuffer()
													.append("mmmmmmdeadCommanderId22=")
													.append(lastKeyCode).toString();
											break;
										}
									}
									if (i == units.size() - 1) {
										new StringBuffer().append("dddddddddddeadCommanderId22=").append(lastKeyCode)
												.toString();
										if (deadUnit == partnerSlot) {
											partnerSlot = null;
										}
										deadUnit = null;
										lastKeyCode = -1;
									}
								}
							}
						} else {
							selectTicks++;
						}
					}
					cameraSettled = currentTime;
				}
			} else if (selectTicks == 4) {
				if ((currentTime - cameraSettled) >= 550L) {
					selectTicks++;
				}
			} else if (!dropActive) {
				playerFour.setGridPos((int) playerFour.gridX, (int) playerFour.gridY);
				damageRecords.removeElementAt(0);
				selectTicks = 0;
				globalFlag++;
				if (damageRecords.size() <= 0) {
					globalFlag = 0;
					endRound();
					actionDone = true;
				}
			}
		} else if (deadUnit != null) {
			moveToTile(deadUnit.gridX, deadUnit.gridY);
			if (effectQueue.size() > 0) {
				return;
			}
			if (deadUnit.promoted) {
				lastKeyCode = (short) deadUnit.unitType;
			}
			activePlayer = null;
			deadUnit.moveState = 0;
			if (isAtTile(deadUnit.gridX, deadUnit.gridY)) {
				if (dropCount == 0) {
					switch (fightType) {
						case 5:
							if (deadUnit.unitType == 43) {
								activePlayer = deadUnit;
								findBreak(Screen.getString(380), 43);
								findBreak(Screen.getString(381), 2);
								findBreak(Screen.getString(382), 43);
							}
							break;
						case 6:
							if (deadUnit.unitType == 41) {
								activePlayer = deadUnit;
								findBreak(Screen.getString(391), 41);
								findBreak(Screen.getString(392), 0);
								findBreak(Screen.getString(393), 41);
							}
							break;
						case 2:
							if (deadUnit.unitType == 42) {
								activePlayer = deadUnit;
								findBreak(Screen.getString(351), 42);
							}
							break;
					}
					dropCount = 1;
				} else if (dropCount == 1) {
					collectDrop(deadUnit);
					dropCount = 2;
				} else {
					if (++dropCount >= 9) {
						if (deadUnit.unitClass == lastKeyCode && deadUnit.accessorySlot != 28) {
							new StringBuffer().append("modelList.size()=").append(units.size()).toString();
							for (int i = 0; i < units.size(); i++) {
								Unit unit3;
								if ((unit3 = (Unit) units.elementAt(i)).kind2 >= 20 && unit3.kind2 <= 29) {
									if (unit3.unitClass != lastKeyCode || unit3.hasStatus((byte) 1)) {
										new StringBuffer().append("fffffffffffdeadCommanderId=").append(lastKeyCode)
												.toString();
										new StringBuffer().append("i=").append(i).toString();
									} else {
										deadUnit = unit3;
										new StringBuffer().append("mmmmmmmmmdeadCommanderId=").append(lastKeyCode)
												.toString();
										break;
									}
								}
								if (i == units.size() - 1) {
									new StringBuffer().append("ddddddddddddddeadCommanderId=").append(lastKeyCode)
											.toString();
									if (deadUnit == partnerSlot) {
										partnerSlot = null;
									}
									deadUnit = null;
									lastKeyCode = -1;
								}
							}
						} else {
							new StringBuffer().append("deadCounter==").append(dropCount).toString();
							if (deadUnit.accessorySlot == 28) {
								if (deadUnit.side == faction) {
									deadUnit.moveState = 2;
								}
								deadUnit.hp = deadUnit.maxHp;
								deadUnit.mp = deadUnit.maxMp;
								Unit.consumeItem(deadUnit, (byte) 28, true);
							}
							if (deadUnit == partnerSlot) {
								partnerSlot = null;
							}
							deadUnit = null;
							lastKeyCode = -1;
							new StringBuffer()
									.append("ddddddddddddd--deadCommanderId=")
									.append(lastKeyCode).toString();
						}
						dropCount = 0;
					}
				}
			}
		} else if (partnerSlot != null) {
			deadUnit = partnerSlot;
			moveToTile(deadUnit.gridX, deadUnit.gridY);
		} else if (actingUnit != null) {
			if (actingUnit != null && selectedIndex == 3 && isAtTile(actingUnit.gridX, actingUnit.gridY)) {
				if (healStep == 0) {
					addEffect(null, actingUnit.posX + 12, actingUnit.posY + 12, 0, 1, 1, 100, (byte) 3);
					healStep = 1;
				} else if (healStep == 1) {
					actingUnit.mp += 2;
					if (actingUnit.mp >= dropSubtype) {
						actingUnit.mp = dropSubtype;
						healStep = 2;
					}
				} else if (++healStep >= 12) {
					actingUnit = null;
					healStep = 0;
				}
			}
		} else if (partnerPlayer == null && chasedUnit == null) {
			if (messageQueue.size() > 0) {
				OptionMenu mslist = (OptionMenu) messageQueue.elementAt(0);
				if (messageIndex == 0) {
					moveToTile(mslist.unit.gridX, mslist.unit.gridY);
					activePlayer = null;
					messageIndex = 1;
				} else if (isAtTile(mslist.unit.gridX, mslist.unit.gridY)) {
					Screen.sharedUtil.show(mslist);
					messageQueue.removeElement(mslist);
					messageIndex = 0;
					if (mslist.kind == 30 && faction == 0) {
						markHint(0, 6);
					}
				}
			} else if (!flagCleared) {
				if (state == 2) {
					if (activeUnit.moveState != 1 && dropDone) {
						finishTurn(activeUnit);
					}
				} else if (bitPattern[faction] == 0) {
					updateAction();
				} else if (isActiveScreen()) {
					if (state != 0 && Screen.sharedUtil.hasLeftCommand && Screen.sharedUtil.isHeld(1024)) {
						Screen.sharedUtil.pressAction(16);
						Screen.sharedUtil.releaseAction(1024);
					}
					if (state == 20 || state == 19) {
					} else if (state == 22) {
						if (Screen.sharedUtil.isPressed(16)) {
							startAttack(activeUnit, targets[targetIndex], false, true);
							actionActive = false;
							confirmPanel = null;
							clearPanels();
						}
					} else if (state == 6 || state == 7 || state == 9) {
						if (Screen.sharedUtil.isPressed(4) || Screen.sharedUtil.isPressed(1)) {
							targetIndex--;
							if (targetIndex < 0) {
								targetIndex = targets.length - 1;
							}
							cursorChanged = true;
						} else if (Screen.sharedUtil.isPressed(8) || Screen.sharedUtil.isPressed(2)) {
							targetIndex++;
							if (targetIndex >= targets.length) {
								targetIndex = 0;
							}
							cursorChanged = true;
						}
						moveToTile(targets[targetIndex].gridX, targets[targetIndex].gridY);
						if (cursorChanged) {
							activePlayer = getItemAt(startX, startY);
							cursorMoved = true;
						}
						if (Screen.sharedUtil.isPressed(16)) {
							if (state == 7 || state == 9) {
								state = 0;
								onStop();
								actionSprite.setSequence(actionTable[0]);
								confirmPanel = null;
								clearPanels();
							} else if (Unit.isWeapon(filterType) && useSkill) {
								state = 22;
								fillGrid(bagData, 0);
								activeUnit.markReachable(bagData, targets[targetIndex].gridX, targets[targetIndex].gridY, 0,
										Unit.getSkillDamage(filterType, true), Unit.mapIdToBase((int) filterType));
							} else {
								backButton = new OptionMenu((byte) 12, 15, 15);
								backButton.setOwner(this);
								Screen.sharedUtil.show(backButton);
							}
						}
						cursorChanged = false;
					} else {
						// the cursor only takes a new step once it rests on a whole tile
						if (actionSprite.posX % 24 == 0 && actionSprite.posY % 24 == 0) {
							if (Screen.sharedUtil.isPressed(4) || Screen.sharedUtil.isHeldLong(4)) {
								if (startX > 0) {
									startX--;
								}
								cursorChanged = true;
							} else if (Screen.sharedUtil.isPressed(8) || Screen.sharedUtil.isHeldLong(8)) {
								if (startX < gridHeight - 1) {
									startX++;
								}
								cursorChanged = true;
							}
							if (Screen.sharedUtil.isPressed(1) || Screen.sharedUtil.isHeldLong(1)) {
								if (startY > 0) {
									startY--;
								}
								cursorChanged = true;
							} else if (Screen.sharedUtil.isPressed(2) || Screen.sharedUtil.isHeldLong(2)) {
								if (startY < gridWidth - 1) {
									startY++;
								}
								cursorChanged = true;
							}
							if (cursorChanged) {
								if (state != 1) {
									activePlayer = getItemAt(startX, startY);
								}
								cursorMoved = true;
							}
							cursorChanged = false;
						}
						if ((state == 0 || state == 1) && Screen.sharedUtil.isPressed(524288)) {
							Unit picked;
							if ((picked = getItemAt(startX, startY)) != null) {
								buildUnitInfoPanel(picked, this);
							}
							Screen.sharedUtil.releaseAction(524288);
						}
						if (state == 1) {
							if (Screen.sharedUtil.isPressed(16) && activeUnit != null) {
								Unit occupant = getItemAt(startX, startY);
								if (bitPattern[activeUnit.side] != 1) {
									Screen.sharedUtil.pressAction(2048);
								} else {
									if (bagData[startY][startX] > 0 && (occupant == null || occupant == activeUnit)) {
										cursorTileX = activeUnit.gridX;
										cursorTileY = activeUnit.gridY;
										activeUnit.moveTo(startX, startY, true);
										followUnit = activeUnit;
										actionDone = false;
										actionActive = false;
										actorList = null;
										confirmPanel = null;
										clearPanels();
										state = 2;
										onStop();
									}
								}
								Screen.sharedUtil.releaseAction(16);
							}
						} else if (state == 0) {
							if (Screen.sharedUtil.isPressed(262144)) {
								int startIndex = 0;
								if (activePlayer != null && activePlayer.side == 0) {
									startIndex = activePlayer.slotIndex;
								}
								for (int i = 0; i < slotCount[faction]; i++) {
									Unit candidate;
									if ((candidate = slotModels[faction][(startIndex + 1) % slotCount[faction]]) != null
											&& candidate.moveState == 0 && !candidate.hasStatus((byte) 1)) {
										moveToTile(candidate.gridX, candidate.gridY);
										snapCamera(candidate.posX + 12, candidate.posY + 12);
										break;
									}
									startIndex++;
								}
							} else if (Screen.sharedUtil.isPressed(16)) {
								activeUnit = getItemAt(startX, startY);
								if (activeUnit != null) {
									if (activeUnit.moveState == 0) {
										startTurn(activeUnit);
									}
									Screen.sharedUtil.clearKeys();
								} else {
									Screen.sharedUtil.clearKeys();
									Screen.sharedUtil.pressAction(1024);
								}
							} else if (Screen.sharedUtil.hasLeftCommand && Screen.sharedUtil.isPressed(1024)) {
								activeUnit = null;
								confirmPanel = buildChoiceMenu(this, rewardShown
										? pauseMenuFull
										: pauseMenu, null);
								Screen.sharedUtil.clearKeys();
							} else if (Screen.sharedUtil.isPressed(48)) {
								activeUnit = null;
								buildChoiceMenu(this, cheatMenuItems, null);
								Screen.sharedUtil.clearKeys();
							}
						}
					}
				}
			}
		} else if (partnerPlayer != null && selectedIndex == 3) {
			if (isAtTile(partnerPlayer.gridX, partnerPlayer.gridY)) {
				if (healStep == 0) {
					addEffect(null, partnerPlayer.posX + 12, partnerPlayer.posY + 12, 0, 1, 1, 100, (byte) 3);
					healStep = 1;
				} else if (healStep == 1) {
					partnerPlayer.hp += 2;
					if (partnerPlayer.hp >= dropType) {
						partnerPlayer.hp = dropType;
						healStep = 2;
					}
				} else if (++healStep >= 12) {
					partnerPlayer = null;
					healStep = 0;
				}
			}
		} else if (chasedUnit != null && selectedIndex == 1 && isAtTile(chasedUnit.gridX, chasedUnit.gridY)) {
			if (healStep == 0) {
				boxIcon = addEffect(boxIcon, chasedUnit.posX, chasedUnit.posY, 0, 0, 1, 100);
				healStep = 1;
			} else if (healStep == 1 && boxIcon.isWrapped()) {
				chasedUnit.selectForMove();
				chasedUnit = null;
				healStep = 0;
			}
		}

		int index = 0;
		if (state != 20) {
			for (int count = units.size(); index < count; index++) {
				((Unit) units.elementAt(index)).update();
			}
		}
		// slide the cursor half a tile per tick toward the selected tile
		int targetPx = startX * 24;
		int targetPy = startY * 24;
		int camX = actionSprite.posX;
		int camY = actionSprite.posY;
		if (targetPx > camX) {
			camX += 12;
		} else if (targetPx < camX) {
			camX -= 12;
		}
		if (targetPy > camY) {
			camY += 12;
		} else if (targetPy < camY) {
			camY -= 12;
		}
		actionSprite.setPosition(camX, camY);
		centerOnFocus();
		if (Screen.sharedUtil.hasRightCommand && Screen.sharedUtil.isHeld(2048)) {
			if (state == 1) {
				state = 0;
				fillGrid(bagData, 0);
				actorList = null;
				actionSprite.setSequence(actionTable[0]);
				if (activeUnit.side == 0) {
					moveToTile(activeUnit.gridX, activeUnit.gridY);
				} else {
					activePlayer = null;
				}
				activeUnit = null;
				actionActive = false;
			} else if (state == 22) {
				state = 6;
				fillGrid(bagData, 0);
				new StringBuffer().append("\u8303\u56f4\u9b54\u6cd5\u653b\u51fb\u4e2d\u8fd4\u56de///////isUseSkill=").append(useSkill).toString();
				if (useSkill) {
					if (filterType == 6 || filterType == 7 || filterType == 8) {
						activeUnit.markReachable(bagData, activeUnit.gridX, activeUnit.gridY, 2,
								Unit.getSkillDamage(filterType, false), Unit.mapIdToBase(-1));
					} else {
						activeUnit.markReachable(bagData, activeUnit.gridX, activeUnit.gridY, 1,
								Unit.getSkillDamage(filterType, false), Unit.mapIdToBase(-1));
					}
				} else {
					activeUnit.markReachable(bagData, activeUnit.gridX, activeUnit.gridY, -1, -1, Unit.mapIdToBase(-1));
				}
			} else if (state == 6 || state == 7 || state == 9) {
				state = prevState;
				fillGrid(bagData, 0);
				actionSprite.setSequence(actionTable[0]);
				moveToTile(activeUnit.gridX, activeUnit.gridY);
				if (orderListWidget != null && panelP != null) {
					Screen.sharedUtil.show(orderListWidget);
				} else {
					Screen.sharedUtil.show(confirmPanel);
				}
				actionActive = false;
				useSkill = false;
				filterType = 99;
			}
			Screen.sharedUtil.releaseAction(2048);
			onStop();
		}

		int effectIndex = effectList.size() - 1;
		while (effectIndex >= 0) {
			Sprite2 effect;
			effect = (Sprite2) effectList.elementAt(effectIndex);
			effect.update();
			if (!effect.active) {
				effectList.removeElement(effect);
			}
			effectIndex--;
		}

		int pending = 0;
		for (int count2 = effectList2.size(); pending < count2; pending++) {
			effectList.addElement(effectList2.elementAt(pending));
		}
		effectList2.removeAllElements();

		if (stepsPerReward <= 0) {
			GameScreen.addMessage(GameScreen.credits);
			stepsPerReward = 1000;
		}
		stepsPerReward--;
	}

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
		cursorChanged = true;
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
			confirmPanel = createMenu(getMenuOptions(unit), menuLabels2, unit, this);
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
		cursorChanged = true;
		if (activeUnit != null && Unit.getTerrainType(activeUnit.kind2) == 3) {
			tileX = 2;
		}
		if (kind == 2 || kind == 3 || skillMode) {
			if (skillMode) {
				if (filterType == 11) {
					targets = activeUnit.findTargetsAt(activeUnit.gridX, activeUnit.gridY, kind);
				} else if (filterType == 9) {
					targets = collectNearbyUnits(activeUnit, 1, 3, kind, (byte) 8);
				} else {
					targets = collectNearbyUnits(activeUnit, tileX, tileY, kind, Unit.mapIdToBase(-1));
				}
			} else {
				targets = collectNearbyUnits(activeUnit, tileX, tileY, kind, Unit.mapIdToBase(-1));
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
					targets = collectNearbyUnits(defender, 0, Unit.getSkillDamage(filterType, true), (byte) 2, (byte) sideBonus);
				} else {
					targets = collectNearbyUnits(defender, 0, Unit.getSkillDamage(filterType, true), (byte) 2, Unit.mapIdToBase((int) filterType));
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
				targets = collectNearbyUnits(attacker, 1, 1, (byte) 0, Unit.mapIdToBase(-1));
			} else if (filterType == 9) {
				int sideBonus = 0;
				if (defender.gridX == attacker.gridX) {
					sideBonus = 2;
				} else if (defender.gridY == attacker.gridY) {
					sideBonus = 1;
				}
				targets = collectNearbyUnits(defender, 0, Unit.getSkillDamage(filterType, true), (byte) 2, (byte) sideBonus);
			} else {
				targets = collectNearbyUnits(defender, 0, Unit.getSkillDamage(filterType, true), (byte) 2, Unit.mapIdToBase((int) filterType));
			}
			if (Unit.isWeapon(filterType)) {
				applySkillEffects(attacker, false);
				this.attacker = attacker;
				this.defender = defender;
			} else {
				startAttack(filterType);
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
			fadingOut = true;
			fadeStep = 0;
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
				deadUnit = this.attacker;
				partnerSlot = this.attacker;
			}
			if (this.defender.hp <= 0 && !useSkill) {
				deadUnit = this.defender;
			}
			if (deadUnit != null && !useSkill) {
				moveToTile(deadUnit.gridX, deadUnit.gridY);
				activePlayer = null;
				Unit other;
				if (deadUnit.side == 1 && (other = deadUnit == this.attacker ? this.defender : this.attacker) != null && deadUnit.trait > 0 && deadUnit.accessorySlot != 28) {
					if (Unit.itemTypes.size() != 0) {
						int found = 0;
						int maxed = 0;
						byte[] entry = new byte[2];
						int idx = 0;
						while (idx < Unit.itemTypes.size()) {
							entry = (byte[]) Unit.itemTypes.elementAt(idx);
							if (deadUnit.trait != entry[0]) {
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
								showHint(new StringBuffer().append(Screen.getString(55)).append(Screen.getString(185 + entry[0])).append(",")
										.append(Screen.formatString(58, Screen.getString(45))).toString(), this, null, 1000, -1);
							}
						} else {
							byte[] newEntry;
							(newEntry = new byte[2])[0] = deadUnit.trait;
							newEntry[1] = 1;
							Unit.itemTypes.insertElementAt(newEntry, 0);
							showHint(new StringBuffer().append(Screen.getString(55)).append(Screen.getString(185 + newEntry[0])).append(",")
									.append(Screen.formatString(58, Screen.getString(45))).toString(), this, null, 1000, -1);
						}
					} else {
						byte[] entry;
						(entry = new byte[2])[0] = deadUnit.trait;
						entry[1] = 1;
						Unit.itemTypes.insertElementAt(entry, 0);
						showHint(new StringBuffer().append(Screen.getString(55)).append(Screen.getString(185 + entry[0])).append(",")
								.append(Screen.formatString(58, Screen.getString(45))).toString(), this, null, 1000, -1);
					}
					deadUnit.trait = 0;
				}
			}
			int runFight = 1;
			if (deadUnit != null && deadUnit.side != 1 && deadUnit.promoted) {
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
			boolean enemyDead = deadUnit != null && deadUnit.side == 1;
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
				if ((target = targets[k]).hp <= 0) {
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
		fadeStep = 0;
		this.attacker = attacker;
		this.defender = defender;
		boolean defenderPromoted = false;
		if (this.defender.promoted) {
			defenderPromoted = true;
		}
		attackerLayer = new BattleEffectLayer(this, attacker, null, defenderPromoted, this.defender.hp, this.defender.maxHp);
		boolean attackerPromoted;
		if (this.attacker.promoted) {
			attackerPromoted = true;
		} else {
			attackerPromoted = false;
		}
		defenderLayer = new BattleEffectLayer(this, defender, attackerLayer, attackerPromoted, this.attacker.hp, this.attacker.maxHp);
		attackerLayer.opponentLayer = defenderLayer;
		attackerLayer.textLines = describeUnit(attacker, true);
		boolean canCounter = defender.isInRange(attacker, (int) attacker.gridX, (int) attacker.gridY);
		if (defender.statusTimers[6] > 0) {
			canCounter = false;
		}
		if (skillFight) {
			canCounter = false;
		}
		defenderLayer.textLines = describeUnit(defender, canCounter);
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
		if (counter && second.hp > 0) {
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
			startDrop(5, 0);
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
						addEffectNoFlip(chestIcon, targets[i].posX + 12 - 12, targets[i].posY + 24 - 24, 0, 0, 1, 100, 0);
						break;
					}
					case 6: {
						addEffectNoFlip(chestIcon, targets[i].posX + 12 - 12, targets[i].posY + 24 - 24, 0, 0, 1, 100, 1);
						targets[i].statusTimers[4] = 4;
						break;
					}
					case 7: {
						addEffectNoFlip(chestIcon, targets[i].posX + 12 - 12, targets[i].posY + 24 - 24, 0, 0, 1, 100, 2);
						break;
					}
					case 8: {
						addEffectNoFlip(chestIcon, targets[i].posX + 12 - 12, targets[i].posY + 24 - 24, 0, 0, 1, 100, 3);
						break;
					}
					case 9: {
						addEffectNoFlip(chestIcon, targets[i].posX + 12 - 12, targets[i].posY + 24 - 24, 0, 0, 1, 100, 0);
						break;
					}
					case 12: {
						addEffect(null, targets[i].posX + 12, targets[i].posY + 12, 0, 1, 1, 100, (byte) 3);
						break;
					}
					case 13: {
						addEffect(null, targets[i].posX + 12, targets[i].posY + 12, 0, 1, 1, 100, (byte) 3);
						break;
					}
					case 14: {
						addEffectNoFlip(chestIcon, targets[i].posX + 12 - 12, targets[i].posY + 24 - 24, 0, 0, 1, 100, 4);
						if (targets[i].statusTimers[6] <= 0) {
							targets[i].moveState = 2;
						}
						targets[i].statusTimers[6] = 4;
						break;
					}
					case 15: {
						addEffectNoFlip(chestIcon, targets[i].posX + 12 - 12, targets[i].posY + 24 - 24, 0, 0, 1, 100, 5);
						if (targets[i].statusTimers[6] > 0) {
							break;
						}
						targets[i].moveState = 0;
						break;
					}

					case 16: {
						addEffectNoFlip(chestIcon, targets[i].posX + 12 - 12, targets[i].posY + 24 - 24, 0, 0, 1, 100, 7);
						break;
					}

					case 17: {
						addEffectNoFlip(chestIcon, targets[i].posX + 12 - 12, targets[i].posY + 24 - 24, 0, 0, 1, 100, 8);
						break;
					}

					case 18: {
						addEffectNoFlip(chestIcon, targets[i].posX + 12 - 12, targets[i].posY + 24 - 24, 0, 0, 1, 100, 6);
						break;
					}

					case 19: {
						addEffectNoFlip(chestIcon, targets[i].posX + 12 - 12, targets[i].posY + 24 - 24, 0, 0, 1, 100, 9);
						break;
					}

					case 20: {
						addEffectNoFlip(chestIcon, targets[i].posX + 12 - 12, targets[i].posY + 24 - 24, 0, 0, 1, 100, 10);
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
		if (shaking && currentTime - shakeStart >= shakeDuration) {
			shaking = false;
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
		attackerLayer.update();
		defenderLayer.update();
		if (fadeActive) {
			fadeStep++;
			if (fadeStep >= 6) {
				fadeActive = false;
				BattleEffectLayer.beginRound();
			}
			return;
		}
		if (effectQueue.size() > 0) {
			OptionMenu menu = (OptionMenu) effectQueue.elementAt(0);
			Screen.sharedUtil.show(menu);
			effectQueue.removeElement(menu);
			messagePhase = 0;
			return;
		}
		if (BattleEffectLayer.finished && BattleEffectLayer.finished) {
			if (currentTime - lastBlowTime >= 1000L) {
				labelList.removeAllElements();
				BattleEffectLayer.reset();
				defenderLayer = null;
				attackerLayer = null;
				System.gc();
				effectList = new Vector();
				Sprite.cache.clear();
				endRound();
				phase = 11;
				onStop();
				Screen.sharedUtil.repaintScreen();
				return;
			}
		} else if (BattleEffectLayer.finished) {
			globalFlag += 2;
			boolean busy;
			if (!(busy = BattleEffectLayer.beginRound())) {
				lastBlowTime = currentTime;
			}
		}
	}

	// 绘制战场：背景层、按前景标志排序后的精灵、闪屏与过渡
	private void drawBattle(Graphics graphics) {
		int shakeX = 0;
		int shakeY = 0;
		if (shaking) {
			shakeX = GameScreen.nextRandom() % 10;
			if (shakeVertical) {
				shakeX = 0;
			}
			shakeY = GameScreen.nextRandom() % 3;
		}
		graphics.setClip(0, 0, width, height);
		GameScreen.setColor(graphics, 0);
		defenderLayer.drawBackground(graphics);
		attackerLayer.drawLayer(graphics);
		attackerLayer.drawShifted(graphics, shakeX, shakeY);
		defenderLayer.drawLayer(graphics);
		defenderLayer.drawShifted(graphics, shakeX, shakeY);
		// 非前景精灵排在所有前景精灵之前
		Vector sorted = new Vector(labelList.size());
		for (int i = 0; i < labelList.size(); i++) {
			Sprite2 sprite = (Sprite2) labelList.elementAt(i);
			int pos = 0;
			if (!sprite.foreground) {
				for (pos = 0; pos < sorted.size(); pos++) {
					if (((Sprite2) sorted.elementAt(pos)).foreground) {
						sorted.insertElementAt(sprite, pos);
						break;
					}
				}
			} else {
				sorted.addElement(sprite);
			}
			if (pos == sorted.size()) {
				sorted.addElement(sprite);
			}
		}
		labelList = sorted;
		for (int i = 0; i < labelList.size(); i++) {
			Sprite2 sprite = (Sprite2) labelList.elementAt(i);
			graphics.setClip(0, 0, width, height);
			sprite.paint(graphics, 0, sprite.drift);
		}
		graphics.setClip(0, 0, width, height);
		if (dropReady && (dropStep & 1) == 0) {
			graphics.setColor(dropLimit);
			graphics.fillRect(0, 0, width, height);
		}
		if (fadeActive) {
			drawBarFill(graphics, 0, fadeStep, 6, 1, 0, 0, width, height);
		}
	}

	private void startShake(int duration, boolean shakeVertical) {
		shaking = true;
		this.shakeVertical = shakeVertical;
		shakeStart = currentTime;
		shakeDuration = duration;
	}

	private void startDrop(int dropStep, int dropLimit) {
		dropReady = true;
		this.dropLimit = dropLimit;
		this.dropStep = dropStep;
	}

	private byte[] getMenuOptions(Unit unit) {
		int count = 0;
		byte[] options = new byte[menuLabels2.length];
		if (getNeighbors(unit, (byte) 0).size() > 0) {
			count++;
			options[0] = 0;
		}
		if (Unit.getTerrainType(unit.kind2) != 4) {
			options[count++] = 1;
		}
		if (Unit.getTerrainType(unit.kind2) == 4) {
			options[count++] = 2;
		}
		if (cursorTileX == activeUnit.gridX && cursorTileY == activeUnit.gridY
				&& activeUnit.unitType >= 0 && activeUnit.unitType <= 5) {
			options[count++] = 6;
		}
		if (unit.inventory.size() > 0 || Unit.itemTypes.size() > 0) {
			options[count++] = 4;
		}
		if (cursorTileX == activeUnit.gridX && cursorTileY == activeUnit.gridY
				&& activeUnit.unitType >= 0 && activeUnit.unitType <= 5) {
			options[count++] = 7;
		}
		if (cursorTileX == activeUnit.gridX && cursorTileY == activeUnit.gridY
				&& activeUnit.unitType >= 0 && activeUnit.unitType <= 5 && !ProgressForm.isFlagFive()) {
			options[count++] = 8;
		}
		options[count++] = 3;
		options[count++] = 5;
		byte[] result = new byte[count];
		System.arraycopy(options, 0, result, 0, count);
		return result;
	}

	private static Vector filterItems(Vector items, byte mode) {
		Vector result = new Vector();
		for (int i = 0; i < items.size(); i++) {
			byte[] item = (byte[]) items.elementAt(i);
			byte itemId = item[0];
			if (mode == 3) {
				if (itemId >= 38) {
					result.addElement(item);
				}
			} else if (mode == 4) {
				result.addElement(item);
			} else if (mode == 5) {
				result.addElement(item);
			}
		}
		return result;
	}

	private byte[] getItemOptions(Unit unit) {
		int count = 0;
		byte[] options = new byte[resultItems.length];
		if (filterItems(unit.inventory, (byte) 3).size() > 0) {
			count++;
			options[0] = 0;
		}
		if (filterItems(unit.inventory, (byte) 4).size() > 0 || Unit.itemTypes.size() > 0) {
			options[count++] = 1;
		}
		if (filterItems(unit.inventory, (byte) 5).size() > 0) {
			options[count++] = 2;
		}
		byte[] result = new byte[count];
		System.arraycopy(options, 0, result, 0, count);
		return result;
	}

	private static Vector getNeighbors(Unit unit, byte mode) {
		Vector result = new Vector();
		Unit[] found = unit.findTargetsIn(unit.gridX, unit.gridY, unit.range, unit.attackType, mode);
		for (int i = 0; i < found.length; i++) {
			result.addElement(found[i]);
		}
		return result;
	}

	private OptionMenu createMenu(byte[] indices, String[] labels, Unit unit, Screen parent) {
		String[] shown;
		if (indices != null) {
			shown = new String[indices.length];
			for (int i = 0; i < indices.length; i++) {
				shown[i] = labels[indices[i]];
			}
		} else {
			shown = labels;
		}
		int x = 0;
		int anchor = 20;
		int menuMode = 11;
		// 单位在屏幕右半时菜单靠右
		if (unit == null || unit.posX + cameraX > centerX) {
			x = width;
			anchor = 24;
			menuMode = 7;
		}
		OptionMenu menu = new OptionMenu((byte) 11, 12, menuMode);
		menu.setGrid(shown, x, 14, -1, screenHeight - 14, anchor, 0, critEffect);
		menu.highlighted = false;
		menu.borderColor = 8417738;
		menu.prevSelect = 100;
		if (state == 20) {
			menu.setKeyEnabled((byte) 1, false);
		}
		menu.setOwner(parent);
		Screen.sharedUtil.show(menu);
		return menu;
	}

	private void markHint(int index, int bit) {
		if (index == 0 && isHintNew(index, bit)) {
			pendingHint = (byte) bit;
		}
		hintBits[index] |= 1 << bit;
	}

	private boolean isHintNew(int index, int bit) {
		return (hintBits[index] & (1 << bit)) == 0;
	}

	private void queueMove(int dropCursor, int dropCursorAlt) {
		this.dropCursor = dropCursor;
		this.dropCursorAlt = dropCursorAlt;
		moveToTile(dropCursor, dropCursorAlt);
		if (state == 20) {
			dropOffset++;
			return;
		}
		scriptStep++;
	}

	private void finishLevel() {
		GameScreen.playSound(6, 1);
		OptionMenu victoryLabel = addLabelItem(null, Screen.getString(34),
				screenHeight, 1000);
		Screen.sharedUtil.show(victoryLabel);

		Unit keyUnit;
		switch (fightType) {
			case 0:
				keyUnit = findItemByKey((byte) 5);
				for (int i = 0; i < units.size(); i++) {
					Unit u = (Unit) units.elementAt(i);
					if (u.side == 0 && u.unitClass == 5) {
						units.removeElement(u);
						i--;
					}
				}
				units.removeElement(keyUnit);
				break;

			case 3:
				keyUnit = findItemByKey((byte) 4);
				for (int i = 0; i < units.size(); i++) {
					Unit u = (Unit) units.elementAt(i);
					if (u.side == 0 && u.unitClass == 4) {
						units.removeElement(u);
						i--;
					}
				}
				units.removeElement(keyUnit);
				break;

			default:
				break;
		}
		scriptStep = -1;
		endStep = 0;
		state = 10;
		int evalScore;
		Game.lastScore = evalScore = calcChance();
		saveRank(evalScore, fightType);
		Game.showScreen(GameMIDlet.instance, Screen.sharedUtil, this, 6);
		onStop();
	}

	private void resetTurn() {
		faction = 0;
		acceptInput = false;
		actionDone = false;
		scriptWait = 5;
		scriptStep = 22;
	}

	private void showEndingMessage() {
		faction = 0;
		dropPending = true;
		scriptStep = 0;
		acceptInput = false;
		GameScreen.stopSound();
		GameScreen.playSound(7, 1);
		OptionMenu endMessage = addLabelItem(null, Screen.getString(18),
				screenHeight, 1500);
		Screen.sharedUtil.show(endMessage);
	}

	private boolean hasReadyUnit() {
		if (deadUnit == null && state == 0) {
			for (int i = 0; i < allUnits.length; i++) {
				if (allUnits[i].hasStatus((byte) 1) &&
						allUnits[i].hp <= 0) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	private Unit[] getLevelUnits() {
		Vector list = new Vector();
		switch (fightType) {
			case 0:
				list.addElement(findItemByKey((byte) 0));
				list.addElement(findItemByKey((byte) 5));
				break;

			case 1:
				list.addElement(findItemByKey((byte) 0));
				break;

			case 2:
				list.addElement(findItemByKey((byte) 0));
				break;

			case 3:
				list.addElement(findItemByKey((byte) 0));
				break;

			case 4:
				list.addElement(findItemByKey((byte) 4));
				break;

			case 5:
				list.addElement(findItemByKey((byte) 0));
				break;

			case 6:
				list.addElement(findItemByKey((byte) 0));
				break;

			case 7:
				list.addElement(findItemByKey((byte) 0));
				break;

			default:
				break;
		}
		Unit[] levelUnits = new Unit[list.size()];
		list.copyInto(levelUnits);
		return levelUnits;
	}

	private void setupIntro() {
		if (introState == 0) {
			hudLabelExtra = addLabelItem(null, debugText,
					height, 1000);
			hudLabelExtra.setPosition(centerX, centerY, 3);
			Screen.sharedUtil.show(hudLabelExtra);
			hudLabelExtra.bgColor = 4602749;
			hudLabelExtra.borderColor = 8417738;
			introFade = true;
			introFadeIn = true;
			introFadeStep = 0;
		}
		Unit.lastUnit = null;
		this.acceptInput = false;
		this.actionDone = false;
		findItemByKey((byte) 0);
		findItemByKey((byte) 1);
		GameScreen.playSound(pickSlot(), 0);
	}

	// 逐步推进关卡脚本，scriptStep 为当前步骤，scriptWait 为等待帧数
	private void updateGame()
			throws Exception {
		if (effectQueue.size() > 0) {
			return;
		}
		if (messageQueue.size() > 0) {
			return;
		}
		if (scriptWait > 0 && --scriptWait > 0) {
			return;
		}

		if (dropPending) {
			if (scriptStep == 0) {
				fadingOut = true;
				fadeStep = 0;
				state = 11;
				onStop();
				scriptStep = 1;
			}
			return;
		}
		if (phase != 11) {
			return;
		}
		if (dropCursor != -1) {
			if (!isAtTile(dropCursor, dropCursorAlt)) {
				return;
			}
			dropCursor = -1;
			dropCursorAlt = -1;
		}
		if (state == 20) {
			updateWorld();
			return;
		}

		if (scriptStep == -1) {
			return;
		}
		frameSprite = null;
		battleEffect = null;

		if (fightType >= 0 && fightType <= 7) {
			switch (scriptStep) {
				case 0: {
					Unit key = findItemByKey((byte) 0);
					switch (fightType) {
						case 0:
							key = findItemByKey((byte) 5);
							break;
						case 1:
							key = findItemByKey((byte) 1);
							break;
						case 2:
							key = findItemByKey((byte) 42);
							break;
						case 3:
							key = findItemByKey((byte) 3);
							break;
						case 4:
							key = findItemByKey((byte) 4);
							break;
						case 5:
							key = findItemByKey((byte) 41);
							break;
						case 6:
							key = findItemByKey((byte) 0);
							break;
						case 7:
							key = findItemByKey((byte) 44);
							break;
						default:
							break;
					}
					centerOnTile(key.gridX, key.gridY);
					scriptWait = 6;
					scriptStep++;
				}
					break;
				case 1: {
					switch (fightType) {
						case 0:
							findBreak(Screen.getString(325), 5);
							findBreak(Screen.getString(326), 0);
							findBreak(Screen.getString(327), 42);
							break;
						case 1:
							findBreak(Screen.getString(333), 1);
							findBreak(Screen.getString(334), 3);
							findBreak(Screen.getString(335), 45);
							findBreak(Screen.getString(336), 0);
							break;
						case 2:
							findBreak(Screen.getString(342), 42);
							findBreak(Screen.getString(343), 1);
							findBreak(Screen.getString(344), 3);
							findBreak(Screen.getString(345), 0);
							break;
						case 3:
							findBreak(Screen.getString(353), 3);
							findBreak(Screen.getString(354), 1);
							findBreak(Screen.getString(355), 2);
							findBreak(Screen.getString(356), 0);
							break;
						case 4:
							findBreak(Screen.getString(364), 4);
							findBreak(Screen.getString(365), 0);
							findBreak(Screen.getString(366), 2);
							findBreak(Screen.getString(367), 4);
							break;
						case 5:
							findBreak(Screen.getString(370), 41);
							findBreak(Screen.getString(371), 43);
							findBreak(Screen.getString(372), 2);
							findBreak(Screen.getString(373), 43);
							findBreak(Screen.getString(374), 2);
							findBreak(Screen.getString(375), 43);
							findBreak(Screen.getString(376), 0);
							findBreak(Screen.getString(377), 41);
							break;
						case 6:
							findBreak(Screen.getString(386), 0);
							findBreak(Screen.getString(387), 41);
							findBreak(Screen.getString(388), 4);
							findBreak(Screen.getString(389), 0);
							findBreak(Screen.getString(390), 41);
							break;
						case 7:
							findBreak(Screen.getString(399), 44);
							findBreak(Screen.getString(400), 0);
							findBreak(Screen.getString(401), 2);
							findBreak(Screen.getString(402), 3);
							findBreak(Screen.getString(403), 1);
							findBreak(Screen.getString(404), 4);
							break;
						default:
							break;
					}
					scriptStep++;
				}
					break;
				case 2: {
					Unit key = findItemByKey((byte) 41);
					if ((fightType == 5) && (key.hp != 0)) {
						key = findItemByKey((byte) 41);
						addHeaderItem(key);
						key.hp = 0;
					} else {
						key = findItemByKey((byte) 0);
						queueMove(key.gridX, key.gridY);
						scriptStep++;
					}
				}
					break;
				case 3: {
					scriptStep++;
				}
					break;
				case 4: {
					actionDone = true;
					scriptWait = 5;
					scriptStep++;
				}
					break;
				case 5: {
					reset();
					scriptStep++;
				}
					break;
				case 6: {
					scriptStep++;
				}
					break;
				case 7:
					scriptStep++;
					break;
				case 8:
					markHint(0, 0);
					scriptStep++;
					break;
				case 9:
					scriptStep++;
					break;
				case 10:
					scriptStep++;
					break;
				case 11:
					scriptStep++;
					break;
				case 12:
					scriptStep++;
					break;
				case 13:
					scriptStep++;
					break;
				case 14:
					scriptStep++;
					break;
				case 15:
					scriptStep++;
					break;
				case 16:
					scriptStep++;
					break;
				case 17:
					scriptStep++;
					break;
				case 18:
					scriptStep++;
					break;
				case 19:
					scriptStep++;
					break;
				case 20:
					scriptStep++;
					break;
				case 21: {
					if (faction == 0 && state == 1 && shakeAmount == 0) {
						markHint(0, 1);
					}
					if (faction == 0 && pendingPlayer != null) {
						if (!isHintNew(0, 2)) {
							markHint(0, 9);
						}
						markHint(0, 2);
					}
					if (faction == 0 && state == 6) {
						if (!isHintNew(0, 4)) {
							markHint(0, 3);
						}
						markHint(0, 4);
					}

					if (state == 0) {
						scriptStep = 8;

						boolean flag = hasReadyUnit();
						if (flag) {
							showEndingMessage();
							break;
						}
						switch (fightType) {
							case 0: {
								Unit u = findItemByKey((byte) 42);
								if (u.hasStatus((byte) 1) && u.hp <= 0 && deadUnit == null) {
									resetTurn();
								}
							}
								break;
							case 1: {
								Unit u = findItemByKey((byte) 45);
								if (u.hasStatus((byte) 1) && u.hp <= 0 && deadUnit == null) {
									resetTurn();
								}
							}
								break;
							case 2: {
								Unit u = findItemByKey((byte) 42);
								if (u.hasStatus((byte) 1) && u.hp <= 0 && deadUnit == null) {
									resetTurn();
								}
							}
								break;
							case 5: {
								Unit u = findItemByKey((byte) 43);
								if (u.hasStatus((byte) 1) && u.hp <= 0 && deadUnit == null) {
									resetTurn();
								}
							}
								break;
							case 6: {
								Unit u = findItemByKey((byte) 41);
								if (u.hasStatus((byte) 1) && u.hp <= 0 && deadUnit == null) {
									resetTurn();
								}
							}
								break;
							case 7: {
								Unit u = findItemByKey((byte) 44);
								if (u.hasStatus((byte) 1) && u.hp <= 0 && deadUnit == null) {
									resetTurn();
								}
							}
								break;
							default:
								break;
						}

						if (countItems(-1, -1, (byte) 1) == 0) {
							resetTurn();
						}

						if (!(countItems(-1, 0, (byte) 0) > 0)) {
							waitInput();
						}
					}
				}
					break;
				case 22: {
					switch (fightType) {
						case 0:
							activePlayer = findItemByKey((byte) 0);
							findBreak(Screen.getString(329), 0);
							findBreak(Screen.getString(330), 5);
							findBreak(Screen.getString(331), 5);
							findBreak(Screen.getString(332), 0);
							break;
						case 1: {
							Unit u = findItemByKey((byte) 45);
							addOptionalFrame(u, true);
							activePlayer = findItemByKey((byte) 0);
							findBreak(Screen.getString(337), 0);
							u = findItemByKey((byte) 45);
							u.removeStatus((byte) 1);
							findBreak(Screen.getString(338), 45);
							findBreak(Screen.getString(339), 1);
							findBreak(Screen.getString(340), 0);
							findBreak(Screen.getString(341), 45);
						}
							break;
						case 2: {
							activePlayer = findItemByKey((byte) 0);
							findBreak(Screen.getString(352), activePlayer.unitType);
						}
							break;
						case 3: {
							Unit unit2 = findItemByKey((byte) 30);
							activePlayer = null;
							addOptionalFrame(unit2, true);
							findBreak(Screen.getString(360), unit2.unitType);
							activePlayer = findItemByKey((byte) 0);
							findBreak(Screen.getString(361), 0);
							findBreak(Screen.getString(362), 2);
							findBreak(Screen.getString(363), 0);
						}
							break;
						case 4: {
							Unit key = findItemByKey((byte) 4);
							activePlayer = key;
							findBreak(Screen.getString(368), activePlayer.unitType);
							findBreak(Screen.getString(369), 2);
						}
							break;
						case 5: {
							Unit key = findItemByKey((byte) 41);
							key.hp = key.maxHp;
							addOptionalFrame(key, true);
							activePlayer = key;
							findBreak(Screen.getString(383), 41);
							findBreak(Screen.getString(384), 41);
							addHeaderItem(key);
							findBreak(Screen.getString(385), 0);
						}
							break;
						case 6: {
							Unit key = findItemByKey((byte) 0);
							activePlayer = key;
							findBreak(Screen.getString(394), activePlayer.unitType);
							findBreak(Screen.getString(395), 4);
							findBreak(Screen.getString(396), 0);
						}
							break;
						default:
							break;
					}
					scriptStep++;
				}
					break;

				case 23: {
					finishLevel();
				}
					break;

				default:

					break;
			}
		}
		pendingPlayer = null;
	}

	private void moveToTile(int gridX, int gridY) {
		startX = gridX;
		startY = gridY;
		actionSprite.setPosition(startX * 24, startY * 24);
		activePlayer = getItemAt(startX, startY);
		cursorMoved = true;
	}

	private boolean isAtTile(int gridX, int gridY) {
		int pixelX = gridX * 24 + 12;
		int pixelY = gridY * 24 + 12;
		return isCameraAt(pixelX, pixelY);
	}

	private boolean isCameraAt(int x, int y) {
		return (cameraX == clampCameraX(x) && cameraY == clampCameraY(y));
	}

	private void centerOnTile(int gridX, int gridY) {
		moveToTile(gridX, gridY);
		int pixelX = gridX * 24 + 12;
		int pixelY = gridY * 24 + 12;

		snapCamera(pixelX, pixelY);
	}

	private void snapCamera(int x, int y) {
		cameraX = clampCameraX(x);
		cameraY = clampCameraY(y);
	}

	private void centerOnFocus() {
		if (followUnit == null) {
			smoothCamera(actionSprite.posX + 12,
					actionSprite.posY + 12);
		} else {
			smoothCamera(followUnit.posX + 12,
					followUnit.posY + 12);
		}
	}

	private int clampCameraX(int x) {
		int clampedX;
		if (mapPixelWidth > viewWidth) {
			//左移边缘
			clampedX = baseX - x;
			if (clampedX > 0) {
				clampedX = 0;
			}
			if (clampedX < viewWidth - mapPixelWidth) {
				clampedX = viewWidth - mapPixelWidth;
			}
		} else {
			//居中
			clampedX = (viewWidth - mapPixelWidth) / 2;
		}
		return clampedX;
	}

	private int clampCameraY(int y) {
		int clampedY;
		if (mapPixelHeight > screenHeight) {
			clampedY = halfHeight - y;
			if (clampedY > 0) {
				clampedY = 0;
			}
			if (clampedY < screenHeight - mapPixelHeight) {
				clampedY = screenHeight - mapPixelHeight;
			}
		} else {
			clampedY = (screenHeight - mapPixelHeight) / 2;
		}
		return clampedY;
	}

	private void smoothCamera(int x, int y) {
		dropDone = true;
		int targetX = clampCameraX(x);
		int targetY = clampCameraY(y);
		int dx = targetX - cameraX;
		int dy = targetY - cameraY;
		if (dx != 0) {
			int step = dx / 2;
			if (dx < 0) {
				if (step > -dropScale) {
					step = -dropScale;
				} else if (step < -dropDelay) {
					step = -dropDelay;
				}
			} else if (step < dropScale) {
				step = dropScale;
			} else if (step > dropDelay) {
				step = dropDelay;
			}
			cameraX += step;
			dropDone = false;
		}
		if (dy != 0) {
			int step = dy / 2;
			if (dy < 0) {
				if (step > -dropScale) {
					step = -dropScale;
				} else if (step < -dropDelay) {
					step = -dropDelay;
				}
			} else if (step < dropScale) {
				step = dropScale;
			} else if (step > dropDelay) {
				step = dropDelay;
			}
			cameraY += step;
			dropDone = false;
		}
	}

	private void initRound() throws Exception {//初始化游戏
		GameScreen.stopSound();
		busy = true;
		Screen.sharedUtil.repaintScreen();
		battleEffect = null;
		digitSprites = null;
		loadSplash();
		actionSprite.setSequence(actionTable[0]);
		phase = 4;
		onStop();
		screenHeight = height;
		halfHeight = screenHeight >> 1;    //半个屏幕的高度
		acceptInput = true;
		dropPending = false;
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
		frameSprite = null;
		digitSprites = null;
		screenHeight = height - bottomMargin;
		halfHeight = screenHeight >> 1;
		GameScreen.stopSound();
		System.gc();
		phase = 11;
		state = 0;
	}

	public final Sprite getPortrait(int i) {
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
		introFadeIn = false;
		fadingOut = false;
		actorList = null;
		messageQueue.removeAllElements();   //移除所有被存储的组件
		effectQueue.removeAllElements();
		deadUnit = null;
		partnerSlot = null;
		chasedUnit = null;
		hintBits[2] = 0;
		hintBits[1] = 0;
		level = 1;
		if (fightType == 0 && (bwHalf & 8) == 0) {
			bonusLevel = (short) level;
			bonusCount = 0;
			bonusFlag = 0;
		}
		faction = 0;
		scriptStep = 0;
		clearScene(flag);
		allyUnits = null;
		enemyUnits = null;
		actionQueue = null;
		attackTarget = null;
		dropId = null;
		goalTable = (int[][]) null;
		blockTable = (Unit[][]) null;
		allUnits = null;
		tileIds = (byte[][]) null;
		bagData = (byte[][]) null;
		attackGrid = (byte[][]) null;
		cursorChanged = true;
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
		dropPending = false;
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
		followUnit = null;
		activeUnit = null;
	}

	private void clearSlot(int i) {
		slotModels[i] = null;
		slotCount[i] = 0;
		slotModels[i] = new Unit[127];
	}

	/**
	 * 加载地图元素信息
	 *
	 * @param index 地图索引，-1 时只载入开场图片
	 * @throws Exception
	 */
	private void loadMap(int index) throws Exception {
		if (index == -1) {
			frameSprite = new Sprite("round01");
			return;
		}
		DataInputStream datainputstream = new DataInputStream(GameScreen.openResourceStream(new StringBuffer().append("m").append(index).toString()));
		tileIds = (byte[][]) null;
		bagData = (byte[][]) null;
		attackGrid = (byte[][]) null;
		gridHeight = datainputstream.readByte();              //地图列数
		gridWidth = datainputstream.readByte();                 //地图行数
		new StringBuffer().append("LoadMap mapColumns=").append(gridHeight).toString();
		new StringBuffer().append("LoadMap mapRows=").append(gridWidth).toString();
		tileIds = new byte[gridWidth][gridHeight];
		bagData = new byte[gridWidth][gridHeight];
		attackGrid = new byte[gridWidth][gridHeight];
		lastTick = 0L;
		frameTime = 0L;
		for (int i = 0; i < gridWidth; i++) {
			for (int j = 0; j < gridHeight; j++) {
				tileIds[i][j] = datainputstream.readByte();
				// 记录地图中出现过的图块编号
				if (index != -1) {
					if (tileIds[i][j] >= 64) {
						frameTime |= 1L << tileIds[i][j] - 64;
					} else {
						lastTick |= 1L << tileIds[i][j];
					}
				}
			}

		}
		frameTime |= 0x40000L;
		if (index != -1) {
			rangeGrid = new byte[0][];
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
		mapPixelWidth = gridHeight * 24;
		mapPixelHeight = gridWidth * 24;
		datainputstream.close();
	}

	private void loadPieces(int i) throws Exception {
		DataInputStream datainputstream = new DataInputStream(GameScreen.openResourceStream((new StringBuffer()).append("p").append(i).toString()));
		loadPlayers(datainputstream);
		datainputstream.close();
		(new StringBuffer()).append("round==").append(fightType).toString();
		refreshAllSoldiers();
		computeMoveTargets();
		Unit unit = findItemByKey((byte) 0);
		startY = unit.gridY;
		startX = unit.gridX;
	}

	private void loadPlayers(DataInputStream datainputstream) throws Exception {
		byte[][] occupied = new byte[gridWidth][gridHeight];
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
					for (byte x = 0; x < gridHeight; x++) {
						for (byte y = 0; y < gridWidth; y++) {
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
						if ((reserve = none()) != null) {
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
					frameSprite = new Sprite("goodend");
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
					Screen.sharedUtil.show(this);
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
		Screen.sharedUtil.repaintScreen();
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
		followUnit = null;
		activePlayer = null;
		deadUnit = null;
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
		Screen.sharedUtil.clearKeys();
		GameScreen.playSound(5, 0);
	}

	public final Sprite2 getLayer(byte team, byte pose, byte kind) {
		if (team == -1 || pose == -1) {
			return layerGrid[0][0];
		}
		byte icon = Unit.getSkillIcon(pose, kind);
		if (kind >= 0 && kind <= 9) {
			actionLayer.selectSequence(icon, false);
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
		rewardTimeA = System.currentTimeMillis();
		playMinutes = 0;
		elapsedTime = 0L;
		Unit.maxStats = null;
		fightType = -1;
		hintBits[0] = 0;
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
		Screen.sharedUtil.repaintScreen();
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

		dataoutputstream.writeByte(rewardShown ? 1 : 0);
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

		rewardShown = datainputstream.readByte() == 1;
		datainputstream.close();
	}

	// Serializes the game state; skipPos leaves out the cursor position.
	private byte[] packSave(boolean skipPos) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		out.writeByte(this.fightType);
		new StringBuffer().append("saveGame--curPayTimes=").append(difficulty).toString();

		if (!skipPos) {
			out.writeByte(this.startX);
			out.writeByte(this.startY);
		}

		out.writeByte(this.bonusFlag);
		out.writeShort(this.bonusCount);
		out.writeShort(this.bonusLevel);
		out.writeShort(playMinutes);
		out.writeByte(this.scriptStep);
		out.writeByte(this.dropMode);
		out.writeByte(this.dropSeed);
		out.writeByte(this.dropOffset);
		out.writeByte(this.level);
		out.writeInt(this.hintBits[0]);
		out.writeInt(Unit.maxMoney);
		new StringBuffer().append("Model.goodsInList.size()").append(Unit.itemTypes.size()).toString();
		out.writeByte(Unit.itemTypes.size());

		int goodsCount = Unit.itemTypes.size();
		for (int index = 0; index < goodsCount; ++index) {
			byte[] entry = (byte[])Unit.itemTypes.elementAt(index);
			out.writeByte(entry[0]);
			out.writeByte(entry[1]);
		}

		new StringBuffer().append("modelList.size()=").append(this.units.size()).toString();
		out.writeByte(this.units.size());

		int unitCount = this.units.size();
		for (int index = 0; index < unitCount; ++index) {
			Unit unit = (Unit)this.units.elementAt(index);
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
			this.startX = in.readByte();
			this.startY = in.readByte();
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
			this.scriptStep = savedDropLevel;
			this.dropMode = savedDropMode;
			this.dropSeed = savedDropSeed;
			this.dropOffset = savedDropOffset;
		}

		this.level = in.readByte();
		this.hintBits[0] = in.readInt();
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
			centerOnTile(this.startX, this.startY);
			GameScreen.playSound(pickSlot(), 0);
		}
	}

	private void startLoad(byte[] data, boolean fresh) throws Exception {
		if (data == null) {
			return;
		}

		this.exitDialog = null;
		this.slotList = null;
		this.slotInfo = null;
		Screen.sharedUtil.show(this);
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
				this.slotInfo.setSimpleLabel(null, this.dreamNames[index], this.viewWidth, 4 + GameScreen.mediumFontSpacing * 3 + 2);
				this.slotInfo.onStart();
				this.slotInfo.fadeLevel = 4;
			}

			GameScreen.writeRecord("Dream2", 0, saveSettings());
			Screen.sharedUtil.show(this);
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
				Screen.sharedUtil.show(this.loginDialog);
			} else {
				Screen.sharedUtil.show(this);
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
		this.dreamStep = menuKind;

		if (menuKind == 0) {
			for (int index = 0; index < 4; ++index) {
				labels[index] = (new StringBuffer()).append(Screen.getString(91)).append(index + 1).append("/").append(4).toString();
			}
		}

		if (menuKind == 0) {
			this.slotList = new OptionMenu((byte)14, 15, 15);
		} else {
			this.slotList = new OptionMenu((byte)14, 0, 15);
		}

		this.slotList.borderColor = 8417738;
		this.slotList.bgColor = 4602749;
		this.slotList.setList(labels, this.viewWidth, -1);
		this.slotInfo = new OptionMenu((byte)10, 0, 15);

		if (menuKind == 0) {
			this.slotInfo.setSimpleLabel(null, this.dreamNames[0], this.viewWidth, 4 + GameScreen.mediumFontSpacing * 3 + 2);
		} else {
			this.slotInfo.setSimpleLabel(null, this.saveLabels[0], this.viewWidth, 4 + GameScreen.mediumFontSpacing * 3 + 2);
		}

		this.slotInfo.bgColor = 4602749;
		this.slotInfo.borderColor = 8417738;
		this.slotInfo.prevSelect = 1;
		this.slotInfo.gradientSteps = 12;

		OptionMenu panel = new OptionMenu((byte)15, 15, 15);

		panel.maxHeight = this.height;

		OptionMenu titleBox = new OptionMenu((byte)10, 15, 15);

		titleBox.setSimpleLabel(null, null, this.viewWidth, this.height);
		titleBox.borderColor = 8417738;
		titleBox.bgColor = 4602749;

		if (menuKind == 0) {
			panel.parent = titleBox;
		}

		int top = ((this.height - this.slotList.height - this.slotInfo.height) / 2);

		OptionMenu caption = new OptionMenu((byte)10, 0, 15);

		caption.setSimpleLabel(null, title, this.viewWidth, -1);
		caption.bgColor = 4602749;
		caption.borderColor = 8417738;
		caption.active = false;

		if (menuKind == 0) {
			panel.addChild(caption, 0, 0,
					0);
		}

		int captionY = top + caption.height / 2;

		panel.addChild(this.slotList, 0, captionY, 0);

		int hintY = captionY + this.slotList.height;

		panel.addChild(this.slotInfo, 0, hintY, 20);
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
			drawBattle(graphics);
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

		if (this.fadingOut) {
			if (this.fadeStep >= 6) {
				drawFooter(graphics);
				return;
			}

			drawBarFill(graphics, 0, this.fadeStep, 6, 0, 0, 0, this.width, this.height);
			return;
		}

		if (this.phase == 4) {
			drawOverlay(graphics);
		} else if ((this.state == 14) && (this.endStep >= 1)) {
			graphics.setClip(0, 0, this.width, this.height);
			clearScreen(graphics);
		} else if ((this.state == 10) && (this.endStep >= 1)) {
			graphics.setClip(0, 0, this.width, this.height);
			clearScreen(graphics);
		} else {
			graphics.setClip(0, 0, this.viewWidth, this.screenHeight);

			if ((this.mapPixelWidth < this.viewWidth) || (this.mapPixelHeight < this.screenHeight)) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, this.viewWidth, this.screenHeight);
			}

			if (this.shaking) {
				int shakeX = GameScreen.nextRandom() % 10;

				if (this.shakeVertical) {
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

				if ((this.frameSprite != null)
						&& ((this.fightType == -1) || (this.fightType == 5) || (this.fightType == 6) || (this.fightType >= 8))) {
					this.frameSprite.draw(graphics, this.viewWidth - this.frameSprite.width >> 1, 0);
				}
			} else {
				int size = this.units.size();

				for (int index = 0; index < size; ++index) {
					Unit unit = (Unit)this.units.elementAt(index);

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
					this.actionSprite.paintCurrent(graphics, this.cameraX + 12, this.cameraY + 12, 3);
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

			int size = this.effectList.size();

			for (int index = 0; index < size; ++index) {
				graphics.setClip(0, 0, this.width, this.height);

				Sprite2 shot = (Sprite2) this.effectList.elementAt(index);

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

		if (isActiveScreen()) {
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

		if ((this.introFadeIn) || (this.introFadeOut)) {
			drawBarFill(graphics, 0, this.introFadeStep, 6, this.introFadeOut ? 0 : 1, 0, 0, this.width, this.height);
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

	private void drawInfoPanel(Graphics g, int y) {
		if (state == 20) {
			return;
		}
		g.setFont(GameScreen.mediumFont);
		int labelX = y + 2;
		int i2 = screenHeight;
		int i3 = 4602749;
		int i4 = 4602749;
		if (activePlayer != null && activePlayer.side == 1) {
			i3 = 10366276;
			i4 = 10366276;
		}
		OptionMenu.drawPanel(g, 0, i2, viewWidth, bottomMargin, 12, i4, i3, 0, 5, 1, 12, 3);
		g.setClip(0, 0, width, height);

		int textY = i2 + 3;
		if (activePlayer != null) {
			int x = labelX;
			byte b;
			if (activePlayer.kind2 < 0 || activePlayer.kind2 > 9) {
				activePlayer.frames[0].draw(g, x, textY);
				b = Unit.getNameGroup(activePlayer.kind2);
			} else {
				byte armorGroup = Unit.getArmorGroup(activePlayer.unitType);
				keyIcon.frames[armorGroup].draw(g, x, textY);
				b = Unit.getImageGroup(activePlayer.unitType);
			}
			x += 24;

			x += 2;
			headSprite.paintFrame(g, b, x, textY, 0);
			x += 56;
			bgSprite.paintFrame(g, 6, x, textY, 0);
			x += 16;
			GameScreen.drawAnchoredText(g, String.valueOf(activePlayer.level), x, textY + 2, 0, 0);

			byte iconGroup = Unit.getIconGroup(activePlayer.kind2);
			int x2 = viewWidth - attackIcons.frameWidth;
			attackIcons.paintFrame(g, iconGroup, x2, textY, 0);

			labelX = y + 4 + keyIcon.frameWidth;
			textY += 12;
			drawUnitBar(g, activePlayer, activePlayer.hp, labelX, textY, 50, 16766976);
			textY += 7;
			drawUnitBar(g, activePlayer, activePlayer.mp, labelX, textY, 50, 6740965);
			GameScreen.setColor(g, 16777215);
			labelX += 52;
			int statusY = textY - 5;
			int statusX = labelX;
			for (int i = 0; i < 8; i++) {
				if (activePlayer.statusTimers[i] <= 0 || activePlayer.statusTimers[i] >= 10) {
					continue;
				}
				board.paintFrame(g, i, statusX + i * 12, statusY, 0);
			}
			int labelRowY = i2 + 6 + keyIcon.frameHeight + 11;
			drawIconRow(g, 0, labelX = y + 2, labelRowY, 36);
			labelX += 25;
			GameScreen.drawAnchoredText(g, new StringBuffer().append(
					activePlayer.hp).append("/").append(
					activePlayer.maxHp).toString(), labelX,
					labelRowY - 5, 0,
					6);

			labelX += 44;
			labelRowY = i2 + 5 + keyIcon.frameHeight + 11;
			drawIconRow(g, 1, labelX, labelRowY, 36);
			labelX += 25;
			GameScreen.drawAnchoredText(g, new StringBuffer().append(
					activePlayer.mp).append("/").append(
					activePlayer.maxMp).toString(), labelX,
					labelRowY - 5, 0,
					6);

			labelX += 44;
			labelRowY = i2 + 5 + keyIcon.frameHeight + 11;
			drawIconRow(g, 2, labelX, labelRowY, 36);
			labelX += 25;
			GameScreen.drawAnchoredText(g, String.valueOf(activePlayer.luck), labelX,
					labelRowY - 5, 0, 6);
		} else {
			// No unit selected: show the terrain under the cursor and its modifiers
			int left = y + 4;
			int spriteY = height - 40;
			int tileId = tileIds[startY][startX];
			cells[tileId].draw(g, left, spriteY);
			int textX = left + 11;
			String word = Screen.getString(spriteIds[getTile(startX, startY)]);
			textX += GameScreen.mediumFont.stringWidth("字") + 6;
			int nameY = spriteY + (24 - GameScreen.mediumFont.getHeight() >> 1);
			GameScreen.setColor(g, 16777215);
			GameScreen.drawPlainText(g, word, textX, nameY, 20);
			int labelY = spriteY + 24 + 13;
			drawIconRow(g, 3, y + 4, labelY, 36);
			left += 25;
			byte bonusA = TERRAIN_ATTACK[getTile(startX, startY)];
			String label = new StringBuffer().append("+").append(bonusA).toString();
			GameScreen.drawAnchoredText(g, label, left, labelY - 5, 0, 6);
			left += GameScreen.getTextWidth((byte) 0, label) + 2;
			drawIconRow(g, 4, left, labelY, 36);
			left += 25;
			bonusA = TERRAIN_DEFENSE[getTile(startX, startY)];
			label = new StringBuffer().append("+").append(bonusA).toString();
			GameScreen.drawAnchoredText(g, label, left, labelY - 5, 0, 6);
			left += GameScreen.getTextWidth((byte) 0, label) + 2;
			drawIconRow(g, 2, left, labelY, 36);
			left += 25;
			byte bonusC = TERRAIN_MOVE_COST[getTile(startX, startY)];
			GameScreen.drawAnchoredText(g, new StringBuffer()
					.append("-").append(bonusC).toString(), left,
					labelY - 5, 0, 6);
		}
	}

	public static String[] describeUnit(Unit unit, boolean showStats) {
		Vector vector = new Vector(3);
		for (int i = 0; i < 3; i++) {
			String label = "--";
			if (showStats) {
				if (i == 0) {
					label = String.valueOf(new StringBuffer().append(
							unit.attack).append("-").append(
							unit.attackBonus).toString());
				}
				if (i == 1) {
					label = String.valueOf(unit.defense);
				}
				if (i == 2) {
					label = String.valueOf(unit.speed2);
				}
			}
			vector.addElement(label);
		}
		String[] labels = new String[vector.size()];
		vector.copyInto(labels);
		return labels;
	}

	public final void drawLines(Graphics g, String[] labels, int x, int y) {
		int offset = x;
		int baseY = y + 24;
		int rowY = baseY + 5;
		int colWidth = (viewWidth - offset) / 3;

		drawIconRow(g, 3, offset, rowY, 0);
		int textX = offset + 23;
		String text = labels[0];
		if (text.equals("--")) {
			textX += 4;
		}
		GameScreen.drawAnchoredText(g, text, textX, rowY + 2, 0, 0);

		textX = offset + colWidth;
		drawIconRow(g, 4, textX, rowY, 0);
		textX += 27;
		String text2 = labels[1];
		GameScreen.drawAnchoredText(g, text2, textX, rowY + 2, 0, 0);

		textX = offset + (colWidth << 1);
		drawIconRow(g, 5, textX, rowY, 0);
		textX += 27;
		String text3 = labels[2];
		GameScreen.drawAnchoredText(g, text3, textX, rowY + 2, 0, 0);
	}

	public final void drawIconRow(Graphics g, int frame, int x, int y, int anchor) {
		this.bgSprite.paintFrame(g, frame, x, y, anchor);
	}

	// Draws the movement path as segments joining neighbouring cells, with a marker on the last one
	private void drawPath(Graphics g) {
		if (this.actorList != null) {
			g.setColor(8087790);

			int shortLength = 12 + this.itemsPerPage / 4;
			int offset = 24 - shortLength;
			int longLength = this.itemsPerPage;
			int size = this.actorList.size();
			for(int i = 0; i < size; i++) {
				short[] curr = (short[])this.actorList.elementAt(i);
				int x = curr[0] * 24 + this.cameraX;
				int y = curr[1] * 24 + this.cameraY;
				int cx = x + 12;
				int cy = y + 12;
				if(i != 0) {
					short[] prev = (short[])this.actorList.elementAt(i - 1);
					if(prev[0] == curr[0] + 1) {
						g.fillRect(x + offset, cy - this.halfItemsPerPage, shortLength, longLength);
					} else if(prev[0] == curr[0] - 1) {
						g.fillRect(x, cy - this.halfItemsPerPage, shortLength, longLength);
					} else if(prev[1] == curr[1] + 1) {
						g.fillRect(cx - this.halfItemsPerPage, y + offset, longLength, shortLength);
					} else if(prev[1] == curr[1] - 1) {
						g.fillRect(cx - this.halfItemsPerPage, y, longLength, shortLength);
					}
				}

				if(i == size - 1) {
					g.setClip(0, 0, this.viewWidth, this.screenHeight);
					this.bottomIcon.paintCurrent(g, cx, cy, 3);
				} else {
					short[] next = (short[])this.actorList.elementAt(i + 1);
					if(next[0] == curr[0] + 1) {
						g.fillRect(x + offset, cy - this.halfItemsPerPage, shortLength, longLength);
					} else if(next[0] == curr[0] - 1) {
						g.fillRect(x, cy - this.halfItemsPerPage, shortLength, longLength);
					} else if(next[1] == curr[1] + 1) {
						g.fillRect(cx - this.halfItemsPerPage, y + offset, longLength, shortLength);
					} else if(next[1] == curr[1] - 1) {
						g.fillRect(cx - this.halfItemsPerPage, y, longLength, shortLength);
					}
				}
			}

		}
	}

	private void drawOverlay(Graphics g) {
		if (this.cheatLevel == 0) {
			return;
		}
		if (this.cheatLevel >= 4 && !this.busy) {
			if (this.currentTime % 100L == 0L) {
				this.blinkOn = !this.blinkOn;
			}
			clearScreen(g);
			int infoX = this.baseX;
			int i2 = this.halfHeight;
			if (this.height <= 128) {
				i2 -= 3;
			}
			if (this.cursorSprite != null) {
				this.cursorSprite.drawAnchored(g, infoX, i2, 3);
			}
			if (this.hintSprite != null) {
				this.hintSprite.drawAnchored(g, infoX, this.screenHeight, 33);
			}
			int i3 = this.screenHeight - 35;
			if (Screen.sharedUtil.scene != this) {
				this.currentTime += 50L;
				return;
			}
			if (this.blinkVisible && !this.dirty) {
				drawOutlinedText(g, Screen.getString(113), infoX, i3, 33, 16777215, 0);
			}
			if (i3 + GameScreen.mediumFontSpacing > this.screenHeight) {
				return;
			}
			return;
		}
		drawFooter(g);
	}

	private void drawMap(Graphics g) {
		if (state == 20) {
			return;
		}
		int i1 = -this.cameraX / 24;
		if (i1 < 0) {
			i1 = 0;
		}

		int i2 = (this.viewWidth - this.cameraX - 1) / 24;
		if (i2 >= this.gridHeight) {
			i2 = this.gridHeight - 1;
		}

		int i3 = -this.cameraY / 24;
		if (i3 < 0) {
			i3 = 0;
		}
		int i4 = (this.screenHeight - this.cameraY - 1) / 24;
		if (i4 >= this.gridWidth) {
			i4 = this.gridWidth - 1;
		}
		int i5 = this.cameraX < 0 ? this.cameraX % 24 : this.cameraX;
		int i6 = this.cameraY < 0 ? this.cameraY % 24 : this.cameraY;
		int i7;
		int i8;
		if (state == 20) {
			return;
		}
		Sprite[] grps = cells;
		for (i7 = i3; i7 <= i4; i7++) {
			int x = i5;
			for (i8 = i1; i8 <= i2; i8++) {
				int id = tileIds[i7][i8];
				grps[id].draw(g, x, i6);

				if (actionActive && bagData[i7][i8] > 0) {
					if (shakeAmount != 0) {
						g.clipRect(x + shakeAmount, i6 + shakeAmount,
								24 - shakeAmount * 2, 24 - shakeAmount * 2);
					}

					effectSprite.draw(g, x, i6);

					if (shakeAmount != 0) {
						g.setClip(0, 0, viewWidth, screenHeight);
					}
				}
				x += 24;
			}
			i6 += 24;
		}
	}

	public final void drawMenuButton(Graphics g, int dir, int frame, int y) {
		int x = 0;
		int anchor = 0;

		if (dir == 0) {
			anchor = 36;
		} else if (dir == 1) {
			x = width;
			anchor = 40;
		}
		hitSprite.paintFrame(g, frame, x, y, anchor);
	}

	public final void onStop() {
		if (Screen.sharedUtil.scene != this) {
			return;
		}
		Screen.sharedUtil.clearCommands();
		new StringBuffer().append("gameState : ").append(phase).toString();
		switch (phase) {
			case 11: {
				String str;
				String string2;
				if (bitPattern[faction] != 1) {
					return;
				}
				new StringBuffer().append("battleState : ").append(state).toString();
				switch (state) {
					case 1:
					case 6:
					case 7:
					case 9:
					case 21:
					case 22:
						string2 = Screen.getString(6);
						str = Screen.getString(9);
						break;
					case 0:
						string2 = Screen.getString(28);
						str = null;
						break;
					case 20:
						string2 = Screen.getString(6);
						str = null;
						break;
					default:
						return;
				}
				Screen.sharedUtil.setSoftKeys(string2, str);
				break;
			}
			case 29:
			case 32: {
				Screen.sharedUtil.setSoftKeys(null, Screen.getString(9));
				break;
			}
			case 8: {
				Screen.sharedUtil.setSoftKeys(Screen.getString(8), null);
				break;
			}
		}
	}

	private void drawFooter(Graphics g) {
		g.setFont(GameScreen.mediumFont);
		clearScreen(g);
		g.setColor(16777215);
		GameScreen.drawPlainText(g, Screen.getString(19), 0, this.height - 6, 36);
		g.setColor(279556);
		g.fillRect(0, this.height - 6, this.width + 4, 5);
		g.setColor(1278995);
		g.fillRect(0, this.height - 6 + 1, this.width + 4, 3);
		g.setColor(14213848);
		g.fillRect(0, this.height - 6 + 2, this.width + 4, 1);
	}

	public static void drawFrame(Graphics g, int x, int y, int width, int height) {
		g.setColor(15779685);
		g.fillRect(x, y, width, height);
		g.setColor(11108122);
		g.fillRect(x + 1, y + 1, width - 2, height - 2);
	}

	// Linear blend of two RGB colours, channel by channel, at step/total
	public static int blendColor(int colorA, int colorB, int step, int total) {
		if (step == 0) {
			return colorA;
		}
		if (step == total) {
			return colorB;
		}
		int redA = colorA & 16711680;
		int greenA = colorA & '\uff00';
		int blueA = colorA & 255;
		int b2 = ((colorB & 16711680) - redA) * step / total & 16711680;
		int b3 = ((colorB & '\uff00') - greenA) * step / total & '\uff00';
		int b4 = (colorB & 255) - blueA;
		return (b2 + redA) | (b3 + greenA) | (b4 * step / total + blueA);
	}

	private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int fillColor, int outlineColor) {
		g.setFont(GameScreen.mediumFont);
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y - 1, anchor);
		g.drawString(text, x - 1, y + 1, anchor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.drawString(text, x + 1, y - 1, anchor);
		g.setColor(fillColor);
		g.drawString(text, x, y, anchor);
	}

	private static void drawBarFill(Graphics g, int color, int value, int max, int dir, int x, int y, int width, int height) {
		drawGauge(g, color, value, max, dir, x, y, width, height, false);
	}

	// Fills ten stripes, each covered in proportion to value/max; dir 1 fills each stripe from its far end
	private static void drawGauge(Graphics g, int color, int value, int max, int dir, int x, int y, int width, int height, boolean vertical) {
		int segment = 10;
		int segIndex = 0;
		int step = vertical ? height / segment + 1 : width / segment + 1;
		int weight = !vertical ? height / 1 : width / 1;
		for (int i = segment; segIndex < i; segIndex++) {
			int actual = value >= max ? step : step * value / max;
			int offset;
			if (dir == 1) {
				offset = step * segIndex + actual;
				actual = step - actual;
			} else {
				offset = step * segIndex;
			}
			GameScreen.setColor(g, color);
			if (vertical) {
				g.fillRect(x, y + offset, weight, actual);
			} else {
				g.fillRect(x + offset, y, actual, weight);
			}
		}
	}

	private void drawTransitionBands(Graphics g, int color) {
		g.setClip(0, 0, this.width, this.height);
		if (this.bandTop > 0) {
			g.setColor(color);
			g.fillRect(0, 0, this.width, this.bandTop);
		}
		if (this.bandBottom < this.height) {
			g.setColor(color);
			g.fillRect(0, this.bandBottom, this.width, this.height - this.bandBottom);
		}
	}

	private void setTransition(int bandTop, int bandBottom, int rewardCountA, int rewardCountB, int rewardCountE) {
		this.bandTop = bandTop;
		this.bandBottom = bandBottom;
		this.rewardCountA = rewardCountA;
		this.rewardCountB = rewardCountB;
		this.rewardCountE = rewardCountE;
	}

	private void updateTransition() {
		int step;
		this.dirty = false;
		int maxStep = this.rewardCountE != -1 ? this.rewardCountE : 100;
		if (this.bandTop != this.rewardCountA) {
			if (this.bandTop <= this.rewardCountA) {
				step = Math.max(1, (this.rewardCountA - this.bandTop) / 2);
				this.bandTop += Math.min(maxStep, step);
			}
			if (this.bandTop > this.rewardCountA) {
				step = Math.max(1, (this.bandTop - this.rewardCountA) / 2);
				this.bandTop -= Math.min(maxStep, step);
			}
			this.dirty = true;
		}
		if (this.bandBottom != this.rewardCountB) {
			if (this.bandBottom <= this.rewardCountB) {
				step = Math.max(1, (this.rewardCountB - this.bandBottom) / 2);
				this.bandBottom += Math.min(maxStep, step);
			}
			if (this.bandBottom > this.rewardCountB) {
				step = Math.max(1, (this.bandBottom - this.rewardCountB) / 2);
				this.bandBottom -= Math.min(maxStep, step);
			}
			this.dirty = true;
		}
	}

	private void beginTransition(int index, int type, int dir) throws Exception {
		this.dropTimer = 0;
		cheatCounter = 0;
		this.cheatScore = type;
		this.cheatStep = dir;
		if (this.cheatScore == 3) {
			this.cheatScore = 1;
		}
		if (this.cheatStep == 3) {
			this.cheatStep = 1;
		}
		this.cheatFlag = this.phase;
		this.hudFontMedium = null;
		cheatEntries = null;
		this.lineHeight = GameScreen.smallFontSpacing;
		if (this.hudFontMedium != null) {
			this.rewardCountG = this.hudFontMedium.height;
			this.fadeStep = 0;
			this.rewardCountH = (this.height - this.hudFontMedium.height) / this.lineHeight;
		} else {
			this.rewardCountG = 0;
			this.fadeStep = 6;
			this.rewardCountH = this.height / this.lineHeight;
		}
		this.cheatLabels = Screen.wrapText(Screen.getString(321 + index), this.width,
				GameScreen.smallFont);
		this.rewardCountF = this.height - this.lineHeight;
		this.firstLine = 0;
		cheatEnabled = false;
		Screen.sharedUtil.clearKeys();
		this.phase = 8;
		onStop();
	}

	private void updateScene() throws Exception {
		if (cheatEntries != null && cheatCounter < cheatEntries[1].width) {
			this.dropTimer++;
			cheatCounter++;
			if (this.dropTimer == cheatEntries[0].width - 1) {
				this.dropTimer = 0;
			}
		}
		if (cheatEnabled) {
			this.fadeStep--;
			if (this.fadeStep < 0) {
				this.fadeStep = 0;
				this.phase = this.cheatFlag;
				onStop();
				if (this.phase == 4) {
					setTransition(this.centerY, this.centerY, 0, this.height, 15);
				}
				this.hudFontMedium = null;
				this.cheatLabels = null;
				cheatEntries = null;
				System.gc();
				return;
			}
		} else {
			if ((this.cheatScore == 2 && this.fadeStep < 40)
					|| (this.cheatScore != 2 && this.fadeStep < 6)) {
				this.fadeStep++;
			} else {
				this.rewardCountF--;
				if (this.rewardCountF < this.rewardCountG) {
					this.rewardCountF = this.rewardCountG + this.lineHeight
							- (this.rewardCountG - this.rewardCountF);
					this.firstLine++;
				}
			}
			if (this.firstLine >= this.cheatLabels.length || Screen.sharedUtil.isPressed(16)
					|| Screen.sharedUtil.isPressed(1024)) {
				cheatEnabled = true;
				if (this.hudFontMedium != null || this.firstLine < this.cheatLabels.length) {
					if (this.cheatStep == 2) {
						this.fadeStep = 40;
					} else {
						this.fadeStep = 6;
					}
				} else {
					this.fadeStep = 0;
					Screen.sharedUtil.clearKeys();
					return;
				}
			}
		}
	}

	private void drawScene(Graphics g) {
		g.setFont(GameScreen.smallFont);
		clearScreen(g);
		int fadeStep = this.fadeStep;
		if (this.hudFontMedium != null) {
			if (cheatEntries != null) {
				GameScreen.setColor(g, 11082279);
				g.fillRect(0, 0, this.width, this.rewardCountG);
				GameScreen.setColor(g, 13513027);
				g.fillRect(0, 0, this.width, this.rewardCountG / 2);

				int swids = cheatEntries[0].width;
				for (int i = 0 - this.dropTimer; i < viewWidth; i += swids) {
					cheatEntries[0].draw(g, i, 0);
				}
				swids = cheatEntries[2].width;
				for (int i = this.dropTimer - cheatEntries[2].width; i < this.viewWidth; i += swids) {
					cheatEntries[2].draw(g, i, this.rewardCountG - cheatEntries[2].height);
				}
				cheatEntries[1].draw(g, cheatCounter - cheatEntries[1].width, 0);
			}

			if (!cheatEnabled && ((this.cheatScore == 2 && this.fadeStep >= 40)
					|| (this.cheatScore != 2 && this.fadeStep >= 6))) {
				if (cheatEntries != null) {
					this.hudFontMedium.drawAnchored(g, this.width, 0, 24);
				} else {
					this.hudFontMedium.drawAnchored(g, this.centerX, 0, 17);
				}
			} else if ((this.cheatStep != 2 || !cheatEnabled)
					&& (this.cheatScore != 2 || cheatEnabled)) {

				if ((this.cheatStep == 3 && cheatEnabled)
						|| (this.cheatScore == 3 && !cheatEnabled)) {
					this.hudFontMedium.drawAnchored(g, this.centerX, 0, 17);
				} else {

					if (cheatEntries != null) {
						this.hudFontMedium.drawAnchored(g, this.width, 0, 24);
					} else {
						this.hudFontMedium.drawAnchored(g, this.centerX, 0, 17);
					}

					if (cheatEnabled) {
						if (this.cheatStep == 1 && fadeStep <= 6) {
							drawBarFill(g, 0, 6 - fadeStep, 6, 0, 0, 0, this.width, this.height);
						}
					} else if (this.cheatScore == 0) {
						if (fadeStep <= 6) {
							drawBarFill(g, 0, fadeStep, 6, 1, 0, 0, this.width, this.height);
						}
					} else if (this.cheatScore == 1 && fadeStep <= 6) {
						drawBarFill(g, 0, fadeStep, 6, 1, 0, 0, this.width, this.hudFontMedium.height);
					}
				}
			}
		}

		g.setClip(0, 0, this.width, this.height);
		if (cheatEnabled && this.cheatStep == 2) {
			fadeStep -= 24;
			if (fadeStep < 0) {
				fadeStep = 0;
			}
		}
		int i1 = this.rewardCountF;
		int i3 = this.firstLine;
		while (i3 < this.firstLine + this.rewardCountH && i3 < this.cheatLabels.length
				&& i1 < this.height - this.lineHeight) {
			int h2 = this.lineHeight;
			if (i1 < this.rewardCountG + this.lineHeight) {
				h2 = i1 - this.rewardCountG;
			} else if (i1 + this.lineHeight > this.height - this.lineHeight) {
				h2 = this.height - this.lineHeight - i1;
			}

			int color;
			if (h2 < this.lineHeight) {
				color = blendColor(0, 16777215, h2, this.lineHeight);
			} else {
				color = 16777215;
			}

			if (cheatEnabled) {
				color = blendColor(0, color, fadeStep, 6);
			}

			g.setColor(color);
			GameScreen.drawPlainText(g, this.cheatLabels[i3], this.centerX, i1 + 3, 17);
			i1 += this.lineHeight;
			i3++;
		}
	}

	public final byte getTile(int i, int j)
	{
		return mapBytes[tileIds[j][i]];
	}

	public final Unit getItemAt( int x, int y )
	{
		if( blockTable != null )
		{
			if( x < 0 || x >= gridHeight ) return null;
			if( y < 0 || y >= gridWidth ) return null;
			return blockTable[ x ][ y ];
		}
		int size = units.size();
		for( int p = 0; p < size; p++ )
		{
			Unit u = (Unit)units.elementAt( p );
			byte x1, y1;

			// a moving unit is looked up at its target cell
			if( u.moveState == 1 )
			{
				x1 = u.destX;
				y1 = u.destY;
			}
			else
			{
				x1 = u.gridX;
				y1 = u.gridY;
			}

			if( x == x1 && y == y1 && !u.hasStatus( (byte)1 ) )
				return u;
		}
		return null;
	}

	public final Unit findItemByKey( byte key )
	{
		int size = units.size();
		for( int p = 0; p < size; p++ )
		{
			Unit u = (Unit)units.elementAt( p );
			if( u.unitType == key ) return u;
		}
		return null;
	}

	private int countItems( int moveState, int status, byte type )
	{
		int n = 0;
		int size = units.size();
		for( int i = 0; i < size; i++ )
		{
			Unit u = (Unit)units.elementAt( i );
			if( !u.hasStatus( (byte)1 ) && (moveState == -1 || u.moveType == moveState) &&
					(status == -1 || status == u.moveState) && (type == -1 || u.side == type)
					) n++;
		}
		return n;
	}

	public final Unit[] getUnits( int moveState, int status, byte type )
	{
		Vector v = new Vector();
		int size = units.size();
		for( int i = 0; i < size; i++ )
		{
			Unit u = (Unit)units.elementAt( i );
			if( (state != 20) && u.hasStatus( (byte)1 ) ) continue;
			if( (moveState == -1 || u.moveType == moveState) &&
					(status == -1 || status == u.moveState) &&
					(type == -1 || u.side == type)
					) v.addElement( u );
		}
		Unit behaviacCalls[] = new Unit[v.size()];
		v.copyInto( behaviacCalls );
		return behaviacCalls;
	}

	private void refreshItemList( boolean byClass )
	{
		Vector v = new Vector(), nv;
		// 先把非空的units放到nv里面去
		nv = new Vector();
		for( int i = 0; i < units.size(); i++ )
		{
			Unit u = (Unit)units.elementAt( i );
			if( u != null )
				nv.addElement( u );
		}
		for( int i = 0; i < nv.size(); i++ )
		{
			Unit u = (Unit)nv.elementAt( i );
			if( u.hp < u.maxHp ) u.hp = u.maxHp;
			if( u.mp < u.maxMp ) u.mp = u.maxMp;
			//更新血蓝
		}

		units = nv;

		// 排序
		for( int i = 0; i < units.size() - 1; i++ )
		{
			Unit min = (Unit)units.elementAt( i );
			int minIndex = i;
			for( int j = i + 1; j < units.size(); j++ )
			{
				Unit temp = (Unit)units.elementAt( j );
				if( temp != null && min != null && temp.unitType < min.unitType )
				{
					min = temp;
					minIndex = j;
				}
			}
			if( min != null )
			{
				Unit temp = (Unit)units.elementAt( i );
				units.setElementAt( temp, minIndex );
				units.setElementAt( min, i );
			}
		}
		// 将service从队列中去掉，并放到第二个队列里
		int i = 0;
		while( i < units.size() )
		{
			Unit u = (Unit)units.elementAt( i );

			if( !u.promoted )
			{
				v.addElement( u );
				units.removeElementAt( i );
				continue;
			}
			i++;
		}

		if( byClass )
		{
			// service现在在v里面，先在每个unit后面留两个空位
			for( i = 0; i < units.size(); i++ )
			{
				Unit u = (Unit)units.elementAt( i );
				if( u != null && u.promoted )
				{
					units.insertElementAt( (Unit)null, i + 1 );
					units.insertElementAt( (Unit)null, i + 2 );
				}
			}
			byte curClass = 0;
			for( i = 0; i < units.size(); i++ )
			{
				Unit us = (Unit)units.elementAt( i );
				if( us != null )
				{
					curClass = us.unitType;
				}
				else if( us == null )
				{
					int index = 0;
					for( int j = 0; j < v.size(); j++ )
					{
						Unit su = (Unit)v.elementAt( j );

						if( su == null )
						{
							index = 0;
							continue;
						}
						else if( su.unitClass != curClass )
						{
							break;
						}
						// 将同一种类型的service放到unit里
						units.setElementAt( su, i + ( index++ ) );
						v.setElementAt( (Unit)null, j );
					}
				}
			}
		}
		else
		{
			// 将service依次放到所属unit的后面

			Vector tv2 = new Vector();
			int offset = 0;
			for( i = 0; i < units.size(); i++ )
			{
				Unit us = (Unit)units.elementAt( i );
				tv2.addElement( us );
				for( int j = offset; j < v.size(); j++ )
				{
					Unit su = (Unit)v.elementAt( j );
					if( su.unitClass == us.unitType )
					{
						tv2.addElement( su );
					}
					else
					{
						offset = j;
						break;
					}
				}
			}

			units = tv2;
		}
	}

	private Unit[] listItemsByCategory( int moveState, int status, byte modelKey )
	{
		Vector v = new Vector();
		int size = units.size();
		for( int i = 0; i < size; i++ )
		{
			Unit u = (Unit)units.elementAt( i );
			if( !u.hasStatus( (byte)1 ) &&
					(moveState == -1 || u.moveType == moveState) &&
					(status == -1 || status == u.moveState) &&
					(modelKey == -1 || categoryMap[u.side] == categoryMap[modelKey]) )
				v.addElement( u );
		}
		Unit behaviacCalls[] = new Unit[v.size()];
		v.copyInto( behaviacCalls );
		return behaviacCalls;
	}

	private Unit[] collectNearbyUnits( Unit u, int minDistance, int maxDistance, byte snap, byte shape )
	{
		int minRange = minDistance;
		int maxRange = maxDistance;
		if( minDistance == -1 )
		{
			minRange = 1;

			if( Unit.getTerrainType( activeUnit.kind2 ) == 3 )
				minRange = 2;
		}

		if( maxDistance == -1 )
		{
			maxRange = activeUnit.range;
			new StringBuffer().append("playerControl.AttDis=").append(activeUnit.range).toString();
		}

		Vector items = new Vector();
		int unitCount = units.size();
		for( int i = 0; i < unitCount; i++ )
		{
			Unit real = (Unit)units.elementAt( i );
			if( !real.hasStatus( (byte)1 ) &&
					(snap != 0 || categoryMap[real.side] != categoryMap[u.side]) &&
					(snap != 2 || categoryMap[real.side] == categoryMap[u.side]) &&
					(snap != 3 || real.side == u.side) &&
					(filterType != 15 || real.moveState == 2))
			{
				// shapes 7 and 1-6 compare against maxDistance as passed in; the default ring uses the resolved range
				if( shape == 8 )
				{
					int dx = Math.abs( real.gridX - u.gridX );
					int dy = Math.abs( real.gridY - u.gridY );
					if( dx > 3 || dy > 3 || real.gridX != u.gridX && real.gridY != u.gridY )
						continue;
				}
				else if( shape == 7 )
				{
					if( Math.abs( real.gridX - u.gridX ) > maxDistance ||
							Math.abs( real.gridY - u.gridY ) > maxDistance )
						continue;
				}
				else if( shape == 1 )
				{
					if( Math.abs( real.gridX - u.gridX ) > maxDistance ||
							real.gridY != u.gridY )
						continue;
				}
				else if( shape == 2 )
				{
					if( Math.abs( real.gridY - u.gridY ) > maxDistance ||
							real.gridX != u.gridX )
						continue;
				}
				else if( shape == 3 )
				{
					if( Math.abs( real.gridY - u.gridY ) > maxDistance ||
							real.gridX != u.gridX || real.gridY > u.gridY )
						continue;
				}
				else if( shape == 4 )
				{

					if( Math.abs( real.gridY - u.gridY ) > maxDistance ||
							real.gridX != u.gridX || real.gridY < u.gridY )
						continue;
				}
				else if( shape == 5 )
				{
					if( Math.abs( real.gridX - u.gridX ) > maxDistance ||
							real.gridY != u.gridY || real.gridX > u.gridX )
						continue;
				}
				else if( shape == 6 )
				{

					if( Math.abs( real.gridX - u.gridX ) > maxDistance ||
							real.gridY != u.gridY || real.gridX < u.gridX )
						continue;
				}
				else
				{
					int curModelDistance =
							Math.abs( real.gridX - u.gridX ) +
							Math.abs( real.gridY - u.gridY );
					if( curModelDistance < minRange || curModelDistance > maxRange )
						continue;
				}

				items.addElement( real );
			}
		}

		Unit behaviacCalls[] = new Unit[items.size()];
		items.copyInto( behaviacCalls );

		return behaviacCalls;
	}

	private String[] buildLabels()
	{
		byte selections[] = new byte[ shopItems.length ];
		int size = 0;
		selections[ size++ ] = 6;
		selections[ size++ ] = 1;
		selections[ size++ ] = 2;
		selections[ size++ ] = 3;
		if( !ProgressForm.isFlagSix() ) selections[ size++ ] = 7;
		selections[ size++ ] = 5;
		if( !ProgressForm.isFlagFive() ) selections[ size++ ] = 9;
		selections[ size++ ] = 4;
		selections[ size++ ] = 0;
		if( ProgressForm.isFlagFour() ) selections[ size++ ] = 8;
		selections[ size++ ] = 10;

		String as[] = new String[ size ];
		for( int i = 0; i < as.length; i++ )
			as[ i ] = shopItems[ selections[ i ] ];
		return as;
	}

	private OptionMenu createItemLayer( Unit target, Vector items, int x, int y, int homeD, int width, boolean wrap, Sprite sprite, byte needUpdate, byte needRefresh, int xdiff, boolean disable )
	{
		OptionMenu optionMenu = new OptionMenu((byte)11, needUpdate, needRefresh);
		if( target != null && disable )
		{
			fillLayerItems( items, true, optionMenu );
			optionMenu.setMenu( commandLabels, null, commandValues, false, x, y, homeD, width, xdiff , 0, sprite, wrap, false );
			optionMenu.goodsList = items;
		}
		else
		{
			fillLayerItems(items, true, optionMenu);
			if( disable )
			{
				optionMenu.setMenu( commandLabels, null, commandValues, false, x, y, homeD, width, xdiff , 0, sprite, wrap, false );
				optionMenu.goodsList = items;
			}
			else
			{
				optionMenu.setMenu( commandLabels, null, null, false, x, y, homeD, width, xdiff , 0, sprite, wrap, false );
				optionMenu.goodsList = items;
			}
		}
		return optionMenu;
	}

	private OptionMenu createBagLayer( Vector items, int x, int y, int width, int height, Sprite sprite, byte needUpdate, byte needRefresh, int xdiff)
	{
		OptionMenu optionMenu = new OptionMenu((byte)11, needUpdate, needRefresh);
		attachItems(items, optionMenu);
		optionMenu.setMenu( dialogLabels, dialogEntries, dialogLabelsAlt, false, x, y, width, height, xdiff , 0, sprite, false, true );
		optionMenu.highlighted = true;
		return optionMenu;
	}

	private Vector attachItems( Vector items, OptionMenu optionMenu )
	{
		Vector result = null;
		buildUnitLists( items );
		if( items.size() > 0 )
		{
			optionMenu.itemColors = new int[items.size()];
			for( int i = 0; i < items.size(); i++ )
			{
				optionMenu.itemColors[i] = 0xFFD800;
			}
		}
		return result;
	}

	private void fillLayerItems( Vector items, boolean setColor, OptionMenu optionMenu )
	{
		sortGoods( items );
		optionMenu.goodsList = items;
		if( !setColor )
		{
			return;
		}
		if( items.size() > 0 && setColor )
		{
			optionMenu.itemColors = new int[items.size()];
			for( int i = 0; i < items.size(); i++ )
			{
				optionMenu.itemColors[i] = 0xFFD800;
			}
		}
	}

	private OptionMenu [] createTabLayers( byte strEntryIndex, int col, boolean recordID, int yOffsetIndex )
	{
		String labelTag = Screen.getString( strEntryIndex + 450 );
		String labels[] = Screen.wrapText( labelTag, width - 4 - 4, GameScreen.mediumFont );
		int selectionCount = limitedOptionIds.length;
		if( recordID )
		{
			selectionCount = systemOptionIds.length;
		}
		Vector nameList = new Vector(selectionCount);
		Vector spriteList = new Vector(selectionCount);
		Vector valueList = new Vector(selectionCount);
		for( int i = 0; i < selectionCount; i++ )
		{
			byte selection1 = limitedOptionIds[i];
			if( recordID )
			{
				selection1 = systemOptionIds[i];
			}
			nameList.addElement( unitInfoItems[selection1] );
			spriteList.addElement( bgSprite.frames[selection1] );
			valueList.addElement( "-" );
		}
		String names[] = new String[nameList.size()];
		Sprite sprites[] = new Sprite[spriteList.size()];
		String values[] = new String[valueList.size()];
		nameList.copyInto( names );
		spriteList.copyInto( sprites );
		valueList.copyInto( values );
		labels[ 0 ].equals( "" );
		OptionMenu [] menuItems = new OptionMenu[1];
		int index = 0;

		menuItems[index] = new OptionMenu( (byte)17, yOffsetIndex, 15 );
		menuItems[index].borderColor = 0x463B7D;
		menuItems[index].bgColor = 0x463B7D;
		menuItems[index].setScrollingMenuLabels( names, sprites, values, true, labels, col );
		menuItems[index].selectable = false;
		return menuItems;
	}

	private static Vector createActionButtons(Unit owner)
	{
		Vector vector = new Vector();
		if( owner.elite)
		{
			byte mType ;
			for( int i = 0; i<5; i++ ){
				mType = (byte)i;
				Unit unit = new Unit((byte)(mType *2+20), (byte)0, mType, mType, 0, false);
				unit.level = (byte)1;
				Unit.applyClassTemplate(unit, unit.kind2, unit.kind2);
				unit.name = Screen.getString(79);
				unit.hp = unit.maxHp;
				unit.mp = unit.maxMp;
				unit.setTitle();
				unit.promoted = false;

				unit.elite = Unit.isSpecialSkill(unit.kind2);
				unit.setMaxBag();
				unit.rebuildSkills();
				vector.addElement( unit );
			}
			for( int i = 0; i<5; i++ ){
				mType = (byte)(5+i);
				Unit unit = new Unit((byte)(mType *2+11), (byte)0, mType, 5+i, 0, false);
				unit.level = (byte)1;
				Unit.applyClassTemplate(unit, unit.kind2, unit.kind2);
				unit.name = Screen.getString(95);
				unit.hp = unit.maxHp;
				unit.mp = unit.maxMp;
				unit.setTitle();
				unit.promoted = false;

				unit.elite = Unit.isSpecialSkill(unit.kind2);
				unit.setMaxBag();
				unit.rebuildSkills();
				vector.addElement( unit );
			}
		}else{
			for(int i = 0; i<5; i++ ){
				byte mType = (byte)i;
				Unit unit = new Unit((byte)(mType *2+20), (byte)0, mType, mType, 0, false);
				unit.level = 1;
				Unit.applyClassTemplate(unit, unit.kind2, unit.kind2 );
				unit.name = Screen.getString(79);
				unit.hp = unit.maxHp;
				unit.mp = unit.maxMp;
				unit.setTitle();
				unit.promoted = false;

				unit.elite = Unit.isSpecialSkill(unit.kind2);
				unit.setMaxBag();
				unit.rebuildSkills();
				vector.addElement( unit );
			}
		}

		return vector;
	}

	private void buildCloseLayer(byte hintSelection, Screen sharedUtil )
	{
		buttonLayer = new OptionMenu((byte)46, 12, 15);
		buttonLayer.bgColor = 0x6C487D;
		buttonLayer.borderColor = 0x6C487D;
		buttonLayer.width = viewWidth;
		buttonLayer.height = screenHeight;
		buttonLayer.mode = (byte)(hintSelection);
		buttonLayer.setOwner( sharedUtil );
		buttonLayer.setKeyEnabled( (byte)0, true );
		buttonLayer.setKeyEnabled( (byte)1, true );
		buttonLayer.active = true;
		sharedUtil.sharedUtil.show( buttonLayer );
	}

	private void buildEquipPanel( byte viewStartIndex, Unit unit, Screen sharedUtil )
	{
		selectedIndex = 0;
		if(unit == null)
		{
			return;
		}
		cheatToggle = new OptionMenu( (byte)15, 15, 15 );
		cheatToggle.maxHeight = height;
		cheatToggle.bgColor = 0x6C487D;
		cheatToggle.borderColor = 0x6C487D;
		int startCountY = 0;
		textSprite = new OptionMenu( (byte)45, 13, 15 );
		textSprite.bgColor = 0x6C487D;
		textSprite.borderColor = 0x6C487D;
		textSprite.mode = (byte)viewStartIndex;
		cheatToggle.addChild( textSprite, 0, startCountY, 0 );
		startCountY += textSprite.height;
		int bagHeight = height - startCountY - 32;
		actionButtons = createActionButtons(unit);
		dialog = createBagLayer( actionButtons, 0, startCountY, viewWidth, bagHeight, critEffect, (byte)13, (byte)15, 20 );
		dialog.bgColor = 0x6C487D;
		dialog.borderColor = 0x6C487D;
		dialog.width = viewWidth;
		dialog.height = bagHeight;
		dialog.highlighted = false;

		cheatToggle.addChild( dialog, 0, startCountY, 20 );
		startCountY += dialog.height;
		fxSprite = new OptionMenu( (byte)5, 13, 15 );
		fxSprite.unit = (Unit)actionButtons.elementAt( 0 );
		fxSprite.height = height - teamList.height;
		fxSprite.width = viewWidth;
		fxSprite.mode = (byte)viewStartIndex;
		fxSprite.bgColor = 0x463B7D;
		fxSprite.borderColor = 0x463B7D;
		cheatToggle.addChild( fxSprite, 0, startCountY, 20 );
		cheatToggle.mode = (byte)(viewStartIndex);
		cheatToggle.setOwner( sharedUtil );
		cheatToggle.setKeyEnabled( (byte)0, true );
		cheatToggle.active = true;
		sharedUtil.sharedUtil.show( cheatToggle );
	}

	private void buildBagPanel(byte viewStartIndex, Screen sharedUtil )
	{
		selectedIndex = 0;
		commanderPanel = new OptionMenu( (byte)15, 15, 15 );
		commanderPanel.maxHeight = height;
		commanderPanel.bgColor = 0x6C487D;
		commanderPanel.borderColor = 0x6C487D;
		int startCountY = 0;
		int bagHeight = height - startCountY - 32;
		teamList = createBagLayer( units, 0, startCountY, viewWidth, bagHeight, critEffect, (byte)13, (byte)15, 20 );
		teamList.bgColor = 0x6C487D;
		teamList.borderColor = 0x6C487D;
		teamList.width = viewWidth;
		teamList.height = bagHeight;
		teamList.highlighted = false;

		commanderPanel.addChild( teamList, 0, startCountY, 20 );
		startCountY += teamList.height;
		equipMenu = new OptionMenu( (byte)5, 13, 15 );
		equipMenu.unit = (Unit)units.elementAt( 0 );
		equipMenu.height = height - startCountY;
		equipMenu.width = viewWidth;
		equipMenu.mode = (byte)1;
		equipMenu.bgColor = 0x463B7D;
		equipMenu.borderColor = 0x463B7D;
		commanderPanel.addChild( equipMenu, 0, startCountY, 20 );
		commanderPanel.mode = (byte)(viewStartIndex);
		commanderPanel.setOwner( sharedUtil );
		commanderPanel.setKeyEnabled( (byte)0, true );
		commanderPanel.active = true;
		sharedUtil.sharedUtil.show( commanderPanel );
	}

	private void buildShopPanel( Screen sharedUtil )
	{

		Unit.goodsTemplates = Unit.createStartItems();
		new StringBuffer().append("Model.goodsInShop.size()=").append(Unit.goodsTemplates.size()).toString();
		selectedIndex = 0;
		shopPanel = new OptionMenu( (byte)15, 15, 15 );
		shopPanel.maxHeight = height;
		shopPanel.bgColor = 0x6C487D;
		shopPanel.borderColor = 0x6C487D;
		int startCountY = 0;
		bagTitleLayer = new OptionMenu( (byte)45, 13, 15 );
		bagTitleLayer.bgColor = 0x6C487D;
		bagTitleLayer.borderColor = 0x6C487D;
		bagTitleLayer.unit = activeUnit;
		shopPanel.addChild( bagTitleLayer, 0, startCountY, 0 );
		startCountY += bagTitleLayer.height;
		OptionMenu optionMenu1 = new OptionMenu( (byte)40, 7, 15 );
		optionMenu1.bgColor = 0x6C487D;
		optionMenu1.borderColor = 0x6C487D;
		optionMenu1.width = baseX;
		optionMenu1.mode = 4;
		shopPanel.addChild( optionMenu1, 0, startCountY, 0 );
		optionMenu1 = new OptionMenu( (byte)40, 15, 15 );
		optionMenu1.bgColor = 0x6C487D;
		optionMenu1.borderColor = 0x6C487D;
		optionMenu1.width = baseX;
		optionMenu1.mode = (byte)1;
		shopPanel.addChild( optionMenu1, baseX, startCountY, 0 );
		startCountY += optionMenu1.height;
		bagList = createItemLayer( null, Unit.goodsTemplates, 0, startCountY, viewWidth, height - startCountY - 43, true, null, (byte)7, (byte)15, 20, false );
		bagList.bgColor = 0x6C487D;
		bagList.borderColor = 0x6C487D;
		bagList.width = baseX;
		shopPanel.addChild( bagList, 0, startCountY, 20 );
		cheatLabel = createItemLayer( null, Unit.itemTypes, 0, startCountY, viewWidth, height - startCountY - 43, true, null, (byte)15, (byte)15, 20, true );
		cheatLabel.bgColor = 0x6C487D;
		cheatLabel.borderColor = 0x6C487D;
		cheatLabel.width = baseX;
		cheatLabel.highlighted = false;
		cheatLabel.selectable = false;
		shopPanel.addChild( cheatLabel, baseX, startCountY, 20 );
		startCountY += bagList.height;
		new StringBuffer().append("createD2TrimGoodsLayer--add_layer_y=").append(startCountY).toString();
		closeButton = new OptionMenu( (byte)41, 12, 15 );
		closeButton.bgColor = 0x463B7D;
		closeButton.borderColor = 0x463B7D;
		closeButton.goodsList = Unit.goodsTemplates;
		closeButton.height = height - startCountY;
		closeButton.dirty = true;
		shopPanel.addChild( closeButton, baseX, startCountY, 17 );
		shopPanel.mode = (byte)(4);
		shopPanel.setOwner( sharedUtil );
		shopPanel.setKeyEnabled( (byte)0, true );
		shopPanel.active = true;
		sharedUtil.sharedUtil.show( shopPanel );
	}

	private void buildEquipFrame( Unit selectedItem, Screen sharedUtil )
	{
		selectedIndex = 0;
		equipLayer = new OptionMenu( (byte)15, 15, 15 );
		equipLayer.maxHeight = height;
		equipLayer.bgColor = 0x6C487D;
		equipLayer.borderColor = 0x6C487D;
		int startCountY = 0;
		avatarPanel = new OptionMenu( (byte)5, 13, 15 );
		avatarPanel.bgColor = 0x6C487D;
		avatarPanel.borderColor = 0x6C487D;
		avatarPanel.unit = selectedItem;
		equipLayer.addChild( avatarPanel, 0, startCountY, 0 );
		startCountY += avatarPanel.height;
		OptionMenu optionMenu1 = new OptionMenu( (byte)40, 7, 15 );
		optionMenu1.bgColor = 0x6C487D;
		optionMenu1.borderColor = 0x6C487D;
		optionMenu1.width = baseX;
		equipLayer.addChild( optionMenu1, 0, startCountY, 0 );
		OptionMenu optionMenu2 = new OptionMenu( (byte)40, 15, 15 );
		optionMenu2.bgColor = 0x6C487D;
		optionMenu2.borderColor = 0x6C487D;
		optionMenu2.width = baseX;
		optionMenu2.mode = (byte)1;
		equipLayer.addChild( optionMenu2, baseX, startCountY, 0 );
		startCountY += optionMenu1.height;
		bagList = createItemLayer( selectedItem, selectedItem.inventory, 0, startCountY, viewWidth, height - startCountY - 43, true, null, (byte)7, (byte)15, 20, true );
		bagList.bgColor = 0x6C487D;
		bagList.borderColor = 0x6C487D;
		bagList.width = baseX;
		bagList.highlighted = false;
		bagList.selectable = false;
		equipLayer.addChild( bagList, 0, startCountY, 20 );
		cheatLabel = createItemLayer( selectedItem, Unit.itemTypes, 0, startCountY, viewWidth, height - startCountY - 43, true, null, (byte)15, (byte)15, 20, true );
		cheatLabel.bgColor = 0x6C487D;
		cheatLabel.borderColor = 0x6C487D;
		cheatLabel.width = baseX;
		cheatLabel.highlighted = false;
		cheatLabel.selectable = false;
		equipLayer.addChild( cheatLabel, baseX, startCountY, 20 );
		startCountY += bagList.height;
		closeButton = new OptionMenu( (byte)41, 12, 15 );
		closeButton.bgColor = 0x463B7D;
		closeButton.borderColor = 0x463B7D;
		closeButton.goodsList = selectedItem.inventory;
		closeButton.height = height - startCountY;
		closeButton.dirty = true;
		equipLayer.addChild( closeButton, baseX, startCountY, 17 );
		if( bagList.goodsList.size() != 0 )
		{
			equipLayer.mode = 0;
			bagList.highlighted = true;
			bagList.selectable = true;
		}
		else if( cheatLabel.goodsList.size() != 0 )
		{
			equipLayer.mode = 1;
			cheatLabel.highlighted = true;
			cheatLabel.selectable = true;
			closeButton.goodsList = Unit.itemTypes;
		}
		else if( bagList.goodsList.size() == 0 && cheatLabel.goodsList.size() == 0 )
		{
			bagList.highlighted = false;
			bagList.selectable = false;
			cheatLabel.highlighted = false;
			cheatLabel.selectable = false;
		}
		new StringBuffer().append("EquipFrameWin.dream2BagType=").append(equipLayer.mode).toString();

		equipLayer.setOwner( sharedUtil );
		equipLayer.setKeyEnabled( (byte)0, true );
		equipLayer.active = true;
		sharedUtil.sharedUtil.show( equipLayer );
	}

	private OptionMenu buildChoiceMenu(Screen owner, String[] choices, byte[] flags) {
		if (choices != null && choices.length != 0) {
			OptionMenu menu = new OptionMenu((byte)11, 12, 3);
			if (height <= 128) {
				menu.setGrid(choices, baseX, centerY, -1, height - 14, 3, 0, critEffect);
			} else {
				menu.setGrid(choices, baseX, halfHeight, -1, screenHeight - 14, 3, 0, critEffect);
			}

			menu.highlighted = false;
			menu.borderColor = 8417738;
			menu.prevSelect = 100;
			menu.setOwner(owner);
			if (flags != null) {
				menu.setKeyEnabled((byte)1, false);
			}

			Screen.sharedUtil.show(menu);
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
		int rowY = title.height;
		String[] labels = tab == 0 ? GameScreen.stringTable : slotItems;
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
				choiceWidgets[row].setList(confirmItems, baseX, rowLabels[row].height);
				choiceWidgets[row].optionId = GameScreen.soundFlags[row] ? 0 : 1;
			} else if (row == 0) {
				Vector candidates = new Vector();
				int size = units.size();

				for(int index = 0; index < size; ++index) {
					Unit unit;
					if (!(unit = (Unit)units.elementAt(index)).hasStatus((byte)1) && unit.unitType < 40 && unit.side == 0) {
						candidates.addElement(unit);
					}
				}

				choiceWidgets[row].units = new Unit[candidates.size()];
				candidates.copyInto(choiceWidgets[row].units);
				String[] names = new String[choiceWidgets[row].units.length];

				for(int index = 0; index < names.length; ++index) {
					names[index] = choiceWidgets[row].units[index].name;
				}

				choiceWidgets[row].setList(names, baseX, rowLabels[row].height);

				for(int index = 0; index < choiceWidgets[row].units.length; ++index) {
					if (choiceWidgets[row].units[index] == Unit.lastUnit) {
						choiceWidgets[row].optionId = index;
					}
				}
			} else if (row == 1) {
				choiceWidgets[row].setList(loadItems, baseX, rowLabels[row].height);
				choiceWidgets[row].optionId = (Unit.defaultLevel & 1) == 0 ? 0 : 1;
			} else if (row == 2) {
				choiceWidgets[row].setList(statusItems, baseX, rowLabels[row].height);
				choiceWidgets[row].optionId = (Unit.defaultLevel & 4) == 0 ? 0 : 1;
			}

			OptionMenu choice = choiceWidgets[row];
			choiceWidgets[row].bgColor = 4602749;
			choice.borderColor = 4602749;
			panel.addChild(choiceWidgets[row], centerX, rowY, 20);
			rowY += rowLabels[row].height;
		}

		panel.focusIndex = 2;
		panel.setOwner(owner);
		Screen.sharedUtil.show(panel);
		return panel;
	}

	private OptionMenu showHint(String text, Screen owner, OptionMenu parentMenu, int duration, int borderFlag) {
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
		Screen.sharedUtil.show(notice);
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
		teamList = null;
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
		duelPanel.unit = first;
		duelPanel.rightUnit = second;
		int column = 0;
		String[] names = new String[]{first.name, second.name};
		this.duelList = new OptionMenu((byte)14, 15, 15);
		this.duelList.setChoices(names, width, -1, critEffect, (byte)1);
		this.duelList.blinking = false;
		OptionMenu list = this.duelList;
		this.duelList.bgColor = 8417738;
		list.borderColor = 8417738;
		duelPanel.addChild(this.duelList, 0, 0, 0);
		int slotY = 0 + this.duelList.height;
		int slotHeight = (height - slotY) / 2;
		duelSlots = new OptionMenu[2];

		for(int slot = 0; slot < duelSlots.length; ++slot) {
			Unit holder = slot == 0 ? first : second;
			duelSlots[slot] = createItemLayer(holder, holder.inventory, 0, slotY, viewWidth, slotHeight, true, critEffect, (byte)14, (byte)15, 20, true);
			OptionMenu slotMenu = duelSlots[slot];
			duelSlots[slot].borderColor = 2182279;
			slotMenu.bgColor = 2182279;
			duelPanel.addChild(duelSlots[slot], 0, slotY, 0);
			slotY += duelSlots[slot].height;
		}

		// only the side that holds items starts out selectable
		if (duelSlots[0].itemCount > 0) {
			duelSlots[1].highlighted = false;
			duelSlots[1].active = false;
		} else {
			duelSlots[0].highlighted = false;
			duelSlots[0].active = false;
			this.duelList.optionId = 1;
		}

		duelPanel.locked = true;
		duelPanel.setKeyEnabled((byte)0, false);
		this.duelList.setKeyEnabled((byte)0, true);
		duelPanel.setOwner(owner);
		Screen.sharedUtil.show(duelPanel);
	}

	private void buildSelectionPanel(Vector entries, byte selectedIndex, Screen owner) {
		if (entries.size() <= 0) {
			return;
		}

		this.selectedIndex = selectedIndex;
		new StringBuffer().append("playerControl.posX + offsetX=").append(activeUnit.posX).append(cameraX).toString();
		int column = 0;
		bagPanel = new OptionMenu((byte)15, 15, 15);
		bagPanel.maxHeight = height;
		bagPanel.bgColor = 7096445;
		OptionMenu header = new OptionMenu((byte)40, 6, 11);
		byte group;
		if ((group = Unit.getTerrainType(activeUnit.kind2)) == 4 && this.selectedIndex == 1) {
			header.mode = 3;
		} else if (group != 1 && group != 2 && group != 3 || this.selectedIndex != 1) {
			header.mode = 0;
		} else {
			header.mode = 2;
		}

		header.bgColor = 7096445;
		header.borderColor = 7096445;
		bagPanel.addChild(header, 0, 14, 20);
		int listY = 14 + header.height;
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
		closeButton.goodsList = entries;
		closeButton.height = 44;
		bagPanel.addChild(closeButton, 0, height - closeButton.height, 20);
		bagPanel.setOwner(owner);
		bagPanel.setKeyEnabled((byte)0, true);
		bagPanel.locked = true;
		Screen.sharedUtil.show(bagPanel);
	}

	private void buildUnitInfoPanel(Unit unit, Screen owner) {
		this.selectedIndex = 0;
		int top = 0;
		this.bagPanel = new OptionMenu((byte)15, 15, 15);
		this.bagPanel.maxHeight = this.height;
		this.bagPanel.bgColor = 7096445;
		this.avatarPanel = new OptionMenu((byte)5, 14, 15);
		this.avatarPanel.unit = unit;
		this.avatarPanel.bgColor = 7096445;
		this.avatarPanel.borderColor = 7096445;
		this.bagPanel.addChild(this.avatarPanel, this.baseX, 0, 17);
		top += this.avatarPanel.height;
		OptionMenu caption;
		(caption = new OptionMenu((byte)40, 14, 15)).bgColor = 7096445;
		caption.borderColor = 7096445;
		this.bagPanel.addChild(caption, this.baseX, top, 17);
		top += caption.height;
		this.bagList = this.createItemLayer(unit, unit.inventory, 0, top, this.viewWidth, this.height - top - 43, true, this.critEffect, (byte)15, (byte)15, 20, true);
		this.bagList.bgColor = 7096445;
		this.bagList.borderColor = 7096445;
		this.bagPanel.addChild(this.bagList, 0, top, 20);
		top += this.bagList.height;
		this.closeButton = new OptionMenu((byte)41, 12, 15);
		this.closeButton.bgColor = 4602749;
		this.closeButton.borderColor = 4602749;
		this.closeButton.goodsList = unit.inventory;
		this.closeButton.height = this.height - top;
		this.closeButton.dirty = true;
		this.bagPanel.addChild(this.closeButton, this.baseX, top, 17);
		this.bagPanel.setOwner(owner);
		this.bagPanel.setKeyEnabled((byte)0, false);
		this.bagPanel.locked = true;
		Screen.sharedUtil.show(this.bagPanel);
	}

	private void sortGoods(Vector orders) {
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
			if ((category = Unit.getDefaultSlot(order[0])) == -1) {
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
				if (unit.kind2 >= 0 && unit.kind2 <= 9) {
					byte portrait = Unit.getArmorGroup(unit.unitType);
					icons.addElement(keyIcon.frames[portrait]);
				} else {
					icons.addElement(unit.frames[0]);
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
		Unit unit = this.mainMenu.units[this.mainMenu.optionId];
		this.infoText.leftMargin = 0;
		this.infoText.setIconLabel(unit.frames[0], null, unit.name, this.infoText.width, -1, (byte)3);
		this.fillLayerItems(unit.inventory, true, this.detailWidget);
		this.detailWidget.setMenu(this.commandLabels, this.commandIcons, this.commandValues, true, 0, this.detailWidget.targetY, this.viewWidth, this.detailWidget.height, 0, 0, null, true, false);
		this.infoText.onStart();
		this.detailWidget.onStart();
	}

	private static int getHalfCost(byte[] order) {
		return order != null && order[1] > 0 ? Unit.getStat((byte)7, order[0]) / 2 : 1;
	}

	private void updateOrderCost(boolean showCost) {
		byte[] order = (byte[])this.mergeRight.goodsList.elementAt(this.mergeRight.optionId);
		this.buildOrderList(order);
		if (this.menuMode == 1 && showCost) {
			int price = Unit.getStat((byte)7, order[0]);
			if (this.mergeLeft != null && this.mergeLeft.optionId == 1) {
				price = getHalfCost(order);
			}

			this.mergeSlots[1].setSimpleLabel(null, String.valueOf(price), this.centerX, -1);
		}

	}

	private void refreshSelection(boolean rebuildList, boolean rebuildOrders) {
		if (rebuildList) {
			int scrollWidth = this.scrollArrows.frameWidth;
			if (this.bagList.goodsList.size() <= 3) {
				scrollWidth = 0;
			}

			this.fillLayerItems(this.bagList.goodsList, false, this.bagList);
			this.bagList.setMenu(this.commandLabels, null, this.commandValues, false, this.bagList.targetX, this.bagList.targetY, this.bagList.width - scrollWidth, 65, 0, 0, this.critEffect, false, false);
		}

		if (rebuildOrders) {
			this.rebuildOrderList((byte[])this.bagList.goodsList.elementAt(this.bagList.optionId), bottomMargin, this.selectedIndex == 2 || this.selectedIndex == 4);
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

		this.mergeLeft.markedId = -1;
		this.mergeLeft.state = 2;
		this.mergeLeft.showCursor = true;
		this.mergeRight.optionId = 0;
		this.mergeRight.firstVisible = 0;
		OptionMenu right = this.mergeRight;
		this.mergeRight.active = false;
		right.highlighted = false;
		this.mergeRight.showCursor = false;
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
		this.mergePanel.unit = unit;
		int column = 0;
		this.mergeLeft.setChoices(titles, this.width, -1, this.critEffect, (byte)1);
		this.mergeLeft.markedId = -1;
		this.mergeLeft.bgColor = 8417738;
		this.mergeLeft.borderColor = 8417738;
		this.mergePanel.addChild(this.mergeLeft, 0, 0, 0);
		int top = 0 + this.mergeLeft.height;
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
				this.mergeSlots[slot].suffixCentered = true;
				this.mergeSlots[slot].bgColor = 4602749;
				this.mergeSlots[slot].borderColor = 8417738;
			}

			top += this.mergeSlots[0].height;
		}

		byte[] firstOrder;
		if (list.size() > 0) {
			this.fillLayerItems(list, true, this.mergeRight);
			firstOrder = (byte[])list.elementAt(0);
		} else {
			this.fillLayerItems(unit.inventory, true, this.mergeRight);
			firstOrder = (byte[])unit.inventory.elementAt(0);
			this.mergeLeft.optionId = 1;
		}

		this.orderListWidget = this.buildOrderList(firstOrder);
		this.orderListWidget.active = false;
		this.mergeRight.setMenu(this.commandLabels, this.commandIcons, this.commandValues, true, 0, top, this.viewWidth, this.height - top - this.orderItemsArr[0].height, 0, 0, this.critEffect, true, false);
		OptionMenu right = this.mergeRight;
		this.mergeRight.active = false;
		right.highlighted = false;
		this.mergeRight.showCursor = false;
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
		Screen.sharedUtil.show(this.mergePanel);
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
		title.framed = false;
		this.headerPanel.addChild(title, 0, top, 20);
		int listTop = top + rowHeight;
		this.headerText = new OptionMenu((byte)14, 15, 15);
		this.headerText.setList(this.confirmItems, this.baseX, rowHeight);
		this.headerText.bgColor = 0;
		this.headerText.borderColor = 0;
		this.headerText.noHighlight = true;
		this.headerText.optionId = 1;
		this.headerPanel.addChild(this.headerText, this.centerX >> 1, listTop, 20);
		this.headerPanel.focusIndex = 1;
		this.headerPanel.setOwner(owner);
		this.headerPanel.setKeyEnabled((byte)1, false);
		this.headerPanel.setKeyEnabled((byte)0, true);
		Screen.sharedUtil.show(this.headerPanel);
	}

	private void refreshAllSoldiers() {
		for(int index = 0; index < units.size(); ++index) {
			Unit soldier;
			if ((soldier = (Unit)units.elementAt(index)).kind2 >= 20 && soldier.kind2 <= 29) {
				new StringBuffer().append("soldier.id==").append(soldier.unitType).toString();
				Unit commander = findItemByKey(soldier.unitClass);
				new StringBuffer().append("-----commander.id==").append(commander.unitType).toString();
				refreshAllies(commander, true);
			}
		}
	}

	private void refreshEnemies(Unit unit, boolean flag)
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
		Unit next = (Unit)units.elementAt(commanderSlot + 1);
		Unit after = (Unit)units.elementAt(commanderSlot + 2);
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
		filterType = (entry = (byte[])bagList.goodsList.elementAt(bagList.optionId))[0];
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
					Screen.sharedUtil.show(this);
					state = 0;
					onStop();
					clearPanels();
					return;
				case 2:
					selectTargets((byte)0, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
					useSkill = true;
					if (targets.length == 0)
					{
						showHint(Screen.getString(124), screen, null, 1000, -1);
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
					Screen.sharedUtil.show(this);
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
						showHint(Screen.getString(124), screen, null, 1000, -1);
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
						showHint(Screen.getString(124), screen, null, 1000, -1);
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
						showHint(Screen.getString(124), screen, null, 1000, -1);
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
						showHint(Screen.getString(124), screen, null, 1000, -1);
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
						showHint(Screen.getString(124), screen, null, 1000, -1);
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
						showHint(Screen.getString(124), screen, null, 1000, -1);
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
					Screen.sharedUtil.show(this);
					state = 0;
					onStop();
					clearPanels();
					return;
				case 11:
					selectTargets((byte)0, 1, Unit.getSkillDamage(filterType, false), (byte)6, true);
					useSkill = true;
					if (targets.length == 0)
					{
						showHint(Screen.getString(124), screen, null, 1000, -1);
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
						showHint(Screen.getString(124), screen, null, 1000, -1);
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
						showHint(Screen.getString(124), screen, null, 1000, -1);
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
						showHint(Screen.getString(124), screen, null, 1000, -1);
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
						showHint(Screen.getString(124), screen, null, 1000, -1);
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
						showHint(Screen.getString(124), screen, null, 1000, -1);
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
						showHint(Screen.getString(124), screen, null, 1000, -1);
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
						showHint(Screen.getString(124), screen, null, 1000, -1);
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
						showHint(Screen.getString(124), screen, null, 1000, -1);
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
						showHint(Screen.getString(124), screen, null, 1000, -1);
						state = 3;
						useSkill = false;
						return;
					}
					break;
			}
		} else
		{
			showHint(Screen.getString(130), screen, null, 1000, -1);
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
				activePlayer = null;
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
				activePlayer = null;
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
				activePlayer = null;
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
