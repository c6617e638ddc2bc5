/*
 * A grid battle unit: a sprite that holds its own stats, inventory, skills, status bits and status
 * timers, plus static tables and helpers shared by all units. Stats are rebuilt in layers.
 * applyClassTemplate assigns level-scaled values from baseStats and growthStats, then
 * applyBaseStats, recalcStats and applyStatusTick add bonuses on top, so the order of these calls
 * decides the result. Movement builds a path of grid cells with moveTo or moveToWithAlt, and
 * update() then walks posX/posY toward each 24-pixel cell. Reach queries (floodFill,
 * markReachable, findTargetsIn) write into or read from grids owned by the static world screen,
 * which has to be assigned before any unit is built.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Animated game Unit sprite.
 */
public final class Unit extends Sprite2 {
    public static byte defaultLevel;
    public static Unit lastUnit;
    /**
     * Inventory capacity checked by addItem; setMaxBag sets it to 5 for promoted units and 4
     * otherwise, replacing this initial 5.
     */
    public byte maxBagSize = 5;
    /**
     * Rows are indexed by item id minus one. Columns 0 to 5 are the bonuses recalcStats adds
     * (attack, defense, speed2, luck, maxHp, maxMp) and column 6 is the equip category read by
     * canEquip and getEquipSlots.
     */
    public static byte[][] statTable;
    /**
     * Read by getStat only when stat 7 is asked for, at index id minus one, for ids 1 to 46.
     */
    public static short[] bonusTable;
    /**
     * Shared battle screen that holds the unit list, slot tables, grids and effects; the
     * constructor calls it at once, so it must be set first.
     */
    public static BattleScreen world;
    /**
     * Value of world.currentTime at the last animation advance; update advances the frame once 300
     * time units have passed since then.
     */
    public long lastTickTime;
    /**
     * Pixels a walking unit moves per update call. Arrival needs exact equality with a multiple of
     * 24, so the step has to divide 24; at 12 a cell takes two calls.
     */
    public static byte baseSpeed = 12;
    /**
     * Counts walking steps between trail effects and resets to zero whenever one is spawned.
     */
    public int stepCounter;
    /**
     * Copied from baseSpeed when the class loads, so changing baseSpeed later does not change it.
     */
    public static byte moveStep = baseSpeed;
    /**
     * Toggled once per update while flashing; drawInternal turns it into a 2-pixel left or right
     * offset, so the sprite shakes.
     */
    public boolean facingLeft;
    /**
     * Set by setFlash and cleared by update when flashTimer runs out.
     */
    public boolean flashing;
    public byte flashTimer;
    public int turnCount;
    /**
     * Shared list of byte[2] {id, count} entries that addItemType merges into; counts are capped
     * at 15.
     */
    public static Vector itemTypes;
    public static Vector goodsTemplates;
    public static int maxMoney;
    public static byte[][] unitStatsA;
    public static byte[][] growthStats;
    public static byte[][] baseStats;
    /**
     * Each entry is a byte[2] {item id, count}. equipItem and release move the chosen entry to
     * index 0.
     */
    public Vector inventory = new Vector();
    /**
     * Holds byte[2] {skill id, cost} pairs; rebuildSkills empties and refills it from the icon
     * group and level.
     */
    public Vector skills = new Vector();
    public String name;
    public byte nameId;
    public String title;
    public boolean elite = false;
    public boolean promoted = false;
    /**
     * Stays -1 until setUnitClass runs. calcDamage and calcHitChance use it to look up a class
     * unit, and useGoods compares it with the user's unitType to pick whom an item affects.
     */
    public byte unitClass = -1;
    public byte unitType;
    public byte slotIndex;
    /**
     * Bit s-1 is set for status s, so only statuses 1 to 8 fit. Status 1 freezes update and hides
     * the sprite, status 4 feeds defBonus and status 6 feeds atkBonus.
     */
    public byte statusFlags;
    public byte side;
    /**
     * Cell coordinates; pixel position is the cell times 24. During a walk they change only when a
     * cell is reached exactly.
     */
    public byte gridX;
    public byte gridY;
    /**
     * Id of the equipped weapon, 0 for none. recalcStats adds its statTable row, and initUnit
     * copies it into the inventory.
     */
    public byte weaponSlot;
    public byte armorSlot;
    public byte accessorySlot;
    public byte trait;
    /**
     * Bit mask tested by hasElement against getElementBit of an item id; release uses it to choose
     * which bag item becomes the weapon.
     */
    public byte elementMask;
    public short hp;
    public short mp;
    public short maxHp;
    public byte attack;
    public byte attackBonus;
    /**
     * Maximum Manhattan distance for attacks; isInRange, markReachable and findTargetsAt read it.
     */
    public byte range;
    /**
     * Picks the reach shape. 24 needs distance 2 or more, 8 covers the 3×3 block in isInRange and
     * skips distance checks in the marking methods, and any other value needs distance 1 to range.
     */
    public byte attackType;
    public byte defense;
    public short maxMp;
    public byte speed2;
    /**
     * Also the movement budget: markMoveRange starts floodFill with luck + 1.
     */
    public byte luck;
    /**
     * Eight timers. Index 0 to 2 are the +5 buffs from items 44 to 46 (attack, defense, speed2).
     * Index 6 makes a unit untargetable in isInRange, blocks removeStatus and forces the overlay
     * drawing.
     */
    public byte[] statusTimers = new byte[8];
    /**
     * Set to getSkillTier(kind2) by initUnit and passed to floodFill by markMoveRange.
     */
    public byte moveType;
    public byte kind2;
    public byte level;
    public byte rank;
    /**
     * Index into world.layerGrid rows or offset into actionLayer sequences for overlay drawing;
     * initUnit sets it from getSkillIcon.
     */
    public byte equipTier = 0;
    /**
     * Both bonuses are recomputed from statusFlags by applyStatusEffects and never stack.
     */
    public byte defBonus;
    public byte atkBonus;
    public byte spare;
    public static boolean paused2;
    /**
     * Same 11-slot layout as toStatArray: 0 to 8 stats, 9 highest level, 10 average level.
     * computeMaxStats fills it and never lowers an entry.
     */
    public static int[] maxStats;
    /**
     * Vector of short[2] {x, y} cells. Index 0 is the starting cell, which is why walking starts
     * at pathIndex 1; it is null when idle.
     */
    public Vector path;
    public byte destX;
    public byte destY;
    public short pathIndex;
    /**
     * 0 idle (animates), 1 walking the path, 2 selected or shown with the overlay (no animation),
     * 4 not drawn.
     */
    public byte moveState;

    /**
     * Creates a unit from its map identifier and spawn data.
     */
    public Unit(byte kind, byte side, byte type, int x, int y, boolean register) {
        // The sprite's layer is chosen by side, type and kind before anything else, so world must
        // already exist; the position is the cell times 24 pixels.
        super(world.getLayer(side, type, kind));
        this.facingLeft = true;
        this.kind2 = kind;
        this.side = side;
        this.gridX = (byte) x;
        this.gridY = (byte) y;
        this.setPosition(this.gridX * 24, this.gridY * 24);
        // Only registered units enter world.units, which drives the combat and party scans here.
        if (register) {
            world.units.addElement(this);
        }
    }

    /**
     * Registers the new unit in the world by default; the private overload lets creation skip
     * registration.
     */
    public static Unit create(byte kind, byte side, byte type, int x, int y) {
        return create(kind, side, type, x, y, true);
    }

    private static Unit create(byte kind, byte side, byte type, int x, int y, boolean register) {
        Unit unit = new Unit(kind, side, type, x, y, register);
        // Only registered side-0 units take a slot. The slot index is the current count, and the
        // count stops at 127 so the byte index cannot wrap; from then on every new unit gets index
        // 127 and replaces the previous one there.
        if (register && side == 0) {
            unit.slotIndex = world.slotCount[side];
            world.slotModels[side][unit.slotIndex] = unit;
            if (world.slotCount[side] < 127) {
                world.slotCount[side]++;
            }
        }
        return unit;
    }

    /**
     * Called once per game tick. It handles, in order, the freeze status, the flash countdown,
     * path walking and then animation timing.
     */
    public final void update() {
        // A unit with status 1 neither moves, flashes nor animates until the status is removed.
        if (this.hasStatus((byte) 1)) {
            return;
        }
        // Each call spends one flash frame and flips facing, so setFlash(6) gives six calls of
        // shaking.
        if (this.flashing) {
            if (--this.flashTimer <= 0) {
                this.flashing = false;
            } else {
                this.facingLeft = !this.facingLeft;
            }
        }
        if (this.moveState == 1) {
            // Path done. The grid cell is derived back from the pixel position, and the path is
            // dropped so the next move starts fresh.
            if (this.pathIndex >= this.path.size()) {
                this.moveState = 0;
                this.gridX = (byte) (this.posX / 24);
                this.gridY = (byte) (this.posY / 24);
                this.path = null;
                this.pathIndex = 0;
            } else {
                short[] step = (short[]) this.path.elementAt(this.pathIndex);
                int targetX = step[0] * 24;
                int targetY = step[1] * 24;
                Sprite2 effect = null;
                // 24 / moveStep / 2 is evaluated with integer division; at moveStep 12 it is 1, so
                // every step spawns a trail effect with a random delay of 50 to 200 in steps of
                // 50.
                if (++this.stepCounter >= 24 / moveStep / 2) {
                    effect = world.addEffect(world.scrollIcon, this.posX, this.posY, 0, 0, 1, GameScreen.randomInRange(1, 4) * 50);
                    this.stepCounter = 0;
                }
                // Only one axis moves per call, and horizontal moves come first. A path cell that
                // differs in both axes is reached by sliding along x and then y.
                if (targetX < this.posX) {
                    this.posX -= moveStep;
                    if (effect != null) {
                        // The trail is placed behind the direction of travel: right of the sprite
                        // when moving left, left of it when moving right, below when moving up,
                        // above when moving down.
                        effect.setPosition(this.posX + this.frameWidth, this.posY + this.frameHeight - effect.frameHeight);
                    }
                } else if (targetX < this.posX) {
                    this.posX -= moveStep;
                    if (effect != null) {
                        effect.setPosition(this.posX + this.frameWidth, this.posY + this.frameHeight - effect.frameHeight);
                    }
                } else if (targetX > this.posX) {
                    this.posX += moveStep;
                    if (effect != null) {
                        effect.setPosition(this.posX - effect.frameWidth, this.posY + this.frameHeight - effect.frameHeight);
                    }
                } else if (targetY < this.posY) {
                    this.posY -= moveStep;
                    if (effect != null) {
                        effect.setPosition(this.posX + (this.frameWidth - effect.frameWidth) / 2, this.posY + this.frameHeight);
                    }
                } else if (targetY > this.posY) {
                    this.posY += moveStep;
                    if (effect != null) {
                        effect.setPosition(this.posX + (this.frameWidth - effect.frameWidth) / 2, this.posY - effect.frameHeight);
                    }
                }
                // Only an exact match counts as arriving, which is why moveStep must divide the
                // 24-pixel cell. Reaching a cell commits it to gridX/gridY and moves on to the
                // next path entry.
                if (this.posX == targetX && this.posY == targetY) {
                    this.gridX = (byte) step[0];
                    this.gridY = (byte) step[1];
                    ++this.pathIndex;
                }
            }
            // Pushes the new pixel position into the sprite after a step.
            super.setPosition(this.posX, this.posY);
            // Walking units animate on the same 300-unit clock as idle ones and then return, so
            // the idle check below does not run a second time.
            if (world.currentTime - this.lastTickTime >= 300L) {
                this.advance();
                this.lastTickTime = world.currentTime;
            }
            return;
        }
        // Only idle units animate here; moveState 2 and 4 keep their current frame.
        if (this.moveState == 0 && world.currentTime - this.lastTickTime >= 300L) {
            this.advance();
            this.lastTickTime = world.currentTime;
        }
    }

    /**
     * Snaps the unit to a cell by writing posX/posY directly; unlike update and the constructor it
     * does not call setPosition.
     */
    public final void setGridPos(int x, int y) {
        this.gridX = (byte) x;
        this.gridY = (byte) y;
        this.posX = (short) (x * 24);
        this.posY = (short) (y * 24);
    }

    /**
     * Removes the unit from the world list and clears every side-0 slot entry that points to it.
     * slotCount is not lowered.
     */
    public final void removeFromWorld() {
        world.units.removeElement(this);
        if (this.side == 0 && world.slotModels != null && world.slotModels[this.side] != null) {
            for (int i = 0; i < world.slotModels[this.side].length; ++i) {
                if (world.slotModels[this.side][i] == this) {
                    world.slotModels[this.side][i] = null;
                }
            }
        }
    }

    /**
     * Only the argument's side is read. This unit takes the next slot of that side, and unlike
     * create the count is raised without the 127 limit.
     */
    public final void copyFrom(Unit unit) {
        this.slotIndex = world.slotCount[unit.side]++;
        world.slotModels[unit.side][this.slotIndex] = this;
    }

    /**
     * Distance is measured from this unit's cell to (x, y), not to the target's own cell; the
     * target only supplies the timer-6 check.
     */
    public final boolean isInRange(Unit target, int x, int y) {
        if (target.statusTimers[6] > 0) {
            return false;
        }
        int dist = Math.abs(this.gridX - x) + Math.abs(this.gridY - y);
        if (this.attackType == 24) {
            if (dist >= 2 && dist <= this.range) {
                return true;
            }
        } else if (this.attackType == 8) {
            boolean inRange = false;
            if (dist <= 2) {
                inRange = true;
            }
            if (this.gridX == x && Math.abs(this.gridY - y) >= 2) {
                inRange = false;
            }
            if (this.gridY == y && Math.abs(this.gridX - x) >= 2) {
                inRange = false;
            }
            return inRange;
        } else if (dist >= 1 && dist <= this.range) {
            return true;
        }
        return false;
    }

    /**
     * Returns 8 for id 9, 7 for ids 18 and 20, and 0 for every other id.
     */
    public static byte mapIdToBase(int id) {
        switch (id) {
            case 8: {
                return 0;
            }
            case 9: {
                return 8;
            }
            case 13: {
                return 0;
            }
            case 18: {
                return 7;
            }
            case 19: {
                return 0;
            }
            case 20: {
                return 7;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Writes 127 into each empty cell (value ≤ 0) of map that the unit could strike from (x, y);
     * cells already above 0 are left alone. map is indexed [row][col], with columns bounded by
     * world.gridHeight and rows by world.gridWidth.
     */
    public final void markReachable(byte[][] map, int x, int y, int minRange, int maxRange, byte mode) {
        // -1 means default: minimum 1, or 2 for kinds whose terrain type is 3.
        if (minRange == -1) {
            minRange = 1;
            if (Unit.getTerrainType(this.kind2) == 3) {
                minRange = 2;
            }
        }
        if (maxRange == -1) {
            maxRange = this.range;
            new StringBuffer().append("AttDis=").append(this.range).toString();
        }
        // The scan covers the square of half-width maxRange around (x, y), clipped to the grid; at
        // (1,1) with range 3 it runs from column 0 to 4 and row 0 to 4.
        int startX = x - maxRange;
        if (startX < 0) {
            startX = 0;
        }
        int startY = y - maxRange;
        if (startY < 0) {
            startY = 0;
        }
        int endX = x + maxRange;
        if (endX >= world.gridHeight) {
            endX = world.gridHeight - 1;
        }
        int endY = y + maxRange;
        if (endY >= world.gridWidth) {
            endY = world.gridWidth - 1;
        }
        // Mode 8 narrows to a column (2) when the active unit shares x, or a row (1) when it
        // shares y; otherwise it stays 8 and falls through to the plain distance test.
        if (mode == 8) {
            if (OptionMenu.ui.activeUnit.gridX == x) {
                mode = 2;
            } else if (OptionMenu.ui.activeUnit.gridY == y) {
                mode = 1;
            }
        }
        for (int col = startX; col <= endX; ++col) {
            for (int row = startY; row <= endY; ++row) {
                // With filter type 9 and no row or column mode, a cross is marked. The first test
                // marks empty cells on row y and the second marks empty cells on column x; with
                // range 2 at (5,5) that is (3..7,5) and (5,3..7).
                if (OptionMenu.ui.filterType == 9 && mode != 2 && mode != 1) {
                    if (map[row][col] <= 0 && row == y) {
                        map[row][col] = 127;
                    }
                    if (map[row][col] > 0 || col != x) {
                        continue;
                    }
                } else {
                    int dist;
                    // Modes 1 and 2 take the full row or column through the origin. Modes 3 and 4
                    // take the column at or above and at or below y, modes 5 and 6 the row at or
                    // left of and at or right of x, and mode 7 the whole square.
                    if (mode == 1) {
                        if (map[row][col] > 0 || row != y) {
                            continue;
                        }
                    } else if (mode == 2) {
                        if (map[row][col] > 0 || col != x) {
                            continue;
                        }
                    } else if (mode == 3) {
                        if (map[row][col] > 0 || col != x || row > y) {
                            continue;
                        }
                    } else if (mode == 4) {
                        if (map[row][col] > 0 || col != x || row < y) {
                            continue;
                        }
                    } else if (mode == 5) {
                        if (map[row][col] > 0 || row != y || col > x) {
                            continue;
                        }
                    } else if (mode == 6) {
                        if (map[row][col] > 0 || row != y || col < x) {
                            continue;
                        }
                    } else if (mode == 7) {
                        if (map[row][col] > 0) {
                            continue;
                        }
                    } else if (this.attackType != 8 && ((dist = Math.abs(col - x) + Math.abs(row - y)) < minRange || dist > maxRange || map[row][col] > 0)) {
                        continue;
                    }
                }
                map[row][col] = 127;
            }
        }
    }

    /**
     * The frame count is cast to a byte, so values above 127 wrap.
     */
    public final void setFlash(int frames) {
        this.flashing = true;
        this.flashTimer = (byte) frames;
    }

    /**
     * State 2 stops idle animation and makes drawInternal use the overlay; the world keeps a
     * reference to this unit as pending.
     */
    public final void selectForMove() {
        this.moveState = 2;
        world.pendingPlayer = this;
    }

    /**
     * Restores HP, clears all status bits and undoes active timer effects before zeroing them. MP
     * is not restored.
     */
    public static void resetStats(Unit unit) {
        unit.hp = unit.maxHp;
        unit.statusFlags = 0;
        unit.moveState = 0;
        unit.clearStatusTimers(true);
    }

    public final boolean hasStatus(byte status) {
        // Status s maps to bit s-1; status 4 tests mask 8. A byte flag with bit 7 set is
        // sign-extended, but the single-bit mask still isolates it.
        if ((this.statusFlags & 1 << status - 1) != 0) {
            return true;
        }
        return false;
    }

    public final void addStatus(byte status) {
        // The bit is set and then the derived bonuses are recomputed, so the bonus always matches
        // the flags.
        this.statusFlags |= (byte) (1 << status - 1);
        this.applyStatusEffects();
    }

    public final void removeStatus(byte status) {
        // While timer 6 is active, no status can be removed.
        if (this.statusTimers[6] > 0) {
            return;
        }
        this.statusFlags = (byte) (this.statusFlags & ~(1 << status - 1));
        this.applyStatusEffects();
    }

    /**
     * Starts both bonuses from zero on every call, so toggling statuses never piles up bonuses.
     */
    private void applyStatusEffects() {
        this.defBonus = (byte) 0;
        this.atkBonus = (byte) 0;
        if (this.hasStatus((byte) 4)) {
            this.defBonus = (byte) (this.defBonus + 5);
        }
        if (this.hasStatus((byte) 6)) {
            this.atkBonus = (byte) (this.atkBonus + 5);
        }
    }

    /**
     * Ids outside 1 to 46 give 0. Stat 7 reads bonusTable for any valid id; other stats read
     * statTable only for ids 1 to 37, so getStat(1, 40) is 0 while getStat(7, 40) is
     * bonusTable[39].
     */
    public static int getStat(byte stat, byte id) {
        if (id <= 0) {
            return 0;
        }
        if (id >= 47) {
            return 0;
        }
        if (stat == 7) {
            return Unit.bonusTable[id - 1];
        }
        if (id < 38) {
            return Unit.statTable[id - 1][stat];
        }
        return 0;
    }

    /**
     * Adds count to each shared entry with the same id and caps the total at 15 after adding; 10 +
     * 8 becomes 15. An id not yet present is stored at the front, and the caller's array itself
     * becomes the entry. Both paths return true.
     */
    public static boolean addItemType(byte[] item) {
        byte id = item[0];
        byte count = item[1];
        boolean found = false;
        for (int i = 0; i < Unit.itemTypes.size(); ++i) {
            byte[] existing = (byte[]) Unit.itemTypes.elementAt(i);
            if (existing[0] == id) {
                existing[1] += count;
                if (existing[1] >= 15) {
                    existing[1] = 15;
                }
                found = true;
            }
        }
        if (!found) {
            Unit.itemTypes.insertElementAt(item, 0);
            found = true;
        }
        return found;
    }

    /**
     * Appends a new {id, count} pair even if the id is already in the bag; it fails when the bag
     * is full or the id is not positive.
     */
    public final boolean addItem(byte id, byte count) {
        if (this.inventory.size() < this.maxBagSize && id > 0) {
            byte[] item = new byte[2];
            item[0] = id;
            item[1] = count;
            this.inventory.addElement(item);
            return true;
        }
        return false;
    }

    /**
     * Ids 14 and up are refused. On success the entry moves to index 0, so equipping C in [A, B,
     * C] gives [C, A, B]. The size check uses <=, while addItem uses <.
     */
    public final boolean equipItem(byte[] item) {
        if (item == null) {
            return false;
        }
        if (this.inventory.size() <= this.maxBagSize && item[0] > 0) {
            if (item[0] >= 14) {
                return false;
            }
            this.weaponSlot = item[0];
            // Vector.removeElement matches arrays by identity, so the given array itself has to be
            // in the bag for the reorder to work.
            this.inventory.removeElement(item);
            this.inventory.insertElementAt(item, 0);
            return true;
        }
        return false;
    }

    /**
     * Clears the weapon, then equips the first bag item whose element bit matches elementMask and
     * moves it to the front. It returns false when none matches, leaving the weapon at 0.
     */
    public final boolean release() {
        this.weaponSlot = 0;
        if (this.inventory.size() <= 0) {
            return false;
        }
        for (int i = 0; i < this.inventory.size(); ++i) {
            byte[] item = (byte[]) this.inventory.elementAt(i);
            byte id = item[0];
            // Ids 14 to 27 map to bit 8, which hasElement always rejects. An id outside 1 to 46
            // maps to -1, which matches any non-zero mask.
            if (this.hasElement(Unit.getElementBit(id))) {
                this.weaponSlot = id;
                this.inventory.removeElement(item);
                this.inventory.insertElementAt(item, 0);
                return true;
            }
        }
        return false;
    }

    /**
     * Id ranges decide which slot is emptied: 1 to 18 weapon, 19 to 27 armor, 28 to 37 accessory.
     * The world notice, built from string 185 + id and string 86, is posted whether or not the
     * item left the bag.
     */
    private void removeItem(byte[] item, boolean fromBag, boolean showMessage) {
        if (fromBag) {
            this.inventory.removeElement(item);
            if (item[0] >= 1 && item[0] < 19) {
                this.weaponSlot = 0;
            } else if (item[0] >= 19 && item[0] < 28) {
                this.armorSlot = 0;
            } else if (item[0] >= 28 && item[0] < 38) {
                this.accessorySlot = 0;
            }
        }
        world.addItemWithIcon(null, new StringBuffer().append(Screen.getString(item[0] + 185)).append(Screen.getString(86)).toString(), this, null, -1);
    }

    public static boolean hasItem(Unit unit, byte id) {
        for (int i = 0; i < unit.inventory.size(); ++i) {
            byte[] item = (byte[]) unit.inventory.elementAt(i);
            if (item[0] == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every entry with the id loses one from its count, not only the first. An entry reaching 0 is
     * removed through removeItem, which also clears its equip slot.
     */
    public static void consumeItem(Unit unit, byte id, boolean showMessage) {
        for (int i = 0; i < unit.inventory.size(); ++i) {
            byte[] item = (byte[]) unit.inventory.elementAt(i);
            if (item[0] == id) {
                --item[1];
                if (item[1] <= 0) {
                    if (id >= 28 && id < 38) {
                        unit.accessorySlot = 0;
                    }
                    unit.removeItem(item, true, showMessage);
                }
            }
        }
    }

    /**
     * Bit 8 always reports false, so items that map to it never count as matching.
     */
    private boolean hasElement(int element) {
        if (element == 8) {
            return false;
        }
        if ((this.elementMask & element) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Always returns false.
     */
    public static boolean isLocked() {
        return false;
    }

    /**
     * True only for ids 4, 6, 7, 8, 9 and 12 to 20.
     */
    public static boolean isWeapon(byte id) {
        if (id != 4 && id != 6 && id != 7 && id != 8 && id != 9 && id != 12 && id != 13 && id != 14 && id != 15 && id != 16 && id != 17 && id != 18 && id != 19 && id != 20) {
            return false;
        }
        return true;
    }

    /**
     * Ids 38 to 41 restore HP, 42 and 43 restore MP, and 44 to 46 grant timed buffs. Area items
     * reach every live unit not on side 1 whose unitClass equals the user's unitType. When
     * skipEffect is set, all effects are skipped and the entry is removed outright.
     */
    public static boolean useGoods(Unit user, byte[] item, boolean skipEffect) {
        if (item == null) {
            GameScreen.showError("goods used error!! the wrong id in goods(Vector)!");
        }
        byte id = item[0];
        if (!skipEffect) {
            if (id >= 38 && id <= 41) {
                if (id == 41) {
                    // Item 41 heals 45 and caps at maxHp, so 80 of 100 becomes 100; units with
                    // status 1 are passed over.
                    for (int i = 0; i < world.units.size(); ++i) {
                        Unit unit = (Unit) world.units.elementAt(i);
                        if (unit.side != 1) {
                            if (unit.unitClass == user.unitType) {
                                if (unit.hasStatus((byte) 1)) {
                                    continue;
                                }
                                if (unit.hp + 45 >= unit.maxHp) {
                                    unit.hp = unit.maxHp;
                                } else {
                                    unit.hp += 45;
                                }
                                world.addEffect(null, unit.posX + 12, unit.posY + 12, 0, 1, 1, 100, (byte) 3);
                            }
                        }
                    }
                } else if (id == 40) {
                    // Item 40 heals 30 for every entry in world.targets, with no side or status
                    // check.
                    for (int i = 0; i < world.targets.length; ++i) {
                        Unit unit = world.targets[i];
                        if (unit.hp + 30 >= unit.maxHp) {
                            unit.hp = unit.maxHp;
                        } else {
                            unit.hp += 30;
                        }
                        world.addEffect(world.boxIcon, unit.posX + 12, unit.posY + 12, 0, 1, 1, 100, (byte) 3);
                    }
                } else {
                    // Items 38 and 39 heal nothing here. They store the capped target HP in
                    // world.dropType and the user in world.partnerPlayer; 50 of 70 with item 39
                    // gives 110, capped to 70. A unit at full HP keeps the item and gets false.
                    if (user.hp == user.maxHp) {
                        return false;
                    }
                    int bonus = 0;
                    if (id == 38) {
                        bonus = 30;
                    } else if (id == 39) {
                        bonus = 60;
                    }
                    world.dropType = (short) (user.hp + bonus);
                    if (world.dropType > user.maxHp) {
                        world.dropType = user.maxHp;
                    }
                    world.partnerPlayer = user;
                }
            } else if (id == 42 || id == 43) {
                // MP items mirror the HP ones: the capped target MP goes to world.dropSubtype and
                // the user to world.actingUnit, and a full MP bar returns false without using the
                // item.
                if (user.mp == user.maxMp) {
                    return false;
                }
                int bonus = 0;
                if (id == 42) {
                    bonus = 20;
                } else if (id == 43) {
                    bonus = 40;
                }
                world.dropSubtype = (short) (user.mp + bonus);
                if (world.dropSubtype > user.maxMp) {
                    world.dropSubtype = user.maxMp;
                }
                world.actingUnit = user;
            } else if (id == 44 || id == 45 || id == 46) {
                if (id == 44) {
                    for (int i = 0; i < world.units.size(); ++i) {
                        Unit unit = (Unit) world.units.elementAt(i);
                        if (unit.side != 1) {
                            if (unit.unitClass == user.unitType) {
                                if (unit.hasStatus((byte) 1)) {
                                    continue;
                                }
                                // The +5 is applied only when the timer was not running, so a
                                // second use refreshes the 4-turn timer without stacking.
                                // clearStatusTimers later subtracts exactly this amount.
                                if (unit.statusTimers[0] <= 0) {
                                    unit.attack += 5;
                                    unit.attackBonus += 5;
                                }
                                unit.statusTimers[0] = 4;
                                world.addEffect(world.boxIcon, unit.posX + 12, unit.posY + 12, 0, 1, 1, 100, (byte) 3);
                            }
                        }
                    }
                } else if (id == 45) {
                    for (int i = 0; i < world.units.size(); ++i) {
                        Unit unit = (Unit) world.units.elementAt(i);
                        if (unit.side != 1) {
                            if (unit.unitClass == user.unitType) {
                                if (unit.hasStatus((byte) 1)) {
                                    continue;
                                }
                                if (unit.statusTimers[1] <= 0) {
                                    unit.defense += 5;
                                }
                                unit.statusTimers[1] = 4;
                                world.addEffect(world.boxIcon, unit.posX + 12, unit.posY + 12, 0, 1, 1, 100, (byte) 3);
                            }
                        }
                    }
                } else if (id == 46) {
                    for (int i = 0; i < world.units.size(); ++i) {
                        Unit unit = (Unit) world.units.elementAt(i);
                        if (unit.side != 1) {
                            if (unit.unitClass == user.unitType) {
                                if (unit.hasStatus((byte) 1)) {
                                    continue;
                                }
                                if (unit.statusTimers[2] <= 0) {
                                    unit.speed2 += 5;
                                }
                                unit.statusTimers[2] = 4;
                                world.addEffect(world.boxIcon, unit.posX + 12, unit.posY + 12, 0, 1, 1, 100, (byte) 3);
                            }
                        }
                    }
                }
            }
        }
        // The count drops even when effects were skipped. The entry leaves the bag at zero or when
        // skipEffect is set, and a notice is always posted.
        --item[1];
        boolean remove = false;
        if (item[1] == 0 || skipEffect) {
            remove = true;
        }
        user.removeItem(item, remove, true);
        return true;
    }

    /**
     * True when the bag holds at least one entry.
     */
    public static boolean hasAnyItem(Unit unit) {
        if (0 < unit.inventory.size()) {
            unit.inventory.elementAt(0);
            return true;
        }
        return false;
    }

    /**
     * Ids 0 to 29 are reduced by their last digit to a table row (0→0, 1→5, 2→1, 3→6, 4→2, 5→7,
     * 6→3, 7→8, 8→4, 9→9), and that row replaces both arguments; other ids keep the given indices.
     */
    public static void applyClassTemplate(Unit unit, byte baseIndex, byte growthIndex) {
        switch (baseIndex) {
            case 0:
            case 10:
            case 20: {
                baseIndex = 0;
                growthIndex = 0;
                break;
            }
            case 1:
            case 11:
            case 21: {
                baseIndex = 5;
                growthIndex = 5;
                break;
            }
            case 2:
            case 12:
            case 22: {
                baseIndex = 1;
                growthIndex = 1;
                break;
            }
            case 3:
            case 13:
            case 23: {
                baseIndex = 6;
                growthIndex = 6;
                break;
            }
            case 4:
            case 14:
            case 24: {
                baseIndex = 2;
                growthIndex = 2;
                break;
            }
            case 5:
            case 15:
            case 25: {
                baseIndex = 7;
                growthIndex = 7;
                break;
            }
            case 6:
            case 16:
            case 26: {
                baseIndex = 3;
                growthIndex = 3;
                break;
            }
            case 7:
            case 17:
            case 27: {
                baseIndex = 8;
                growthIndex = 8;
                break;
            }
            case 8:
            case 18:
            case 28: {
                baseIndex = 4;
                growthIndex = 4;
                break;
            }
            case 9:
            case 19:
            case 29: {
                baseIndex = 9;
                growthIndex = 9;
                break;
            }
        }
        // These are assignments, so any equipment, base or timer bonuses already on the unit are
        // discarded and must be added again afterwards.
        byte[] growth = Unit.growthStats[growthIndex];
        byte[] base = Unit.baseStats[baseIndex];
        unit.maxHp = Unit.calcStat(unit, (byte) 0, base, growth);
        unit.attack = (byte) Unit.calcStat(unit, (byte) 1, base, growth);
        unit.attackBonus = (byte) Unit.calcStat(unit, (byte) 2, base, growth);
        unit.range = (byte) Unit.calcStat(unit, (byte) 3, base, growth);
        unit.attackType = (byte) Unit.calcStat(unit, (byte) 4, base, growth);
        unit.defense = (byte) Unit.calcStat(unit, (byte) 5, base, growth);
        unit.maxMp = Unit.calcStat(unit, (byte) 6, base, growth);
        unit.speed2 = (byte) Unit.calcStat(unit, (byte) 7, base, growth);
        unit.luck = (byte) Unit.calcStat(unit, (byte) 8, base, growth);
    }

    /**
     * Base value plus growth per level above 1, in tenths with integer division: base 20, growth
     * 15, level 5 gives 20 + 60/10 = 26. At level 1 it is just the base, and any null input gives
     * 0.
     */
    private static final short calcStat(Unit unit, byte stat, byte[] base, byte[] growth) {
        if (unit == null || base == null || growth == null) {
            return 0;
        }
        return (short) (base[stat] + growth[stat] * (unit.level - 1) / 10);
    }

    /**
     * Packs the nine stats in template order; slots 9 and 10 both hold the level and stay 0 when
     * skipLevel is set.
     */
    public static final int[] toStatArray(Unit unit, boolean skipLevel) {
        int[] stats = new int[11];
        stats[0] = unit.maxHp;
        stats[1] = unit.attack;
        stats[2] = unit.attackBonus;
        stats[3] = unit.range;
        stats[4] = unit.attackType;
        stats[5] = unit.defense;
        stats[6] = unit.maxMp;
        stats[7] = unit.speed2;
        stats[8] = unit.luck;
        if (!skipLevel) {
            stats[9] = unit.level;
            stats[10] = unit.level;
        }
        return stats;
    }

    /**
     * Scans side-0 units for the highest of each stat and level. The table is never reset, so
     * values carry over between calls.
     */
    public static void computeMaxStats() {
        if (Unit.maxStats == null) {
            Unit.maxStats = new int[11];
        }
        int levelSum = 0;
        int count = 0;
        int size = world.units.size();
        for (int i = 0; i < size; ++i) {
            Unit unit = (Unit) world.units.elementAt(i);
            if (unit.side == 0) {
                levelSum += unit.level;
                ++count;
                if (unit.maxHp > Unit.maxStats[0]) {
                    Unit.maxStats[0] = unit.maxHp;
                }
                if (unit.attack > Unit.maxStats[1]) {
                    Unit.maxStats[1] = unit.attack;
                }
                if (unit.attackBonus > Unit.maxStats[2]) {
                    Unit.maxStats[2] = unit.attackBonus;
                }
                if (unit.range > Unit.maxStats[3]) {
                    Unit.maxStats[3] = unit.range;
                }
                if (unit.attackType > Unit.maxStats[4]) {
                    Unit.maxStats[4] = unit.attackType;
                }
                if (unit.defense > Unit.maxStats[5]) {
                    Unit.maxStats[5] = unit.defense;
                }
                if (unit.maxMp > Unit.maxStats[6]) {
                    Unit.maxStats[6] = unit.maxMp;
                }
                if (unit.speed2 > Unit.maxStats[7]) {
                    Unit.maxStats[7] = unit.speed2;
                }
                if (unit.luck > Unit.maxStats[8]) {
                    Unit.maxStats[8] = unit.luck;
                }
                if (unit.level > Unit.maxStats[9]) {
                    Unit.maxStats[9] = unit.level;
                }
            }
        }
        // Average of the side-0 levels with integer division: levels 5, 6 and 8 give 19 / 3 = 6.
        // With no such units the old average stays.
        if (count != 0) {
            Unit.maxStats[10] = (byte) (levelSum / count);
        }
    }

    /**
     * The order matters. promoted must be set before setMaxBag, unitType must be set before
     * setName, setUnitClass and getSkillIcon, and resetUnit runs last so the base and equipment
     * bonuses land on the final slots.
     */
    public static void initUnit(Unit unit) {
        unit.moveType = Unit.getSkillTier(unit.kind2);
        unit.setName();
        unit.setTitle();
        unit.promoted = Unit.isHumanType(unit.kind2);
        unit.elite = Unit.isSpecialSkill(unit.kind2);
        unit.setMaxBag();
        unit.setUnitClass();
        // Timers are dropped without reverting, since the stats are about to be rebuilt anyway.
        unit.clearStatusTimers(false);
        unit.equipTier = Unit.getSkillIcon(unit.unitType, unit.kind2);
        if (unit.weaponSlot != 0) {
            unit.addItem(unit.weaponSlot, (byte) 1);
        }
        if (unit.armorSlot != 0) {
            unit.addItem(unit.armorSlot, (byte) 1);
        }
        // Accessory ids 28 to 37 stay equipped as single items. Any other id goes into the bag as
        // a stack of 3 and the slot is cleared.
        if (unit.accessorySlot != 0) {
            if (unit.accessorySlot >= 28 && unit.accessorySlot < 38) {
                unit.addItem(unit.accessorySlot, (byte) 1);
            } else {
                unit.addItem(unit.accessorySlot, (byte) 3);
                unit.accessorySlot = 0;
            }
        }
        unit.resetUnit(false);
    }

    /**
     * Last digit of an id from 0 to 29 (23 gives 3); anything else gives 0.
     */
    public static byte getSkillTier(byte id) {
        if (id >= 0 && id <= 29) {
            switch (id) {
                case 0:
                case 10:
                case 20: {
                    return 0;
                }
                case 1:
                case 11:
                case 21: {
                    return 1;
                }
                case 2:
                case 12:
                case 22: {
                    return 2;
                }
                case 3:
                case 13:
                case 23: {
                    return 3;
                }
                case 4:
                case 14:
                case 24: {
                    return 4;
                }
                case 5:
                case 15:
                case 25: {
                    return 5;
                }
                case 6:
                case 16:
                case 26: {
                    return 6;
                }
                case 7:
                case 17:
                case 27: {
                    return 7;
                }
                case 8:
                case 18:
                case 28: {
                    return 8;
                }
                case 9:
                case 19:
                case 29: {
                    return 9;
                }
            }
        }
        return 0;
    }

    public final void setName() {
        // Kinds 0 to 9 take the name index from unitType, with 41 forced to 5 instead of 11. Kinds
        // 10 to 29 use group 9 or 10, and other kinds keep the previous nameId.
        if (this.kind2 >= 0 && this.kind2 <= 9) {
            this.nameId = Unit.getImageGroup(this.unitType);
            if (this.unitType == 41) {
                this.nameId = 5;
            }
        } else if (this.kind2 >= 10 && this.kind2 <= 29) {
            this.nameId = Unit.getNameGroup(this.kind2);
        }
        // The name is string 166 + nameId, but kinds 20 to 29 all share string 165. A fixed
        // literal is used when the lookup is null.
        this.name = Screen.getString(this.nameId + 166);
        if (this.kind2 >= 20 && this.kind2 <= 29) {
            this.name = Screen.getString(165);
        }
        if (this.name == null) {
            this.name = "\u6d4b\u8bd5\u540d\u5b57";
        }
    }

    public final void setTitle() {
        // The title is string 175 plus the last digit of kind2.
        this.title = Screen.getString(175 + Unit.getPortraitGroup(this.kind2));
        if (this.title == null) {
            this.title = "\u6d4b\u8bd5\u540d\u5b57";
        }
    }

    /**
     * Maps item id ranges to element bits: 1 to 5 → 1, 6 to 9 → 2, 10 to 13 → 4, 14 to 27 → 8, 28
     * to 37 → 32, 38 to 46 → 64, anything else → -1.
     */
    public static byte getElementBit(byte id) {
        if (id <= 0) {
            return -1;
        }
        if (id < 6) {
            return 1;
        }
        if (id < 10) {
            return 2;
        }
        if (id < 14) {
            return 4;
        }
        if (id < 28) {
            return 8;
        }
        if (id < 38) {
            return 32;
        }
        if (id < 47) {
            return 64;
        }
        return -1;
    }

    /**
     * Returns -1 for every id.
     */
    public static byte getDefaultSlot(byte id) {
        if (id <= 0) {
            return -1;
        }
        return -1;
    }

    /**
     * Walks without retargeting off an occupied cell.
     */
    public final void moveTo(int x, int y, boolean usePath) {
        this.moveToWithAlt(x, y, usePath, false);
    }

    public final void moveToWithAlt(int x, int y, boolean usePath, boolean findFree) {
        // With usePath, the route follows the world's bagData grid backward from the target
        // through moveToward.
        if (usePath) {
            this.path = this.moveToward(this.gridX, this.gridY, x, y);
        } else {
            // If the target is occupied, it tries its orthogonal neighbours in the order left, up,
            // down, right (the loop runs column by column). It moves the target to the first free
            // one inside the grid and keeps the target if none is free.
            if (findFree) {
                Unit occupied = world.getItemAt(x, y);
                if (occupied != null) {
                    boolean found = false;
                    for (int cx = x - 1; cx <= x + 1; ++cx) {
                        for (int cy = y - 1; cy <= y + 1; ++cy) {
                            if (((cx != x || cy != y) && cx == x || cy == y) && world.getItemAt(cx, cy) == null && cx >= 0 && cx < world.gridHeight && cy >= 0 && cy < world.gridWidth) {
                                x = cx;
                                y = cy;
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            break;
                        }
                    }
                }
            }
            // Without usePath, the path is an L: all x steps first, then y steps. From (2,3) to
            // (4,1) it is (2,3), (3,3), (4,3), (4,2), (4,1).
            this.path = new Vector();
            short[] start = {(short) this.gridX, (short) this.gridY};
            this.path.addElement(start);
            short sx = (short) this.gridX;
            int absX;
            if ((absX = Math.abs(x - this.gridX)) > 0) {
                int stepX = (x - this.gridX) / absX;
                for (int k = 0; k < absX; ++k) {
                    sx += (short) stepX;
                    short[] step = {sx, (short) this.gridY};
                    this.path.addElement(step);
                }
            }
            short sy = (short) this.gridY;
            int absY;
            if ((absY = Math.abs(y - this.gridY)) > 0) {
                int stepY = (y - this.gridY) / absY;
                for (int k = 0; k < absY; ++k) {
                    sy += (short) stepY;
                    short[] step = {sx, sy};
                    this.path.addElement(step);
                }
            }
        }
        this.destX = (byte) x;
        this.destY = (byte) y;
        // Index 1 skips the starting cell already occupied; update walks from there.
        this.pathIndex = 1;
        this.moveState = 1;
    }

    /**
     * Builds a path by recursing from the target toward the start. At each cell it steps to the
     * neighbour with the highest bagData value, preferring up, then down, left, right on ties. The
     * walk ends only on reaching the start, so the grid must rise toward it, as floodFill's
     * remaining-budget map does. The start is added first, so the list runs start to target.
     */
    public final Vector moveToward(int fromX, int fromY, int toX, int toY) {
        Vector result = null;
        short[] cell = {(short) toX, (short) toY};
        if (fromX == toX && fromY == toY) {
            Vector single = new Vector();
            single.addElement(cell);
            return single;
        }
        byte up = 0;
        byte down = 0;
        byte left = 0;
        byte right = 0;
        // Neighbours off the grid count as 0, so they lose to any positive neighbour.
        if (toY > 0) {
            up = world.bagData[toY - 1][toX];
        }
        if (toY < world.gridWidth - 1) {
            down = world.bagData[toY + 1][toX];
        }
        if (toX > 0) {
            left = world.bagData[toY][toX - 1];
        }
        if (toX < world.gridHeight - 1) {
            right = world.bagData[toY][toX + 1];
        }
        int best = Math.max(Math.max(up, down), Math.max(left, right));
        if (best == up) {
            result = this.moveToward(fromX, fromY, toX, toY - 1);
        } else if (best == down) {
            result = this.moveToward(fromX, fromY, toX, toY + 1);
        } else if (best == left) {
            result = this.moveToward(fromX, fromY, toX - 1, toY);
        } else if (best == right) {
            result = this.moveToward(fromX, fromY, toX + 1, toY);
        }
        result.addElement(cell);
        return result;
    }

    /**
     * Uses this unit's own range and attack type as the search shape.
     */
    public final Unit[] findTargetsAt(int x, int y, byte mode) {
        return this.findTargetsIn(x, y, this.range, this.attackType, mode);
    }

    /**
     * Collects units around (x, y) within the same square-and-distance shape as markReachable.
     * Mode 0 keeps units whose side category differs from this unit's, mode 2 keeps same-category
     * units, and any other mode returns an empty array.
     */
    public final Unit[] findTargetsIn(int x, int y, int radius, int attackType, byte mode) {
        int minRange = 1;
        if (Unit.getTerrainType(this.kind2) == 3) {
            minRange = 2;
        }
        int maxRange = radius;
        Vector result = new Vector();
        int startX = x - maxRange;
        if (startX < 0) {
            startX = 0;
        }
        int startY = y - maxRange;
        if (startY < 0) {
            startY = 0;
        }
        int endX = x + maxRange;
        if (endX >= world.gridHeight) {
            endX = world.gridHeight - 1;
        }
        int endY = y + maxRange;
        if (endY >= world.gridWidth) {
            endY = world.gridWidth - 1;
        }
        for (int col = startX; col <= endX; ++col) {
            for (int row = startY; row <= endY; ++row) {
                int dist;
                // With attackType 8 the distance test is skipped, so the whole clipped square is
                // searched; otherwise radius 2 with minimum 1 leaves the 12 cells at distance 1 or
                // 2.
                if (attackType != 8 && ((dist = Math.abs(col - x) + Math.abs(row - y)) < minRange || dist > maxRange)) {
                    continue;
                }
                Unit unit;
                if (mode == 0) {
                    if ((unit = world.getItemAt(col, row)) == null) {
                        continue;
                    }
                    if (world.categoryMap[unit.side] == world.categoryMap[this.side]) {
                        continue;
                    }
                    result.addElement(unit);
                } else {
                    if (mode != 2 || (unit = world.getItemAt(col, row)) == null) {
                        continue;
                    }
                    if (world.categoryMap[unit.side] != world.categoryMap[this.side]) {
                        continue;
                    }
                    result.addElement(unit);
                }
            }
        }
        Unit[] units = new Unit[result.size()];
        result.copyInto(units);
        return units;
    }

    /**
     * The budget is luck + 1; for a unit with luck 4 and unit-cost terrain, cells up to 4 steps
     * away get positive values.
     */
    public final void markMoveRange(byte[][] map) {
        Unit.floodFill(map, this.gridX, this.gridY, this.luck + 1, -1, this.moveType, this.side, false, this.kind2);
    }

    /**
     * Writes the best remaining movement budget into map[y][x]. A cell is entered only with a
     * budget larger than what it holds, which ends the recursion and keeps the best value. Each
     * step pays getCost of the next cell and continues while the remainder is 0 or more. fromDir
     * (1 from above, 2 from below, 4 from left, 8 from right) stops the fill from stepping
     * straight back.
     */
    public static boolean floodFill(byte[][] map, int x, int y, int cost, int fromDir, byte moveType, byte side, boolean stopOnEmpty, byte kind) {
        if (cost > map[y][x]) {
            map[y][x] = (byte) cost;
            // In search mode, reaching a cell with no unit returns true, and each caller passes
            // that true straight up.
            if (stopOnEmpty && world.getItemAt(x, y) == null) {
                return true;
            }
            int upCost;
            if (fromDir != 1 && (upCost = cost - Unit.getCost(x, y - 1, side)) >= 0 && Unit.floodFill(map, x, y - 1, upCost, 2, moveType, side, stopOnEmpty, kind) && stopOnEmpty) {
                return true;
            }
            int downCost;
            if (fromDir != 2 && (downCost = cost - Unit.getCost(x, y + 1, side)) >= 0 && Unit.floodFill(map, x, y + 1, downCost, 1, moveType, side, stopOnEmpty, kind) && stopOnEmpty) {
                return true;
            }
            int leftCost;
            if (fromDir != 4 && (leftCost = cost - Unit.getCost(x - 1, y, side)) >= 0 && Unit.floodFill(map, x - 1, y, leftCost, 8, moveType, side, stopOnEmpty, kind) && stopOnEmpty) {
                return true;
            }
            int rightCost;
            if (fromDir != 8 && (rightCost = cost - Unit.getCost(x + 1, y, side)) >= 0 && Unit.floodFill(map, x + 1, y, rightCost, 4, moveType, side, stopOnEmpty, kind) && stopOnEmpty) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Off-grid cells cost 10000 and cells held by another side category cost 1000, more than any
     * byte budget, so both block movement. Allied cells pass at their terrain cost plus 1.
     */
    private static int getCost(int x, int y, byte side) {
        if (x < 0 || y < 0 || x >= world.gridHeight || y >= world.gridWidth) {
            return 10000;
        }
        Unit occupied = world.getItemAt(x, y);
        if (occupied != null && world.categoryMap[occupied.side] != world.categoryMap[side]) {
            return 1000;
        }
        byte terrain = world.getTile(x, y);
        return BattleScreen.TERRAIN_MOVE_COST[terrain] + 1;
    }

    /**
     * Effective levels come from the class unit for unpromoted units (its level plus 2 if elite)
     * and from the unit itself for promoted ones (plus 2 if elite). Each is halved, with a floor
     * of 1.
     */
    public static int calcDamage(Unit attacker, Unit defender, byte mode, int bonus) {
        int damage = 0;
        int base = GameScreen.randomInRange(attacker.attack, attacker.attackBonus);
        byte attackerLevel = attacker.level;
        byte defenderLevel = defender.level;
        if (!attacker.promoted) {
            Unit classUnit = world.findItemByKey(attacker.unitClass);
            if (classUnit.elite) {
                attackerLevel = (byte) (classUnit.level + 2);
            } else {
                attackerLevel = classUnit.level;
            }
        } else if (attacker.elite) {
            attackerLevel += 2;
        }
        if (!defender.promoted) {
            Unit classUnit = world.findItemByKey(defender.unitClass);
            if (classUnit.elite) {
                defenderLevel = (byte) (classUnit.level + 2);
            } else {
                defenderLevel = classUnit.level;
            }
        } else if (defender.elite) {
            defenderLevel += 2;
        }
        byte attackerHalf = (byte) (attackerLevel >> 1);
        byte defenderHalf = (byte) (defenderLevel >> 1);
        if (attackerHalf <= 0) {
            attackerHalf = 1;
        }
        if (defenderHalf <= 0) {
            defenderHalf = 1;
        }
        switch (mode) {
            case 0: {
                // Mode 0: base roll + aHalf / dHalf − (defense + dHalf), at least 1. Base 20,
                // levels 10 and 6 (halves 5 and 3) and defense 8 give 20 + 1 − 11 = 10.
                if ((damage = base + attackerHalf / defenderHalf - (defender.defense + defenderHalf)) <= 0) {
                    damage = 1;
                    break;
                }
                break;
            }
            case 1: {
                // Mode 1: the sum binds before the shift, so it is bonus + ((speed2 + aHalf) >> 1)
                // − defender speed2. With 10, 12, 4 and 6 that is 10 + 8 − 6 = 12. Other modes
                // give 0.
                if ((damage = bonus + (attacker.speed2 + attackerHalf >> 1) - defender.speed2) <= 0) {
                    damage = 1;
                    break;
                }
                break;
            }
        }
        return damage;
    }

    /**
     * Unpromoted units here keep their own level and only gain 2 when their class unit is elite,
     * unlike calcDamage. The defender may be null.
     */
    public static int calcHitChance(Unit attacker, Unit defender, boolean hasDefender, byte mode, byte weaponRank) {
        int chance = 0;
        byte attackerLevel = attacker.level;
        byte defenderLevel = defender != null ? defender.level : 0;
        if (!attacker.promoted) {
            Unit classUnit = world.findItemByKey(attacker.unitClass);
            if (classUnit.elite) {
                attackerLevel += 2;
            }
        } else if (attacker.elite) {
            attackerLevel += 2;
        }
        if (defender != null && !defender.promoted) {
            Unit classUnit = world.findItemByKey(defender.unitClass);
            if (classUnit.elite) {
                defenderLevel += 2;
            }
        } else if (defender != null && defender.elite) {
            defenderLevel += 2;
        }
        if (hasDefender && defender != null) {
            switch (mode) {
                case 0: {
                    // Mode 0 starts at 25, adds 5 per level the defender leads and takes 2 per
                    // level the attacker leads. Levels 8 against 10 give 35, and 20 against 5
                    // gives −5, which is floored to 1.
                    if (attackerLevel < defenderLevel) {
                        chance = 25 + (defenderLevel - attackerLevel) * 5;
                        break;
                    }
                    if (attackerLevel > defenderLevel) {
                        chance = 25 - (attackerLevel - defenderLevel) * 2;
                        break;
                    }
                    if (attackerLevel == defenderLevel) {
                        chance = 25;
                        break;
                    }
                    break;
                }
                case 1: {
                    // Mode 1 is 9 + 2 × weaponRank whether or not there is a defender; rank 3
                    // gives 15.
                    chance = 5 + weaponRank * 2 + 4;
                    break;
                }
            }
            if (chance > 100) {
                chance = 100;
            }
        } else {
            switch (mode) {
                case 0: {
                    chance = 4;
                    break;
                }
                case 1: {
                    chance = 5 + weaponRank * 2 + 4;
                    break;
                }
            }
        }
        // Every result, including that of an unknown mode, is at least 1.
        if (chance <= 0) {
            chance = 1;
        }
        return chance;
    }

    /**
     * Returns a new list of ids 1 to 46 except 5, each with count 99: 45 entries.
     */
    public static Vector createStartItems() {
        Vector items = new Vector();
        if (items.size() != 45) {
            int id = 1;
            while (id <= 46) {
                if (id == 5) {
                    ++id;
                } else {
                    byte[] item = new byte[2];
                    item[0] = (byte) id;
                    item[1] = 99;
                    items.addElement(item);
                    ++id;
                }
            }
        }
        return items;
    }

    /**
     * Adds a tile bonus at (x, y) to the unit's stat sum: +2 for tile 3, +1 for tile 6, +3 for
     * tile 0. A null unit gives 0.
     */
    public static int calcTerrainBonus(Unit unit, int x, int y, Unit other) {
        if (unit == null) {
            return 0;
        }
        int total = sumStats(unit);
        byte terrain;
        if ((terrain = world.getTile(x, y)) == 3) {
            total += 2;
        } else if (terrain == 6) {
            ++total;
        } else if (terrain == 0) {
            total += 3;
        }
        return total;
    }

    /**
     * Sums seven stats; range and attackType are left out.
     */
    public static int sumStats(Unit unit) {
        int sum = 0;
        return sum += unit.maxHp + unit.attack + unit.attackBonus + unit.defense + unit.maxMp + unit.speed2 + unit.luck;
    }

    /**
     * Total of sumStats over the registered side-0 units.
     */
    public static int sumPartyStats() {
        int total = 0;
        for (int i = 0; i < world.units.size(); ++i) {
            Unit unit = (Unit) world.units.elementAt(i);
            if (unit.side == 0) {
                total += sumStats(unit);
            }
        }
        return total;
    }

    @Override
    public final void paint(Graphics graphics, int x, int y) {
        this.drawInternal(graphics, x, y, false);
    }

    /**
     * Nothing is drawn in state 4 or under status 1. Flashing draws the normal sprite shifted 2
     * pixels by facing. The overlay replaces the normal frame when forced, selected (state 2) or
     * under timer 6.
     */
    private void drawInternal(Graphics graphics, int x, int y, boolean forceOverlay) {
        if (this.moveState != 4 && !this.hasStatus((byte) 1)) {
            if (this.flashing) {
                int offsetX;
                if (this.facingLeft) {
                    offsetX = -2;
                } else {
                    offsetX = 2;
                }
                super.paint(graphics, x + offsetX, y + GameScreen.nextRandom() % 1);
            } else if (!forceOverlay && this.moveState != 2 && this.statusTimers[6] <= 0) {
                super.paint(graphics, x, y);
            } else {
                // Overlays are drawn at posX + x, posY + y. Kinds 10 to 29 use a per-side layer
                // indexed by equipTier, kinds 0 to 9 use actionLayer sequence equipTier + 11, and
                // other kinds draw nothing in this branch.
                if (this.kind2 >= 10 && this.kind2 <= 29) {
                    if (this.side == 1) {
                        world.layerGrid[1][this.equipTier].paint(graphics, this.posX + x, this.posY + y);
                    } else {
                        world.layerGrid[0][this.equipTier].paint(graphics, this.posX + x, this.posY + y);
                    }
                }
                if (this.kind2 >= 0 && this.kind2 <= 9) {
                    world.actionLayer.selectSequence(this.equipTier + 11, false);
                    world.actionLayer.paint(graphics, this.posX + x, this.posY + y);
                }
            }
        }
    }

    /**
     * Lays out an optional icon (25 pixels), an optional "current/maxHp" text and a bar below at y
     * + 13. It returns the width used, at least minWidth; the bar spans that width in a fixed
     * colour.
     */
    public final int drawInfo(Graphics graphics, int x, int y, int iconSize, int current, int minWidth, boolean drawIcon, boolean drawBar, boolean drawText) {
        int cursorX = x;
        int cursorY = y;
        if (drawIcon) {
            world.drawIconRow(graphics, 0, x, y, iconSize);
            cursorX += 25;
        }
        if (drawText) {
            String text = new StringBuffer().append(current).append("/").append(this.maxHp).toString();
            int textWidth = GameScreen.getTextWidth((byte) 0, text);
            GameScreen.drawAnchoredText(graphics, text, cursorX, cursorY + 5, 0, 6);
            cursorX += textWidth;
        }
        int width;
        if ((width = cursorX - x) < minWidth) {
            width = minWidth;
        }
        int barY = cursorY + 11 + 2;
        int barX = x;
        if (drawBar) {
            BattleScreen.drawUnitBar(graphics, this, current, barX, barY, width, 16760371);
        }
        return width;
    }

    /**
     * True for odd ids from 1 to 29; 7 gives true, 8 and 31 give false.
     */
    public static boolean isSpecialSkill(byte id) {
        if (id == 0) {
            return false;
        }
        int value = 1;
        while (value < 30) {
            if (id == value) {
                return true;
            }
            value += 2;
        }
        return false;
    }

    /**
     * True for ids 0 to 19.
     */
    public static boolean isHumanType(byte id) {
        if (id >= 0 && id <= 19) {
            return true;
        }
        return false;
    }

    public final void setMaxBag() {
        if (this.promoted) {
            this.maxBagSize = 5;
        } else {
            this.maxBagSize = 4;
        }
    }

    /**
     * Types 10 to 39 map in blocks of five to classes 0 to 5. Types 60 to 89 map in pairs to 50 to
     * 59 and then 41 to 45, and types 97 to 110 map in pairs to 90 to 96. Every other type is its
     * own class; 73 gives 56 and 62 gives 51.
     */
    public final void setUnitClass() {
        switch (this.unitType) {
            case 0: {
                this.unitClass = this.unitType;
                break;
            }
            case 1: {
                this.unitClass = this.unitType;
                break;
            }
            case 2: {
                this.unitClass = this.unitType;
                break;
            }
            case 3: {
                this.unitClass = this.unitType;
                break;
            }
            case 4: {
                this.unitClass = this.unitType;
                break;
            }
            case 5: {
                this.unitClass = this.unitType;
                break;
            }
            case 10:
            case 11:
            case 12:
            case 13:
            case 14: {
                this.unitClass = 0;
                break;
            }
            case 15:
            case 16:
            case 17:
            case 18:
            case 19: {
                this.unitClass = 1;
                break;
            }
            case 20:
            case 21:
            case 22:
            case 23:
            case 24: {
                this.unitClass = 2;
                break;
            }
            case 25:
            case 26:
            case 27:
            case 28:
            case 29: {
                this.unitClass = 3;
                break;
            }
            case 30:
            case 31:
            case 32:
            case 33:
            case 34: {
                this.unitClass = 4;
                break;
            }
            case 35:
            case 36:
            case 37:
            case 38:
            case 39: {
                this.unitClass = 5;
                break;
            }
            case 41: {
                this.unitClass = this.unitType;
                break;
            }
            case 42: {
                this.unitClass = this.unitType;
                break;
            }
            case 43: {
                this.unitClass = this.unitType;
                break;
            }
            case 44: {
                this.unitClass = this.unitType;
                break;
            }
            case 45: {
                this.unitClass = this.unitType;
                break;
            }
            case 50: {
                this.unitClass = this.unitType;
                break;
            }
            case 51: {
                this.unitClass = this.unitType;
                break;
            }
            case 52: {
                this.unitClass = this.unitType;
                break;
            }
            case 53: {
                this.unitClass = this.unitType;
                break;
            }
            case 54: {
                this.unitClass = this.unitType;
                break;
            }
            case 55: {
                this.unitClass = this.unitType;
                break;
            }
            case 56: {
                this.unitClass = this.unitType;
                break;
            }
            case 57: {
                this.unitClass = this.unitType;
                break;
            }
            case 58: {
                this.unitClass = this.unitType;
                break;
            }
            case 59: {
                this.unitClass = this.unitType;
                break;
            }
            case 60:
            case 61: {
                this.unitClass = 50;
                break;
            }
            case 62:
            case 63: {
                this.unitClass = 51;
                break;
            }
            case 64:
            case 65: {
                this.unitClass = 52;
                break;
            }
            case 66:
            case 67: {
                this.unitClass = 53;
                break;
            }
            case 68:
            case 69: {
                this.unitClass = 54;
                break;
            }
            case 70:
            case 71: {
                this.unitClass = 55;
                break;
            }
            case 72:
            case 73: {
                this.unitClass = 56;
                break;
            }
            case 74:
            case 75: {
                this.unitClass = 57;
                break;
            }
            case 76:
            case 77: {
                this.unitClass = 58;
                break;
            }
            case 78:
            case 79: {
                this.unitClass = 59;
                break;
            }
            case 80:
            case 81: {
                this.unitClass = 41;
                break;
            }
            case 82:
            case 83: {
                this.unitClass = 42;
                break;
            }
            case 84:
            case 85: {
                this.unitClass = 43;
                break;
            }
            case 86:
            case 87: {
                this.unitClass = 44;
                break;
            }
            case 88:
            case 89: {
                this.unitClass = 45;
                break;
            }
            case 90: {
                this.unitClass = this.unitType;
                break;
            }
            case 91: {
                this.unitClass = this.unitType;
                break;
            }
            case 92: {
                this.unitClass = this.unitType;
                break;
            }
            case 93: {
                this.unitClass = this.unitType;
                break;
            }
            case 94: {
                this.unitClass = this.unitType;
                break;
            }
            case 95: {
                this.unitClass = this.unitType;
                break;
            }
            case 96: {
                this.unitClass = this.unitType;
                break;
            }
            case 97:
            case 98: {
                this.unitClass = 90;
                break;
            }
            case 99:
            case 100: {
                this.unitClass = 91;
                break;
            }
            case 101:
            case 102: {
                this.unitClass = 92;
                break;
            }
            case 103:
            case 104: {
                this.unitClass = 93;
                break;
            }
            case 105:
            case 106: {
                this.unitClass = 94;
                break;
            }
            case 107:
            case 108: {
                this.unitClass = 95;
                break;
            }
            case 109:
            case 110: {
                this.unitClass = 96;
                break;
            }
            default: {
                this.unitClass = this.unitType;
                break;
            }
        }
    }

    /**
     * For ids 0 to 29 this is (id mod 10) / 2, so 17 gives 3; other ids give 0.
     */
    public static byte getWeaponGroup(byte id) {
        switch (id) {
            case 0:
            case 1:
            case 10:
            case 11:
            case 20:
            case 21: {
                return 0;
            }
            case 2:
            case 3:
            case 12:
            case 13:
            case 22:
            case 23: {
                return 1;
            }
            case 4:
            case 5:
            case 14:
            case 15:
            case 24:
            case 25: {
                return 2;
            }
            case 6:
            case 7:
            case 16:
            case 17:
            case 26:
            case 27: {
                return 3;
            }
            case 8:
            case 9:
            case 18:
            case 19:
            case 28:
            case 29: {
                return 4;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Types 0 to 4 map to themselves, 5 to 9, and 41 to 45 to 5, 6, 7, 8 and 10; anything else to
     * 0.
     */
    public static byte getArmorGroup(byte id) {
        switch (id) {
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 3: {
                return 3;
            }
            case 4: {
                return 4;
            }
            case 5: {
                return 9;
            }
            case 41: {
                return 5;
            }
            case 42: {
                return 6;
            }
            case 43: {
                return 7;
            }
            case 44: {
                return 8;
            }
            case 45: {
                return 10;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Like getArmorGroup, but 45 shares group 2, 41 gives 11 and 5 gives 5.
     */
    public static byte getImageGroup(byte id) {
        switch (id) {
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
            case 2:
            case 45: {
                return 2;
            }
            case 3: {
                return 3;
            }
            case 4: {
                return 4;
            }
            case 5: {
                return 5;
            }
            case 41: {
                return 11;
            }
            case 42: {
                return 6;
            }
            case 43: {
                return 7;
            }
            case 44: {
                return 8;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Ids 20 to 29 give 10 and every other id gives 9.
     */
    public static byte getNameGroup(byte id) {
        if (id >= 10 && id <= 19) {
            return 9;
        }
        if (id >= 20 && id <= 29) {
            return 10;
        }
        return 9;
    }

    /**
     * Last-digit mapping for ids 0 to 29 (0→0, 1→1, 2→4, 3→5, 4→6, 5→7, 6→2, 7→3, 8→8, 9→9) that
     * picks the skill table in rebuildSkills; other ids give 0.
     */
    public static byte getIconGroup(byte id) {
        if (id >= 0 && id <= 29) {
            switch (id) {
                case 0:
                case 10:
                case 20: {
                    return 0;
                }
                case 1:
                case 11:
                case 21: {
                    return 1;
                }
                case 2:
                case 12:
                case 22: {
                    return 4;
                }
                case 3:
                case 13:
                case 23: {
                    return 5;
                }
                case 4:
                case 14:
                case 24: {
                    return 6;
                }
                case 5:
                case 15:
                case 25: {
                    return 7;
                }
                case 6:
                case 16:
                case 26: {
                    return 2;
                }
                case 7:
                case 17:
                case 27: {
                    return 3;
                }
                case 8:
                case 18:
                case 28: {
                    return 8;
                }
                case 9:
                case 19:
                case 29: {
                    return 9;
                }
            }
        }
        return 0;
    }

    /**
     * Last digit of ids 0 to 29, else 0; it selects the title string.
     */
    private static byte getPortraitGroup(byte id) {
        if (id >= 0 && id <= 29) {
            switch (id) {
                case 0:
                case 10:
                case 20: {
                    return 0;
                }
                case 1:
                case 11:
                case 21: {
                    return 1;
                }
                case 2:
                case 12:
                case 22: {
                    return 2;
                }
                case 3:
                case 13:
                case 23: {
                    return 3;
                }
                case 4:
                case 14:
                case 24: {
                    return 4;
                }
                case 5:
                case 15:
                case 25: {
                    return 5;
                }
                case 6:
                case 16:
                case 26: {
                    return 6;
                }
                case 7:
                case 17:
                case 27: {
                    return 7;
                }
                case 8:
                case 18:
                case 28: {
                    return 8;
                }
                case 9:
                case 19:
                case 29: {
                    return 9;
                }
            }
        }
        return 0;
    }

    /**
     * Ids 0 to 29 fall into bands of two, id / 2, so 27 gives 13; other ids give 0.
     */
    public static byte getLevelBand(byte id) {
        if (id >= 0 && id <= 29) {
            switch (id) {
                case 0:
                case 1: {
                    return 0;
                }
                case 2:
                case 3: {
                    return 1;
                }
                case 4:
                case 5: {
                    return 2;
                }
                case 6:
                case 7: {
                    return 3;
                }
                case 8:
                case 9: {
                    return 4;
                }
                case 10:
                case 11: {
                    return 5;
                }
                case 12:
                case 13: {
                    return 6;
                }
                case 14:
                case 15: {
                    return 7;
                }
                case 16:
                case 17: {
                    return 8;
                }
                case 18:
                case 19: {
                    return 9;
                }
                case 20:
                case 21: {
                    return 10;
                }
                case 22:
                case 23: {
                    return 11;
                }
                case 24:
                case 25: {
                    return 12;
                }
                case 26:
                case 27: {
                    return 13;
                }
                case 28:
                case 29: {
                    return 14;
                }
            }
        }
        return 0;
    }

    /**
     * Clears all status timers, first undoing their stat changes when revert is set.
     */
    private void clearStatusTimers(boolean revert) {
        // Each case undoes what applyStatusTick adds for the same index. Index 4 has no stat
        // effect, and index 6 returns the unit from the overlay state to idle.
        if (revert) {
            for (int i = 0; i < this.statusTimers.length; ++i) {
                if (this.statusTimers[i] > 0) {
                    switch (i) {
                        case 0: {
                            this.attack -= 5;
                            this.attackBonus -= 5;
                            break;
                        }
                        case 1: {
                            this.defense -= 5;
                            break;
                        }
                        case 2: {
                            this.speed2 -= 5;
                            break;
                        }
                        case 3: {
                            this.attack += 5;
                            this.attackBonus += 5;
                            this.defense -= 10;
                            break;
                        }
                        case 5: {
                            --this.luck;
                            break;
                        }
                        case 6: {
                            this.moveState = 0;
                            break;
                        }
                        case 7: {
                            this.luck += 2;
                            break;
                        }
                    }
                }
            }
        }
        // Timers are zeroed whether or not they were reverted.
        for (int i = 0; i < this.statusTimers.length; ++i) {
            this.statusTimers[i] = 0;
        }
    }

    /**
     * Ids 0 to 29 by last digit: 0 and 1 give 1, 2 and 3 give 3, 6 and 7 give 2, and 4, 5, 8 and 9
     * give 4. Other ids give 1. Type 3 raises the minimum attack distance to 2.
     */
    public static byte getTerrainType(byte id) {
        if (id >= 0 && id <= 29) {
            switch (id) {
                case 0:
                case 1:
                case 10:
                case 11:
                case 20:
                case 21: {
                    return 1;
                }
                case 2:
                case 3:
                case 12:
                case 13:
                case 22:
                case 23: {
                    return 3;
                }
                case 4:
                case 5:
                case 8:
                case 9:
                case 14:
                case 15:
                case 18:
                case 19:
                case 24:
                case 25:
                case 28:
                case 29: {
                    return 4;
                }
                case 6:
                case 7:
                case 16:
                case 17:
                case 26:
                case 27: {
                    return 2;
                }
            }
        }
        return 1;
    }

    /**
     * Last-digit mapping for ids 0 to 29 (0→0, 1→5, 2→1, 3→6, 4→3, 5→8, 6→2, 7→7, 8→4, 9→9); other
     * ids give 0.
     */
    public static byte getFaction(byte id) {
        if (id >= 0 && id <= 29) {
            switch (id) {
                case 0:
                case 10:
                case 20: {
                    return 0;
                }
                case 1:
                case 11:
                case 21: {
                    return 5;
                }
                case 2:
                case 12:
                case 22: {
                    return 1;
                }
                case 3:
                case 13:
                case 23: {
                    return 6;
                }
                case 4:
                case 14:
                case 24: {
                    return 3;
                }
                case 5:
                case 15:
                case 25: {
                    return 8;
                }
                case 6:
                case 16:
                case 26: {
                    return 2;
                }
                case 7:
                case 17:
                case 27: {
                    return 7;
                }
                case 8:
                case 18:
                case 28: {
                    return 4;
                }
                case 9:
                case 19:
                case 29: {
                    return 9;
                }
            }
        }
        return 0;
    }

    /**
     * Reads the item's category from statTable column 6, so itemId must be at least 1 and within
     * the table. Categories 1 to 4 need that terrain type, 5 needs kind ≤ 19, 6 fits anyone, 12
     * accepts types 1 or 2, and 123 accepts 1 to 3. Category 12 with kind 7 (type 2) is allowed.
     */
    public static boolean canEquip(byte itemId, byte kind) {
        switch (Unit.statTable[itemId - 1][6]) {
            case 1: {
                if (Unit.getTerrainType(kind) == 1) {
                    return true;
                }
                break;
            }
            case 2: {
                if (Unit.getTerrainType(kind) == 2) {
                    return true;
                }
                break;
            }
            case 3: {
                if (Unit.getTerrainType(kind) == 3) {
                    return true;
                }
                break;
            }
            case 4: {
                if (Unit.getTerrainType(kind) == 4) {
                    return true;
                }
                break;
            }
            case 5: {
                if (kind <= 19) {
                    return true;
                }
                break;
            }
            case 6: {
                return true;
            }
            case 12: {
                if (Unit.getTerrainType(kind) == 1) {
                    return true;
                }
                if (Unit.getTerrainType(kind) == 2) {
                    return true;
                }
                break;
            }
            case 123: {
                if (Unit.getTerrainType(kind) == 1) {
                    return true;
                }
                if (Unit.getTerrainType(kind) == 2) {
                    return true;
                }
                if (Unit.getTerrainType(kind) == 3) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Turns the same category into up to three slot indices, with -1 for unused ones; category 12
     * gives {0, 1, -1} and an unknown category gives all -1.
     */
    public static byte[] getEquipSlots(byte itemId) {
        byte[] slots = {-1, -1, -1};
        switch (Unit.statTable[itemId - 1][6]) {
            case 1: {
                slots[0] = 0;
                break;
            }
            case 2: {
                slots[0] = 1;
                break;
            }
            case 3: {
                slots[0] = 2;
                break;
            }
            case 4: {
                slots[0] = 3;
                break;
            }
            case 5: {
                slots[0] = 4;
                break;
            }
            case 6: {
                slots[0] = 5;
                break;
            }
            case 12: {
                slots[0] = 0;
                slots[1] = 1;
                break;
            }
            case 123: {
                slots[0] = 0;
                slots[1] = 1;
                slots[2] = 2;
                break;
            }
        }
        return slots;
    }

    /**
     * Adds rather than assigns, so each call stacks another copy of the equipment bonuses; callers
     * rebuild the base stats first. Column 0 raises both attack and attackBonus.
     */
    public final void recalcStats() {
        byte[] bonus = null;
        if (this.weaponSlot != 0) {
            bonus = Unit.getItemBonus(this.weaponSlot);
            this.attack += bonus[0];
            this.attackBonus += bonus[0];
            this.defense += bonus[1];
            this.speed2 += bonus[2];
            this.luck += bonus[3];
            this.maxHp += bonus[4];
            this.maxMp += bonus[5];
        }
        if (this.armorSlot != 0) {
            bonus = Unit.getItemBonus(this.armorSlot);
            this.attack += bonus[0];
            this.attackBonus += bonus[0];
            this.defense += bonus[1];
            this.speed2 += bonus[2];
            this.luck += bonus[3];
            this.maxHp += bonus[4];
            this.maxMp += bonus[5];
        }
        if (this.accessorySlot != 0) {
            bonus = Unit.getItemBonus(this.accessorySlot);
            this.attack += bonus[0];
            this.attackBonus += bonus[0];
            this.defense += bonus[1];
            this.speed2 += bonus[2];
            this.luck += bonus[3];
            this.maxHp += bonus[4];
            this.maxMp += bonus[5];
        }
        // A lowered maximum pulls current HP and MP down with it.
        if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }
        if (this.mp > this.maxMp) {
            this.mp = this.maxMp;
        }
    }

    private static byte[] getItemBonus(byte id) {
        return Unit.statTable[id - 1];
    }

    /**
     * Row nameId + 14 of baseStats.
     */
    private byte[] getBaseStats() {
        return Unit.baseStats[this.nameId + 14];
    }

    /**
     * Only kinds 0 to 9 get these added bonuses; it adds, so repeated calls stack.
     */
    public final void applyBaseStats() {
        byte[] base = null;
        if (this.kind2 >= 0 && this.kind2 <= 9) {
            base = this.getBaseStats();
            this.maxHp += base[0];
            this.attack += base[1];
            this.attackBonus += base[2];
            this.range += base[3];
            this.attackType += base[4];
            this.defense += base[5];
            this.maxMp += base[6];
            this.speed2 += base[7];
            this.luck += base[8];
        }
    }

    /**
     * Row getWeaponGroup(kind2) + 14 of growthStats, chosen by the argument unit's kind.
     */
    private static byte[] getGrowth(Unit unit) {
        return Unit.growthStats[Unit.getWeaponGroup(unit.kind2) + 14];
    }

    /**
     * Adds level-scaled growth using the argument's level and accessory but changes this unit;
     * growth 15 at level 5 adds 15 × 4 / 10 = 6. Accessories 32, 33 and 34 add a flat 2, and the
     * unit ends fully healed.
     */
    public final void applyGrowth(Unit unit) {
        if (unit == null) {
            return;
        }
        byte[] growth = null;
        growth = getGrowth(unit);
        this.maxHp += growth[0] * (unit.level - 1) / 10;
        this.attack += growth[1] * (unit.level - 1) / 10;
        this.attackBonus += growth[2] * (unit.level - 1) / 10;
        this.range += growth[3] * (unit.level - 1) / 10;
        this.attackType += growth[4] * (unit.level - 1) / 10;
        this.defense += growth[5] * (unit.level - 1) / 10;
        this.maxMp += growth[6] * (unit.level - 1) / 10;
        this.speed2 += growth[7] * (unit.level - 1) / 10;
        this.luck += growth[8] * (unit.level - 1) / 10;
        switch (unit.accessorySlot) {
            case 32: {
                this.attack += 2;
                this.attackBonus += 2;
                break;
            }
            case 33: {
                this.defense += 2;
                break;
            }
            case 34: {
                this.speed2 += 2;
                break;
            }
        }
        this.hp = this.maxHp;
        this.mp = this.maxMp;
    }

    /**
     * The order is base bonuses, then equipment, then skills, then dropping timers without
     * reverting, then a full heal. Like recalcStats it adds on top of the current stats.
     */
    public final void resetUnit(boolean skipBase) {
        if (!skipBase) {
            this.applyBaseStats();
        }
        this.recalcStats();
        this.rebuildSkills();
        this.clearStatusTimers(false);
        this.hp = this.maxHp;
        this.mp = this.maxMp;
    }

    /**
     * Each icon group unlocks skills at fixed levels, and each entry stores the skill's MP cost,
     * which matches getSkillCost. A group-1 unit at level 5 gets skills 1, 2 and 3, and a unit
     * below level 1 gets none.
     */
    public final void rebuildSkills() {
        this.skills.removeAllElements();
        byte[] skill = new byte[2];
        byte group;
        switch (group = Unit.getIconGroup(this.kind2)) {
            case 0: {
                if (this.level >= 1) {
                    skill[0] = 1;
                    skill[1] = 10;
                    this.addSkill(skill);
                }
                if (this.level >= 4) {
                    skill = new byte[2];
                    skill[0] = 2;
                    skill[1] = 15;
                    this.addSkill(skill);
                }
                if (this.level >= 7) {
                    skill = new byte[2];
                    skill[0] = 3;
                    skill[1] = 10;
                    this.addSkill(skill);
                    break;
                }
                break;
            }
            case 1: {
                if (this.level >= 1) {
                    skill[0] = 1;
                    skill[1] = 10;
                    this.addSkill(skill);
                }
                if (this.level >= 3) {
                    skill = new byte[2];
                    skill[0] = 2;
                    skill[1] = 15;
                    this.addSkill(skill);
                }
                if (this.level >= 5) {
                    skill = new byte[2];
                    skill[0] = 3;
                    skill[1] = 10;
                    this.addSkill(skill);
                }
                if (this.level >= 7) {
                    skill = new byte[2];
                    skill[0] = 4;
                    skill[1] = 15;
                    this.addSkill(skill);
                    break;
                }
                break;
            }
            case 2: {
                if (this.level >= 1) {
                    skill[0] = 1;
                    skill[1] = 10;
                    this.addSkill(skill);
                }
                if (this.level >= 5) {
                    skill = new byte[2];
                    skill[0] = 9;
                    skill[1] = 15;
                    this.addSkill(skill);
                }
                if (this.level >= 9) {
                    skill = new byte[2];
                    skill[0] = 10;
                    skill[1] = 15;
                    this.addSkill(skill);
                    break;
                }
                break;
            }
            case 3: {
                if (this.level >= 1) {
                    skill[0] = 1;
                    skill[1] = 10;
                    this.addSkill(skill);
                }
                if (this.level >= 3) {
                    skill = new byte[2];
                    skill[0] = 9;
                    skill[1] = 15;
                    this.addSkill(skill);
                }
                if (this.level >= 5) {
                    skill = new byte[2];
                    skill[0] = 10;
                    skill[1] = 15;
                    this.addSkill(skill);
                }
                if (this.level >= 7) {
                    skill = new byte[2];
                    skill[0] = 11;
                    skill[1] = 20;
                    this.addSkill(skill);
                    break;
                }
                break;
            }
            case 4: {
                if (this.level >= 1) {
                    skill[0] = 5;
                    skill[1] = 10;
                    this.addSkill(skill);
                }
                if (this.level >= 4) {
                    skill = new byte[2];
                    skill[0] = 6;
                    skill[1] = 10;
                    this.addSkill(skill);
                }
                if (this.level >= 8) {
                    skill = new byte[2];
                    skill[0] = 7;
                    skill[1] = 20;
                    this.addSkill(skill);
                    break;
                }
                break;
            }
            case 5: {
                if (this.level >= 1) {
                    skill[0] = 5;
                    skill[1] = 10;
                    this.addSkill(skill);
                }
                if (this.level >= 3) {
                    skill = new byte[2];
                    skill[0] = 6;
                    skill[1] = 10;
                    this.addSkill(skill);
                }
                if (this.level >= 6) {
                    skill = new byte[2];
                    skill[0] = 7;
                    skill[1] = 20;
                    this.addSkill(skill);
                }
                if (this.level >= 8) {
                    skill = new byte[2];
                    skill[0] = 8;
                    skill[1] = 25;
                    this.addSkill(skill);
                    break;
                }
                break;
            }
            case 6: {
                if (this.level >= 1) {
                    skill[0] = 12;
                    skill[1] = 10;
                    this.addSkill(skill);
                }
                if (this.level >= 4) {
                    skill = new byte[2];
                    skill[0] = 13;
                    skill[1] = 30;
                    this.addSkill(skill);
                }
                if (this.level >= 8) {
                    skill = new byte[2];
                    skill[0] = 14;
                    skill[1] = 20;
                    this.addSkill(skill);
                    break;
                }
                break;
            }
            case 7: {
                if (this.level >= 1) {
                    skill[0] = 12;
                    skill[1] = 10;
                    this.addSkill(skill);
                }
                if (this.level >= 2) {
                    skill = new byte[2];
                    skill[0] = 13;
                    skill[1] = 30;
                    this.addSkill(skill);
                }
                if (this.level >= 4) {
                    skill = new byte[2];
                    skill[0] = 14;
                    skill[1] = 20;
                    this.addSkill(skill);
                }
                if (this.level >= 6) {
                    skill = new byte[2];
                    skill[0] = 15;
                    skill[1] = 30;
                    this.addSkill(skill);
                    break;
                }
                break;
            }
            case 8: {
                if (this.level >= 1) {
                    skill[0] = 16;
                    skill[1] = 10;
                    this.addSkill(skill);
                }
                if (this.level >= 3) {
                    skill = new byte[2];
                    skill[0] = 17;
                    skill[1] = 20;
                    this.addSkill(skill);
                }
                if (this.level >= 6) {
                    skill = new byte[2];
                    skill[0] = 18;
                    skill[1] = 50;
                    this.addSkill(skill);
                }
                if (this.level >= 9) {
                    skill = new byte[2];
                    skill[0] = 19;
                    skill[1] = 50;
                    this.addSkill(skill);
                    break;
                }
                break;
            }
            case 9: {
                if (this.level >= 1) {
                    skill[0] = 16;
                    skill[1] = 10;
                    this.addSkill(skill);
                }
                if (this.level >= 2) {
                    skill = new byte[2];
                    skill[0] = 17;
                    skill[1] = 20;
                    this.addSkill(skill);
                }
                if (this.level >= 3) {
                    skill = new byte[2];
                    skill[0] = 18;
                    skill[1] = 50;
                    this.addSkill(skill);
                }
                if (this.level >= 5) {
                    skill = new byte[2];
                    skill[0] = 19;
                    skill[1] = 50;
                    this.addSkill(skill);
                }
                if (this.level >= 7) {
                    skill = new byte[2];
                    skill[0] = 20;
                    skill[1] = 50;
                    this.addSkill(skill);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Cost of each skill id from 1 to 20; other ids cost 0.
     */
    protected static byte getSkillCost(byte id) {
        switch (id) {
            case 1: {
                return 10;
            }
            case 2: {
                return 15;
            }
            case 3: {
                return 10;
            }
            case 4: {
                return 15;
            }
            case 5: {
                return 10;
            }
            case 6: {
                return 10;
            }
            case 7: {
                return 20;
            }
            case 8: {
                return 25;
            }
            case 9: {
                return 15;
            }
            case 10: {
                return 15;
            }
            case 11: {
                return 20;
            }
            case 12: {
                return 10;
            }
            case 13: {
                return 30;
            }
            case 14: {
                return 20;
            }
            case 15: {
                return 30;
            }
            case 16: {
                return 10;
            }
            case 17: {
                return 20;
            }
            case 18: {
                return 50;
            }
            case 19: {
                return 50;
            }
            case 20: {
                return 50;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Null entries are ignored.
     */
    private void addSkill(byte[] skill) {
        if (skill != null) {
            this.skills.addElement(skill);
        }
    }

    /**
     * Reassigns stats from the kind's template, then adds base bonuses for promoted units and
     * equipment. HP and MP are kept but clamped unless fullHeal: saved HP 90 against a new max of
     * 80 becomes 80. Timer effects are not put back here.
     */
    public final void updateStats(boolean fullHeal) {
        short savedHp = this.hp;
        short savedMp = this.mp;
        Unit.applyClassTemplate(this, this.kind2, this.kind2);
        if (this.promoted) {
            this.applyBaseStats();
        }
        this.recalcStats();
        if (!fullHeal) {
            if (savedHp > this.maxHp) {
                this.hp = this.maxHp;
            } else {
                this.hp = savedHp;
            }
            if (savedMp > this.maxMp) {
                this.mp = this.maxMp;
            } else {
                this.mp = savedMp;
            }
        } else {
            this.hp = this.maxHp;
            this.mp = this.maxMp;
        }
    }

    /**
     * Re-applies the stat changes of every active status timer.
     */
    public final void applyStatusTick() {
        for (int i = 0; i < this.statusTimers.length; ++i) {
            if (this.statusTimers[i] > 0 && this.statusTimers[i] > 0) {
                switch (i) {
                    case 0: {
                        this.attack += 5;
                        this.attackBonus += 5;
                        break;
                    }
                    case 1: {
                        this.defense += 5;
                        break;
                    }
                    case 2: {
                        this.speed2 += 5;
                        break;
                    }
                    case 3: {
                        this.attack -= 5;
                        this.attackBonus -= 5;
                        this.defense += 10;
                        break;
                    }
                    case 5: {
                        ++this.luck;
                        break;
                    }
                    case 6: {
                        this.moveState = 2;
                        break;
                    }
                    case 7: {
                        this.luck -= 2;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each skill id has two small values chosen by alternate; ids 1, 3 and 10, and unknown ids,
     * give 0 for both.
     */
    public static int getSkillDamage(byte id, boolean alternate) {
        if (id <= 0) {
            return 0;
        }
        switch (id) {
            case 2: {
                if (alternate) {
                    return 0;
                }
                return 1;
            }
            case 4: {
                if (alternate) {
                    return 0;
                }
                return 1;
            }
            case 5: {
                if (alternate) {
                    return 0;
                }
                return 3;
            }
            case 6: {
                if (alternate) {
                    return 0;
                }
                return 3;
            }
            case 7: {
                if (alternate) {
                    return 0;
                }
                return 3;
            }
            case 8: {
                if (alternate) {
                    return 1;
                }
                return 2;
            }
            case 9: {
                if (alternate) {
                    return 1;
                }
                return 3;
            }
            case 11: {
                if (alternate) {
                    return 0;
                }
                return 1;
            }
            case 12: {
                if (alternate) {
                    return 0;
                }
                return 3;
            }
            case 13: {
                if (alternate) {
                    return 1;
                }
                return 2;
            }
            case 14: {
                if (alternate) {
                    return 0;
                }
                return 3;
            }
            case 15: {
                if (alternate) {
                    return 0;
                }
                return 3;
            }
            case 16: {
                if (alternate) {
                    return 0;
                }
                return 3;
            }
            case 17: {
                if (alternate) {
                    return 0;
                }
                return 2;
            }
            case 18: {
                if (alternate) {
                    return 1;
                }
                return 2;
            }
            case 19: {
                if (alternate) {
                    return 1;
                }
                return 2;
            }
            case 20: {
                if (alternate) {
                    return 1;
                }
                return 3;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * For kinds 0 to 9 it uses unitType: 0 to 4 map to themselves, 5 to 10, and 41 to 45 to 5 to
     * 9. Kinds 10 to 29 give (kind mod 10) / 2. Anything else gives 0. The result becomes
     * equipTier, the overlay index.
     */
    public static byte getSkillIcon(byte unitType, byte kind) {
        if (kind >= 0 && kind <= 9) {
            switch (unitType) {
                case 0: {
                    return unitType;
                }
                case 1: {
                    return unitType;
                }
                case 2: {
                    return unitType;
                }
                case 3: {
                    return unitType;
                }
                case 4: {
                    return unitType;
                }
                case 5: {
                    return 10;
                }
                case 41: {
                    return 5;
                }
                case 42: {
                    return 6;
                }
                case 43: {
                    return 7;
                }
                case 44: {
                    return 8;
                }
                case 45: {
                    return 9;
                }
            }
        } else if (kind >= 10 && kind <= 29) {
            switch (kind) {
                case 10:
                case 11:
                case 20:
                case 21: {
                    return 0;
                }
                case 12:
                case 13:
                case 22:
                case 23: {
                    return 1;
                }
                case 14:
                case 15:
                case 24:
                case 25: {
                    return 2;
                }
                case 16:
                case 17:
                case 26:
                case 27: {
                    return 3;
                }
                case 18:
                case 19:
                case 28:
                case 29: {
                    return 4;
                }
            }
        }
        return 0;
    }

    /**
     * Linear search of the skill list by skill id.
     */
    public static boolean hasSkill(Unit unit, byte id) {
        if (id < 0 && id > 20) {
            return false;
        }
        for (int i = 0; i < unit.skills.size(); ++i) {
            byte[] skill = (byte[]) unit.skills.elementAt(i);
            if (skill[0] == id) {
                return true;
            }
        }
        return false;
    }

    static {
        final byte[] single = new byte[1];
        single[0] = 9;
        final byte[] caps = {99, 99, 99, 99, 99, 99, 99, 10};
        // The shared item list and goods templates start empty, and the money cap is 5000.
        Unit.itemTypes = new Vector();
        Unit.goodsTemplates = new Vector();
        Unit.maxMoney = 5000;
        final byte[] pair = {0, 0};
        final byte[] steps = {0, 2, 4, 6, 8};
        final byte[][] idLists = {{5}, {1, 2, 6, 7, 10, 11, 14, 15, 19, 24, 31, 38, 39, 42}, {1, 2, 6, 7, 10, 11, 14, 15, 19, 20, 24, 28, 31, 38, 39, 42}, {1, 2, 6, 7, 8, 10, 11, 14, 15, 16, 19, 20, 21, 23, 24, 28, 29, 30, 31, 38, 39, 40, 42, 43}, {1, 2, 6, 7, 10, 11, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 26, 28, 29, 30, 31, 32, 33, 34, 35, 36, 38, 39, 40, 41, 42, 43, 44, 45, 46}, {1, 2, 3, 6, 7, 8, 10, 11, 12, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 26, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46}};
        final byte[] order = {1, 2, 3, 4, 5, 0, 0, 0};
    }
}
