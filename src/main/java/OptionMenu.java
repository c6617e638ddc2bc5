/*
 * Draws and drives menus, text boxes, stat panels and containers of other menus in one class, with
 * the byte kind choosing the variant. The constructor and the set* methods size a menu and fill
 * its rows, onTick runs handleInput, and onPaint draws through paintAt. Input changes optionId,
 * firstVisible, slideOffset and state and sets dirty; paintAt draws only while dirty or alwaysDraw
 * is set, and it clears dirty. Choices are reported to the shared static BattleScreen ui through
 * notifyOption: code 0 mostly for confirm, 1 for back, 2 and 3 after moving back or forward. Kinds
 * 15 and 16 hold child menus added through addChild, pass ticks to them and paint them, and ui
 * must be assigned before any menu is constructed, because the constructor reads it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class OptionMenu extends Screen
{
    /**
     * Picks what some kinds draw. In kinds 2 and 5, value 1 reads the unit from ui.units and 2
     * reads it from ui.actionButtons, both at optionId, while 0 draws a header for the set unit;
     * kinds 40, 45 and 46 choose sprite frames, prices or labels by it.
     */
    public byte mode = 0;
    /**
     * Shared by every instance; the constructor, handleInput and paintAt use it without a null
     * check (only onStart checks), so it has to be set before the first menu is built.
     */
    public static BattleScreen ui;
    /**
     * Shown through sharedUtil.show when the back softkey is pressed or a countdown in timer runs
     * out; setOwner turns softkeys[1] on exactly when it is non-null.
     */
    public Screen owner;
    public Sprite icon;
    public Sprite[] itemIcons;
    /**
     * Drawn just left of row 0, and only when rows are centered because textX is below 0.
     */
    public Sprite firstItemMark;
    public Sprite cursorSprite;
    /**
     * Lets callers hide cursorSprite in kinds 11 and 14 without dropping the sprite.
     */
    public boolean showCursor = true;
    /**
     * Portrait fetched by setLabel from iconId; kind 7 draws it at the bottom of the box, on the
     * left for ids under 40 and on the right otherwise.
     */
    public Sprite labelIcon;
    /**
     * Painted before this menu in paintAt, so this menu appears over it; onStart and
     * invalidateChildren mark it dirty so it is redrawn too.
     */
    public OptionMenu parent;
    /**
     * Index 0 lets the confirm keys through and draws menu button 0; index 1 enables back on key
     * 2048 and draws button 1. addChild clears both on children so only the container reacts to
     * them.
     */
    public boolean[] softkeys = {false, false};
    public Unit unit;
    public Unit rightUnit;
    public boolean suffixCentered = false;
    /**
     * Second column per row, drawn at the right edge of the text area. With suffixCentered it is
     * placed by the row's vertical middle instead of halfGap below the row top, and setMenu then
     * measures it with font 0 through getTextWidth.
     */
    public String[] suffixes;
    /**
     * Holds byte arrays whose first byte kinds 41, 42 and 45 use to pick strings and bonusTable
     * entries; optionId selects the array, so it must stay below the vector's size.
     */
    public Vector goodsList;
    /**
     * Per-row text colors; setLabels and setEntries give every row the same value, and paintAt
     * uses these instead of textColor when present.
     */
    public int[] itemColors;
    public Unit[] units;
    public Sprite[] itemImages;
    /**
     * When set, the slide in state 0 ends in state 3, which hides the menu, instead of state 2,
     * and the flag clears itself; kind 16 sets it on the tab being slid out.
     */
    public boolean hideAfterSlide;
    /**
     * gradientSteps goes to drawPanel as its stripe count and prevSelect, below, as its divisor;
     * their -1 defaults make drawPanel use 12 and 4.
     */
    public int gradientSteps = -1;
    public int prevSelect = -1;
    /**
     * Only framed menus of kinds other than 0, 12 and 13 get a drawPanel background and, for kind
     * 7, the caption tab above the box.
     */
    public boolean framed;
    /**
     * Suppresses the bar paintAt draws behind a child when its container passes focused as true.
     */
    public boolean noHighlight;
    public int textColor;
    public int borderColor;
    public int bgColor;
    /**
     * 2 on screens taller than 143 pixels, otherwise 1; kind 3 adds DOUBLE_BORDER (5 or 3) twice
     * to its height and draws its unit frames at y = BORDER.
     */
    public static final int BORDER = GameScreen.screenHeight > 143 ? 2 : 1;
    public static final int DOUBLE_BORDER = BORDER * 2 + 1;
    /**
     * 0 slides curX toward targetX, 1 turns into 3 on the next handleInput, 2 accepts keys, and 3
     * hides the menu: handleInput and paintAt then return at once.
     */
    public byte state;
    /**
     * Every blinkDelay ticks blinkOffset flips between 0 and 2 and the menu is marked dirty;
     * paintAt shifts cursors, markers and scroll arrows by it. The default 3 gives a flip every
     * third tick, kind 8 uses 8.
     */
    public short blinkDelay;
    public int blinkTick;
    public int blinkOffset;
    public boolean blinking;
    /**
     * When false, handleInput still runs the fade but skips blinking, the marquee, keys and the
     * slide animation.
     */
    public boolean active = true;
    /**
     * Draws the bar behind the selected row in kind 11; kind 45 also reads this flag on ui.bagList
     * and ui.cheatLabel to decide whose price to show.
     */
    public boolean highlighted = true;
    /**
     * When set, relayout adds one row past the end of lines and selects it; paintAt gives that row
     * a bar but no text.
     */
    public boolean picked;
    /**
     * In a container, stops focus from moving and gives every child keys instead of only the
     * focused one.
     */
    public boolean locked;
    public String[] lines;
    /**
     * curX and curY are where the box is drawn; targetX and targetY are where a slide in state 0
     * ends. setPosition sets all four, so a slide is begun by moving curX afterwards and setting
     * state 0.
     */
    public int curX;
    public int curY;
    public int targetX;
    public int targetY;
    public int width;
    public int height;
    /**
     * Pixel height of a text row, or in kind 3 the horizontal distance between unit cells.
     */
    public int rowHeight;
    public Font font;
    /**
     * Selected row; kind 3 keeps it modulo itemCount after each move, and setPicker starts it at
     * -1.
     */
    public int optionId;
    /**
     * Kind 3 draws a second marker, fixed 2 pixels right of the cell, for the unit with this
     * index; -1 marks none.
     */
    public int markedId;
    /**
     * Number of rows, normally lines.length, or one more when picked is set.
     */
    public int itemCount;
    /**
     * visibleRows is the count of rows shown after capping at the number of lines, while maxRows
     * keeps the uncapped count that fits in the box.
     */
    public int visibleRows;
    public int maxRows;
    /**
     * Index of the top row shown; in kind 3 it wraps modulo itemCount so the strip runs round.
     */
    public int firstVisible;
    /**
     * Kind 9 moves scrollX left by scrollSpeed each tick and resets it to 0 once it passes
     * -scrollSpacing, drawing lines[0] itemCount times, scrollSpacing pixels apart.
     */
    public int scrollSpeed;
    public int scrollSpacing;
    public int scrollX;
    /**
     * Selects sizing, input handling and drawing. Several setters overwrite it: setLabel sets 7,
     * layoutText 10, setMenu 11, setChoices 14 and setScrollingMenuLabels 17.
     */
    public byte kind;
    /**
     * In kind 14, 0 shows only the current choice between the side arrows; any other value shows
     * all choices side by side.
     */
    public byte style;
    /**
     * Set by anything that changes what is shown and cleared at the start of paintAt.
     */
    public boolean dirty;
    /**
     * Makes paintAt repaint ui first when this menu is the current scene; cleared after every
     * paint.
     */
    public boolean forceRedraw;
    /**
     * Paints on every call and always repaints ui first, whether or not dirty is set.
     */
    public boolean alwaysDraw;
    /**
     * Font spacing minus baseline; halfGap, half of it, is how far text sits below a row top.
     */
    public int lineGap;
    /**
     * Offset of the first row inside the text area; kind 3 uses it as a horizontal offset of the
     * first cell instead.
     */
    public int topMargin;
    public int halfGap;
    /**
     * -1 means no label icon; ids of 40 or more are drawn on the right edge with no left margin.
     */
    public byte iconId;
    /**
     * Width reserved left of the text for an icon; layoutText takes it from icon and setLabel from
     * labelIcon.
     */
    public int leftMargin;
    /**
     * Pixel offset of rows during a one-row scroll: set to plus or minus rowHeight when the view
     * moves, then brought back to 0 over several ticks. Kinds 1, 7, 10 and 11 ignore keys until it
     * is 0.
     */
    public int slideOffset;
    public String[] titleLines;
    /**
     * -1 means no countdown. Otherwise handleInput lowers it by 50 each tick in kinds 1, 7, 10,
     * 11, 30 and 31 and shows owner once it is 0 or less.
     */
    public int timer;
    /**
     * Counts the steps of a kind 13 slide; the slide ends on the second.
     */
    public int animFrames;
    /**
     * Starts at 4 and falls by one per tick to 0; kind 10 raises it again while timer is between 1
     * and 250. paintAt and drawPanel pass it to blendColor as a step out of 5.
     */
    public int fadeLevel = 4;
    public boolean scrollable;
    /**
     * Child menus of kinds 15 and 16, created by the first addChild.
     */
    public Vector children;
    /**
     * -1 until a child takes focus; while it is -1 every selectable child receives keys and
     * confirm reports -1.
     */
    public int focusIndex;
    /**
     * Set by setMenu and setChoices; nextSelectable only stops on children with it set.
     */
    public boolean selectable;
    public boolean showAll;
    /**
     * Page a kind 15 container shows now; updatePage changes it when focus moves to a child on
     * another page.
     */
    public int currentPage;
    /**
     * Raised by addChild only when a child overlaps the end of a page. Kind 15 draws its down
     * arrow while currentPage is below it, kind 16 its right arrow when it is above 1.
     */
    public int pageCount;
    /**
     * Usable height of each of up to five pages, filled by the first addChild.
     */
    public int[] pageHeights;
    /**
     * Height of the first page in kinds 15 and 16: the screen less one scroll arrow.
     */
    public int maxHeight;
    /**
     * Left x of row text; -1 centers each row, and setMenu moves it right past a cursor and item
     * icons.
     */
    public int textX;
    /**
     * Kind 30 counts scoreShown up to scoreFrom plus scoreGain and draws scoreShown modulo 100 as
     * a bar.
     */
    public int scoreFrom;
    public int scoreGain;
    public int scoreShown;
    /**
     * Text drawn in a filled tab just above the box in framed kind 7 menus.
     */
    public String caption;
    /**
     * Bits 1, 2, 4 and 8 drop the 2-pixel border and inset on the top, bottom, left and right
     * side; a clear bit keeps them.
     */
    public int flags;
    /**
     * Bits 4, 8, 1 and 2 drop the top-left, top-right, bottom-left and bottom-right corner sprite;
     * 15 draws none.
     */
    public int cornerMask;
    public boolean finished;
    public boolean closable;
    public boolean modal;
    public Player[] linkedEffects;

    /**
     * Sets defaults shared by all kinds, then sizes the kinds whose size does not come from a
     * later setter. Kinds not matched here keep width and height at 0 until a set* method lays
     * them out.
     */
    public OptionMenu(byte kind, int flags, int cornerMask)
    {
        textColor = 16777215;
        borderColor = 4602749;
        bgColor = 4602749;
        state = 2;
        blinkDelay = 3;
        font = GameScreen.mediumFont;
        dirty = false;
        forceRedraw = false;
        iconId = -1;
        timer = -1;
        blinking = true;
        scrollable = false;
        framed = true;
        focusIndex = -1;
        textX = -1;
        this.kind = kind;
        this.flags = flags;
        this.cornerMask = cornerMask;
        // drawPanel paints a corner from ui.skillIcon for each clear cornerMask bit, so without
        // that sprite every bit is set and paintAt draws no corners.
        if (ui.skillIcon == null)
        {
            this.cornerMask = 15;
        }
        if (kind != 15 && kind != 16)
        {
            // Kinds 0 and 11 only turn on both softkeys here, so they accept confirm and back.
            if (kind != 0 && kind != 11)
            {
                // Kind 3 is a horizontal strip of the units returned by ui.getUnits, one cell
                // each, between two side arrows.
                if (kind == 3)
                {
                    lineGap = GameScreen.mediumFontSpacing - GameScreen.mediumFontBaseline;
                    width = ui.viewWidth;
                    units = ui.getUnits(-1, -1, (byte) 0);
                    // Needs at least one unit: the strip is the first unit's frame height plus two
                    // DOUBLE_BORDERs, and 2 more with a bottom border.
                    height = units[0].frameHeight + 2 * DOUBLE_BORDER;
                    markedId = -1;
                    if ((flags & 2) == 0)
                    {
                        height += 2;
                    }
                    itemCount = units.length;
                    // Width between the two side arrows, less 2 for each side that keeps its
                    // border.
                    int available = width - ui.spriteSideArrow.frameWidth * 2;
                    if ((flags & 4) == 0)
                    {
                        available -= 2;
                    }
                    if ((flags & 8) == 0)
                    {
                        available -= 2;
                    }
                    // How many cells fit, each 28 pixels plus the marker width. For example 160
                    // pixels with a 12-pixel marker gives 160 / 40 = 4 cells; rowHeight then
                    // shares the width out evenly (40 each) and topMargin centers the leftover,
                    // here 0.
                    visibleRows = available / (24 + ui.critEffect.width + 4);
                    if (visibleRows > itemCount)
                    {
                        visibleRows = itemCount;
                    }
                    rowHeight = available / visibleRows;
                    topMargin = (available - rowHeight * visibleRows) / 2;
                    state = 2;
                }
                else if (kind != 2 && kind != 5)
                {
                    if (kind == 30)
                    {
                        // Kind 30 is a fixed 106-pixel box with one font-0 row for the score and
                        // 13 pixels below it for the bar.
                        rowHeight = GameScreen.getFontHeight((byte) 0);
                        height = 11 + rowHeight + 2;
                        width = 106;
                    }
                    else if (kind == 12)
                    {
                        // Kind 12 covers the full screen height and view width, with the confirm
                        // softkey on.
                        height = GameScreen.screenHeight;
                        width = ui.viewWidth;
                        softkeys[0] = true;
                    }
                    else if (kind != 7 && kind == 8)
                    {
                        blinkDelay = 8;
                        softkeys[0] = true;
                    }
                    else if (kind == 40)
                    {
                        // Kinds 40 to 46 are fixed-height strips across the view width with
                        // blinking off.
                        blinking = false;
                        height = 15;
                        width = ui.viewWidth;
                    }
                    else if (kind == 41)
                    {
                        blinking = false;
                        height = 18;
                        width = ui.viewWidth;
                    }
                    else if (kind == 42)
                    {
                        blinking = false;
                        height = 18;
                        width = ui.viewWidth;
                    }
                    else if (kind == 43)
                    {
                        blinking = false;
                        height = 15;
                        width = ui.viewWidth;
                    }
                    else if (kind == 44)
                    {
                        blinking = false;
                        height = 15;
                        width = ui.viewWidth;
                    }
                    else if (kind == 45)
                    {
                        blinking = false;
                        height = 19;
                        width = ui.viewWidth;
                    }
                    else if (kind == 46)
                    {
                        blinking = false;
                        height = 19;
                        width = ui.viewWidth;
                    }
                }
                else
                {
                    // Kinds 2 and 5 are a 56-pixel stat panel across the view width.
                    blinking = false;
                    height = 56;
                    width = ui.viewWidth;
                }
            }
            else
            {
                softkeys[0] = true;
                softkeys[1] = true;
            }
        }
        else
        {
            // Containers leave room for one scroll arrow; addChild builds its page heights from
            // this.
            maxHeight = ui.screenHeight - ui.scrollArrows.frameHeight;
            blinking = true;
        }
        dirty = true;
    }

    /**
     * Adds a child at its anchored position and records where pages break. Pages are measured one
     * after another: page 0 is maxHeight tall and later pages lose one arrow height. With
     * maxHeight 200 and a 10-pixel arrow, a child at y 230 lands on page 1 at offset 30; a child
     * at y 180 that is 30 tall crosses 200, so page 0 is cut to end at 180 and pageCount becomes
     * at least 1.
     */
    public final void addChild(OptionMenu child, int x, int y, int anchor)
    {
        if (children == null)
        {
            children = new Vector();
        }
        if (pageHeights == null)
        {
            pageHeights = new int[5];
            for (int page = 0; page < 5; page++)
            {
                pageHeights[page] = maxHeight;
                if (page > 0)
                {
                    pageHeights[page] -= ui.scrollArrows.frameHeight;
                }
            }
        }
        child.setPosition(x, y, anchor);
        // childY becomes the offset within the current page as the loop walks forward; a child
        // below all five pages changes nothing.
        int childY = child.targetY;
        int page = 0;
        // find the page the child starts on and shorten it if the child overlaps its end
        while (page < 5)
        {
            if (childY >= pageHeights[page])
            {
                childY -= pageHeights[page];
                page++;
                continue;
            }
            if (childY + child.height > pageHeights[page])
            {
                pageHeights[page] = childY;
                if (page + 1 > pageCount)
                {
                    pageCount = page + 1;
                }
            }
            break;
        }
        // Children never draw or act on softkeys; the container alone handles confirm and back.
        child.setKeyEnabled((byte) 0, false);
        child.setKeyEnabled((byte) 1, false);
        children.addElement(child);
    }

    /**
     * Turns an anchor point into the top-left corner: bit 1 centers horizontally, otherwise bit 8
     * right-aligns; bit 2 centers vertically, otherwise 0x20 bottom-aligns. Width 40, height 20
     * and anchor 1|2 at (100, 50) give (80, 40). curX and curY jump there too, so no slide runs;
     * width and height must already be final.
     */
    public final void setPosition(int x, int y, int anchor)
    {
        targetX = x;
        targetY = y;
        if ((anchor & 1) != 0)
        {
            targetX -= width >> 1;
        }
        else if ((anchor & 8) != 0)
        {
            targetX -= width;
        }
        if ((anchor & 2) != 0)
        {
            targetY -= height >> 1;
        }
        else if ((anchor & 0x20) != 0)
        {
            targetY -= height;
        }
        curX = targetX;
        curY = targetY;
    }

    /**
     * Wraps text beside an optional portrait, lays it out as a kind 10 box, then marks it as kind
     * 7, which ignores the up key and steps down a row per press until the last row, where it
     * reports code 0.
     */
    public final void setLabel(String text, int areaWidth, int areaHeight, byte iconId)
    {
        this.iconId = iconId;
        textX = 2;
        if (iconId != -1)
        {
            labelIcon = ui.getPortrait(iconId);
            if (labelIcon != null)
            {
                leftMargin = labelIcon.width;
                textX = leftMargin + 2;
            }
        }
        // The wrap width leaves room for the portrait and 2 pixels.
        lines = Screen.wrapText(text, areaWidth - leftMargin - 2, GameScreen.mediumFont);
        layoutText((String) null, lines, areaWidth, areaHeight, GameScreen.mediumFontSpacing, (byte) 0);
        scrollable = false;
        // Portraits with ids of 40 or more are drawn on the right, so the text returns to the left
        // edge; wrapping has already reserved the portrait width.
        if (this.iconId >= 40)
        {
            leftMargin = 0;
            textX = 2;
        }
        kind = 7;
    }

    /**
     * Wraps text to the width left after leftMargin and any bordered sides, then lays it out. If
     * the rows do not all fit, it wraps again 9 pixels narrower so the scroll bar has room and
     * lays it out once more.
     */
    public final void setIconLabel(Sprite icon, String title, String text, int textWidth,
                                   int textHeight, byte align)
    {
        if (icon != null)
        {
            this.icon = icon;
        }
        int wrapWidth = textWidth - leftMargin;
        if ((flags & 4) == 0)
        {
            wrapWidth -= 2;
        }
        if ((flags & 8) == 0)
        {
            wrapWidth -= 2;
        }
        lines = Screen.wrapText(text, wrapWidth, GameScreen.mediumFont);
        layoutText(title, lines, textWidth, textHeight, GameScreen.mediumFontSpacing, align);
        if (scrollable)
        {
            // leave room for the scroll bar
            wrapWidth -= 9;
            lines = Screen.wrapText(text, wrapWidth, GameScreen.mediumFont);
            layoutText(title, lines, textWidth, textHeight, GameScreen.mediumFontSpacing, align);
        }
    }

    public final void setSimpleLabel(String title, String text, int textWidth, int textHeight)
    {
        // align 3 is not 2, so layoutText centers the rows vertically.
        setIconLabel(null, title, text, textWidth, textHeight, (byte) 3);
    }

    /**
     * Stores rows for a kind 17 strip, which paintAt draws as its title lines only. The height is
     * two rows of at least 11 pixels plus borders, raised to minHeight; state 2 makes it visible
     * at once.
     */
    public final void setScrollingMenuLabels(String[] labels, Sprite[] images, String[] suffixes,
                                             boolean suffixCentered, String[] titles, int minHeight)
    {
        blinking = true;
        lines = labels;
        this.itemImages = images;
        this.suffixes = suffixes;
        this.suffixCentered = suffixCentered;
        this.titleLines = titles;
        rowHeight = GameScreen.mediumFontSpacing;
        if (rowHeight < 11)
        {
            rowHeight = 11;
        }
        height = rowHeight * 2;
        lineGap = GameScreen.mediumFontSpacing - GameScreen.mediumFontBaseline;
        halfGap = lineGap / 2;
        if ((flags & 1) == 0)
        {
            height += 2;
        }
        if ((flags & 2) == 0)
        {
            height += 2;
        }
        if (height < minHeight)
        {
            height = minHeight;
        }
        width = ui.viewWidth;
        kind = 17;
        state = 2;
    }

    /**
     * Shared by the label and menu setters: resets the selection and scrolling, wraps title to the
     * width left of the icon and works out how many rows fit. For example h 60 with top and bottom
     * borders leaves 56; with 14-pixel rows and no title (56 - 2) / 14 = 3 rows fit. Ten lines
     * keep 3 visible and set scrollable, two lines cut visibleRows to 2 while maxRows stays 3.
     */
    private void layoutText(String title, String[] content, int w, int h, int rowH, byte align)
    {
        blinking = false;
        width = w;
        height = h;
        itemCount = content.length;
        optionId = 0;
        firstVisible = 0;
        slideOffset = 0;
        scrollable = false;
        // Width for the title: the box less leftMargin and 4, less the icon width when there is an
        // icon.
        int titleWidth = w - leftMargin - 4;
        if (icon != null)
        {
            titleWidth -= icon.width;
            leftMargin = icon.width;
        }
        if (title != null)
        {
            titleLines = Screen.wrapText(title, titleWidth, GameScreen.mediumFont);
        }
        lines = content;
        rowHeight = rowH;
        lineGap = GameScreen.mediumFontSpacing - GameScreen.mediumFontBaseline;
        halfGap = lineGap / 2;
        int available;
        // A height of 0 or below measures against the whole screen height.
        if (h <= 0)
        {
            available = ui.screenHeight;
        }
        else
        {
            available = h;
        }
        if ((flags & 1) == 0)
        {
            available -= 2;
        }
        if ((flags & 2) == 0)
        {
            available -= 2;
        }
        if (title != null)
        {
            available -= titleLines.length * rowHeight;
        }
        visibleRows = (available - 2) / rowHeight;
        maxRows = visibleRows;
        if (visibleRows > lines.length)
        {
            visibleRows = lines.length;
        }
        else if (visibleRows < lines.length)
        {
            scrollable = true;
        }
        if (h < 0)
        {
            // negative height: size the box to its content
            if (titleLines != null)
            {
                height = titleLines.length * rowHeight;
            }
            height += visibleRows * rowHeight;
            // A box with an icon is made at least the icon height plus lineGap.
            if (icon != null && height < icon.height)
            {
                height = icon.height + lineGap;
            }
            if ((flags & 1) == 0)
            {
                height += 2;
            }
            if ((flags & 2) == 0)
            {
                height += 2;
            }
            // Content sizing never makes the box taller than the screen.
            if (height > ui.screenHeight)
            {
                height = ui.screenHeight;
            }
        }
        else if (align == 2)
        {
            // align 2 puts the rows directly under the title, half a gap down.
            if (title != null)
            {
                topMargin = titleLines.length * rowHeight + halfGap;
            }
            else
            {
                topMargin = halfGap;
            }
        }
        else
        {
            // Any other align centers the rows: 56 available with 3 rows of 14 gives (56 - 42) / 2
            // = 7.
            topMargin = (available - visibleRows * rowHeight) / 2;
        }
        // Sets kind 10 even when called from setMenu; setMenu sets kind 11 itself afterwards.
        kind = 10;
        state = 2;
    }

    public final void setGrid(String[] labels, int x, int y, int minWidth, int maxHeight,
                              int anchor, int align, Sprite cursor)
    {
        // Shorthand for a kind 11 list without icons, suffixes, fixed height or tall rows.
        setMenu(labels, null, null, false, x, y, minWidth, maxHeight, anchor, align, cursor, false, false);
    }

    /**
     * Replaces rows and suffixes without laying them out again: width, height, visibleRows and
     * optionId stay as they were.
     */
    public final void setLabels(String[] labels, String[] suffixes)
    {
        lines = labels;
        this.suffixes = suffixes;
        itemCount = lines.length;
        lineGap = GameScreen.mediumFontSpacing - GameScreen.mediumFontBaseline;
        rowHeight = GameScreen.mediumFontSpacing;
        itemColors = new int[lines.length];
        for (int i = 0; i < lines.length; i++)
        {
            itemColors[i] = 16766976;
        }
    }

    /**
     * Like setLabels but also sets per-row icons, and leaves rowHeight and lineGap untouched.
     */
    public final void setEntries(String[] labels, String[] suffixes, Sprite[] icons)
    {
        lines = labels;
        this.suffixes = suffixes;
        itemCount = lines.length;
        itemIcons = icons;
        itemColors = new int[lines.length];
        for (int i = 0; i < lines.length; i++)
        {
            itemColors[i] = 16766976;
        }
    }

    /**
     * Builds a selectable kind 11 list. Width comes from the widest label (at least 20), the
     * widest suffix and room for a cursor and item icons, limited to the screen and raised to
     * minWidth. Height is either maxHeight or all rows capped by it; layoutText then decides
     * scrolling, and setPosition places the box last.
     */
    public final void setMenu(String[] labels, Sprite[] icons, String[] suffixes,
                              boolean suffixCentered, int x, int y, int minWidth, int maxHeight,
                              int anchor, int align, Sprite cursor, boolean fixedHeight,
                              boolean tallRows)
    {
        lines = labels;
        this.suffixes = suffixes;
        itemIcons = icons;
        itemCount = lines.length;
        selectable = true;
        this.suffixCentered = suffixCentered;
        lineGap = GameScreen.mediumFontSpacing - GameScreen.mediumFontBaseline;
        if (!tallRows)
        {
            rowHeight = GameScreen.mediumFontSpacing;
        }
        else
        {
            rowHeight = 28;
            lineGap = rowHeight - GameScreen.mediumFontBaseline;
        }
        // With a 60-pixel widest label and no suffixes the box is 68 wide; an 8-pixel cursor makes
        // it 60 + 4 + 16 = 80 with textX 8. Item icons add 20 more (100, textX 28), or without a
        // cursor give 104 with textX 20.
        int contentWidth = measureWidth(lines);
        if (suffixes != null)
        {
            contentWidth += measureLabels(suffixes, suffixCentered);
        }
        width = contentWidth + 4 + 4;
        if (cursor != null)
        {
            cursorSprite = cursor;
            width = contentWidth + 4 + cursor.width * 2;
            textX = cursor.width;
        }
        if (itemIcons != null)
        {
            if (cursor == null)
            {
                width = contentWidth + 4 + 40;
                textX = 20;
            }
            else
            {
                width += 20;
                textX += 20;
            }
        }
        if (width > GameScreen.screenWidth)
        {
            width = GameScreen.screenWidth;
        }
        else if (width < minWidth)
        {
            // Widening to minWidth moves the text: align 4 sets textX to half the extra width,
            // align 0 puts text at the left after cursor and icons, any other align keeps textX.
            if (align == 4)
            {
                textX = (minWidth - width) / 2;
            }
            else if (align == 0)
            {
                textX = 2;
                if (cursor != null)
                {
                    textX = cursor.width;
                }
                if (itemIcons != null)
                {
                    if (cursor == null)
                    {
                        textX = 20;
                    }
                    else
                    {
                        textX = 20 + cursor.width;
                    }
                }
            }
            width = minWidth;
        }
        // fixedHeight uses maxHeight as given and lays rows from the top (align 2); otherwise the
        // box holds all rows plus lineGap and 4, capped by a positive maxHeight, with rows
        // centered.
        if (fixedHeight)
        {
            height = maxHeight;
            if (!tallRows)
            {
                layoutText(null, lines, width, height, GameScreen.mediumFontSpacing, (byte) 2);
            }
            else
            {
                layoutText(null, lines, width, height, rowHeight, (byte) 2);
            }
        }
        else
        {
            height = rowHeight * lines.length + lineGap + 4;
            if (height > maxHeight && maxHeight > 0)
            {
                height = maxHeight;
            }
            if (!tallRows)
            {
                layoutText(null, lines, width, height, GameScreen.mediumFontSpacing, (byte) 3);
            }
            else
            {
                layoutText(null, lines, width, height, rowHeight, (byte) 3);
            }
        }
        // Room for the 9-pixel scroll bar is added only while the box is narrower than the screen.
        if (width < GameScreen.screenWidth && scrollable)
        {
            width += 9;
        }
        kind = 11;
        // Runs after the final width and height so the anchor uses them.
        setPosition(x, y, anchor);
    }

    public final void setList(String[] choices, int minWidth, int minHeight)
    {
        setChoices(choices, minWidth, minHeight, null, (byte) 0);
    }

    /**
     * Sets up a kind 14 chooser that cycles optionId with keys 4 and 8. Width is the widest choice
     * plus 16, plus both side arrows in style 0, raised to minWidth. A negative minHeight sizes
     * the box to one row or the arrow sprite, whichever is taller, plus borders; a cursor turns
     * blinking on.
     */
    public final void setChoices(String[] choices, int minWidth, int minHeight,
                                 Sprite cursor, byte style)
    {
        lines = choices;
        itemCount = lines.length;
        optionId = 0;
        this.style = style;
        selectable = true;
        blinking = false;
        height = minHeight;
        if (cursor != null)
        {
            cursorSprite = cursor;
            blinking = true;
        }
        width = measureWidth(lines) + 16;
        if (style == 0)
        {
            width += ui.spriteSideArrow.frameWidth * 2;
        }
        if (width < minWidth)
        {
            width = minWidth;
        }
        rowHeight = GameScreen.mediumFontSpacing;
        if (height < 0)
        {
            height = rowHeight;
            if (ui.spriteSideArrow.frameHeight > height)
            {
                height = ui.spriteSideArrow.frameHeight;
            }
            if ((flags & 1) == 0)
            {
                height += 2;
            }
            if ((flags & 2) == 0)
            {
                height += 2;
            }
        }
        kind = 14;
        state = 2;
    }

    public final void setPicker(String[] titles, Sprite[] images, boolean shortList)
    {
        // A list of five 15-pixel rows, 4 + 75 = 79 pixels tall or 64 for a short list, at most
        // 130 wide. It starts with no selection and a 2000 countdown, which is 40 ticks in the
        // kinds that lower timer by 50; kind keeps the constructor's value.
        width = 130;
        if (width > ui.viewWidth)
        {
            width = ui.viewWidth;
        }
        lineGap = 4;
        halfGap = lineGap >> 1;
        rowHeight = 11 + lineGap;
        height = 4 + rowHeight * 5;
        if (shortList)
        {
            height -= rowHeight;
        }
        lines = titles;
        itemImages = images;
        suffixCentered = true;
        timer = 2000;
        optionId = -1;
    }

    /**
     * Marks this menu for a full redraw, restarts ui, makes the parent and its other children
     * repaint and, in a container, starts every child too.
     */
    public final void onStart()
    {
        dirty = true;
        forceRedraw = true;
        if (ui != null)
        {
            ui.onStart();
        }
        if (parent != null)
        {
            parent.dirty = true;
            // Passing true only marks the parent's children dirty; starting them here would call
            // back into this method for each of them.
            parent.invalidateChildren(true);
        }
        invalidateChildren(false);
    }

    /**
     * Only kinds 15 and 16 visit children, so those kinds need addChild called before onStart.
     * Each child's forceRedraw is cleared so its next paint does not count as a forced redraw.
     */
    private final void invalidateChildren(boolean markOnly)
    {
        if (kind == 15 || kind == 16)
        {
            for (int i = 0; i < children.size(); i++)
            {
                OptionMenu child = (OptionMenu) children.elementAt(i);
                if (markOnly)
                {
                    child.dirty = true;
                }
                else
                {
                    child.onStart();
                }
                child.forceRedraw = false;
            }
        }
        if (parent != null)
        {
            parent.dirty = true;
        }
    }

    public final void onStop()
    {
    }

    public final void setKeyEnabled(byte softkeyIndex, boolean enabled)
    {
        softkeys[softkeyIndex] = enabled;
    }

    /**
     * A menu with an owner gets the back softkey; back then shows the owner.
     */
    public final void setOwner(Screen owner)
    {
        this.owner = owner;
        softkeys[1] = owner != null;
    }

    /**
     * Walks from focusIndex by step, wrapping at both ends, until a selectable child is found; it
     * returns -1 only when it runs past the end after starting with no focus. The loop stops only
     * on a selectable child, so containers need at least one. With 4 children of which 1 and 3 are
     * selectable, step 1 from 3 wraps to 0 and stops at 1.
     */
    private int nextSelectable(int step)
    {
        int start = focusIndex;
        int index = start;
        int count = children.size();
        do
        {
            if ((index += step) < 0)
            {
                index = count - 1;
            }
            else if (index >= count)
            {
                if (start < 0)
                {
                    return -1;
                }
                index = 0;
            }
        }
        while (!((OptionMenu) children.elementAt(index)).selectable);
        return index;
    }

    /**
     * Finds the page holding the child's top edge by subtracting page heights in turn. If it
     * differs from currentPage, onStart marks everything for a full redraw before the page
     * switches; a child below all five pages leaves the page as it is.
     */
    private void updatePage(OptionMenu child)
    {
        int childY = child.targetY;
        for (int page = 0; page < 5; page++)
        {
            if (childY < pageHeights[page])
            {
                if (currentPage != page)
                {
                    onStart();
                    currentPage = page;
                    return;
                }
                return;
            }
            childY -= pageHeights[page];
        }
    }

    /**
     * Resets the selection after lines change. With picked, the extra last row is selected and the
     * view scrolls so it is shown: 6 lines and maxRows 4 give itemCount 7, optionId 6 and
     * firstVisible 3.
     */
    public final void relayout()
    {
        if (picked)
        {
            itemCount = lines.length + 1;
            optionId = itemCount - 1;
            firstVisible = itemCount - maxRows;
            if (firstVisible < 0)
            {
                firstVisible = 0;
            }
        }
        else
        {
            itemCount = lines.length;
            optionId = 0;
            firstVisible = 0;
        }
        scrollable = false;
        if (itemCount > maxRows)
        {
            scrollable = true;
        }
        dirty = true;
    }

    public final void onTick() throws Exception
    {
        handleInput(true);
    }

    /**
     * One tick of behaviour in a fixed order: fade, blink, kind 9 marquee, then keys (only with
     * handleKeys set and in state 2), then the slide of state 0. Containers call it on every child
     * with handleKeys set only for those that should react, so the others still fade, blink and
     * slide.
     */
    private void handleInput(boolean handleKeys) throws Exception
    {
        if (state == 3)
        {
            return;
        }
        // Kind 10 with 1 to 250 left on its countdown fades back up; at any other time fadeLevel
        // falls toward 0, one step per tick.
        if (kind == 10 && timer > 0 && timer <= 250)
        {
            fadeLevel++;
            dirty = true;
        }
        else if (fadeLevel > 0)
        {
            fadeLevel--;
            dirty = true;
        }
        if (!active)
        {
            return;
        }
        // With blinkDelay 3, ticks 1 and 2 only count, and tick 3 flips blinkOffset and resets the
        // count.
        if (blinking && ++blinkTick >= blinkDelay)
        {
            if (blinkOffset == 0)
            {
                blinkOffset = 2;
            }
            else
            {
                blinkOffset = 0;
            }
            blinkTick = 0;
            dirty = true;
        }
        if (kind == 9)
        {
            scrollX -= scrollSpeed;
            if (scrollX < -scrollSpacing)
            {
                scrollX = 0;
            }
            dirty = true;
        }
        if (handleKeys && state == 2)
        {
            // While ui.phase is 20, each tick in state 2 takes 50 off ui.dropTime but stops once
            // it is 50 or less: 120 becomes 70, then 20, then stays.
            if (ui.phase == 20 && ui.dropTime > 50L)
            {
                ui.dropTime -= 50L;
            }
            int confirm = 0;
            // The confirm keys count only when softkeys[0] is on; the keys are cleared so the same
            // press is not read again.
            if (softkeys[0] && (Screen.sharedUtil.isPressed(1024) || Screen.sharedUtil.isPressed(16)))
            {
                confirm = 1;
                Screen.sharedUtil.clearKeys();
            }
            if (kind != 15 && kind != 16)
            {
                if (kind != 13 && kind != 14)
                {
                    if (kind == 3)
                    {
                        // Kind 3 halves slideOffset every tick and zeroes it under 2: -40 runs
                        // -20, -10, -5, -3, -2, -1, 0.
                        if (slideOffset != 0)
                        {
                            if (Math.abs(slideOffset) < 2)
                            {
                                slideOffset = 0;
                            }
                            else
                            {
                                slideOffset -= slideOffset / 2;
                            }
                            dirty = true;
                        }
                        if (confirm != 0)
                        {
                            ui.notifyOption(this, optionId, null, (byte) 0);
                            return;
                        }
                        if (Screen.sharedUtil.isPressed(4))
                        {
                            // optionId may be below firstVisible when the window wraps past the
                            // end, so itemCount is added to put both on one scale before stepping.
                            // With 6 units, firstVisible 0 and optionId 0, the step gives -1,
                            // which is below the window: it wraps to 5, the window starts at 5 and
                            // slideOffset starts at -rowHeight.
                            if (optionId < firstVisible)
                            {
                                optionId += itemCount;
                            }
                            optionId--;
                            if (optionId < firstVisible)
                            {
                                if (optionId < 0)
                                {
                                    optionId += itemCount;
                                }
                                firstVisible = optionId;
                                slideOffset = -rowHeight;
                            }
                            optionId %= itemCount;
                            ui.notifyOption(this, optionId, null, (byte) 2);
                            dirty = true;
                            return;
                        }
                        if (Screen.sharedUtil.isPressed(8))
                        {
                            // With 6 units, 4 visible, firstVisible 4 and optionId 1: 1 becomes 7,
                            // then 8, which reaches 4 + 4, so the window moves to 5 and
                            // slideOffset starts at rowHeight; optionId ends as 8 % 6 = 2.
                            if (optionId < firstVisible)
                            {
                                optionId += itemCount;
                            }
                            optionId++;
                            if (optionId >= firstVisible + visibleRows)
                            {
                                slideOffset = rowHeight;
                                firstVisible = (firstVisible + 1) % itemCount;
                            }
                            optionId %= itemCount;
                            ui.notifyOption(this, optionId, null, (byte) 3);
                            dirty = true;
                            return;
                        }
                    }
                    else if (kind != 10 && kind != 1 && kind != 7 && kind != 11)
                    {
                        if (kind == 46)
                        {
                            // Kind 46 reports back (key 2048) with code 1 and confirm with code 0,
                            // always as row 0.
                            if (Screen.sharedUtil.isPressed(2048))
                            {
                                ui.notifyOption(this, 0, null, (byte) 1);
                            }
                            else if (confirm != 0)
                            {
                                ui.notifyOption(this, 0, null, (byte) 0);
                            }
                        }
                        else if (kind == 12)
                        {
                            if (confirm != 0)
                            {
                                ui.notifyOption(this, 0, null, (byte) 0);
                                return;
                            }
                        }
                        else if (kind == 17)
                        {
                            // Kind 17 takes no keys and is redrawn every tick.
                            dirty = true;
                        }
                        else if (kind == 30 || kind == 31)
                        {
                            // Kinds 30 and 31 run their countdown first and skip the score count
                            // while it runs; once it is 0 or less the owner is shown.
                            dirty = true;
                            if (timer != -1)
                            {
                                if (timer > 0)
                                {
                                    timer -= 50;
                                    return;
                                }
                                Screen.sharedUtil.show(owner);
                                return;
                            }
                            if (kind == 30)
                            {
                                // count the shown score up towards its target
                                int target = scoreFrom + scoreGain;
                                // The step is a quarter of the distance, 10 at most, and 4 once
                                // the quarter rounds to 0, so the last step may overshoot and is
                                // clamped. With target 100: 60 goes to 70, 90 to 92, 97 gives 0
                                // and so steps 4 to 101, clamped to 100. timer 300 then takes six
                                // ticks to reach 0 and the owner is shown on the next.
                                int step = (target - scoreShown) / 4;
                                if (step <= 0)
                                {
                                    step = 4;
                                }
                                else if (step > 10)
                                {
                                    step = 10;
                                }
                                scoreShown += step;
                                if (scoreShown >= target)
                                {
                                    scoreShown = target;
                                    timer = 300;
                                }
                            }
                        }
                    }
                    else
                    {
                        // Kinds 1, 7, 10 and 11 share this branch: countdown, then the slide back
                        // to 0, then keys once the slide is over.
                        if (timer != -1)
                        {
                            if (timer > 0)
                            {
                                timer -= 50;
                            }
                            else
                            {
                                Screen.sharedUtil.show(owner);
                            }
                        }
                        // Each tick moves slideOffset a third of a row plus one toward 0: with
                        // 14-pixel rows, 14 goes to 9, 4, then 0.
                        if (slideOffset > 0)
                        {
                            slideOffset -= rowHeight / 3 + 1;
                            if (slideOffset < 0)
                            {
                                slideOffset = 0;
                            }
                            dirty = true;
                        }
                        else if (slideOffset < 0)
                        {
                            slideOffset += rowHeight / 3 + 1;
                            if (slideOffset > 0)
                            {
                                slideOffset = 0;
                            }
                            dirty = true;
                        }
                        if (slideOffset == 0)
                        {
                            // Confirm in kinds 10 and 11 reports the selected row with its text;
                            // an empty list reports nothing.
                            if ((kind == 11 || kind == 10) && confirm != 0)
                            {
                                if (lines.length != 0)
                                {
                                    ui.notifyOption(this, optionId, lines[optionId], (byte) 0);
                                }
                                return;
                            }
                            // Key 1: kind 11 moves the selection up, wrapping to the last row with
                            // the view scrolled so it sits at the bottom (8 rows and maxRows 5
                            // give firstVisible 3). Other kinds except 7 only scroll the view up a
                            // row.
                            if (kind != 7 && Screen.sharedUtil.isPressed(1))
                            {
                                if (kind == 11)
                                {
                                    optionId--;
                                    if (optionId < 0)
                                    {
                                        optionId = itemCount - 1;
                                        firstVisible = itemCount - maxRows;
                                        if (firstVisible < 0)
                                        {
                                            firstVisible = 0;
                                        }
                                        if (kind == 3)
                                        {
                                            firstVisible = optionId;
                                        }
                                    }
                                    else if (optionId < firstVisible)
                                    {
                                        slideOffset = -rowHeight;
                                        firstVisible--;
                                    }
                                    new StringBuffer()
                                            .append("\u524d\u4e00\u4e2a\u9009\u9879PRESS_PREVIOUS==optionId_Layer=")
                                            .append(optionId).toString();
                                    ui.notifyOption(this, optionId, null, (byte) 2);
                                    dirty = true;
                                }
                                else if (firstVisible > 0)
                                {
                                    slideOffset = -rowHeight;
                                    firstVisible--;
                                    dirty = true;
                                }
                                Screen.sharedUtil.clearKeys();
                            }
                            // Key 2, and in kind 7 also keys 2048 and 16: kind 11 moves down and
                            // wraps to the top; other kinds scroll down while rows remain below,
                            // and kind 7 at its last row reports code 0.
                            if (Screen.sharedUtil.isPressed(2) || kind == 7
                                    && (Screen.sharedUtil.isPressed(2048) || Screen.sharedUtil.isPressed(16)))
                            {
                                if (kind == 11)
                                {
                                    optionId++;
                                    if (optionId >= itemCount)
                                    {
                                        optionId = 0;
                                        firstVisible = 0;
                                    }
                                    else if (optionId >= firstVisible + maxRows)
                                    {
                                        slideOffset = rowHeight;
                                        firstVisible++;
                                    }
                                    new StringBuffer()
                                            .append("\u540e\u4e00\u4e2a\u9009\u9879PRESS_NEXT=optionId_Layer=")
                                            .append(optionId).toString();
                                    ui.notifyOption(this, optionId, null, (byte) 3);
                                    dirty = true;
                                }
                                else if (firstVisible + visibleRows < lines.length)
                                {
                                    slideOffset = rowHeight;
                                    firstVisible++;
                                    dirty = true;
                                }
                                else if (kind == 7)
                                {
                                    ui.notifyOption(this, 0, null, (byte) 0);
                                    return;
                                }
                                Screen.sharedUtil.clearKeys();
                            }
                            // Keys 8 and 4 in kind 11 are passed on as codes 4 and 5 without
                            // changing the selection.
                            if (kind == 11 && Screen.sharedUtil.isPressed(8))
                            {
                                ui.notifyOption(this, optionId, null, (byte) 4);
                                Screen.sharedUtil.clearKeys();
                            }
                            else if (kind == 11 && Screen.sharedUtil.isPressed(4))
                            {
                                ui.notifyOption(this, optionId, null, (byte) 5);
                                Screen.sharedUtil.clearKeys();
                            }
                        }
                    }
                }
                else if (Screen.sharedUtil.isPressed(4))
                {
                    // Kinds 13 and 14 cycle optionId with wrap-around, key 4 back and key 8
                    // forward; only kind 14 reports the move.
                    optionId--;
                    if (optionId < 0)
                    {
                        optionId = itemCount - 1;
                    }
                    if (kind == 14)
                    {
                        ui.notifyOption(this, optionId, null, (byte) 2);
                    }
                    dirty = true;
                }
                else if (Screen.sharedUtil.isPressed(8))
                {
                    optionId++;
                    if (optionId >= itemCount)
                    {
                        optionId = 0;
                    }
                    if (kind == 14)
                    {
                        ui.notifyOption(this, optionId, null, (byte) 3);
                    }
                    dirty = true;
                }
                else if (confirm != 0)
                {
                    // Confirm reports the current choice with its text.
                    ui.notifyOption(this, optionId, lines[optionId], (byte) 0);
                    return;
                }
            }
            else
            {
                // Focus moves only while the container is not locked and some child already has
                // focus.
                if (!locked && focusIndex >= 0)
                {
                    if (kind == 15 && Screen.sharedUtil.isPressed(1)
                            || kind == 16 && Screen.sharedUtil.isPressed(4))
                    {
                        // Kind 15 moves focus up on key 1 and turns the page if needed; kind 16
                        // moves back on key 4 only when not on the first child, and animates the
                        // change of tab.
                        boolean atFirst = focusIndex == 0;
                        if (kind == 15)
                        {
                            OptionMenu previous = (OptionMenu) children.elementAt(focusIndex);
                            previous.dirty = true;
                            focusIndex = nextSelectable(-1);
                            OptionMenu next = (OptionMenu) children.elementAt(focusIndex);
                            next.dirty = true;
                            updatePage(next);
                        }
                        else if (!atFirst)
                        {
                            OptionMenu previous = (OptionMenu) children.elementAt(focusIndex);
                            previous.dirty = true;
                            focusIndex = nextSelectable(-1);
                            OptionMenu next = (OptionMenu) children.elementAt(focusIndex);
                            next.dirty = true;
                            for (int i = 0; i < children.size(); i++)
                            {
                                // Every kind 17 child is hidden at once during a tab change.
                                OptionMenu child = (OptionMenu) children.elementAt(i);
                                if (child.kind == 17)
                                {
                                    child.hideAfterSlide = false;
                                    child.state = 3;
                                }
                            }
                            // slide the old tab out to the right and the new one in from the left
                            previous.targetX = previous.width;
                            previous.curX = previous.targetX - previous.width;
                            previous.state = 0;
                            previous.hideAfterSlide = true;
                            next.targetX = 0;
                            next.curX = next.targetX - previous.width;
                            next.state = 0;
                        }
                    }
                    else if (kind == 15 && Screen.sharedUtil.isPressed(2)
                            || kind == 16 && Screen.sharedUtil.isPressed(8))
                    {
                        // Moves focus forward; nextSelectable may wrap back to the same child, in
                        // which case kind 16 skips the tab animation.
                        OptionMenu previous = (OptionMenu) children.elementAt(focusIndex);
                        previous.dirty = true;
                        focusIndex = nextSelectable(1);
                        OptionMenu next = (OptionMenu) children.elementAt(focusIndex);
                        next.dirty = true;
                        if (kind == 15)
                        {
                            updatePage(next);
                        }
                        else if (previous != next)
                        {
                            for (int i = 0; i < children.size(); i++)
                            {
                                OptionMenu child = (OptionMenu) children.elementAt(i);
                                if (child.kind == 17)
                                {
                                    child.hideAfterSlide = false;
                                    child.state = 3;
                                }
                            }
                            // slide the old tab out to the left and the new one in from the right
                            previous.targetX = -previous.width;
                            previous.curX = previous.targetX + previous.width;
                            previous.state = 0;
                            previous.hideAfterSlide = true;
                            next.targetX = 0;
                            next.curX = next.targetX + previous.width;
                            next.state = 0;
                        }
                    }
                }
                if (confirm != 0)
                {
                    // Confirm in a container reports the focused child's index, -1 when no child
                    // has focus, with an empty string.
                    ui.notifyOption(this, focusIndex, "", (byte) 0);
                    return;
                }
                for (int i = 0; i < children.size(); i++)
                {
                    OptionMenu child = (OptionMenu) children.elementAt(i);
                    boolean focused;
                    // Only the focused child, or with no focus every selectable child, gets keys;
                    // kind 16 and locked containers give keys to all children.
                    if (!locked && kind != 16)
                    {
                        focused = i == focusIndex || focusIndex < 0 && child.selectable;
                    }
                    else
                    {
                        focused = true;
                    }
                    child.handleInput(focused);
                }
                dirty = true;
            }
            // Back is checked after the kind-specific keys, only in state 2 and with softkeys[1]
            // on. The owner is shown first, then the selected row's index and text are reported
            // with code 1, or -1 and null when there are no rows.
            if (state == 2 && softkeys[1] && Screen.sharedUtil.isPressed(2048))
            {
                Screen.sharedUtil.releaseAction(2048);
                Screen.sharedUtil.clearKeys();
                if (owner != null)
                {
                    Screen.sharedUtil.show(owner);
                }
                if (lines != null && lines.length != 0)
                {
                    ui.notifyOption(this, optionId, lines[optionId], (byte) 1);
                    return;
                }
                ui.notifyOption(this, -1, null, (byte) 1);
                return;
            }
        }
        // The slide runs even when keys were not handled, so unfocused children finish their
        // animations.
        switch (state)
        {
            case 0:
                if (kind == 13)
                {
                    // Kind 13 moves half the remaining way on each of two ticks and then snaps to
                    // the target.
                    curX += (targetX - curX) / 2;
                    animFrames++;
                    if (animFrames == 2)
                    {
                        state = 2;
                        curX = targetX;
                    }
                }
                else
                {
                    // Other kinds halve the distance each tick and snap once a step is under 2
                    // pixels: from 100 to 0 the position runs 50, 25, 13, 7, 4, 2 and snaps on the
                    // seventh tick. The menu then hides if hideAfterSlide was set, otherwise it
                    // takes input.
                    int step = (targetX - curX) / 2;
                    curX += step;
                    if (Math.abs(step) < 2)
                    {
                        if (hideAfterSlide)
                        {
                            state = 3;
                            hideAfterSlide = false;
                        }
                        else
                        {
                            state = 2;
                        }
                        curX = targetX;
                    }
                }
                dirty = true;
                return;
            case 1:
                // State 1 lasts one tick and then hides the menu.
                state = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Kind 31: shows unit.level - 1 and unit.level on either side of a dash in the top row, then
     * each line with the image of the same index below. Columns are 69 pixels apart, and every
     * line from the fourth on goes in the right column; itemImages must be at least as long as
     * lines.
     */
    private void drawStats(Graphics graphics)
    {
        if (lines != null && unit != null)
        {
            int center = width >> 1;
            int x = center - 40;
            ui.drawIconRow(graphics, 6, x, 0 + (rowHeight >> 1), 6);
            x += 8;
            GameScreen.drawAnchoredText(graphics, String.valueOf(unit.level - 1), x + 8,
                                        0 + (rowHeight >> 1) + 1, 0, 6);
            GameScreen.drawAnchoredText(graphics, "--", center, 0 + (rowHeight >> 1), 0, 3);
            int right = center + 35;
            GameScreen.drawAnchoredText(graphics, String.valueOf(unit.level), right + 8,
                                        0 + (rowHeight >> 1) + 1, 0, 10);
            int iconX = right - GameScreen.getTextWidth((byte) 0, String.valueOf(unit.level + 1));
            iconX += 15;
            ui.drawIconRow(graphics, 6, iconX, 0 + (rowHeight >> 1), 10);
            int top = rowHeight;
            int y = top;
            int column = 0;
            // two columns of three stats each
            for (int i = 0; i < lines.length; i++)
            {
                if (i % 3 == 0)
                {
                    y = top;
                }
                if (i == 3 || i == 4 || i == 5)
                {
                    column = 1;
                }
                itemImages[i].drawAnchored(graphics, 2 + column * 69, y + (rowHeight >> 1), 6);
                GameScreen.drawAnchoredText(graphics, lines[i], 27 + column * 69,
                                            y + (rowHeight >> 1) + 1, 0, 6);
                y += rowHeight;
            }
            return;
        }
    }

    public final void onPaint(Graphics graphics)
    {
        paintAt(graphics, 0, 0, false);
    }

    /**
     * Draws one menu shifted by offsetX and offsetY; focused comes from a container and adds a
     * highlight bar. Order matters: ui background when needed, then the parent, then this frame,
     * then the contents in translated coordinates, then the softkey buttons in screen coordinates.
     */
    private void paintAt(Graphics graphics, int offsetX, int offsetY, boolean focused)
    {
        if (state == 3)
        {
            return;
        }
        // Nothing is drawn unless something changed, except with alwaysDraw.
        if (!dirty && !alwaysDraw)
        {
            return;
        }
        dirty = false;
        if (Screen.sharedUtil.scene == this && forceRedraw || alwaysDraw || kind == 0)
        {
            ui.onPaint(graphics);
        }
        forceRedraw = false;
        // The clip is reset because the ui and parent paints may leave a smaller one.
        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (parent != null)
        {
            parent.onPaint(graphics);
        }
        int x = curX + offsetX;
        int y = curY + offsetY;
        if (framed && kind != 0 && kind != 12 && kind != 13)
        {
            drawPanel(graphics, x, y, width, height, flags, bgColor, borderColor, fadeLevel, 5,
                      prevSelect, gradientSteps, cornerMask);
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            if (kind == 7 && caption != null)
            {
                graphics.setFont(font);
                GameScreen.setColor(graphics, 3890583);
                graphics.fillRect(x, y - GameScreen.mediumFontSpacing,
                                  font.stringWidth(caption) + 2, GameScreen.mediumFontSpacing);
                GameScreen.setColor(graphics, 16777215);
                GameScreen.drawPlainText(graphics, caption, x + 1, y - 1, 36);
            }
        }
        int w = width;
        int h = height;
        // Insets match drawPanel: each side whose flag bit is clear loses 2 pixels to the border,
        // and the top and left borders also move the origin in.
        if ((flags & 1) == 0)
        {
            h -= 2;
            y += 2;
        }
        if ((flags & 2) == 0)
        {
            h -= 2;
        }
        if ((flags & 4) == 0)
        {
            x += 2;
            w -= 2;
        }
        if ((flags & 8) == 0)
        {
            w -= 2;
        }
        graphics.translate(x, y);
        graphics.setFont(font);
        // The icon is drawn only when there are no rows or the first row leaves room for the icon
        // on both sides.
        if (icon != null && (lines == null || font.stringWidth(lines[0]) < w - icon.width * 2))
        {
            icon.drawAnchored(graphics, 0, h / 2, 6);
        }
        if (focused && !noHighlight)
        {
            graphics.setColor(6850728);
            if (h > GameScreen.mediumFontSpacing)
            {
                // A box taller than one text line gets a one-line bar centered vertically.
                fillBox(graphics, 0, h - GameScreen.mediumFontSpacing >> 1, w,
                        GameScreen.mediumFontSpacing);
            }
            else
            {
                fillBox(graphics, 0, 0, w, h);
            }
        }
        draw:
        switch (kind)
        {
            case 1:
            case 7:
            case 10:
            case 11:
            {
                graphics.setFont(font);
                // Kind 7 draws its portrait at the bottom edge, clipped to the box; kinds 1, 10
                // and 11 draw it 8 pixels left of the box.
                if (labelIcon != null)
                {
                    if (kind == 7)
                    {
                        int iconY = h - (labelIcon.height >> 1);
                        graphics.setClip(0, 0, w, h);
                        if (iconId < 40)
                        {
                            labelIcon.drawAnchored(graphics, 0, iconY, 36);
                        }
                        else
                        {
                            labelIcon.drawAnchored(graphics, w, iconY, 40);
                        }
                    }
                    else
                    {
                        labelIcon.drawAnchored(graphics, -8, h, 36);
                    }
                }
                int listTop = 0;
                int rowY = 0;
                int textWidth = w - leftMargin;
                graphics.setClip(0, 0, textWidth, height - 10);
                if (titleLines != null)
                {
                    graphics.setColor(BattleScreen.blendColor(16777215, bgColor, fadeLevel, 5));
                    for (int i = 0; i < titleLines.length; i++)
                    {
                        GameScreen.drawPlainText(graphics, titleLines[i], leftMargin + textWidth / 2,
                                                 rowY + halfGap, 17);
                        rowY += rowHeight;
                    }
                    graphics.setColor(10463131);
                    listTop = rowY;
                }
                // clipTop is where rows begin; rows reaching above it or below h - topMargin are
                // faded by how much is cut.
                int clipTop = rowY + this.topMargin;
                graphics.setColor(textColor);
                int first = this.firstVisible;
                int last = this.firstVisible + visibleRows;
                // Kind 11 draws up to maxRows rows, the other text kinds visibleRows.
                if (kind == 11)
                {
                    last = this.firstVisible + maxRows;
                }
                // During a slide one extra row is drawn on the side it comes from: above with a
                // positive offset, below with a negative one.
                if (slideOffset > 0)
                {
                    first--;
                    rowY -= rowHeight;
                }
                else if (slideOffset < 0)
                {
                    last++;
                }
                if (last > itemCount)
                {
                    last = itemCount;
                }
                int itemY = rowY + (slideOffset + this.topMargin);
                graphics.setClip(leftMargin, listTop, textWidth, h - listTop);
                int innerWidth = textWidth;
                if (scrollable)
                {
                    innerWidth -= 9;
                }
                int centerX = leftMargin + innerWidth / 2;
                if (itemIcons != null)
                {
                    // Icons are drawn in a pass of their own, one per row, skipping the extra row
                    // added by picked.
                    int iconY = itemY;
                    for (int index = first; index < last; index++)
                    {
                        if (itemCount <= lines.length || index != itemCount - 1)
                        {
                            if (itemIcons[index] != null)
                            {
                                itemIcons[index].drawAnchored(graphics, textX,
                                                              iconY + (rowHeight >> 1) + 1, 10);
                            }
                            iconY += rowHeight;
                        }
                    }
                }
                for (int index = first; index < last; index++)
                {
                    // how much of the row is cut off by the list edges, used to fade it
                    int cut = 0;
                    // With 14-pixel rows and clipTop 7, a row starting at 3 is cut by 4 and its
                    // color is blended at 10 of 14 steps toward bgColor.
                    if (itemY < clipTop)
                    {
                        cut = clipTop - itemY;
                    }
                    else if (itemY + rowHeight > h - this.topMargin)
                    {
                        cut = itemY + rowHeight - h + this.topMargin;
                    }
                    int color;
                    if (kind == 11 && index == optionId)
                    {
                        graphics.setColor(6850728);
                        if (cursorSprite != null && showCursor)
                        {
                            cursorSprite.drawAnchored(graphics, 0 + blinkOffset,
                                                      itemY - slideOffset + rowHeight, 36);
                        }
                        if (highlighted)
                        {
                            fillBox(graphics, textX, itemY, innerWidth - textX, rowHeight);
                            // With no rows the selection bar is the only thing drawn and the rest
                            // of the switch, including the scroll bar, is skipped.
                            if (lines.length == 0)
                            {
                                break draw;
                            }
                        }
                        // The extra row added by picked gets the bar but no text.
                        if (itemCount > lines.length && index == itemCount - 1)
                        {
                            continue;
                        }
                        if (itemColors != null)
                        {
                            color = BattleScreen.blendColor(bgColor, itemColors[index],
                                                            rowHeight - cut, rowHeight);
                        }
                        else
                        {
                            color = BattleScreen.blendColor(bgColor, textColor, rowHeight - cut,
                                                            rowHeight);
                        }
                    }
                    else
                    {
                        if (itemCount > lines.length && index == itemCount - 1)
                        {
                            continue;
                        }
                        if (itemColors != null)
                        {
                            color = BattleScreen.blendColor(bgColor, itemColors[index],
                                                            rowHeight - cut, rowHeight);
                        }
                        else
                        {
                            color = BattleScreen.blendColor(bgColor, textColor, rowHeight - cut,
                                                            rowHeight);
                        }
                    }
                    // The row color is blended once more by fadeLevel out of 5, as the title is.
                    graphics.setColor(BattleScreen.blendColor(color, bgColor, fadeLevel, 5));
                    // Kind 1 draws the row's image instead of its text when itemImages is set, and
                    // a missing image leaves the row empty.
                    if (kind == 1)
                    {
                        if (this.itemImages != null)
                        {
                            if (this.itemImages[index] == null)
                            {
                                new StringBuffer().append("menuItemImg[").append(index).append("]==null").toString();
                            }
                            if (this.itemImages[index] != null)
                            {
                                this.itemImages[index].drawAnchored(graphics, leftMargin, itemY + halfGap, 20);
                            }
                        }
                        else
                        {
                            GameScreen.drawPlainText(graphics, lines[index], leftMargin, itemY + halfGap, 20);
                        }
                        if (suffixes != null)
                        {
                            if (suffixCentered)
                            {
                                GameScreen.drawAnchoredText(graphics, suffixes[index], leftMargin + innerWidth,
                                                            itemY + (rowHeight >> 1), 0, 10);
                            }
                            else
                            {
                                GameScreen.drawPlainText(graphics, suffixes[index], leftMargin + innerWidth,
                                                         itemY + halfGap, 24);
                            }
                        }
                    }
                    else
                    {
                        // textX of 0 or more draws text from there; -1 centers each row in the
                        // width left of the scroll bar.
                        if (textX >= 0)
                        {
                            GameScreen.drawPlainText(graphics, lines[index], textX, itemY + halfGap, 20);
                        }
                        else
                        {
                            if (kind == 10 && suffixCentered)
                            {
                                GameScreen.drawAnchoredText(graphics, lines[index], centerX,
                                                            itemY + (rowHeight >> 1), 0, 3);
                            }
                            else
                            {
                                GameScreen.drawPlainText(graphics, lines[index], centerX, itemY + halfGap, 17);
                            }
                            if (firstItemMark != null && index == 0)
                            {
                                firstItemMark.drawAnchored(graphics,
                                        centerX - 1 - (font.stringWidth(lines[index]) >> 1),
                                        itemY + halfGap, 24);
                            }
                        }
                        if (suffixes != null)
                        {
                            if (suffixCentered)
                            {
                                GameScreen.drawAnchoredText(graphics, suffixes[index], leftMargin + innerWidth,
                                                            itemY + (rowHeight >> 1), 0, 10);
                            }
                            else
                            {
                                GameScreen.drawPlainText(graphics, suffixes[index], leftMargin + innerWidth,
                                                         itemY + halfGap, 24);
                            }
                        }
                    }
                    itemY += rowHeight;
                }
                if (scrollable)
                {
                    // Scroll bar: a track 14 pixels shorter than the box and a thumb sized by the
                    // share of rows shown. With h 60 and 3 of 10 rows, the track is 46, the thumb
                    // (44 * 3) / 10 = 13 and its top 8 + 44 * firstVisible / 10.
                    int barHeight = h - 12 - 2;
                    int barX = textWidth - 6;
                    if (barHeight > 2)
                    {
                        graphics.setColor(textColor);
                        fillBox(graphics, barX, 7, 3, barHeight);
                        int thumbHeight = (barHeight - 2) * visibleRows / itemCount;
                        if (thumbHeight < 1)
                        {
                            thumbHeight = 1;
                        }
                        graphics.setColor(2370117);
                        fillBox(graphics, barX + 1, 6 + (barHeight - 2) * this.firstVisible / itemCount + 2,
                                1, thumbHeight);
                        ui.scrollArrows.paintFrame(graphics, 0, textWidth - 9, 0, 20);
                        ui.scrollArrows.paintFrame(graphics, 1, textWidth - 9, h, 36);
                        // With a track drawn both arrows show; when the box is too short for a
                        // track, an arrow shows only where rows are hidden in that direction.
                        break;
                    }
                    if (this.firstVisible > 0)
                    {
                        ui.scrollArrows.paintFrame(graphics, 0, textWidth - 9, 0, 20);
                    }
                    if (this.firstVisible + visibleRows < itemCount)
                    {
                        ui.scrollArrows.paintFrame(graphics, 1, textWidth - 9, h, 36);
                    }
                }
                break;
            }
            case 2:
            case 5:
            {
                graphics.setClip(0, 0, w, h);
                graphics.setFont(font);
                // Modes 1 and 2 reload unit from the list at optionId on every paint; mode 0 draws
                // the header of the unit already set.
                if (this.mode == 1)
                {
                    this.unit = (Unit) ui.units.elementAt(optionId);
                }
                else if (this.mode == 2 && ui.actionButtons != null)
                {
                    this.unit = (Unit) ui.actionButtons.elementAt(optionId);
                }
                else if (this.mode == 0 && this.unit != null)
                {
                    byte rankFrame;
                    if (this.unit.kind2 >= 0 && this.unit.kind2 <= 9)
                    {
                        byte classFrame = Unit.getArmorGroup(this.unit.unitType);
                        ui.keyIcon.paintFrame(graphics, classFrame, 2, 2, 0);
                        rankFrame = Unit.getImageGroup(this.unit.unitType);
                    }
                    else
                    {
                        this.unit.frames[0].draw(graphics, 2, 2);
                        rankFrame = Unit.getNameGroup(this.unit.kind2);
                    }
                    ui.headSprite.paintFrame(graphics, rankFrame, 28, 2, 0);
                    ui.bgSprite.paintFrame(graphics, 6, 84, 2, 0);
                    GameScreen.drawAnchoredText(graphics, String.valueOf(this.unit.level), 100, 4, 0, 0);
                    byte elementFrame = Unit.getIconGroup(this.unit.kind2);
                    int elementX = ui.viewWidth - ui.attackIcons.frameWidth;
                    ui.attackIcons.paintFrame(graphics, elementFrame, elementX, 2, 0);
                    if (this.unit.unitType >= 0 && this.unit.unitType <= 5)
                    {
                        ui.comboEffect.drawAnchored(graphics, 30, 20, 6);
                        int costX = 26 + (ui.comboEffect.width + 5);
                        GameScreen.drawAnchoredText(graphics, String.valueOf(this.unit.rank), costX, 20, 0, 6);
                    }
                }
                // Stat rows start at 28 under the header in mode 0, or at 2 in modes 1 and 2,
                // which draw no header.
                int rowY = 28;
                if (this.mode == 1 || this.mode == 2)
                {
                    rowY = 2;
                }
                ui.drawIconRow(graphics, 0, 2, rowY, 0);
                // Each value falls back to dashes when there is no unit.
                String hpText = "--/--";
                if (this.unit != null)
                {
                    hpText = new StringBuffer().append(this.unit.hp).append("/").append(this.unit.maxHp).toString();
                }
                GameScreen.drawAnchoredText(graphics, hpText, 27, rowY + 2, 0, 0);
                ui.drawIconRow(graphics, 1, 71, rowY, 0);
                String mpText = "--/--";
                if (this.unit != null)
                {
                    mpText = new StringBuffer().append(this.unit.mp).append("/").append(this.unit.maxMp).toString();
                }
                GameScreen.drawAnchoredText(graphics, mpText, 96, rowY + 2, 0, 0);
                ui.drawIconRow(graphics, 2, 140, rowY, 0);
                String speedText = "-";
                if (this.unit != null)
                {
                    speedText = String.valueOf(this.unit.luck);
                }
                GameScreen.drawAnchoredText(graphics, speedText, 165, rowY + 2, 0, 0);
                rowY += 13;
                ui.drawIconRow(graphics, 3, 2, rowY, 0);
                String attackText = "-----";
                if (this.unit != null)
                {
                    attackText = new StringBuffer().append(this.unit.attack).append("-")
                            .append(this.unit.attackBonus).toString();
                }
                GameScreen.drawAnchoredText(graphics, attackText, 27, rowY + 2, 0, 0);
                ui.drawIconRow(graphics, 4, 71, rowY, 0);
                String defenseText = "--";
                if (this.unit != null)
                {
                    defenseText = String.valueOf(this.unit.defense);
                }
                GameScreen.drawAnchoredText(graphics, defenseText, 96, rowY + 2, 0, 0);
                ui.drawIconRow(graphics, 5, 134, rowY, 0);
                String rangeText = "--";
                if (this.unit != null)
                {
                    rangeText = String.valueOf(this.unit.speed2);
                }
                GameScreen.drawAnchoredText(graphics, rangeText, 159, rowY + 2, 0, 0);
                break;
            }
            case 3:
            {
                graphics.setClip(0, 0, w, h);
                // Vertical middle of the strip, used for arrows and markers: with BORDER 2 it is 2
                // + 3 + 12 = 17.
                int rowCenter = BORDER + (1 + BORDER) + 12;
                // First cell x: right of the left arrow, moved by the slide and by topMargin.
                int itemX = ui.spriteSideArrow.frameWidth + slideOffset + this.topMargin - 10;
                int first = this.firstVisible;
                int last = this.firstVisible + visibleRows;
                if (slideOffset > 0)
                {
                    if (first > 0)
                    {
                        first--;
                        itemX -= rowHeight;
                    }
                }
                else if (slideOffset < 0)
                {
                    last++;
                }
                for (int index = first; index < last; index++)
                {
                    // wrapped is kept non-negative so it can be compared with markedId and
                    // optionId.
                    int wrapped = index % itemCount;
                    if (wrapped < 0)
                    {
                        wrapped += itemCount;
                    }
                    int unitX = itemX + rowHeight / 2;
                    units[index % itemCount].frames[0].draw(graphics, unitX, BORDER);
                    int markerX = unitX - ui.critEffect.height;
                    int markerY = rowCenter - ui.critEffect.height;
                    if (wrapped == markedId)
                    {
                        ui.critEffect.drawAnchored(graphics, markerX + 2, markerY, 20);
                    }
                    if (wrapped == optionId)
                    {
                        ui.critEffect.drawAnchored(graphics, markerX - blinkOffset, markerY, 20);
                    }
                    itemX += rowHeight;
                }
                ui.spriteSideArrow.paintFrame(graphics, 0, 0, rowCenter, 6);
                ui.spriteSideArrow.paintFrame(graphics, 1, w, rowCenter, 10);
                break;
            }
            case 9:
            {
                int drawX = this.scrollX;
                graphics.setColor(textColor);
                for (int i = 0; i < itemCount; i++)
                {
                    GameScreen.drawPlainText(graphics, lines[0], drawX, halfGap, 20);
                    drawX += scrollSpacing;
                }
                break;
            }
            case 12:
            {
                // Two panels in one box: the active unit at the top and the selected target at the
                // bottom, at height - panelHeight. Each shows portrait frames, level, element
                // icon, hp and mp bars, status icons and the text from describeUnit.
                byte panelHeight = BattleScreen.bottomMargin;
                int gradient = 8417738;
                int fill = 4602749;
                int corners = 12;
                Unit shown = ui.activeUnit;
                String[] info = BattleScreen.describeUnit(shown, true);
                // upper panel shows the active unit, lower panel the current target
                for (int part = 0; part < 2; part++)
                {
                    int top = 0;
                    int rowY = 3;
                    if (part == 1)
                    {
                        gradient = 13584484;
                        fill = 10366276;
                        corners = 3;
                        if (panelHeight < BattleScreen.bottomMargin)
                        {
                            panelHeight = BattleScreen.bottomMargin;
                        }
                        top = height - panelHeight;
                        shown = ui.targets[ui.targetIndex];
                        Unit activeUnit = ui.activeUnit;
                        boolean reachable = shown.isInRange(activeUnit, (int) activeUnit.gridX,
                                                              (int) activeUnit.gridY);
                        // The target is described as out of reach while its status timer at index
                        // 6 runs or while ui.useSkill is set.
                        if (shown.statusTimers[6] > 0 || ui.useSkill)
                        {
                            reachable = false;
                        }
                        info = BattleScreen.describeUnit(shown, reachable);
                        rowY = top + 3;
                    }
                    drawPanel(graphics, 0, top, width, panelHeight, 12, fill, gradient, fadeLevel, 5, 1, 12,
                              corners);
                    byte rankFrame;
                    if (shown.kind2 >= 0 && shown.kind2 <= 9)
                    {
                        byte classFrame = Unit.getArmorGroup(shown.unitType);
                        ui.keyIcon.paintFrame(graphics, classFrame, 2, rowY, 0);
                        rankFrame = Unit.getImageGroup(shown.unitType);
                    }
                    else
                    {
                        shown.frames[0].draw(graphics, 2, rowY);
                        rankFrame = Unit.getNameGroup(shown.kind2);
                    }
                    ui.headSprite.paintFrame(graphics, rankFrame, 28, rowY, 0);
                    ui.bgSprite.paintFrame(graphics, 6, 84, rowY, 0);
                    GameScreen.drawAnchoredText(graphics, String.valueOf(shown.level), 100, rowY + 2, 0, 0);
                    byte elementFrame = Unit.getIconGroup(shown.kind2);
                    int elementX = ui.viewWidth - ui.attackIcons.frameWidth;
                    ui.attackIcons.paintFrame(graphics, elementFrame, elementX, rowY, 0);
                    int barX = offsetX + 4 + ui.keyIcon.frameWidth;
                    rowY += 12;
                    BattleScreen.drawUnitBar(graphics, shown, shown.hp, barX, rowY, 50, 16766976);
                    rowY += 7;
                    BattleScreen.drawUnitBar(graphics, shown, shown.mp, barX, rowY, 50, 6740965);
                    GameScreen.setColor(graphics, 16777215);
                    barX += 52;
                    rowY -= 5;
                    // Status icons are drawn only for timers between 1 and 9, 12 pixels apart.
                    for (int status = 0; status < 8; status++)
                    {
                        if (shown.statusTimers[status] > 0 && shown.statusTimers[status] < 10)
                        {
                            ui.board.paintFrame(graphics, status, barX + status * 12, rowY, 0);
                        }
                    }
                    ui.drawLines(graphics, info, 2, top);
                }
                graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                break;
            }
            case 14:
            {
                graphics.setFont(font);
                // Style 0 draws only the current choice, centered between the two side arrows.
                if (style == 0)
                {
                    graphics.setColor(BattleScreen.blendColor(textColor, bgColor, fadeLevel, 5));
                    int arrowY = h / 2;
                    GameScreen.drawPlainText(graphics, lines[optionId], w / 2,
                                             (h - GameScreen.mediumFontBaseline) / 2 - 1, 17);
                    ui.spriteSideArrow.paintFrame(graphics, 0, 0, arrowY, 6);
                    ui.spriteSideArrow.paintFrame(graphics, 1, w, arrowY, 10);
                    break;
                }
                // Other styles place choices at quarter points: with two, at w/4 and 3w/4, the
                // selected one with the cursor beside it.
                int choiceX = w / 4;
                for (int i = 0; i < lines.length; i++)
                {
                    if (i == optionId)
                    {
                        graphics.setColor(GameScreen.splashColors[0]);
                        if (cursorSprite != null && showCursor)
                        {
                            cursorSprite.drawAnchored(graphics,
                                    choiceX - font.stringWidth(lines[optionId]) / 2 - blinkOffset, 0, 24);
                        }
                    }
                    else
                    {
                        graphics.setColor(BattleScreen.blendColor(16777215, bgColor, fadeLevel, 5));
                    }
                    GameScreen.drawPlainText(graphics, lines[i], choiceX, 0, 17);
                    choiceX += w / 2;
                }
                break;
            }
            case 15:
            {
                // Shows only the current page: pageTop is the sum of the earlier page heights, and
                // children whose top lies in [pageTop, pageBottom) are drawn shifted up by
                // pageTop. With pages of 180 and 190, page 1 spans 180 to 370 and shifts by -180.
                int shiftY = 0;
                int pageTop = 0;
                int pageBottom = pageHeights[0];
                for (int page = 1; page <= currentPage; page++)
                {
                    pageTop = pageBottom;
                    pageBottom += pageHeights[page];
                }
                if (currentPage > 0)
                {
                    shiftY = -pageTop;
                }
                for (int i = 0; i < children.size(); i++)
                {
                    OptionMenu child = (OptionMenu) children.elementAt(i);
                    if (child.targetY >= pageTop && child.targetY < pageBottom)
                    {
                        child.paintAt(graphics, 0, shiftY, i == focusIndex);
                    }
                }
                graphics.setClip(0, 0, ui.viewWidth, ui.screenHeight);
                // After the first page a band with an up arrow covers the top of the screen.
                if (currentPage > 0)
                {
                    graphics.setColor(2370117);
                    graphics.fillRect(0, 0, GameScreen.screenWidth, ui.scrollArrows.frameHeight);
                    ui.scrollArrows.paintFrame(graphics, 0, ui.viewWidth / 2, -blinkOffset, 17);
                }
                // While later pages exist, everything below the current page is covered by a band
                // with a down arrow.
                if (currentPage >= pageCount)
                {
                    break;
                }
                graphics.setColor(2370117);
                int barTop = pageHeights[currentPage];
                if (currentPage > 0)
                {
                    barTop += ui.scrollArrows.frameHeight;
                }
                graphics.fillRect(0, barTop, GameScreen.screenWidth, ui.screenHeight - barTop);
                ui.scrollArrows.paintFrame(graphics, 1, ui.viewWidth / 2, ui.screenHeight + blinkOffset, 33);
                break;
            }
            case 16:
            {
                // All children are drawn, hidden ones return at once; the side arrows sit half a
                // kind 17 strip above the screen bottom.
                int tabOffset = 0;
                for (int i = 0; i < children.size(); i++)
                {
                    OptionMenu child = (OptionMenu) children.elementAt(i);
                    child.paintAt(graphics, 0, 0, false);
                    if (child.kind == 17)
                    {
                        tabOffset = child.height >> 1;
                    }
                }
                graphics.setClip(0, 0, ui.viewWidth, ui.screenHeight);
                if (focusIndex > 0)
                {
                    ui.spriteSideArrow.paintFrame(graphics, 0, blinkOffset, ui.screenHeight - tabOffset, 6);
                }
                if (pageCount <= 1)
                {
                    break;
                }
                ui.spriteSideArrow.paintFrame(graphics, 1, ui.viewWidth - blinkOffset,
                                             ui.screenHeight - tabOffset, 10);
                break;
            }
            case 17:
            {
                int rowY = 0;
                GameScreen.setColor(graphics, textColor);
                if (titleLines != null)
                {
                    for (int i = 0; i < titleLines.length; i++)
                    {
                        GameScreen.drawPlainText(graphics, titleLines[i], 0, rowY + halfGap, 20);
                        rowY += rowHeight;
                    }
                }
                break;
            }
            case 30:
            {
                // Only the last two digits of scoreShown fill the bar: 130 draws a 30-pixel fill
                // inside the 102-pixel box.
                int percent = scoreShown % 100;
                ui.comboEffect.drawAnchored(graphics, 52, 1 + (rowHeight >> 1), 10);
                GameScreen.drawAnchoredText(graphics, String.valueOf(percent), 53, 1 + (rowHeight >> 1), 0, 6);
                int barY = 1 + (rowHeight + 1);
                GameScreen.setColor(graphics, 5253120);
                fillBox(graphics, 2, barY, 102, 6);
                GameScreen.setColor(graphics, 16760371);
                fillBox(graphics, 3, barY + 1, percent, 4);
                break;
            }
            case 31:
                drawStats(graphics);
                break;
            case 40:
            {
                graphics.setClip(0, 0, w, h);
                // Each mode pairs two shopSprite frames, one at the left and one 26 pixels from
                // the right; mode 4 draws only the left one.
                if (this.mode == 0)
                {
                    ui.shopSprite.paintFrame(graphics, 5, 4, 2, 0);
                    ui.shopSprite.paintFrame(graphics, 4, w - 2 - 24, 2, 0);
                    break;
                }
                if (this.mode == 1)
                {
                    ui.shopSprite.paintFrame(graphics, 3, 4, 2, 0);
                    ui.shopSprite.paintFrame(graphics, 4, w - 2 - 24, 2, 0);
                    break;
                }
                if (this.mode == 2)
                {
                    ui.shopSprite.paintFrame(graphics, 7, 4, 2, 0);
                    ui.shopSprite.paintFrame(graphics, 8, w - 2 - 24, 2, 0);
                    break;
                }
                if (this.mode == 3)
                {
                    ui.shopSprite.paintFrame(graphics, 6, 4, 2, 0);
                    ui.shopSprite.paintFrame(graphics, 8, w - 2 - 24, 2, 0);
                    break;
                }
                if (this.mode == 4)
                {
                    ui.shopSprite.paintFrame(graphics, 2, 4, 2, 0);
                }
                break;
            }
            case 41:
            {
                graphics.setClip(0, 0, w, h);
                byte[] types = {-1, -1, -1};
                String description = null;
                GameScreen.setColor(graphics, 16777215);
                // The selected goods entry gives up to three slot icons and a description string,
                // both indexed by its first byte.
                if (goodsList != null && goodsList.size() >= 1)
                {
                    byte[] entry = (byte[]) goodsList.elementAt(optionId);
                    types = Unit.getEquipSlots(entry[0]);
                    description = Screen.getString(450 + entry[0]);
                }
                for (int i = 0; i < 3; i++)
                {
                    if (types[i] != -1)
                    {
                        ui.footSprite.paintFrame(graphics, types[i], 2, 1 + i * 12, 0);
                    }
                }
                if (description != null)
                {
                    // The wrapped lines are stored in ui.cheatLabels, which kind 42 also writes,
                    // and are wrapped again on every paint.
                    ui.cheatLabels = Screen.wrapText(description, w - 2 - 10, GameScreen.mediumFont);
                    GameScreen.setColor(graphics, 16766976);
                    for (int i = 0; i < ui.cheatLabels.length; i++)
                    {
                        GameScreen.drawPlainText(graphics, ui.cheatLabels[i], 17,
                                                 1 + i * GameScreen.mediumFontBaseline, 0);
                    }
                }
                break;
            }
            case 42:
            {
                graphics.setClip(0, 0, w, h);
                String description = null;
                GameScreen.setColor(graphics, 16777215);
                if (goodsList != null && goodsList.size() >= 1)
                {
                    // Kind 42 shows only the description, from another string range indexed by the
                    // same first byte.
                    description = Screen.getString(259 + ((byte[]) goodsList.elementAt(optionId))[0]);
                }
                if (description != null)
                {
                    ui.cheatLabels = Screen.wrapText(description, w - 0 - 10, GameScreen.mediumFont);
                    GameScreen.setColor(graphics, 16766976);
                    for (int i = 0; i < ui.cheatLabels.length; i++)
                    {
                        GameScreen.drawPlainText(graphics, ui.cheatLabels[i], 4,
                                                 0 + i * GameScreen.mediumFontBaseline, 0);
                    }
                }
                break;
            }
            case 43:
            {
                graphics.setClip(0, 0, w, h);
                ui.shopSprite.paintFrame(graphics, 5, 4, 2, 0);
                ui.shopSprite.paintFrame(graphics, 4, w - 2 - 24, 2, 0);
                break;
            }
            case 44:
            {
                graphics.setClip(0, 0, w, 100);
                new StringBuffer().append("_draw_height==").append(h).toString();
                graphics.setFont(font);
                byte rankFrame;
                if (this.unit.kind2 >= 0 && this.unit.kind2 <= 9)
                {
                    byte classFrame = Unit.getArmorGroup(this.unit.unitType);
                    ui.keyIcon.paintFrame(graphics, classFrame, 2, 2, 0);
                    rankFrame = Unit.getImageGroup(this.unit.unitType);
                }
                else
                {
                    this.unit.frames[0].draw(graphics, 2, 2);
                    rankFrame = Unit.getNameGroup(this.unit.kind2);
                }
                ui.headSprite.paintFrame(graphics, rankFrame, 28, 2, 0);
                ui.bgSprite.paintFrame(graphics, 6, 84, 2, 0);
                GameScreen.drawAnchoredText(graphics, String.valueOf(this.unit.level), 100, 4, 0, 0);
                byte elementFrame = Unit.getIconGroup(this.unit.kind2);
                int elementX = ui.viewWidth - ui.attackIcons.frameWidth;
                ui.attackIcons.paintFrame(graphics, elementFrame, elementX, 2, 0);
                if (this.unit.unitType >= 0 && this.unit.unitType <= 5)
                {
                    ui.comboEffect.drawAnchored(graphics, 30, 20, 6);
                    int costX = 26 + (ui.comboEffect.width + 5);
                    GameScreen.drawAnchoredText(graphics, String.valueOf(this.unit.rank), costX, 20, 0, 6);
                }
                break;
            }
            case 45:
            {
                GameScreen.setColor(graphics, 16777215);
                ui.spriteWindow.paintFrame(graphics, 0, -1, 0, 0);
                ui.spriteWindow.paintFrame(graphics, 1, ui.viewWidth - ui.spriteWindow.frameWidth + 1, 0, 0);
                ui.spriteWindow.paintFrame(graphics, 1, (width >> 1) - ui.spriteWindow.frameWidth, 0, 0);
                ui.spriteWindow.paintFrame(graphics, 0, width >> 1, 0, 0);
                int leftX = 0 + (2 + ui.spriteWindow.frameWidth);
                ui.shopSprite.paintFrame(graphics, 0, leftX, 3, 0);
                leftX += 32;
                GameScreen.drawAnchoredText(graphics, String.valueOf(Unit.maxMoney), leftX, 5, 0, 0);
                int leftLabelX = (width >> 1) - ui.spriteWindow.frameWidth - 2
                        - GameScreen.mediumFont.charWidth('p');
                GameScreen.drawPlainText(graphics, Screen.getStringFormatted(87, false), leftLabelX - 2, 1, 0);
                int rightX = (width >> 1) + ui.spriteWindow.frameWidth + 2;
                ui.shopSprite.paintFrame(graphics, 1, rightX, 3, 0);
                rightX += 32;
                // In mode 0 the price comes from whichever list is highlighted, ui.bagList first,
                // and is halved when taken from ui.cheatLabel; bonusTable is indexed by the
                // entry's first byte minus 1.
                if (this.mode == 0)
                {
                    if (ui.bagList != null && ui.bagList.highlighted)
                    {
                        byte[] entry = (byte[]) ui.bagList.goodsList.elementAt(ui.bagList.optionId);
                        GameScreen.drawAnchoredText(graphics, String.valueOf(Unit.bonusTable[entry[0] - 1]),
                                                    rightX, 5, 0, 0);
                    }
                    else if (ui.cheatLabel != null && ui.cheatLabel.highlighted)
                    {
                        byte[] entry = (byte[]) ui.cheatLabel.goodsList.elementAt(ui.cheatLabel.optionId);
                        GameScreen.drawAnchoredText(graphics, String.valueOf(Unit.bonusTable[entry[0] - 1] >> 1),
                                                    rightX, 5, 0, 0);
                    }
                }
                else if (this.mode == 2 && ui.actionButtons != null)
                {
                    // Mode 2 prices come from bonusTable entries 46 onward, by optionId.
                    GameScreen.drawAnchoredText(graphics, String.valueOf(Unit.bonusTable[46 + optionId]),
                                                rightX, 5, 0, 0);
                }
                int rightLabelX = width - ui.spriteWindow.frameWidth - 2 - GameScreen.mediumFont.charWidth('p');
                GameScreen.drawPlainText(graphics, Screen.getStringFormatted(87, false), rightLabelX - 2, 1, 0);
                break;
            }
            case 46:
            {
                graphics.setClip(0, 0, width, height);
                graphics.setColor(16777215);
                String leftLabel = Screen.getString(436);
                String rightLabel = Screen.getString(9);
                int labelY = height - GameScreen.mediumFontSpacing - 8;
                // If loading the sprite throws, the exception is printed and the two labels below
                // are still drawn.
                try
                {
                    Sprite banner = new Sprite("ad");
                    if (this.mode == 0)
                    {
                        banner.drawAnchored(graphics, width - banner.width >> 1, height - banner.height >> 1, 0);
                    }
                    else if (this.mode == 1)
                    {
                        rightLabel = Screen.getString(5);
                        banner.drawAnchored(graphics, width - banner.width >> 1, height - banner.height >> 1, 0);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                int rightWidth = GameScreen.mediumFont.stringWidth(rightLabel);
                GameScreen.drawPlainText(graphics, leftLabel, 2, labelY, 0);
                GameScreen.drawPlainText(graphics, rightLabel, width - rightWidth - 2, labelY, 0);
                break;
            }
            default:
                break;
        }
        graphics.translate(-x, -y);
        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // Softkey buttons are drawn only for the current scene in state 2, and kind 12 never draws
        // button 0.
        if (Screen.sharedUtil.scene == this && state == 2)
        {
            if (this.softkeys[0] && kind != 12)
            {
                ui.drawMenuButton(graphics, 0, 0, GameScreen.screenHeight);
            }
            if (this.softkeys[1])
            {
                ui.drawMenuButton(graphics, 1, 1, GameScreen.screenHeight);
            }
        }
    }

    private final int measureWidth(String[] labels)
    {
        return measureLabels(labels, false);
    }

    /**
     * Returns the widest label in pixels, never less than 20, or 0 for a null array; useSmallFont
     * measures with font 0 through getTextWidth instead of mediumFont.
     */
    private static int measureLabels(String[] labels, boolean useSmallFont)
    {
        if (labels == null)
        {
            return 0;
        }
        int maxWidth = 0;
        int count = labels.length;
        for (int i = 0; i < count; i++)
        {
            int labelWidth;
            if (useSmallFont)
            {
                labelWidth = GameScreen.getTextWidth((byte) 0, labels[i]);
            }
            else
            {
                labelWidth = GameScreen.mediumFont.stringWidth(labels[i]);
            }
            if (labelWidth > maxWidth)
            {
                maxWidth = labelWidth;
            }
        }
        if (maxWidth <= 20)
        {
            maxWidth = 20;
        }
        return maxWidth;
    }

    /**
     * Above 2 pixels of height, fills the rectangle without its four corner pixels by drawing two
     * overlapping rectangles, one a row shorter at top and bottom and one a column narrower at
     * each side.
     */
    public static void fillBox(Graphics g, int x, int y, int width, int height)
    {
        if (height <= 2)
        {
            g.fillRect(x, y, width, height);
            return;
        }
        // rounded corners: leave the corner pixels out
        g.fillRect(x, y + 1, width, height - 2);
        g.fillRect(x + 1, y, width - 2, height);
    }

    /**
     * Fills the box, lays a gradient band from the top when gradientColor differs from fillColor,
     * draws border strips for each clear bit of borderFlags and corner sprites for each clear bit
     * of cornerMask. divisor sets the band as a fraction of the height and steps its stripe count;
     * -1 selects 4 and 12.
     */
    public static void drawPanel(Graphics g, int x, int y, int width, int height, int borderFlags,
                                 int fillColor, int gradientColor, int fade, int fadeSteps,
                                 int divisor, int steps, int cornerMask)
    {
        if (divisor == -1)
        {
            divisor = 4;
        }
        if (steps == -1)
        {
            steps = 12;
        }
        g.setClip(x, y, width, height);
        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        if (gradientColor != fillColor)
        {
            // Height 48 gives a 12-pixel band of 12 one-pixel stripes, and height 120 a 30-pixel
            // band of 2-pixel stripes. When steps exceeds the band (height 20 gives 5) there is
            // one 1-pixel stripe per band pixel, and divisor 100 forces 12 one-pixel stripes.
            int bandHeight = height / divisor;
            int stripeHeight = bandHeight / steps;
            if (steps > bandHeight)
            {
                steps = bandHeight;
                stripeHeight = 1;
            }
            if (divisor == 100)
            {
                steps = 12;
                stripeHeight = 1;
            }
            int stripeY = y;
            // The gradient starts below the top border when there is one.
            if ((borderFlags & 1) == 0)
            {
                stripeY += 2;
            }
            for (int step = 0; step < steps; step++)
            {
                int color = BattleScreen.blendColor(gradientColor, fillColor, step, steps);
                g.setColor(BattleScreen.blendColor(color, fillColor, fade, fadeSteps));
                g.fillRect(x, stripeY, width, stripeHeight);
                stripeY += stripeHeight;
            }
        }
        if (borderFlags != 15)
        {
            boolean left = (borderFlags & 4) == 0;
            boolean right = (borderFlags & 8) == 0;
            boolean top = (borderFlags & 1) == 0;
            boolean bottom = (borderFlags & 2) == 0;
            int frameX = x;
            int frameWidth = width;
            // A side with no border is handled by stretching the frame 2 pixels past it, so its
            // edge falls outside every clipped strip.
            if (!left)
            {
                frameX -= 2;
                frameWidth += 2;
            }
            if (!right)
            {
                frameWidth += 2;
            }
            // Each bordered side is drawn by clipping to a 2-pixel strip on that side and drawing
            // the whole frame through it.
            if (top)
            {
                g.setClip(x, y, width, 2);
                BattleScreen.drawFrame(g, frameX, y, frameWidth, height);
            }
            if (bottom)
            {
                g.setClip(x, y + height - 2, width, 2);
                BattleScreen.drawFrame(g, frameX, y, frameWidth, height);
            }
            int frameY = y;
            int frameHeight = height;
            if (!top)
            {
                frameY -= 2;
                frameHeight += 2;
            }
            if (!bottom)
            {
                frameHeight += 2;
            }
            if (left)
            {
                g.setClip(x, y, 2, height);
                BattleScreen.drawFrame(g, x, frameY, width, frameHeight);
            }
            if (right)
            {
                g.setClip(x + width - 2, y, 2, height);
                BattleScreen.drawFrame(g, x, frameY, width, frameHeight);
            }
        }
        if (cornerMask != 15)
        {
            boolean topLeft = (cornerMask & 4) == 0;
            boolean topRight = (cornerMask & 8) == 0;
            boolean bottomLeft = (cornerMask & 1) == 0;
            boolean bottomRight = (cornerMask & 2) == 0;
            // The clip left by the border strips is replaced by the whole view before the corner
            // sprites are painted at the box's four corner points.
            g.setClip(0, 0, ui.viewWidth, ui.screenHeight);
            if (topLeft)
            {
                ui.skillIcon.paintFrame(g, 0, x, y, 36);
            }
            if (topRight)
            {
                ui.skillIcon.paintFrame(g, 1, x + width, y, 40);
            }
            if (bottomLeft)
            {
                ui.skillIcon.paintFrame(g, 2, x, y + height, 20);
            }
            if (bottomRight)
            {
                ui.skillIcon.paintFrame(g, 3, x + width, y + height, 24);
            }
        }
    }
}
