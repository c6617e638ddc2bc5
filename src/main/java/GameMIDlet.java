import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

// The game's MIDlet: starts the GameScreen canvas once and ends the game
public final class GameMIDlet extends MIDlet implements CommandListener {

    public static GameMIDlet instance;
    private GameScreen screen;

    public GameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (screen == null) {
            screen = new GameScreen(this);
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    // the Exit command of the error form
    public void commandAction(Command command, Displayable displayable) {
        destroyApp(true);
    }
}
