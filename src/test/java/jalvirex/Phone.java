package jalvirex;

import static org.junit.Assert.fail;

import java.util.Vector;
import java.util.function.Predicate;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import whl.DBManager;

/**
 * Test helper: runs jalvirex.MTK in the emulator without a window and reads what its screen shows.
 */
class Phone {

    /** Starts a new emulator with an empty memory record store and waits for the main screen. */
    static MainDisplay start(String... options) {
        String[] args = new String[options.length + 5];
        System.arraycopy(new String[] {"--rms", "memory", "--appclassloader", "system"}, 0, args, 0, 4);
        System.arraycopy(options, 0, args, 4, options.length);
        args[args.length - 1] = "jalvirex.MTK";
        Headless.main(args);
        return (MainDisplay) waitFor(d -> d instanceof MainDisplay);
    }

    /** Starts the MIDlet again in the same emulator, so the record stores are kept. */
    static MainDisplay relaunch() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return (MainDisplay) waitFor(d -> d instanceof MainDisplay);
    }

    /** Adds records to the time store, then starts the MIDlet again to load them. */
    static MainDisplay stored(String... entries) {
        DBManager db = new DBManager(MTK.dbName);
        for (int i = 0; i < entries.length; i++) {
            db.append(entries[i]);
        }
        return relaunch();
    }

    static Displayable current() {
        return MTK.instance == null ? null : Display.getDisplay(MTK.instance).getCurrent();
    }

    /** Waits until the screen shown satisfies the condition, as screen changes are queued. */
    static Displayable waitFor(Predicate<Displayable> shown) {
        for (int i = 0; i < 100; i++) {
            Displayable d = current();
            if (d != null && shown.test(d)) {
                return d;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        fail("screen not shown, still " + current() + " " + (current() == null ? "" : current().getTitle()));
        return null;
    }

    static Displayable waitForTitle(String title) {
        return waitFor(d -> title.equals(d.getTitle()));
    }

    /** The text of a dialog's message. */
    static String message(Displayable dialog) {
        return ((StringItem) ((Form) dialog).get(1)).getText();
    }

    /** The records of the time store, as a new DBManager reads them. */
    static Vector records() {
        return new DBManager(MTK.dbName).read(null, true);
    }

    /** What the main canvas draws: its strings and where the note icon goes, separated by '|'. */
    static String screen(MainDisplay main) {
        final StringBuffer drawn = new StringBuffer();
        main.paint(new Graphics() {
            public void setFont(Font font) {
            }

            public void drawString(String s, int x, int y, int anchor) {
                drawn.append(s).append('|');
            }

            public void drawImage(Image img, int x, int y, int anchor) {
                if (x == 4 && y == 3) {
                    drawn.append("note|");
                }
            }
        });
        return drawn.toString();
    }
}
