/*
 * Provides screen-level helpers: the constructor caches the display size and center from the
 * static sharedUtil, and the empty on* methods are default lifecycle hooks. The static helpers do
 * three jobs. They wrap text to a pixel width, breaking at spaces and around wide characters. They
 * load an indexed string table from a resource and substitute key-label tokens into it. They build
 * a 360-entry integer sine table. loadStrings must run before any string lookup, and sharedUtil
 * must be assigned before a Screen is constructed or a formatted string is requested.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Screen {
    public static GameScreen sharedUtil;
    public int width;
    public int height;
    public int centerX;
    public int centerY;
    /**
     * Filled by loadStrings and null until then, so any lookup before loading fails on
     * strings.length.
     */
    public static String[] strings;
    /**
     * Sine values times 1024, one entry per step of a full turn; built by initSinTable, which also
     * sets halfAngle to angleCount / 2.
     */
    public static short[] sinTable;
    public static int angleCount;
    public static int halfAngle;

    public Screen() {
        this.width = sharedUtil.getScreenWidth();
        this.height = sharedUtil.getScreenHeight();
        // Halving by shift rounds odd sizes down, so a width of 175 gives a centerX of 87.
        this.centerX = this.width >> 1;
        this.centerY = this.height >> 1;
    }

    public void onStart() {
    }

    public void onKeyPressed(int key) {
    }

    public void onTick() throws Exception {
    }

    public void onStop() {
    }

    public void onPaint(Graphics graphics) {
    }

    /**
     * Returns the lines in order, and null or empty text yields one empty line rather than an
     * empty array. Each line grows one break at a time until the next break would exceed maxWidth,
     * and a newline always ends the current line.
     */
    public static String[] wrapText(String text, int maxWidth, Font font) {
        if (text != null && !text.equals("")) {
            Vector lines = new Vector();
            int start = 0;
            int length = text.length();
            String line = null;

            int i;
            do {
                i = start;
                // Position of the next newline from this line's start, or -1; the inner loop clips
                // every break to it so no line runs past a newline.
                int nl = text.indexOf('\n', i);

                do {
                    // Break position and text before this step, restored when the step makes the
                    // line too wide.
                    int last = i;
                    String previous = line;
                    i = findBreak(text, i);
                    if (nl > -1 && nl < i) {
                        i = nl;
                    }

                    line = text.substring(start, i).trim();
                    if (font.stringWidth(line) > maxWidth) {
                        // The first break alone overflows, so the word is cut to the longest
                        // prefix that fits; if not even one character fits, the whole over-wide
                        // piece is kept as the line.
                        if (last == start) {
                            // a single word is too wide: cut it to fit
                            for(int cut = line.length() - 1; cut > 0; --cut) {
                                String part = line.substring(0, cut);
                                if (font.stringWidth(part) <= maxWidth) {
                                    i = last + cut;
                                    line = part;
                                    break;
                                }
                            }

                            break;
                        }

                        // Back up to the last break that fit; the next line starts there.
                        i = last;
                        line = previous;
                        break;
                    }

                    // Skip the newline character itself so the next line starts after it.
                    if (i == nl) {
                        ++i;
                        break;
                    }
                } while(i < length);

                lines.addElement(line);
                start = i;
            } while(i < length);

            String[] result = new String[lines.size()];
            lines.copyInto(result);
            return result;
        } else {
            String[] noLines = new String[1];
            noLines[0] = "";
            return noLines;
        }
    }

    /**
     * Returns where the current word ends: just past a wide character at start, otherwise just
     * past the next space or at the text end, stopping early before any wide character inside the
     * word. For "ab cd" from 0 it returns 3, so the trailing space is included and later trimmed
     * by wrapText.
     */
    private static final int findBreak(String text, int start) {
        if (isWideChar(text.charAt(start))) {
            return start + 1;
        } else {
            int br;
            // Repeats only while the space found is at index 0, meaning start is 0 and the text
            // opens with a space; start then moves forward past it.
            for(br = 0; (br = text.indexOf(' ', start)) == 0; ++start) {
            }

            if (br == -1) {
                br = text.length();
            } else {
                ++br;
            }

            for(int i = start + 1; i < br; ++i) {
                if (isWideChar(text.charAt(i))) {
                    return i;
                }
            }

            return br;
        }
    }

    /**
     * True for code points in the three listed ranges; findBreak treats each such character as a
     * word of its own, so lines may break before or after it.
     */
    private static final boolean isWideChar(int c) {
        return c >= 11904 && c < 44032 || c >= '\uf900' && c < '\ufb00' || c >= '\uff00' && c < '\uffe0';
    }

    /**
     * Expects a big-endian int count followed by that many DataInputStream.readUTF strings; the
     * whole table is replaced and its size returned.
     */
    public static int loadStrings(String filePath) throws Exception {
        InputStream is = "".getClass().getResourceAsStream(filePath);
        DataInputStream dis = new DataInputStream(is);
        strings = new String[dis.readInt()];
        int i = 0;

        for(int len = strings.length; i < len; ++i) {
            String s = dis.readUTF();
            strings[i] = s;
        }

        dis.close();
        return strings.length;
    }

    public static String getString(int index) {
        return getStringFormatted(index, false);
    }

    /**
     * An index at or past the table end returns "?: " plus the index, e.g. "?: 57", instead of a
     * table entry.
     */
    public static String getStringFormatted(int index, boolean format) {
        if (index < strings.length) {
            String text = strings[index];
            if (format) {
                // Every occurrence of each %K token becomes a key label from sharedUtil; the %K5
                // label is first placed into the %U slot of string 40.
                text = replaceToken(text, "%K5", formatString(40, sharedUtil.getKeyLabel(16)), true);
                text = replaceToken(text, "%K0", sharedUtil.getKeyLabel(32), true);
                text = replaceToken(text, "%K7", sharedUtil.getKeyLabel(256), true);
                text = replaceToken(text, "%K9", sharedUtil.getKeyLabel(512), true);
                // %KM expands to string 37 filled with four key labels, then strings 38 and 39,
                // with a '/' appended only after text that is non-empty.
                if (text.indexOf("%KM") != -1) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(formatStrings(37, new String[]{
                        sharedUtil.getKeyLabel(1), 
                        sharedUtil.getKeyLabel(2), 
                        sharedUtil.getKeyLabel(4), 
                        sharedUtil.getKeyLabel(8)
                    }));
                    if (sb.length() > 0) {
                        sb.append('/');
                    }

                    sb.append(getString(38));
                    if (sb.length() > 0) {
                        sb.append('/');
                    }

                    sb.append(getString(39));
                    text = replaceToken(text, "%KM", sb.toString(), true);
                }
            }

            return text;
        } else {
            return new StringBuffer().append("?: ").append(index).toString();
        }
    }

    /**
     * Fills the %U slots left to right, because each replaceToken call replaces only the first
     * remaining one: "%U/%U" with {"A","B"} gives "A/B". Extra args change nothing, and slots
     * without an arg stay as %U.
     */
    public static String formatStrings(int index, String[] args) {
        String s = new String(getString(index));

        for(int i = 0; i < args.length; ++i) {
            s = replaceToken(s, "%U", args[i], false);
        }

        return s;
    }

    public static String formatString(int index, String arg) {
        return replaceToken(getString(index), "%U", arg, false);
    }

    /**
     * With allowRecursive false only the first occurrence is replaced. With true the search
     * restarts at the beginning after every replacement until none is left, so text inserted by a
     * replacement is searched again.
     */
    public static String replaceToken(String text, String token, String replacement, boolean allowRecursive) {
        String result = text;

        int pos;
        while((pos = result.indexOf(token)) != -1) {
            result = new StringBuffer().append(result.substring(0, pos)).append(replacement).append(result.substring(pos + token.length())).toString();
            if (!allowRecursive) {
                break;
            }
        }

        return result;
    }

    /**
     * Fills indices 0..359 with sine times 1024 using an integer difference recurrence. With
     * angleCount 360, reducedAngle is 3600000 / 2 / 31415 = 57, close to degrees per radian, and y
     * starts at 1024 * 57. Index 0 stores 0 and value becomes 1024. Index 1 stores 1024 / 57 = 17,
     * against an exact 17.9.
     */
    public static void initSinTable() {
        halfAngle = angleCount >> 1;
        sinTable = new short[angleCount];
        int multiplier = 10000;
        int onePi = 31415;
        int precision = 1024;
        int reducedAngle = angleCount * multiplier / 2 / onePi;
        int y = precision * reducedAngle;

        int index;
        int value;
        for(value = index = 0; index < 360; ++index) {
            int step = value / reducedAngle;
            sinTable[index] = (short)step;
            y -= step;
            value += y / reducedAngle;
        }

        sinTable[180] = 0;
        sinTable[270] = -1024;
    }

    static {
        // Defaults before any loading: no string table, no sine table, 360 angle steps.
        strings = null;
        sinTable = null;
        angleCount = 360;
        halfAngle = 0;
    }
}
