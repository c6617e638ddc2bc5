import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends Screen {

  public static final String CHEAT_CODES[] = {"1248124821", "18241824"};

  ProgressForm prog = null;
  public Sprite[] effectSprites;
  public long timeStamp;

  public OptionMenu cursorSprite3;
  public OptionMenu hudLabelExtra;

  public OptionMenu bagPanel;
  public OptionMenu actionButtonA;
  public OptionMenu actionButtonB;
  public OptionMenu avatarPanel;
  public OptionMenu equipMenu;
  public OptionMenu healthLabel;
  public OptionMenu[] equipSlots;
  public OptionMenu bagList;
  public OptionMenu cheatLabel;
  public OptionMenu cheatToggle;
  public OptionMenu backButton;

  public Sprite bigIcon;
  public Sprite battleEffect;
  public Sprite critEffect;

  public Sprite2 actionSprite;
  public Sprite2 chestIcon;

  public Unit activeUnit;
  public Unit pendingPlayer = null;
  public Unit activePlayer;
  public Unit followUnit;
  // 真实当前选择
  public Unit activeUnit2;

  public Vector actionButtons;
  public Vector messageQueue = new Vector();
  public Vector effectQueue = new Vector();
  public Vector labelList = new Vector();

  public short dropSubtype;
  public byte dropType = 99;

  public byte state;
  public byte introState;

  public byte faction;
  public byte fightType = -1;
  public int cursorTileX;

  public int cursorTileY;
  public Vector units = new Vector();
  public int startX;
  public int startY;
  public int clipInset;
  public int viewWidth;
  public int screenHeight;
  public int baseX;
  public int halfHeight;
  public int cameraX;
  public int cameraY;
  public byte phase;
  public byte lastCheatKey = -1;
  public String debugText;
  public long currentTime;
  public long fadeStart;
  public long fadeDuration;
  public boolean flagG;
  public boolean fadeActive;
  public boolean shakeVertical;
  public boolean flagC;
  public boolean flagE;
  public int countA;
  public int countB;
  public int countC;
  public boolean flagA;
  public boolean actionDone = true;
  public boolean acceptInput = true;
  public boolean cursorMoved;
  public int mapPixelWidth;
  public int mapPixelHeight;
  public boolean dropReady;
  public int dropStep;
  public int dropLimit;
  public int[] cheatBits = new int[3];
  public int dropLevelA = 0;
  public int dropLevelB = 0;
  public int dropCursor = -1;
  public int dropCursorAlt = -1;
  public Unit[] allUnits;
  public boolean dropRunning;
  public int dropScale = 1;
  public int dropDelay = 12;
  public boolean cameraSettled;
  public int dropOffset;
  public String[] hintLabels;
  public String[] menuLabels2 = {Screen.getString(22),
      Screen.getString(23),
      Screen.getString(24),
      Screen.getString(25),
      Screen.getString(26),
      Screen.getString(27),
      "Health / cheat", "Level / cheat", "Exp / cheat"};

  public static BattleEffectLayer fontLarge;
  public static BattleEffectLayer fontSmall;

  // 绘制战场：背景层、按前景标志排序后的精灵、闪屏与过渡
  private void drawBattle(Graphics graphics) {
    int shakeX = 0;
    int shakeY = 0;
    if (fadeActive) {
      shakeX = GameScreen.random() % 10;
      if (shakeVertical) {
        shakeX = 0;
      }
      shakeY = GameScreen.random() % 3;
    }
    graphics.setClip(0, 0, width, height);
    GameScreen.setColor(graphics, 0);
    fontSmall.drawBackground(graphics);
    fontLarge.drawLayer(graphics);
    fontLarge.drawShifted(graphics, shakeX, shakeY);
    fontSmall.drawLayer(graphics);
    fontSmall.drawShifted(graphics, shakeX, shakeY);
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
      sprite.paint(graphics, 0, sprite.frame);
    }
    graphics.setClip(0, 0, width, height);
    if (dropReady && (dropStep & 1) == 0) {
      graphics.setColor(dropLimit);
      graphics.fillRect(0, 0, width, height);
    }
    if (flagG) {
      drawTransition(graphics, 0, countA, 6, 1, 0, 0, width, height);
    }
  }

  private void startFade(int duration, boolean shakeVertical) {
    fadeActive = true;
    this.shakeVertical = shakeVertical;
    fadeStart = currentTime;
    fadeDuration = duration;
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
    if (Unit.categoryOf(unit.typeCode) != 4) {
      options[count++] = 1;
    }
    if (Unit.categoryOf(unit.typeCode) == 4) {
      options[count++] = 2;
    }
    if (cursorTileX == activeUnit.gridX && cursorTileY == activeUnit.gridY
        && activeUnit.unitType >= 0 && activeUnit.unitType <= 5) {
      options[count++] = 6;
    }
    if (unit.items.size() > 0 || Unit.sharedItems.size() > 0) {
      options[count++] = 4;
    }
    if (cursorTileX == activeUnit.gridX && cursorTileY == activeUnit.gridY
        && activeUnit.unitType >= 0 && activeUnit.unitType <= 5) {
      options[count++] = 7;
    }
    if (cursorTileX == activeUnit.gridX && cursorTileY == activeUnit.gridY
        && activeUnit.unitType >= 0 && activeUnit.unitType <= 5 && !ProgressForm.isLocked()) {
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
    byte[] options = new byte[hintLabels.length];
    if (filterItems(unit.items, (byte) 3).size() > 0) {
      count++;
      options[0] = 0;
    }
    if (filterItems(unit.items, (byte) 4).size() > 0 || Unit.sharedItems.size() > 0) {
      options[count++] = 1;
    }
    if (filterItems(unit.items, (byte) 5).size() > 0) {
      options[count++] = 2;
    }
    byte[] result = new byte[count];
    System.arraycopy(options, 0, result, 0, count);
    return result;
  }

  private static Vector getNeighbors(Unit unit, byte mode) {
    Vector result = new Vector();
    Unit[] found = unit.findUnitsInRange(unit.gridX, unit.gridY, unit.minRange, unit.maxRange, mode);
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
    menu.setItems(shown, x, 14, -1, screenHeight - 14, anchor, 0, critEffect);
    menu.showBorder = false;
    menu.borderColor = 8417738;
    menu.maxWidth = 100;
    if (state == 20) {
      menu.setStyle((byte) 1, false);
    }
    menu.setParent(parent);
    Screen.sharedUtil.addMenu(menu);
    return menu;
  }

  private void setCheatFlag(int cheatIndex, int bit) {
    if (cheatIndex == 0 && isCheatFlagClear(cheatIndex, bit)) {
      lastCheatKey = (byte) bit;
    }
    cheatBits[cheatIndex] |= 1 << bit;
  }

  private boolean isCheatFlagClear(int cheatIndex, int bit) {
    return (cheatBits[cheatIndex] & (1 << bit)) == 0;
  }

  private void queueMove(int dropCursor, int dropCursorAlt) {
    this.dropCursor = dropCursor;
    this.dropCursorAlt = dropCursorAlt;
    moveToTile(dropCursor, dropCursorAlt);
    if (state == 20) {
      dropOffset++;
      return;
    }
    dropLevelA++;
  }

  private void finishLevel() {
    GameScreen.playSound(6, 1);
    OptionMenu victoryLabel = addLabelItem(null, Screen.getString(34),
        screenHeight, 1000);
    Screen.sharedUtil.addMenu(victoryLabel);

    Unit keyUnit;
    switch (fightType) {
      case 0:
        keyUnit = findItemByKey((byte) 5);
        for (int i = 0; i < units.size(); i++) {
          Unit u = (Unit) units.elementAt(i);
          if (u.side == 0 && u.tag == 5) {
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
          if (u.side == 0 && u.tag == 4) {
            units.removeElement(u);
            i--;
          }
        }
        units.removeElement(keyUnit);
        break;

      default:
        break;
    }
    dropLevelA = -1;
    countC = 0;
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
    dropLevelB = 5;
    dropLevelA = 22;
  }

  private void showEndingMessage() {
    faction = 0;
    dropRunning = true;
    dropLevelA = 0;
    acceptInput = false;
    GameScreen.stopSound();
    GameScreen.playSound(7, 1);
    OptionMenu endMessage = addLabelItem(null, Screen.getString(18),
        screenHeight, 1500);
    Screen.sharedUtil.addMenu(endMessage);
  }

  private boolean hasReadyUnit() {
    if (activeUnit2 == null && state == 0) {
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
      Screen.sharedUtil.addMenu(hudLabelExtra);
      hudLabelExtra.bgColor = 4602749;
      hudLabelExtra.borderColor = 8417738;
      flagE = true;
      flagC = true;
      countB = 0;
    }
    Unit.lastUnit = null;
    this.acceptInput = false;
    this.actionDone = false;
    findItemByKey((byte) 0);
    findItemByKey((byte) 1);
    GameScreen.playSound(pickSlot(), 0);
  }

  // 逐步推进关卡脚本，dropLevelA 为当前步骤，dropLevelB 为等待帧数
  private void updateGame()
      throws Exception {
    if (effectQueue.size() > 0) {
      return;
    }
    if (messageQueue.size() > 0) {
      return;
    }
    if (dropLevelB > 0 && --dropLevelB > 0) {
      return;
    }

    if (dropRunning) {
      if (dropLevelA == 0) {
        flagA = true;
        countA = 0;
        state = 11;
        onStop();
        dropLevelA = 1;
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

    if (dropLevelA == -1) {
      return;
    }
    bigIcon = null;
    battleEffect = null;

    if (fightType >= 0 && fightType <= 7) {
      switch (dropLevelA) {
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
          dropLevelB = 6;
          dropLevelA++;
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
          dropLevelA++;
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
            dropLevelA++;
          }
        }
        break;
        case 3: {
          dropLevelA++;
        }
        break;
        case 4: {
          actionDone = true;
          dropLevelB = 5;
          dropLevelA++;
        }
        break;
        case 5: {
          reset();
          dropLevelA++;
        }
        break;
        case 6: {
          dropLevelA++;
        }
        break;
        case 7:
          dropLevelA++;
          break;
        case 8:
          setCheatFlag(0, 0);
          dropLevelA++;
          break;
        case 9:
          dropLevelA++;
          break;
        case 10:
          dropLevelA++;
          break;
        case 11:
          dropLevelA++;
          break;
        case 12:
          dropLevelA++;
          break;
        case 13:
          dropLevelA++;
          break;
        case 14:
          dropLevelA++;
          break;
        case 15:
          dropLevelA++;
          break;
        case 16:
          dropLevelA++;
          break;
        case 17:
          dropLevelA++;
          break;
        case 18:
          dropLevelA++;
          break;
        case 19:
          dropLevelA++;
          break;
        case 20:
          dropLevelA++;
          break;
        case 21: {
          if (faction == 0 && state == 1 && clipInset == 0) {
            setCheatFlag(0, 1);
          }
          if (faction == 0 && pendingPlayer != null) {
            if (!isCheatFlagClear(0, 2)) {
              setCheatFlag(0, 9);
            }
            setCheatFlag(0, 2);
          }
          if (faction == 0 && state == 6) {
            if (!isCheatFlagClear(0, 4)) {
              setCheatFlag(0, 3);
            }
            setCheatFlag(0, 4);
          }

          if (state == 0) {
            dropLevelA = 8;

            boolean flag = hasReadyUnit();
            if (flag) {
              showEndingMessage();
              break;
            }
            switch (fightType) {
              case 0: {
                Unit u = findItemByKey((byte) 42);
                if (u.hasStatus((byte) 1) && u.hp <= 0 && activeUnit2 == null) {
                  resetTurn();
                }
              }
              break;
              case 1: {
                Unit u = findItemByKey((byte) 45);
                if (u.hasStatus((byte) 1) && u.hp <= 0 && activeUnit2 == null) {
                  resetTurn();
                }
              }
              break;
              case 2: {
                Unit u = findItemByKey((byte) 42);
                if (u.hasStatus((byte) 1) && u.hp <= 0 && activeUnit2 == null) {
                  resetTurn();
                }
              }
              break;
              case 5: {
                Unit u = findItemByKey((byte) 43);
                if (u.hasStatus((byte) 1) && u.hp <= 0 && activeUnit2 == null) {
                  resetTurn();
                }
              }
              break;
              case 6: {
                Unit u = findItemByKey((byte) 41);
                if (u.hasStatus((byte) 1) && u.hp <= 0 && activeUnit2 == null) {
                  resetTurn();
                }
              }
              break;
              case 7: {
                Unit u = findItemByKey((byte) 44);
                if (u.hasStatus((byte) 1) && u.hp <= 0 && activeUnit2 == null) {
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
          dropLevelA++;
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
    cameraSettled = true;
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
      cameraSettled = false;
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
      cameraSettled = false;
    }
  }
}
