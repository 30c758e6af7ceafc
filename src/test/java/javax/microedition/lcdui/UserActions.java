package javax.microedition.lcdui;

import java.util.Vector;

import org.microemu.MIDletBridge;

/**
 * Test helper: does what a user does on the emulator's screen, through the package-private parts
 * of the lcdui classes that the emulator's own key and menu handling use.
 */
public class UserActions {

    /** The labels of the commands that the screen offers. */
    public static Vector labels(Displayable d) {
        Vector labels = new Vector();
        Vector commands = d.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            labels.addElement(((Command) commands.elementAt(i)).getLabel());
        }
        return labels;
    }

    /** Picks the command with this label from the screen's menu, as the emulator does. */
    public static void fire(Displayable d, String label) {
        Vector commands = d.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d.getTitle() + ", only " + labels(d));
    }

    /** Tells the form that the user changed this item, as the emulator does after an edit. */
    public static void changed(Form form, Item item) {
        form.fireItemStateListener(item);
    }
}
