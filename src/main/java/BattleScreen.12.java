import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends Screen {
    ProgressForm map = null;
    public static byte bottomMargin = 44;
    public Sprite[] cells;
    public long lastTick;
    public static final String[] CHEAT_CODES = new String[] { "1248124821", "18241824" };

    public OptionMenu bagPanel;
    public OptionMenu commanderPanel;
    public OptionMenu infoPanel;
    public Sprite hudFontMedium;
    public Sprite cursorSprite;
    public Sprite[] digitSprites = new Sprite[9];
    public Sprite2 bgSprite;
    public Sprite2 headSprite;
    public Sprite2 attackIcons;
    public Sprite2 board;
    public Sprite hintSprite;
    public Sprite effectSprite;
    public Sprite2 bottomIcon;
    public Sprite2 hitSprite;
    public Sprite2 keyIcon;
    public Unit activePlayer;
    public Vector actorList;
    public int itemsPerPage = 8;
    public int halfItemsPerPage = this.itemsPerPage >> 1;
    public int cursorX;
    public int cursorY;
    public int shakeAmount;
    public int viewWidth;
    public int screenHeight;
    public int baseX;
    public int halfHeight;
    public int cameraX;
    public int cameraY;
    public byte phase;
    public byte state;
    public byte faction;
    public long currentTime;
    public int countA;
    public boolean busy;
    public boolean flagI;
    public boolean blinkOn;
    public boolean actionActive;
    public byte[][] tileIds;
    public int gridWidth;
    public int gridHeight;
    public byte[] bitPattern = new byte[] { 1, 0 };
    public int cheatLevel;
    public byte[][] bagData;
    public int dropTimer;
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

    public short[] spriteIds = new short[] { 440, 441, 442, 443, 444, 445, 446, 447, 448 };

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
                activePlayer.sprites[0].draw(g, x, textY);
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
            int tileId = tileIds[cursorY][cursorX];
            cells[tileId].draw(g, left, spriteY);
            int textX = left + 11;
            String word = Screen.getString(spriteIds[getTile(cursorX, cursorY)]);
            textX += GameScreen.mediumFont.stringWidth("字") + 6;
            int nameY = spriteY + (24 - GameScreen.mediumFont.getHeight() >> 1);
            GameScreen.setColor(g, 16777215);
            GameScreen.drawPlainText(g, word, textX, nameY, 20);
            int labelY = spriteY + 24 + 13;
            drawIconRow(g, 3, y + 4, labelY, 36);
            left += 25;
            byte bonusA = SPRITE_TABLE_B[getTile(cursorX, cursorY)];
            String label = new StringBuffer().append("+").append(bonusA).toString();
            GameScreen.drawAnchoredText(g, label, left, labelY - 5, 0, 6);
            left += GameScreen.getTextWidth((byte) 0, label) + 2;
            drawIconRow(g, 4, left, labelY, 36);
            left += 25;
            bonusA = SPRITE_TABLE_A[getTile(cursorX, cursorY)];
            label = new StringBuffer().append("+").append(bonusA).toString();
            GameScreen.drawAnchoredText(g, label, left, labelY - 5, 0, 6);
            left += GameScreen.getTextWidth((byte) 0, label) + 2;
            drawIconRow(g, 2, left, labelY, 36);
            left += 25;
            byte bonusC = SPRITE_TABLE_C[getTile(cursorX, cursorY)];
            GameScreen.drawAnchoredText(g, new StringBuffer()
                            .append("-").append(bonusC).toString(), left,
                            labelY - 5, 0, 6);
        }
    }

    public static String[] buildUnitLabels(Unit unit, boolean showStats) {
        Vector vector = new Vector<String>(3);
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

    public final void drawThreeLabels(Graphics g, String[] labels, int x, int y) {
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
            if (Screen.sharedUtil.currentScreen != this) {
                this.currentTime += 50L;
                return;
            }
            if (this.flagI && !this.dirty) {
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
        if (Screen.sharedUtil.currentScreen != this) {
            return;
        }
        Screen.sharedUtil.clearSoftKeys();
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

    public static void drawBox(Graphics g, int x, int y, int width, int height) {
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
            this.countA = 0;
            this.rewardCountH = (this.height - this.hudFontMedium.height) / this.lineHeight;
        } else {
            this.rewardCountG = 0;
            this.countA = 6;
            this.rewardCountH = this.height / this.lineHeight;
        }
        this.cheatLabels = Screen.wrapText(Screen.getString(321 + index), this.width,
                GameScreen.smallFont);
        this.rewardCountF = this.height - this.lineHeight;
        this.firstLine = 0;
        cheatEnabled = false;
        Screen.sharedUtil.clearKeyStates();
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
            this.countA--;
            if (this.countA < 0) {
                this.countA = 0;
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
            if ((this.cheatScore == 2 && this.countA < 40)
                    || (this.cheatScore != 2 && this.countA < 6)) {
                this.countA++;
            } else {
                this.rewardCountF--;
                if (this.rewardCountF < this.rewardCountG) {
                    this.rewardCountF = this.rewardCountG + this.lineHeight
                            - (this.rewardCountG - this.rewardCountF);
                    this.firstLine++;
                }
            }
            if (this.firstLine >= this.cheatLabels.length || Screen.sharedUtil.isKeyPressed(16)
                    || Screen.sharedUtil.isKeyPressed(1024)) {
                cheatEnabled = true;
                if (this.hudFontMedium != null || this.firstLine < this.cheatLabels.length) {
                    if (this.cheatStep == 2) {
                        this.countA = 40;
                    } else {
                        this.countA = 6;
                    }
                } else {
                    this.countA = 0;
                    Screen.sharedUtil.clearKeyStates();
                    return;
                }
            }
        }
    }

    private void drawScene(Graphics g) {
        g.setFont(GameScreen.smallFont);
        clearScreen(g);
        int countA = this.countA;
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

            if (!cheatEnabled && ((this.cheatScore == 2 && this.countA >= 40)
                    || (this.cheatScore != 2 && this.countA >= 6))) {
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
                        if (this.cheatStep == 1 && countA <= 6) {
                            drawBarFill(g, 0, 6 - countA, 6, 0, 0, 0, this.width, this.height);
                        }
                    } else if (this.cheatScore == 0) {
                        if (countA <= 6) {
                            drawBarFill(g, 0, countA, 6, 1, 0, 0, this.width, this.height);
                        }
                    } else if (this.cheatScore == 1 && countA <= 6) {
                        drawBarFill(g, 0, countA, 6, 1, 0, 0, this.width, this.hudFontMedium.height);
                    }
                }
            }
        }

        g.setClip(0, 0, this.width, this.height);
        if (cheatEnabled && this.cheatStep == 2) {
            countA -= 24;
            if (countA < 0) {
                countA = 0;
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
                color = blendColor(0, color, countA, 6);
            }

            g.setColor(color);
            GameScreen.drawPlainText(g, this.cheatLabels[i3], this.centerX, i1 + 3, 17);
            i1 += this.lineHeight;
            i3++;
        }
    }

}
