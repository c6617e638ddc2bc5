/*
 * Runs a J2ME game on a full-screen Nokia canvas. The constructor loads strings, records the
 * screen size and starts a thread whose run method shows a white splash, plays a staged logo
 * sequence, builds a BattleScreen and then ticks and repaints the current scene about every 65 ms.
 * Key events become bit flags in heldKeys and pressedKeys, which scenes poll with isPressed
 * (consuming) and isHeld. hideNotify pauses the game, and in keyPressed only the star key resumes
 * it, re-queuing looped music after a delay. Static helpers load a resource pack, binary stat
 * tables and MIDI players, use record stores, draw bitmap-font text and scroll queued messages
 * along the bottom.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

// Main game canvas: handles lifecycle, input, sound, and screen flow
public final class GameScreen extends FullCanvas implements Runnable, CommandListener {

    public static final int[] splashColors = {
        1960598, 3862775, 16246586, 16293473
    };
    public static Display display;
    public Screen scene;
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;
    public static String[] stringTable;
    public static byte lastStringIndex = 2;
    // Music & sound toggle flags
    public static boolean[] soundFlags = {
        true, true, true
    };
    /**
     * Both fonts request the same system face, plain style, small size (0, 0, 8).
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static final Font mediumFont = Font.getFont(0, 0, 8);
    /**
     * This and the three spacing and baseline fields below are set in the static block, where each
     * spacing is the font baseline plus 6 pixels.
     */
    public static final int smallFontBaseline;
    public static final int smallFontSpacing;
    public static final int mediumFontBaseline;
    public static final int mediumFontSpacing;
    private long frameStartTime;
    private long currentTime;
    // Logo animation stage
    private byte logoStage = 0;
    /**
     * Milliseconds slept after each logo frame in updateLogo.
     */
    private long logoFrameDelay = 60L;
    private boolean running;
    /**
     * paint draws nothing while this is true; run clears it once the BattleScreen exists.
     */
    private static boolean initializing = true;
    /**
     * Set by hideNotify and cleared only by the star key in keyPressed; while set, the main loop
     * skips ticking and paint shows a pause text.
     */
    public static boolean paused = false;
    public static boolean exitRequested = false;
    public static Random random;
    /**
     * Bitmap fonts; entry 0 is filled by loadFonts.
     */
    public static Sprite2[] fonts;
    /**
     * With fontLastChar this gives each font's inclusive character range; characters outside it
     * are skipped when drawing.
     */
    public static final short[] fontFirstChar = {
        43, 57
    };
    public static final short[] fontLastChar = {
        57, 56
    };
    /**
     * Maps ch minus the font's first char to a sprite frame, or -1 to draw that character with the
     * system font. For font 0, '0' (48) gives offset 5 and frame 0, and '+' (43) gives offset 0
     * and frame 11.
     */
    public static final byte[][] fontCharIndex;
    /**
     * Index of a sound waiting to start, or -1; the main loop starts it once pendingSoundDelay
     * counts down to zero.
     */
    public static int pendingSound;
    public static int pendingSoundLoop;
    public static int pendingSoundDelay;
    public static final String[] soundNames;
    /**
     * A sound plays only when its entry is 1.
     */
    public static final byte[] soundPlayable;
    public static Player currentPlayer;
    /**
     * initSoundFlags sets every entry true; loadSound clears an entry and sets it again only if
     * the player was created.
     */
    public static boolean[] soundLoaded;
    /**
     * Sound currently playing, or -1; playSound ignores a request for the sound already playing.
     */
    public static int currentSound;
    /**
     * lastSound and lastSoundLoop are kept so hideNotify can re-queue looping music.
     */
    public static int lastSound;
    public static int lastSoundLoop;
    /**
     * When true, hideNotify leaves hideHandled set instead of clearing it.
     */
    public boolean skipReset;
    /**
     * While true, hideNotify skips the pause and sound stop.
     */
    public boolean hideHandled;
    /**
     * Parallel to resourceNames: entry i holds the bytes of the pack entry named resourceNames[i].
     */
    public static byte[][] resourceData;
    public static String[] resourceNames;
    /**
     * Captured from the first Graphics passed to paint.
     */
    static DirectGraphics directGraphics;
    // Last frame time (ms)
    public static int frameTime;
    public Sprite splashAnimation;
    public Sprite endAnimation;
    public Sprite2 logoSprite;
    /**
     * Chooses what paint draws: 1 splash, 2 logo stages, 89 end animation, and any other value the
     * current scene.
     */
    public byte state;
    /**
     * Bits stay set from press until release.
     */
    public int heldKeys = 0;
    public int lastKey = 0;
    /**
     * Bits stay set from press until a scene consumes them with isPressed.
     */
    public int pressedKeys;
    public long lastKeyTime;
    public Command leftCommand;
    public Command rightCommand;
    public boolean hasLeftCommand;
    public boolean hasRightCommand;
    /**
     * Codes from commandType: 0, 1, 2, or -1 for an unrecognized label.
     */
    public byte leftCommandAction;
    public byte rightCommandAction;
    /**
     * Queue of ticker strings; only the head is drawn, and addMessage caps the queue at 6.
     */
    public static Vector messages = new Vector();
    public static short messageScroll = 0;
    public static byte messageCount = 0;
    public static String credits = "A.B.C (Sample) & Example Studio";

    /**
     * Screen.sharedUtil is assigned before the strings load, and the game thread starts last so
     * every field above is set before run reads it. If any step throws, the exception is swallowed
     * and no thread starts.
     */
    public GameScreen(GameMIDlet midlet) {
        state = -1;
        hideHandled = false;
        leftCommandAction = 0;
        rightCommandAction = 0;
        try {
            Screen.sharedUtil = this;
            Screen.loadStrings("/t.bin");
            // The size is read once here and not updated later.
            screenWidth = getScreenWidth();
            screenHeight = getScreenHeight();
            halfWidth = screenWidth >> 1;
            halfHeight = screenHeight >> 1;
            display = Display.getDisplay(midlet);
            display.setCurrent(this);
            new Thread(this).start();
        } catch (Exception ex) {
            return;
        }
    }

    public final int getScreenWidth() {
        return getWidth();
    }

    public final int getScreenHeight() {
        return getHeight();
    }

    /**
     * Clears keys on becoming visible so a key released while hidden does not stay held.
     */
    public final void showNotify() {
        clearKeys();
    }

    /**
     * Records the hide time in BattleScreen.elapsedTime, which keyPressed turns into the pause
     * length on resume. Music is re-queued only when it was looping forever (loop -1), sound is
     * enabled and entry 0 is loaded. pendingSound is copied before stopSound, which resets
     * lastSound to -1.
     */
    public final void hideNotify() {
        clearKeys();
        if (scene == null) {
            paused = true;
            BattleScreen.elapsedTime = System.currentTimeMillis();
        } else {
            if (!hideHandled && !paused) {
                paused = true;
                BattleScreen.elapsedTime = System.currentTimeMillis();
                if (currentPlayer != null && soundLoaded[0] && soundFlags[1] && lastSoundLoop == -1) {
                    pendingSound = lastSound;
                    pendingSoundLoop = lastSoundLoop;
                }
                stopSound();
            }
            if (!skipReset) {
                hideHandled = false;
            }
        }
    }

    public static void loadFonts() throws Exception {
        fonts[0] = new Sprite2("number");
    }

    /**
     * Runs the whole program on the game thread: it loads three menu strings, creates the scene,
     * shows the splash for 1.5 s, runs the logo, then enters the frame loop until running becomes
     * false. On exit it stops sound and destroys the midlet. Any exception shows an error form
     * instead.
     */
    public final void run() {
        try {
            String[] names = new String[3];
            names[0] = Screen.getString(11);
            names[1] = Screen.getString(12);
            names[2] = Screen.getString(46);
            stringTable = names;
            // stringTable has three entries, so this is 2.
            lastStringIndex = (byte) (stringTable.length - 1);
            BattleScreen battleScreen = new BattleScreen();
            scene = battleScreen;
            initializing = false;
            splashAnimation = new Sprite("qq");
            state = 1;
            logoSprite = new Sprite2("logo"); // load intro logo
            repaintScreen();
            finishSplash(); // finish transition
            if (logoSprite != null) {
                frameStartTime = System.currentTimeMillis();
                // Play through logo sprite sequence until it wraps
                while (!logoSprite.wrapped) {
                    currentTime = System.currentTimeMillis();
                    updateLogo();
                }
                if (logoSprite.wrapped) {
                    logoSprite.setSequencePosition(4);
                }
                state = -1;
                logoSprite = null;
            } else {
                state = -1;
                logoSprite = null;
            }
            // The splash and logo sprites have been released by now, so their memory can be
            // reclaimed before gameplay starts.
            System.gc(); // cleanup memory
            running = true;
            battleScreen.initGame(); // start gameplay
            do {
                long currentTimeMillis = System.currentTimeMillis();
                if (!paused) {
                    // Start pending sound after a delay
                    if (pendingSound >= 0 && --pendingSoundDelay <= 0) {
                        playSound(pendingSound, pendingSoundLoop);
                        if (currentPlayer != null && currentPlayer.getState() == 400) {
                            pendingSound = -1;
                        }
                    }
                    scene.onTick(); // update current screen
                    repaintScreen(); // refresh display
                }
                // Measured even while paused, so a paused loop also sleeps.
                frameTime = (int) (System.currentTimeMillis() - currentTimeMillis);
                int delay;
                // Targets about 65 ms per frame with at least 10 ms of sleep. A 40 ms frame sleeps
                // 25 ms, and a 60 ms frame gives 5, which is raised to 10.
                if ((delay = 65 - frameTime) < 10) {
                    delay = 10; // minimum frame delay
                }
                if (delay > 0) {
                    try {
                        Thread.sleep(delay); // limit frame rate
                    } catch (Exception ex) {
                    }
                }
            } while (running);
            stopSound();
            if (GameMIDlet.instance != null) {
                GameMIDlet.instance.destroyApp(true);
            }
            return;
        } catch (Exception ex) {
            Throwable error = ex;
            ex.printStackTrace();
            showError("Game error: " + error.toString());
            if (GameMIDlet.instance != null && exitRequested) {
                GameMIDlet.instance.destroyApp(true);
            }
            return;
        }
    }

    /**
     * Clearing running ends the frame loop after the current iteration; run then stops sound and
     * destroys the midlet.
     */
    public final void leave(boolean isBattle, boolean index) {
        new StringBuffer().append("_index=").append(index).toString();
        exitRequested = isBattle;
        running = false;
    }

    /**
     * Makes the random int non-negative and takes it modulo the span size. With min 3 and max 5
     * the span is 3, so a value of 10 gives 10 % 3 + 3 = 4.
     */
    public static int randomInRange(int min, int max) {
        int value;
        if ((value = random.nextInt()) < 0) {
            value = -value;
        }
        return value % (max - min + 1) + min;
    }

    public static int nextRandom() {
        return random.nextInt();
    }

    /**
     * Draws from 0 through bound - 1.
     */
    public static int randomBelow(int bound) {
        return randomInRange(0, bound - 1);
    }

    /**
     * Treats the font as fixed width with one extra pixel per character; a frame width of 7 and
     * "123" give 24.
     */
    public static int getTextWidth(byte fontIndex, String text) {
        return (fonts[fontIndex].frameWidth + 1) * text.length();
    }

    public static int getCharCountWidth(byte fontIndex, int charCount) {
        return (fonts[fontIndex].frameWidth + 1) * charCount;
    }

    public static int getFontHeight(byte fontIndex) {
        return fonts[fontIndex].frameHeight;
    }

    public static void setColor(Graphics g, int rgb) {
        g.setColor(rgb);
    }

    /**
     * The anchor bits match Graphics constants: 8 RIGHT, 1 HCENTER, 32 BOTTOM and 2 VCENTER. Any
     * other bits leave x or y as the top-left corner. Drawing "12" with HCENTER in a 7-pixel font
     * at x 50 gives width 16 and starts at 42.
     */
    public static void drawAnchoredText(Graphics g, String text, int x, int y, int fontIndex, int anchor) {
        if ((anchor & 8) != 0) {
            x -= getTextWidth((byte) fontIndex, text);
        } else if ((anchor & 1) != 0) {
            x -= getTextWidth((byte) fontIndex, text) / 2;
        }
        if ((anchor & 32) != 0) {
            y -= getFontHeight((byte) fontIndex);
        } else if ((anchor & 2) != 0) {
            y -= getFontHeight((byte) fontIndex) / 2;
        }
        drawFontText(g, text, x, y, fontIndex);
    }

    /**
     * Advances x by the frame width for sprite glyphs and by 6 for system-font fallbacks.
     * Characters outside the font's range draw nothing and do not move x.
     */
    private static void drawFontText(Graphics g, String text, int x, int y, int fontIndex) {
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char ch;
            if (((ch = text.charAt(i)) < fontFirstChar[fontIndex]) || (ch > fontLastChar[fontIndex])) {
                continue;
            }
            byte frameIndex;
            if ((frameIndex = fontCharIndex[fontIndex][ch - fontFirstChar[fontIndex]]) != -1) {
                fonts[fontIndex].setSequencePosition(frameIndex);
                fonts[fontIndex].paint(g, x, y);
                x += fonts[fontIndex].frameWidth;
            } else {
                byte[] bytes = { (byte) ch }; // fallback system font
                // Anchor 20 is TOP | LEFT.
                g.drawString(new String(bytes), x, y, 20);
                x += 6;
            }
        }
    }

    public static void drawPlainText(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    /**
     * The new scene's onStart runs before it becomes current, and its onStop runs right after.
     */
    public final void show(Screen newScene) {
        clearKeys();
        newScene.onStart();
        scene = newScene;
        newScene.onStop();
    }

    public static void initSoundFlags() {
        soundLoaded = new boolean[soundNames.length];
        for (int i = 0; i < soundNames.length; i++) {
            soundLoaded[i] = true;
        }
    }

    /**
     * Opens name.mid from the resource pack or the jar. On failure the flag stays false, so later
     * playSound calls refuse this sound, and currentPlayer is left as it was.
     */
    private static void loadSound(int index) {
        try {
            soundLoaded[index] = false;
            InputStream stream = openResourceStream(soundNames[index] + ".mid");
            currentPlayer = Manager.createPlayer(stream, "audio/midi");
            soundLoaded[index] = true;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Player state 0 is CLOSED, so close is skipped for a player that is already closed. Clearing
     * currentSound and lastSound lets the same sound be requested again.
     */
    public static void stopSound() {
        try {
            if (currentPlayer != null) {
                currentPlayer.stop();
                if (currentPlayer.getState() != 0) {
                    currentPlayer.close();
                }
                currentPlayer = null;
                currentSound = -1;
                lastSound = -1;
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Returns early if music is off, the sound is already current, not playable, or failed to
     * load. Any earlier player is released before the new one is made. While paused, the request
     * is only stored as pending. If loading throws, the calls on currentPlayer fail into the catch
     * and currentSound is not updated.
     */
    public static void playSound(int index, int loopCount) {
        if (!soundFlags[1]) {
            return;
        }
        if (currentSound == index) {
            return;
        }
        if (soundPlayable[index] != 1) {
            return;
        }
        if (!soundLoaded[index]) {
            return;
        }
        try {
            if (currentPlayer != null) {
                currentPlayer.stop();
                currentPlayer.close();
                currentPlayer = null;
            }
            // A loop count of 0 becomes -1, which a MIDP Player treats as looping forever.
            if (loopCount == 0) {
                loopCount = -1;
            }
            if (paused) {
                pendingSound = index;
                pendingSoundLoop = loopCount;
                return;
            }
            loadSound(index);
            currentPlayer.setLoopCount(loopCount);
            currentPlayer.start();
            currentSound = index;
            lastSound = index;
            lastSoundLoop = loopCount;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Reads five tables in a fixed order, so the file layout must match. Each 2D table is prefixed
     * by a row-count byte and a row-length byte followed by the rows. The bonus table is a count
     * byte followed by big-endian shorts.
     */
    public static void loadMapData(String path) throws Exception {
        InputStream in = "".getClass().getResourceAsStream(path);
        DataInputStream stream;
        Unit.statTable = new byte[(stream = new DataInputStream(in)).readByte()][stream.readByte()];
        for (int i = 0; i < Unit.statTable.length; i++) {
            stream.read(Unit.statTable[i]);
        }
        Unit.bonusTable = new short[stream.readByte()];
        for (int i = 0; i < Unit.bonusTable.length; i++) {
            Unit.bonusTable[i] = stream.readShort();
        }
        Unit.baseStats = new byte[stream.readByte()][stream.readByte()];
        for (int i = 0; i < Unit.baseStats.length; i++) {
            stream.read(Unit.baseStats[i]);
        }
        Unit.growthStats = new byte[stream.readByte()][stream.readByte()];
        for (int i = 0; i < Unit.growthStats.length; i++) {
            stream.read(Unit.growthStats[i]);
        }
        Unit.unitStatsA = new byte[stream.readByte()][stream.readByte()];
        for (int i = 0; i < Unit.unitStatsA.length; i++) {
            stream.read(Unit.unitStatsA[i]);
        }
        stream.close();
    }

    /**
     * Passing true does nothing. The pack is read only once, while resourceNames is still null.
     * Its layout is a short entry count, then a UTF name and short size per entry, then each
     * entry's bytes in the same order.
     */
    public static void loadResourcePak(boolean slot) throws Exception {
        if (slot) {
            return;
        }
        if (resourceNames == null) {
            Object placeholder = null;
            InputStream in = ((Object) GameMIDlet.instance).getClass().getResourceAsStream("/1.pak");
            DataInputStream stream;
            short count;
            resourceNames = new String[count = (stream = new DataInputStream(in)).readShort()];
            int[] sizes = new int[count];
            for (int i = 0; i < count; i++) {
                resourceNames[i] = stream.readUTF();
                sizes[i] = stream.readShort();
            }
            resourceData = (byte[][]) null;
            resourceData = new byte[resourceNames.length][];
            for (int i = 0; i < count; i++) {
                resourceData[i] = new byte[sizes[i]];
                stream.readFully(resourceData[i]);
            }
            stream.close();
        }
    }

    /**
     * Linear search by exact name; returns null when the pack is not loaded or the name is absent.
     */
    public static byte[] getResourceData(String name) throws Exception {
        if (resourceNames == null) {
            return null;
        }
        int length = resourceNames.length;
        for (int i = 0; i < length; i++) {
            if (name.equals(resourceNames[i])) {
                return resourceData[i];
            }
        }
        return null;
    }

    /**
     * Pack contents take precedence; otherwise the name is loaded from the jar root as "/" + name.
     */
    public static InputStream openResourceStream(String name) throws Exception {
        byte[] data;
        if ((data = getResourceData(name)) == null) {
            return ((Object) GameMIDlet.instance).getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString());
        }
        return new ByteArrayInputStream(data);
    }

    /**
     * Copies the whole jar resource through a 4000-byte buffer into one array.
     */
    private static byte[] readResourceBytes(String name) throws Exception {
        DataInputStream stream = new DataInputStream(((Object) GameMIDlet.instance).getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4000];
        int n;
        while ((n = stream.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        stream.close();
        return out.toByteArray();
    }

    /**
     * Appends ".png" to the name and returns a fresh copy of the bytes, or null if reading throws.
     */
    public static byte[] readPngBytes(String name) {
        Object placeholder = null;
        try {
            byte[] data;
            if ((data = readResourceBytes(new StringBuffer().append(name).append(".png").toString())) == null) {
                return null;
            }
            int length;
            byte[] copy = new byte[length = data.length];
            System.arraycopy(data, 0, copy, 0, length);
            return copy;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * index is zero-based while record IDs start at 1, so record index + 1 is read; this relies on
     * IDs being contiguous from 1. The store is created if missing, and null is returned when it
     * holds no record at that index.
     */
    public static byte[] readRecord(String key, int index) throws Exception {
        RecordStore store;
        int numRecords;
        if ((numRecords = (store = RecordStore.openRecordStore(key, true)).getNumRecords()) != 0 && index < numRecords) {
            byte[] record = store.getRecord(index + 1);
            store.closeRecordStore();
            return record;
        }
        store.closeRecordStore();
        return null;
    }

    /**
     * Pads with empty records so the data lands at ID index + 1. With one existing record and
     * index 3, two empty records fill IDs 2 and 3, and the data becomes ID 4. An existing record
     * at that position is overwritten instead.
     */
    public static void writeRecord(String key, int index, byte[] data) throws Exception {
        RecordStore store;
        int numRecords;
        if ((numRecords = (store = RecordStore.openRecordStore(key, true)).getNumRecords()) <= index) {
            for (; numRecords < index; numRecords++) {
                store.addRecord(null, 0, 0);
            }
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(index + 1, data, 0, data.length);
        }
        store.closeRecordStore();
    }

    /**
     * serviceRepaints blocks until paint has finished, so the game thread never changes state
     * while a frame is being drawn.
     */
    public final void repaintScreen() {
        repaint();
        serviceRepaints();
    }

    /**
     * Checks in priority order: still initializing, paused, splash, end animation, logo stages,
     * and finally the scene with the message ticker.
     */
    public final void paint(Graphics g) {
        if (directGraphics == null) {
            directGraphics = DirectUtils.getDirectGraphics(g);
        }
        if (initializing) {
            return;
        }
        if (paused) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(16777215);
            // Anchor 17 is HCENTER | TOP, so the pause text is centred 10 pixels above mid-screen.
            g.drawString(Screen.getString(16), screenWidth >> 1, (screenHeight >> 1) - 10, 17);
            return;
        }
        if (state == 1) {
            g.setColor(16777215);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if (splashAnimation != null) {
                splashAnimation.drawAnchored(g, screenWidth >> 1, screenHeight >> 1, 3);
            }
            return;
        }
        if (state == 89) {
            g.setColor(16777215);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if (endAnimation != null) {
                endAnimation.drawAnchored(g, screenWidth >> 1, screenHeight >> 1, 3);
            }
            return;
        }
        // logoStage rises every 120 ms in updateLogo. Stages 1 to 3 draw fixed coloured blocks,
        // and from stage 4 the logo sprite is drawn on white at the screen centre.
        if (state == 2) {
            g.setColor(6467659);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if (logoStage == 1) {
                g.setColor(7584341);
                g.fillRect(0, 0, halfWidth, halfHeight - 15);
                g.setColor(8963946);
                g.fillRect(halfWidth, halfHeight, halfWidth, halfHeight - 15);
            } else {
                if (logoStage == 2) {
                    g.setColor(9817705);
                    g.fillRect(80, 15, 80, 80);
                    g.setColor(6665805);
                    g.fillRect(0, 96, 80, 80);
                    g.setColor(7584341);
                    g.fillRect(81, 16, 80, 80);
                } else {
                    if (logoStage == 3) {
                        g.setColor(7584341);
                        g.fillRect(0, 0, 70, 70);
                        g.setColor(7584341);
                        g.fillRect(71, 71, 70, 70);
                        g.setColor(7584341);
                        g.fillRect(0, 142, 70, 70);
                    } else {
                        if (logoStage >= 4 && logoSprite != null) {
                            g.setColor(16777215);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            logoSprite.paintCurrent(g, halfWidth, halfHeight, 3);
                        }
                    }
                }
            }
        } else {
            scene.onPaint(g);
            drawMessages(g); // scrolling message ticker
        }
    }

    /**
     * Keeps the splash up for 1.5 s, then drops it and switches paint to the logo stages.
     */
    private void finishSplash() {
        try {
            Thread.sleep(1500L);
            splashAnimation = null;
            System.gc();
            state = 2;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * The sprite advances only from stage 4 on. When it wraps, it returns to sequence position 4,
     * wrapped is set true again so the loop in run ends, and an extra second is slept to hold the
     * final frame.
     */
    private void updateLogo() {
        if (logoStage >= 4) {
            logoSprite.advance();
        }
        if (logoSprite.wrapped) {
            logoSprite.setSequencePosition(4);
            logoSprite.wrapped = true;
        }
        if (currentTime - frameStartTime >= 120L) {
            logoStage++;
            frameStartTime = currentTime;
        }
        repaintScreen();
        try {
            Thread.sleep(logoFrameDelay);
            if (logoSprite.wrapped) {
                Thread.sleep(1000L);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns a one-bit action mask: 1 up, 2 down, 4 left, 8 right, 16 fire, and further bits for
     * the other digits, * and #. -6 and -7 (the Nokia soft keys) map to 1024 and 2048, the same
     * bits commandAction uses. Keys without a digit code fall back to game actions, and unknown
     * keys give 0.
     */
    public final int mapKeyToAction(int keyCode) {
        switch (keyCode) {
            case -7:
                return 2048;
            case -6:
                return 1024;
            case 35:
                return 524288;
            case 42:
                return 262144;
            case 48:
                return 32;
            case 49:
                return 64;
            case 50:
                return 1;
            case 51:
                return 128;
            case 52:
                return 4;
            case 53:
                return 16;
            case 54:
                return 8;
            case 55:
                return 256;
            case 56:
                return 2;
            case 57:
                return 512;
            default:
                switch (getGameAction(keyCode)) {
                    case 1:
                        return 1;
                    case 2:
                        return 4;
                    case 5:
                        return 8;
                    case 6:
                        return 2;
                    case 8:
                        return 16;
                    default:
                        return 0;
                }
        }
    }

    /**
     * Reverses the digit part of mapKeyToAction to get a key name for display; other masks leave
     * keyCode at 0.
     */
    public final String getKeyLabel(int action) {
        int keyCode = 0;
        switch (action) {
            case 1:
                keyCode = 50;
                break;
            case 2:
                keyCode = 56;
                break;
            case 4:
                keyCode = 52;
                break;
            case 8:
                keyCode = 54;
                break;
            case 16:
                keyCode = 53;
                break;
            case 32:
                keyCode = 48;
                break;
            case 64:
                keyCode = 49;
                break;
            case 128:
                keyCode = 51;
                break;
            case 256:
                keyCode = 55;
                break;
            case 512:
                keyCode = 57;
                break;
        }
        return getKeyName(keyCode);
    }

    /**
     * While paused, every key except * (42) is ignored. Resuming converts BattleScreen.elapsedTime
     * from the hide timestamp into the paused duration, and queued music waits 60 ticks.
     */
    public final void keyPressed(int keyCode) {
        if (paused) {
            if (keyCode == 42) {
                paused = false;
                pendingSoundDelay = 60;
                BattleScreen.elapsedTime = System.currentTimeMillis() - BattleScreen.elapsedTime;
                if (scene != null) {
                    scene.onStart();
                }
            }
        } else {
            int action = mapKeyToAction(keyCode);
            pressAction(action);
            if (scene != null) {
                scene.onKeyPressed(action);
            }
        }
    }

    /**
     * Records the action both as held (until release) and as pressed (until consumed), and
     * timestamps it for isHeldLong.
     */
    public final void pressAction(int action) {
        lastKey = action;
        lastKeyTime = System.currentTimeMillis();
        heldKeys |= action;
        pressedKeys |= action;
    }

    public final boolean isAnyKeyHeld() {
        if (heldKeys != 0) {
            return true;
        }
        return false;
    }

    public final void clearKeys() {
        pressedKeys = 0;
        heldKeys = 0;
        lastKey = 0;
    }

    /**
     * Clears every bit in mask, so a second call returns false until the key is pressed again.
     */
    public final boolean isPressed(int mask) {
        boolean pressed = (pressedKeys & mask) != 0;
        pressedKeys &= ~mask;
        return pressed;
    }

    /**
     * True only if mask equals the most recent action exactly and it was pressed at least 400 ms
     * ago; releasing it clears lastKey.
     */
    public final boolean isHeldLong(int mask) {
        if (lastKey == mask && System.currentTimeMillis() - lastKeyTime >= 400L) {
            return true;
        }
        return false;
    }

    public final boolean isHeld(int mask) {
        if ((heldKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    public final void keyReleased(int keyCode) {
        releaseAction(mapKeyToAction(keyCode));
    }

    /**
     * heldKeys is cleared on release, but pressedKeys is not, so a quick tap can still be read
     * with isPressed.
     */
    public final void releaseAction(int action) {
        if (action == lastKey) {
            lastKey = 0;
        }
        heldKeys &= ~action;
    }

    /**
     * Command type 7 is EXIT, and the midlet handles it.
     */
    public static void showError(String message) {
        Form form;
        (form = new Form("Error")).append(message);
        form.append("Please report to the developer,thank you!");
        form.addCommand(new Command("Exit", 7, 1));
        form.setCommandListener(GameMIDlet.instance);
        display.setCurrent(form);
    }

    /**
     * Labels matching string 6 or 28 give 0, string 9 gives 1, string 8 gives 2, and anything else
     * gives -1.
     */
    private static byte commandType(String label) {
        if (!label.equals(Screen.strings[6]) && !label.equals(Screen.strings[28])) {
            if (label.equals(Screen.strings[9])) {
                return 1;
            }
            if (label.equals(Screen.strings[8])) {
                return 2;
            }
        } else {
            return 0;
        }
        return -1;
    }

    public final void clearCommands() {
        if (leftCommand != null) {
            removeCommand(leftCommand);
            leftCommand = null;
        }
        if (rightCommand != null) {
            removeCommand(rightCommand);
            rightCommand = null;
        }
        hasLeftCommand = false;
        hasRightCommand = false;
    }

    /**
     * Only flags and action codes are stored; no Command objects are created here, so leftCommand
     * and rightCommand stay null after clearCommands.
     */
    public final void setSoftKeys(String left, String right) {
        clearCommands();
        if (left != null) {
            hasLeftCommand = true;
            leftCommandAction = commandType(left);
        }
        if (right != null) {
            hasRightCommand = true;
            rightCommandAction = commandType(right);
        }
    }

    /**
     * Soft commands are turned into the same action bits as the soft keys. Any other command stops
     * the frame loop and puts this canvas back on the display.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == leftCommand) {
            pressAction(1024);
            return;
        }
        if (command == rightCommand) {
            pressAction(2048);
            return;
        }
        running = false;
        display.setCurrent(this);
    }
    
    /**
     * Messages beyond six queued are dropped.
     */
    public static void addMessage(String s){
    	if(messageCount >= 6) return;
    	messageCount += 1;
    	messages.addElement(s);
    }
    
    /**
     * Scrolls the head message leftwards 3 pixels per paint, starting at the right edge, in a band
     * above BattleScreen.bottomMargin. It is removed once fully off screen: with width 176 and a
     * 60-pixel string, that happens when messageScroll reaches 236, after 79 paints.
     */
    private static void drawMessages(Graphics g){
    	g.setFont(mediumFont);

		int size = messages.size();
		if (size > 0) {
			// The clip is reset to the full screen because the scene may have left a smaller clip.
			g.setClip(0, 0, screenWidth, screenHeight);
			String str = (String)messages.elementAt(0);
			int x = screenWidth-messageScroll;
			g.setColor(4602749);
			g.fillRect(0, screenHeight - BattleScreen.bottomMargin - mediumFontSpacing, screenWidth, mediumFontSpacing);
			g.setColor(0xffffff);
			g.drawString(str, x, screenHeight - BattleScreen.bottomMargin - mediumFontSpacing, Graphics.LEFT | Graphics.TOP);
			messageScroll += 3;
			if (messageScroll >= screenWidth + mediumFont.stringWidth(str)) {
				messages.removeElementAt(0);
				messageCount -= 1;
				messageScroll = 0;
			}
		}
    }

    static {
        smallFontBaseline = smallFont.getBaselinePosition();
        smallFontSpacing = smallFontBaseline + 6;
        mediumFontBaseline = mediumFont.getBaselinePosition();
        mediumFontSpacing = mediumFontBaseline + 6;
        random = new Random();
        fonts = new Sprite2[1];
        fontCharIndex = new byte[][]{{11, -1, 12, -1, 10, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {10, 11, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};
        pendingSound = -1;
        soundNames = new String[]{"title", "battle2", "p", "e", "battle", "world", "win", "over", "add"};
        soundPlayable = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        currentSound = -1;
    }
}
