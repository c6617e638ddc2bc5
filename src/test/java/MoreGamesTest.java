/*
 * Runs the title menu's Gameislive entry and checks two effects: the emulator reports a URL
 * request through its message listeners, and the MIDlet ends up destroyed. The listener adds every
 * message text to a shared Vector that the assertion searches after the run.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MoreGamesTest extends MenuRun {

    @Test
    public void moreGamesAsksTheHostToOpenItsLinkThenTheGameEnds() throws Throwable {
        final Vector messages = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
        play("moreGames");
        // The whole Vector is the failure message, so a mismatch lists every message received.
        assertTrue(String.valueOf(messages), messages.contains(
                "MIDlet requests that the device handle the following URL: http://3g.portal.example/forward.jsp?from=kjavagame&bid=4"));
    }

    public void moreGames() throws Exception {
        toTitle(false);
        choose("Gameislive");
        // The pause gives the request and the shutdown time to happen before the flag is read.
        Thread.sleep(1500);
        // The flag is a private field of MIDlet, so setAccessible is needed to read it.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(GameMIDlet.instance));
    }
}
