/*
 * Drives each user job of the MIDlet through the headless emulator and checks what its screens
 * show and what the time store holds. Each test gets a fresh emulator with an empty memory store
 * from startPhone, or relaunches the MIDlet after Phone.stored adds records. Records are read as
 * "begin;ende:note" in milliseconds, and a running entry has an end of 0. Commands are fired by
 * label, and the tests wait for the next screen because screen changes are queued.
 */
package jalvirex;

import static jalvirex.Phone.current;
import static jalvirex.Phone.message;
import static jalvirex.Phone.records;
import static jalvirex.Phone.relaunch;
import static jalvirex.Phone.screen;
import static jalvirex.Phone.start;
import static jalvirex.Phone.stored;
import static jalvirex.Phone.waitFor;
import static jalvirex.Phone.waitForTitle;
import static javax.microedition.lcdui.UserActions.changed;
import static javax.microedition.lcdui.UserActions.fire;
import static javax.microedition.lcdui.UserActions.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;

/** The jobs of the MIDlet, each driven through its screens as a user does. */
public class JobsTest {

    /**
     * Milliseconds in one hour, used to build entries whose totals read as whole hours.
     */
    private static final long HOUR = 3600000;

    private MainDisplay main;

    @Before
    public void startPhone() {
        main = start();
    }

    /**
     * Opens the Timelist from the main screen and waits until it is shown, since the switch is
     * queued.
     */
    private ListDisplayable edit() {
        fire(main, "Edit");
        return (ListDisplayable) waitFor(d -> d instanceof ListDisplayable);
    }

    /** Shows the ERROR dialog with its message, and OK on it returns to the Timelist. */
    private void refused(ListDisplayable list, String text) {
        // An ERROR dialog's message is the text of its second form item, as Phone.message reads
        // it.
        Displayable error = waitForTitle("ERROR");
        assertEquals(text, message(error));
        fire(error, "OK");
        // The refused edit must leave the same list instance in place, not a new one.
        assertSame(list, waitFor(d -> d == list));
    }

    /** A pixel of the Timelist entry image where the note icon goes. */
    private static int noteCorner(ListDisplayable list) {
        int[] rgb = new int[1];
        // Reads the single pixel at (6, 12) of the entry image, a spot that changes when a note is
        // set.
        list.iItem.getImage().getRGB(rgb, 0, 1, 6, 12, 1, 1);
        return rgb[0];
    }

    @Test
    public void startShowsTheEmptyMainScreen() {
        assertTrue(screen(main).startsWith(" --:--:--|--:--:--|#0|"));
        assertTrue(labels(main).contains("Start"));
        assertEquals(0, records().size());
    }

    @Test
    public void startStoresARunningEntryAndTicks() throws Exception {
        fire(main, "Start");
        assertTrue(labels(main).contains("Stop"));
        assertFalse(labels(main).contains("Start"));
        assertTrue(screen(main).contains("|#1|"));
        assertEquals(1, records().size());
        // A started entry is stored at once with an end of 0, so it survives a restart.
        assertTrue(((String) records().firstElement()).endsWith(";0:"));
        assertTrue(main.runner.isAlive());
    }

    @Test
    public void stopStoresTheEndUnderTheSameIdAndAddsToTheTotal() throws Exception {
        main = stored("1000;" + (1000 + HOUR) + ":");
        assertTrue(screen(main).contains("[0] 1:0:0|#1|"));
        fire(main, "Start");
        // Sleeping just over a second makes the stopped span at least one whole second long.
        Thread.sleep(1100);
        fire(main, "Stop");
        assertTrue(labels(main).contains("Start"));
        assertEquals(2, records().size());
        // The last record is parsed back to find the seconds actually stopped, since the sleep is
        // not exact.
        Duration stopped = new Duration((String) records().lastElement());
        long seconds = (stopped.ende - stopped.begin) / 1000;
        assertTrue(seconds >= 1);
        // The total adds the one-hour entry and the new span, e.g. 3600 s + 1 s reads "[0] 1:0:1",
        // and the count rises to 2.
        assertTrue(screen(main).contains("[0] 1:0:" + seconds + "|#2|"));
        assertNull(main.runner);
    }

    @Test
    public void theUnregisteredVersionStopsAtFiveEntries() {
        // Five start and stop cycles fill the five entries the unregistered version allows.
        for (int i = 0; i < 5; i++) {
            fire(main, "Start");
            fire(main, "Stop");
        }
        fire(main, "Start");
        Alert alert = (Alert) waitForTitle("Please Register");
        assertTrue(alert.getString().startsWith("This is the not registered Version"));
        // The refused sixth Start adds no record and leaves the count shown at 5.
        assertEquals(5, records().size());
        assertTrue(screen(main).contains("|#5|"));
    }

    @Test
    public void restartKeepsTheEntriesAndARunningOneRuns() {
        main = stored("1000;" + (1000 + HOUR) + ":");
        fire(main, "Start");
        MainDisplay before = main;
        fire(main, "Exit");
        // Relaunching keeps the memory record stores, so the running entry is loaded from its
        // ";0:" record and its ticking thread resumes.
        main = relaunch();
        assertTrue(main != before);
        assertTrue(labels(main).contains("Stop"));
        assertTrue(main.runner.isAlive());
        assertTrue(screen(main).contains("[0] 1:0:"));
        assertTrue(screen(main).contains("|#2|"));
        fire(main, "Stop");
        // Stopping after the relaunch writes a real end into the same record.
        assertFalse(((String) records().lastElement()).endsWith(";0:"));
    }

    @Test
    public void editShowsTheLastEntryAndSteps() {
        fire(main, "Edit");
        // Edit on an empty list shows an INFO dialog instead of the Timelist.
        Displayable info = waitForTitle("INFO");
        assertEquals("List is empty", message(info));
        fire(info, "OK");
        waitFor(d -> d == main);

        main = stored("1000;2000:first", "3000;4000:second");
        ListDisplayable list = edit();
        // The list opens on the last entry, and the title carries its 1-based position.
        assertEquals("Timelist [2]", list.getTitle());
        assertEquals("second", list.noteField.getString());
        assertEquals(new Date(3000), list.dateStart.getDate());
        assertTrue(labels(list).contains("Back"));
        // Next is offered only when a later entry exists, and Back only when an earlier one does.
        assertFalse(labels(list).contains("Next"));
        fire(list, "Back");
        assertEquals("first", list.noteField.getString());
        assertEquals(new Date(2000), list.dateEnde.getDate());
        assertTrue(labels(list).contains("Next"));
        assertFalse(labels(list).contains("Back"));
        fire(list, "Next");
        assertEquals("second", list.noteField.getString());
        fire(list, "OK");
        waitFor(d -> d == main);
    }

    @Test
    public void editingDatesStoresThemOrRefuses() {
        main = stored("1000;" + (1000 + HOUR) + ":", (1000 + 4 * HOUR) + ";" + (1000 + 5 * HOUR) + ":");
        ListDisplayable list = edit();
        fire(list, "Back");
        // A start two hours after begin lies past the first entry's end at one hour, so it is
        // refused and reset to 1000.
        list.dateStart.setDate(new Date(1000 + 2 * HOUR));
        changed(list, list.dateStart);
        refused(list, "Start time bevore End time!");
        assertEquals(new Date(1000), list.dateStart.getDate());

        list.dateEnde.setDate(new Date(0));
        changed(list, list.dateEnde);
        refused(list, "End time bevore Start time!");
        // The refused end leaves the stored record untouched.
        assertEquals("1000;" + (1000 + HOUR) + ":", records().firstElement());

        // The end is widened to three hours first, so that moving the start to one hour then keeps
        // start before end.
        list.dateEnde.setDate(new Date(1000 + 3 * HOUR));
        changed(list, list.dateEnde);
        list.dateStart.setDate(new Date(1000 + HOUR));
        changed(list, list.dateStart);
        assertEquals((1000 + HOUR) + ";" + (1000 + 3 * HOUR) + ":", records().firstElement());
        fire(list, "OK");
        waitFor(d -> d == main);
        // The first entry now spans 2 h and the second 1 h, so the total reads 3:0:0.
        assertTrue(screen(main).contains("[0] 3:0:0|#2|"));

        fire(main, "Start");
        list = edit();
        list.dateStart.setDate(new Date(5000));
        changed(list, list.dateStart);
        // While an entry runs, any date edit is refused.
        refused(list, "Time is Active, please stop first!");
    }

    @Test
    public void aNoteIsStoredAndMarksTheEntry() {
        fire(main, "Start");
        fire(main, "Stop");
        ListDisplayable list = edit();
        // The pixel is taken before the note is set, to compare against afterwards.
        int blank = noteCorner(list);
        list.noteField.setString("meeting");
        changed(list, list.noteField);
        // The note is stored after the second ':' of the record as soon as the field changes.
        assertTrue(((String) records().firstElement()).endsWith(":meeting"));
        assertTrue(noteCorner(list) != blank);
        fire(list, "OK");
        waitFor(d -> d == main);
        // Phone.screen records "note|" when the canvas draws the note icon at (4, 3).
        assertTrue(screen(main).contains("note|"));
    }

    @Test
    public void deleteRemovesTheEntryButNotARunningOne() {
        main = stored("1000;2000:", "3000;4000:");
        fire(main, "Start");
        ListDisplayable list = edit();
        // The list opens on the running third entry, which cannot be deleted.
        fire(list, "Delete");
        refused(list, "You can'nt delete running times");
        fire(list, "OK");
        waitFor(d -> d == main);
        fire(main, "Stop");
        list = edit();
        // Deleting the stopped third entry leaves the list on entry 2 of the two remaining.
        fire(list, "Delete");
        assertEquals("Timelist [2]", list.getTitle());
        assertEquals(2, records().size());
        fire(list, "Back");
        fire(list, "Delete");
        // Deleting the first entry leaves only the 3000..4000 record, shown as entry 1.
        assertEquals("Timelist [1]", list.getTitle());
        assertEquals("3000;4000:", records().firstElement());
        fire(list, "Delete");
        // Deleting the last remaining entry returns to the main screen.
        waitFor(d -> d == main);
        assertEquals(0, records().size());
        assertTrue(screen(main).contains("|#0|"));
    }

    @Test
    public void purgeAllEmptiesTheStore() {
        main = stored("1000;2000:", "3000;4000:");
        fire(main, "Purge All");
        Displayable info = waitForTitle("INFO");
        assertEquals("Deleted local database.", message(info));
        assertEquals(0, records().size());
        fire(info, "OK");
        waitFor(d -> d == main);
        assertTrue(screen(main).startsWith(" --:--:--|--:--:--|#0|"));
        fire(main, "Start");
        // After purging, Start stores a record again, so the store is still usable.
        assertEquals(1, records().size());
    }

    @Test
    public void aboutShowsTheShareware() {
        fire(main, "About");
        Alert about = (Alert) waitForTitle("About");
        assertTrue(about.getString().contains("shareware"));
        assertNotNull(about.getImage());
    }

    @Test
    public void exitEndsTheMidlet() {
        MTK midlet = MTK.instance;
        fire(main, "Exit");
        // Exiting clears MTK.instance, so Phone.current returns null.
        assertNull(MTK.instance);
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
        assertNull(current());
    }
}
