/*
 * Builds a form showing an image and a message with an OK command; pressing OK calls
 * Dialog.dismiss, which switches back to the screen saved when the dialog was displayed and
 * informs any registered listener.
 */
package jalvirex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import whl.gui.Dialog;

/**
 * A dialog that shows a message with an image and an OK command.
 */

public class InfoDialog extends Dialog implements CommandListener{

    protected Command command;
    public Form form;
    private Form nForm;
    public static final int CANCEL = 0;

    /**
     * A null message is shown as an empty string; the form built here is what getDisplayable hands
     * to the Dialog base.
     */
    public InfoDialog(Display display, String titel,String message,Image im) {
        super(display);
        if (message == null) {
            message = "";
        }
        command    = new Command("OK", Command.OK, 1);
        form    = new Form(titel);

        form.setCommandListener(this);
        form.addCommand(command);
        form.append(im);
        form.append(new StringItem("Message:",message));
    }

    public void commandAction(Command c, Displayable d) {
        if (c == command) {
            super.dismiss(CANCEL);
        }
    }

    protected Displayable getDisplayable() {
        return form;
    }

}
