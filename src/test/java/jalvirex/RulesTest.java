/*
 * Checks the rules under the jobs without going through screens: how a Duration parses and prints
 * its "begin;ende:note" record, how tick starts, stops and restarts it, how DurationList keeps its
 * total through deletes, and how DBManager reads back records once some ids are deleted. The
 * emulator is started once for the whole class because images and record stores need it.
 */
package jalvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

import whl.DBManager;

/** The rules that the jobs rest on: the stored entry format, the tick cycle, totals and reading. */
public class RulesTest {

    @BeforeClass
    public static void emulator() {
        // Images and record stores need the MIDP host.
        Phone.start();
    }

    @Test
    public void durationParsesItsRecord() {
        // An end of 0 marks the entry as running, and a record with nothing after ':' has an empty
        // note.
        Duration running = new Duration("1000;0:");
        assertTrue(running.running);
        assertEquals(1000, running.begin);
        assertEquals("", running.getNote());

        // 1230768000000 is 1.1.2009 0:00 UTC, the time zone the tests run in.
        Duration noted = new Duration("1230768000000;1230858061000:a:b;c");
        // Only the first ':' splits off the note, so ':' and ';' may appear inside the note.
        assertFalse(noted.running);
        assertEquals("a:b;c", noted.getNote());
        assertEquals("[1]1:1:1", noted.getDuration());
        assertEquals("1230768000000;1230858061000:a:b;c", noted.toString());
        // The CSV form writes unpadded day, month and two-digit year with time, and quotes the
        // note.
        assertEquals("1.1.09 0:0:0;2.1.09 1:1:1;\"a:b;c\"", noted.toCSVString());
        try {
            new Duration("5;6");
            fail("a record without ':' is refused");
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void tickRunsStopsAndRestarts() {
        Duration d = new Duration();
        // A Duration that was never ticked shows the placeholder with a leading space.
        assertEquals(" --:--:--", d.getDuration());
        d.tick();
        assertTrue(d.running);
        assertEquals(0, d.ende);
        d.tick();
        assertFalse(d.running);
        assertTrue(d.ende >= d.begin && d.begin > 0);
        // Setting begin to 1 shows that the restart replaces begin with the current time.
        d.begin = 1;
        d.tick();
        assertTrue(d.running);
        assertEquals(0, d.ende);
        assertTrue(d.begin > 1);
    }

    @Test
    public void totalFollowsDeletes() {
        DurationList list = new DurationList();
        assertEquals("--:--:--", list.getAll());
        list.add(new Duration("0;3600000:"));
        list.add(new Duration("0;7200000:"));
        list.add(new Duration("0;10800000:"));
        // The total sums 1 h + 2 h + 3 h = 6 h, and each delete subtracts that entry's span.
        assertEquals("[0] 6:0:0", list.getAll());
        list.delete(2);
        assertEquals("[0] 3:0:0", list.getAll());
        list.delete(0);
        assertEquals("[0] 2:0:0", list.getAll());
        // With one entry left, size() reads 0, and after one more delete it reads -1 and the total
        // falls back to the placeholder.
        assertEquals(0, list.size());
        list.delete(0);
        assertEquals(-1, list.size());
        assertEquals("--:--:--", list.getAll());
    }

    @Test
    public void spansReadTheSameInAnyTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        // Spans are differences of times, so a zone two hours off UTC must not shift them, e.g.
        // 90061000 ms still reads as 1 day 1:1:1.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            assertEquals("[1]1:1:1", new Duration("1000;90062000:").getDuration());
            DurationList list = new DurationList();
            list.add(new Duration("0;3600000:"));
            list.add(new Duration("0;7200000:"));
            assertEquals("[0] 3:0:0", list.getAll());
        } finally {
            // The default zone is restored so that later tests keep the zone their times assume.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void readSkipsDeletedIds() {
        DBManager db = new DBManager("rules");
        db.append("a");
        db.append("");
        db.append("c");
        db.append("d");
        db.append("");
        // Ids start at 1, so deleting ids 2 and 3 removes "" and "c".
        db.delete(2);
        db.delete(3);
        DBManager again = new DBManager("rules");
        // A new DBManager skips the deleted ids and keeps empty records, returning ids 1, 4 and 5.
        assertEquals(Arrays.asList("a", "d", ""), again.read(null, true));
        assertEquals(Arrays.asList(1, 4, 5), again.getIdVector());
        assertTrue(new DBManager("rules").read(null, false).isEmpty());
    }
}
