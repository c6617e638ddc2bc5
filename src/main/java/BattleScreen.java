import java.io.DataInputStream;
import java.util.Vector;

public final class BattleScreen extends Screen
{

	ProgressForm map = null;
	public static byte bottomMargin = 44;
	public Sprite[] frameSprites;
	public long lastTick;
	public long frameTime;

	public BattleScreen()
	{
		String[] menuLabelsA = {Screen.getString(69), Screen.getString(22), Screen.getString(23), Screen.getString(25), Screen.getString(26),Screen.getString(27)};
		pauseMenuFull = new String[]{Screen.getString(29), Screen.getString(33), "Cheat-Menu", Screen.getString(111), Screen.getString(110), Screen.getString(4), Screen.getString(3), Screen.getString(21)};
		pauseMenu = new String[]{Screen.getString(29), Screen.getString(33), "Cheat-Menu", Screen.getString(110), Screen.getString(4), Screen.getString(3), Screen.getString(21)};
		cheatMenuItems = new String[]{"Health", "Exp", "Reward", "Cheat gold"};
		String[] pauseMenuShort = {Screen.getString(29), Screen.getString(33), Screen.getString(4), Screen.getString(3), Screen.getString(21)};
		(new String[1])[0] = "\u4e0a\u4f20\u79ef\u5206";
		confirmItems = new String[]{Screen.getString(13), Screen.getString(14)};
		String[] helpItems = {Screen.getString(47), Screen.getString(48), Screen.getString(49)};
		resultItems = new String[]{Screen.getString(17), Screen.getString(30), Screen.getString(32)};
		String[] choiceItems = {Screen.getString(97), Screen.getString(98)};
		unitInfoItems = new String[]{Screen.getString(61), Screen.getString(22), Screen.getString(66), Screen.getString(67), Screen.getString(68), Screen.getString(69), Screen.getString(99)};
		String[] levelItems = {Screen.formatString(60, Screen.getString(22)), Screen.formatString(60, Screen.getString(73)), Screen.getString(115)};
		shopItems = new String[]{Screen.getString(79), Screen.getString(77), Screen.getString(52), Screen.getString(1), Screen.getString(2), Screen.getString(31), "Cheat gold", "Reward",
				"\u8f6c\u804c\u5305", "Exp", Screen.getString(21)};
		bagItems = new String[]{Screen.getString(77), Screen.getString(45)};
		byte[] optionOrder = {3, 1, 4, 2};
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
		sharedUtil.refresh();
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
		cursorSprite2 = new Sprite2("side_arrowUpDown");
		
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
		setActiveScreen(this);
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
					sharedUtil.addMenu(menu2);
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
	public OptionMenu headerPanel2;
	public OptionMenu hudLabelBottom;
	public OptionMenu cursorSprite3;
	public OptionMenu confirmPanel;
	public OptionMenu fightMenu;
	public OptionMenu hudLabelExtra;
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
	public Sprite frameSprite;
	public Sprite pointerSprite;
	public Sprite labelSprite;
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
	public Sprite2 cursorSprite2;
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
	public Unit activeUnit2;
	public Unit partnerSlot;
	public short lastKeyCode = -1;
	public int dropCount;
	public int progress;
	public Unit selectedUnit;
	public Unit targetUnit;
	public Unit focusUnit;
	public Sprite2 chestIcon;
	public Sprite2 boxIcon;
	public byte menuMode;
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
	public int pendingIndex;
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
	public int clipInset;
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
	public byte lastCheatKey = -1;
	public String debugText;
	public long currentTime;
	public long fadeStart;
	public long timeC;
	public long fadeDuration;
	public long timeE;
	public long endTime;
	public boolean flagA;
	public int countA;
	public boolean fadeActive;
	public boolean flagC;
	public boolean flagD;
	public boolean flagE;
	public int countB;
	public boolean busy;
	public int countC;
	public boolean flagG;
	public boolean flagH;
	public boolean flagI;
	public boolean actionDone = true;
	public boolean blinkOn;
	public boolean flagK;
	public boolean acceptInput = true;
	public boolean flagCleared;
	public boolean actionActive;
	public boolean useSkill = false;
	public static Widget buttonConfirm;
	public static Widget alertDialog;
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
	public long tickCounter;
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
	

	 private byte bitA = 0;

	 private byte bitB = 0;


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
	public int bestScore;
	public byte[][] attackGrid;
	public int attackX;
	public int attackY;
	public byte cheatByteA;
	public byte cheatByteB;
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
	public int[] misFlag = new int[3];
	public  static byte[][] dropTable;
	public int dropLevelA = 0;
	public int dropLevelB = 0;
	public int dropCursor = -1;
	public int dropCursorAlt = -1;
	public Unit[] dropUnits;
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
	public byte dreamIndex;
	public OptionMenu dreamMenu;
	public OptionMenu dreamTitle;
	public OptionMenu dreamList;
	public OptionMenu dreamConfirm;
	public OptionMenu dreamFooter;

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

	public static final byte[] SPRITE_TABLE_A;
  
	public static final byte[] SPRITE_TABLE_B;

	
	public static final byte[] SPRITE_TABLE_C;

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
	public OptionMenu shopMenu;
	public String[] shopNames;
	public String[] shopDescriptions;
	public Sprite[] shopIcons;
	public String[] bagNames;
	public String[] bagDescriptions;
	public Sprite[] bagIcons;
	public OptionMenu infoPanel;
	public OptionMenu infoTitle;
	public OptionMenu infoText;
	public OptionMenu infoFooter;
	public OptionMenu infoLeft;
	public OptionMenu infoRight;
	public OptionMenu infoCursor;
	public OptionMenu[] infoPanels;
	public byte infoPage;
	public OptionMenu savePanel;
	public OptionMenu saveTitle;
	public OptionMenu saveFooter;
	public OptionMenu[] saveSlots;
	public byte[] saveFlags;
	public String[] saveLabels;
	public OptionMenu loadPanel;
	public OptionMenu loadTitle;
	public OptionMenu loadFooter;
	public OptionMenu loadCursor;
	public OptionMenu[] loadSlots;
	public String[] slotItems;
	public String[] loadItems;
	public String[] statusItems;
	public OptionMenu statusPanel;
	public OptionMenu[] statusRows;
	public OptionMenu statusFooter;
  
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
			if (partnerSlot != null && activeUnit2 == partnerSlot)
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
							buildLabelButton(str, this, null, 1000, -1);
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
						buildLabelButton(str, this, null, 1000, -1);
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
					buildLabelButton(str, this, null, 1000, -1);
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
			sharedUtil.addMenu(menu);
		}
		return menu;
	}
	

	private OptionMenu createLabelFor(String string, int bytetype, boolean select)
	{
		Unit item = findItemByType((byte) bytetype);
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
			menu.statusText = item.name;	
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
		SPRITE_TABLE_A = new byte[] {1, 0, 0, 2, 0, 0, 1, 0, 0};
		SPRITE_TABLE_B = new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0};
		SPRITE_TABLE_C = new byte[] {1, 0, 0, 1, 99, 0, 0, 99, 99};
	}
}
