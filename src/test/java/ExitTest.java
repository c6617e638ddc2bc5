/*
 * Checks that hiding the game's display pauses it, and that fire leaves it paused while '*'
 * resumes it. It then checks that the exit entry opens a dialog whose right soft key returns to
 * the title and whose left soft key destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class ExitTest extends MenuRun {

    @Test
    public void pausesOnInterruptionThenExitAsksAndEndsTheMidlet() throws Throwable {
        play("pauseThenExit");
    }

    public void pauseThenExit() throws Exception {
        toTitle(false);
        OptionMenu title = menu();

        // an incoming call hides the game: it pauses; '*' resumes it
        Display display = Display.getDisplay(GameMIDlet.instance);
        // Showing another Displayable and then the screen again stands in for an interruption; the
        // sleeps let each switch take effect.
        display.setCurrent(new Form("call"));
        Thread.sleep(500);
        display.setCurrent(screen());
        Thread.sleep(500);
        assertTrue(GameScreen.paused);
        press(FIRE);
        assertTrue(GameScreen.paused);
        // Fire was swallowed by the pause: the title menu is still the scene.
        assertSame(title, menu());
        press(STAR);
        assertFalse(GameScreen.paused);

        choose(Screen.getString(5));
        assertSame(game().alertDialog, menu());
        press(SOFT_RIGHT);       // no: back to the title
        assertSame(title, menu());
        choose(Screen.getString(5));
        press(SOFT_LEFT);        // yes
        Thread.sleep(1000);
        // The flag is read by reflection because the field is not public; the one-second sleep
        // lets the exit finish first.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(GameMIDlet.instance));
    }
}
