/*
 * Draws the main timer screen and turns its menu commands into changes to the running time entry,
 * the stored records and the current screen. Starting a run creates a Duration, appends its text
 * to midlet.dbm and adds it to midlet.dList. Stopping a run updates that same record through the
 * id kept on the Duration. While a run is active, a background thread repaints once per second so
 * that paint shows the growing duration. The constructor restores the last stored entry and
 * resumes the thread if that entry was still running.
 */
package jalvirex;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import whl.DBManager;

public class MainDisplay extends Canvas implements CommandListener, Runnable {

    // ///////////////////////////////////////////////////////////////////////////
    // Application MIDLET
    private MTK midlet;

    Thread runner;

    private Command start = new Command("Start", Command.BACK, 1);
    private Command stop = new Command("Stop", Command.BACK,2);
    private Command about = new Command("About", Command.ITEM, 4);
    private Command list = new Command("Edit", Command.ITEM, 3);
    private Command purge = new Command("Purge All", Command.ITEM, 4);
    private Command send = new Command("Sendmail", Command.ITEM, 5);
    private Command exit = new Command("Exit", Command.ITEM,6);
    private Duration actualDuration = new Duration();
    private Image docImage;
    
    /**
     * Construct a new MainDisplay Objekt
     * 
     * @param m
     */
    public MainDisplay(MTK m) {
        midlet = m;
        try {
            jbInit();
            
            docImage = Image.createImage("/jalvirex/doc.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A size of -1 is treated as an empty list; elsewhere size()+1 is shown as the entry
        // count, so size() behaves as the index of the last entry.
        if (midlet.dList.size() == -1) {
            this.addCommand(start);
        } else {
            actualDuration = midlet.dList.getLast();
            if (actualDuration.running) {
                this.addCommand(stop);
                this.start();
            } else {
                this.addCommand(start);
            }
            // The restored entry takes the id of the last record in the store, which relies on the
            // last list entry and the last stored record being the same one.
            actualDuration.id = ((Integer) midlet.dbm.getIdVector().lastElement()).intValue();
        }

    }

    private void jbInit() throws Exception {
        this.setCommandListener(this);
        this.addCommand(about);
        this.addCommand(purge);
        this.addCommand(list);
        this.addCommand(send);
        this.addCommand(exit);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == exit) {
            MTK.quitApp();
        }
        if (command == start) {
            // With size() at 4 the list already holds five entries by the count shown on screen,
            // so an unregistered copy refuses a sixth and shows an alert that returns to this
            // canvas.
            if (MTK.registered == false && midlet.dList.size() >= 4) {
                Alert a;
                a = new Alert("Please Register",
                        "This is the not registered Version of the ProjectTimeTracker, this Version is limited to 5 entries. The registered Version cost only $5 and allows unlimited entries. Write an E-Mail to registration@vendor-site.example or take a look at www.vendor-site.example for registering the software.",
                        null, AlertType.CONFIRMATION);
                Display.getDisplay(midlet).setCurrent(a, this);
            } else {

                this.removeCommand(start);
                this.addCommand(stop);

                // Each run gets a fresh Duration: tick is called once before its text is appended
                // and again on stop, and the record id returned by append is kept so stop can
                // overwrite the same record.
                actualDuration = new Duration();

                actualDuration.tick();
                actualDuration.id = midlet.dbm.append(actualDuration.toString());
                midlet.dList.add(actualDuration);
                this.start();
            }
        }
        if (command == stop) {

            this.removeCommand(stop);
            this.addCommand(start);

            actualDuration.tick();
            midlet.dbm.set(actualDuration.id, actualDuration.toString());
            // stop only clears runner, so the thread ends at its next loop check, within a second;
            // the extra repaint draws the final state at once.
            this.stop();
            this.repaint();

        }
        if (command == list) {
            if (midlet.dList.size() == -1) {
                midlet.infoDialog = new InfoDialog(MTK.display, "INFO",
                        "List is empty", midlet.infoImage);
                midlet.infoDialog.display(midlet.displayable);

            } else {
                midlet.listDisplay.duration = actualDuration;
                // The edit screen is pointed at the last entry, size() being the last index, and
                // its title shows the entry count.
                midlet.listDisplay.pointer = midlet.dList.size();
                midlet.listDisplay.recalc();
                midlet.listDisplay
                        .setTitle("Timelist [" + (midlet.dList.size() + 1) + "]");
                Display.getDisplay(midlet).setCurrent(midlet.listDisplay);

            }
        }
        if (command == purge) {
            actualDuration = new Duration();
            // The record store is deleted and reopened empty under the same name and the list is
            // replaced, so ids held by earlier Duration objects no longer match stored records.
            midlet.dbm.delete();
            midlet.dbm = new DBManager(MTK.dbName);
            midlet.dList = new DurationList();
            midlet.dList.recalcAll();
            this.removeCommand(stop);
            this.addCommand(start);
            this.repaint();
            midlet.infoDialog = new InfoDialog(MTK.display, "INFO",
                    "Deleted local database.", midlet.infoImage);
            midlet.infoDialog.display(midlet.displayable);
        }
        if (command == about) {
            Alert a = new Alert("About");
            if (MTK.registered == false) {
                a.setString("MobileTimeKeeper V1.3 is shareware ! \n Please register for $5 at:\nwww.vendor-site.example/indexe.htm");
            } else {
                a.setString("MobileTimeKeeper V1.3 \n by Max Example \nwww.vendor-site.example\n\nThanks for registering the software !");
            }
            try {
                Image img = Image.createImage("/jalvirex/about.png");
                a.setImage(img);
            } catch (IOException e1) {
            }
            Display.getDisplay(midlet).setCurrent(a, this);

        }
        if (command == send) {
            Display.getDisplay(midlet).setCurrent(midlet.sendmailDisplay);

        }
    }

    public void start() {
        if (runner == null) {
            // A thread is created only when none is registered, so repeated starts do not spawn a
            // second repaint loop.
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
        // The loop runs only while this thread is still the registered runner; setting runner to
        // null or to a newer thread ends it after the current sleep.
        while (runner == thisThread) {
            try {
                this.repaint();
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
    }

    public void paint(Graphics g) {
        // The canvas size is used as the drawing area.
        int w = getWidth();
        int h = getHeight();
        g.drawImage(Duration.getStaticImage(w, h), 0, 0, Graphics.TOP | Graphics.LEFT);
        // The current entry's image sits 3 pixels from the left and 4 above the bottom. The total
        // of all entries is drawn near the top and the current duration near the bottom, both in
        // the same right-hand column.
        g.drawImage(actualDuration.getCurrentImage(), 3, h - 4, Graphics.BOTTOM | Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Both durations are centred in the DURATIONWIDTH wide column at the right edge.
        g.drawString(actualDuration.getDuration(), w - 1 - Duration.DURATIONWIDTH / 2, h - 11,
                Graphics.BASELINE | Graphics.HCENTER);
        g.drawString(midlet.dList.getAll(), w - 1 - Duration.DURATIONWIDTH / 2, 18,
                        Graphics.BASELINE | Graphics.HCENTER);
        g.drawString("#" + (midlet.dList.size()+1), 12, 10,Graphics.BASELINE | Graphics.LEFT);
        // The document icon appears only when the current entry has a non-empty note.
        if (actualDuration.getNote().length() != 0) {
            g.drawImage(docImage, 4, 3, Graphics.TOP | Graphics.LEFT);
        }

    }
}
