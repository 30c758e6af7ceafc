/*
 * Progress dialog: a form holding a non-interactive gauge from 0 to 100 and a Cancel command.
 * Callers update the public gauge while work runs; Cancel calls Dialog.dismiss, which acts only
 * while this form is still current and then restores the screen saved by display().
 */
package whl.gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * A dialog that shows a progress gauge and a cancel command.
 * <pre>
 *       WaitDialog wd=new WaitDialog(Display.getDisplay(this), "please wait");
 *       wd.display();
 *       wd.gauge.setValue(50);
 * </pre>
 */

public class WaitDialog extends Dialog implements CommandListener{

    protected Command command;
    public Form form;
    private Form nForm;
    public static final int CANCEL = 0;
    public Gauge gauge;

    public WaitDialog(Display display, String message) {
        // Starts the gauge at 0 percent.
        this(display, message, 0);
    }

    public WaitDialog(Display display, String message, int percent) {
        super(display);
        if (message == null) {
            message = "";
        }

        // Not interactive and capped at 100, so values set later read as percentages.
        gauge = new Gauge(message, false, 100, percent);
        command    = new Command("Cancel", Command.CANCEL, 1);
        form    = new Form("please wait");

        form.setCommandListener(this);
        form.addCommand(command);
        form.append(gauge);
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
