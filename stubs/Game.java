import javax.microedition.midlet.MIDlet;

// Plain stand-in for the outside game platform's records service (score upload, ranking), which no registry serves: it sends and shows nothing
public final class Game {

    /** The last score handed to the platform (chapter end). */
    public static int lastScore;
    /** The platform's "link in progress" flag; the game only clears it. */
    public static boolean linkPending;

    /**
     * Would show the platform's screen (mode 1 = records, 6 = chapter score)
     * and come back to the game. The stand-in never leaves the game's
     * screen, so control goes straight back and the game goes on.
     */
    public static void showScreen(MIDlet midlet, GameScreen canvas, BattleScreen returnTo, int mode) {
    }
}
