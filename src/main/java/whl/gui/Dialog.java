package whl.gui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Base Class for all Modal BackGround Dialoges
 */

public abstract class Dialog {

    /*
    Subclasses implement the abstract function 'Displayable getDisplayable()'
    and may define constants for the dismiss code.
*/
    private Display display;     // display the dialog is shown on
    private DialogListener listener;      // notified through dialogDismissed when the dialog is closed
    /**
     * Screen shown again when the dialog is dismissed.
     */
    private Displayable restore;

    public Dialog(Display display) {

        this.display = display;
    }

    /**
     * Does nothing unless this dialog is on screen, so a repeated dismiss neither switches screens
     * nor notifies twice. Without a saved screen an empty form is shown. The listener runs after
     * the switch.
     */
    public void dismiss(int code) {
        Displayable curr = display.getCurrent();
        if (curr != getDisplayable()) {
            return;
        }
        if (restore != null) {
            System.out.println("Restore Screen!");
            display.setCurrent(restore);
        } else {
            display.setCurrent(new Form(""));
        }
        if (listener != null) {
            listener.dialogDismissed(this, code);
        }
    }

    /**
     * Saves the current screen only when it is not already the dialog, so showing it twice keeps
     * the original screen to return to.
     */
    public void display() {
        Displayable curr = display.getCurrent();
        Displayable dialog = getDisplayable();
        if (curr != dialog) {
            restore = curr;
            display.setCurrent(dialog);
        }
    }

    /**
     * Like display(), but dismissing returns to di.
     */
    public void display(Displayable di) {
        Displayable curr = display.getCurrent();
        Displayable dialog = getDisplayable();
        if (curr != dialog) {
            restore = di;
            display.setCurrent(dialog);
        }
    }

    public DialogListener getDialogListener() {
        return listener;
    }

    protected abstract Displayable getDisplayable();    // implemented by the subclass

    public void setDialogListener(DialogListener l) {
        listener = l;
    }
}
