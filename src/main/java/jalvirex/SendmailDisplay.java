/*
 * Lets the user enter a recipient address and sends the whole time list there through Mail on a
 * worker thread. The address is kept in the first record of the "config" store: the constructor
 * loads it, and OK either appends it as a new record or overwrites the known one. OK then swaps
 * the address field and commands for a progress gauge and starts the thread. The thread sends the
 * list, restores the form and shows the server's reply in an InfoDialog.
 */
package jalvirex;

import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

import whl.DBManager;

public class SendmailDisplay extends Form implements CommandListener, Runnable {

    // ///////////////////////////////////////////////////////////////////////////
    // Application MIDLET
    MTK midlet;

    TextField addressField;

    Command ok = new Command("ok", Command.OK, 1);

    Command chancel = new Command("chancel", Command.ITEM, 1);

    private DBManager config = new DBManager("config");

    private Mail mail;

    private boolean firstmsg = true;

    private Gauge gauge = new Gauge("connecting", false, 100, 0);

    private int adrItemId;

    private int gaugeId;

    private String serverMsg;

    private Thread runner;

    private int configId;

    /**
     * Construct a new SendmailDisplay Objekt
     * 
     * @param m
     */
    public SendmailDisplay(MTK m) {
        super("Send Mail");
        midlet = m;

        Vector entries = config.read(null, true);
        Vector ids = config.getIdVector();
        mail = new Mail(MTK.syncUrl);
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // firstElement throws NoSuchElementException on an empty store; firstmsg then stays true,
        // so the first OK appends a record instead of overwriting one.
        try {
            addressField.setString((String) entries.firstElement());
            firstmsg = false;
            configId = ((Integer) ids.firstElement()).intValue();
        } catch (NoSuchElementException ab) {
            addressField.setString("");
            firstmsg = true;
        }
    }

    private void jbInit() throws Exception {
        addressField = new TextField("send to:", "adr", 120, TextField.EMAILADDR);
        adrItemId = this.append(addressField);
        this.setCommandListener(this);
        this.addCommand(ok);
        this.addCommand(chancel);

    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == ok) {
            if (firstmsg) {
                configId = config.append(addressField.getString());
            } else {
                config.set(configId, addressField.getString());
            }
            // A new Gauge is made for each send so progress starts again from 0 instead of showing
            // 100 from the last run.
            gauge = new Gauge("connecting", false, 100, 0);
            firstmsg = false;
            this.delete(adrItemId);
            this.removeCommand(ok);
            this.removeCommand(chancel);
            gaugeId = this.append(gauge);
            this.start();

        }
        if (command == chancel) {
            // Cancelling only clears runner, so a send already under way still runs to its end,
            // but the display returns to the main screen at once.
            if (this.runner != null && this.runner.isAlive()) {
                this.stop();
            }
            Display.getDisplay(midlet).setCurrent(midlet.displayable);

        }

    }

    public void start() {
        if (runner == null) {
            runner = new Thread(this);
            runner.start();
        }
    }

    public void stop() {
        if (runner != null) {
            runner = null;
        }
    }

    public void run() {
        Thread thisThread = Thread.currentThread();
        while (runner == thisThread) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            serverMsg = mail.send(addressField.getString(), midlet.dList.toCSVString(), gauge);
            // Clearing runner here makes the loop body run at most once per start.
            this.stop();
            // The gauge item is removed and the address field is appended back; its new index is
            // kept for the next OK.
            this.delete(gaugeId);
            adrItemId = this.append(addressField);
            this.addCommand(ok);
            this.addCommand(chancel);
            midlet.infoDialog = new InfoDialog(MTK.display,
                    "Send Mail", serverMsg, midlet.rightImage);
            midlet.infoDialog.display(midlet.displayable);
        }
    }
}
