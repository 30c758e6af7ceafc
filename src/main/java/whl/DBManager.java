/*
 * Wraps one RMS record store, opened or created by name in the constructor, and stores each entry
 * as a string in the platform's default byte encoding. read walks record ids upward from 1,
 * skipping ids of deleted records, and collects strings and their ids in two parallel vectors;
 * append also adds its new id to the id vector. Most store failures are caught and dropped, so
 * write, set and delete simply have no effect when the store call fails.
 */
package whl;

import java.util.Vector;

import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class DBManager {
    private RecordStore db;
    private String storeName;
    /**
     * Record ids in the same order as the strings read and appended; entries are only added, or
     * removed by delete(Integer).
     */
    private Vector idVector=new Vector();

    public DBManager(String name) {
        storeName=name;
        try {
            db = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
        }
    }

    public Vector getIdVector() {
        // Returns the internal vector itself, so callers see later changes.
        return idVector;
    }

    public Vector read(Gauge gauge, boolean running) {
        Vector records = new Vector();
        String data;
        int id=1;
        try {
            if (db.getNumRecords() != 0) {
                // i counts records found and id is the candidate record id; they drift apart at
                // each gap. With ids 1 and 3 and 2 deleted: id 1 gives i=1, id 2 throws and is
                // skipped, id 3 gives i=2, which equals the record count and returns.
                for (int i = 0; i<=db.getNumRecords() && running; ) {
                    try {
                        byte[] record = db.getRecord(id);
                        // getRecord returns null for a record with no data, which reads as "".
                        data = record == null ? "" : new String(record);
                        records.addElement(data);
                        idVector.addElement(new Integer(id));
                        i++;
                        if (i==db.getNumRecords()) {
                            return records;
                        }
                        id++;
                        if (gauge != null) {
                            gauge.setValue(i * 100 / db.getNumRecords());
                        }
                    } catch (RecordStoreFullException e) {
                    } catch (RecordStoreException rx) {
                        // deleted record ids leave gaps, skip them
                        id++;
                    }
                }
            }
        } catch (RecordStoreNotOpenException e) {
        }
        return records;
    }

    public void write(Vector data, Gauge gauge) {

        try {

            for (int i=0; i<data.size(); i++) {
                String s = (String) data.elementAt(i);
                byte[] bytes = s.getBytes();
                // The store assigns the new ids, and unlike append this method does not add them
                // to idVector.
                db.addRecord(bytes, 0, bytes.length);
                if (gauge != null) {
                    gauge.setValue(i * 100 / data.size());
                }
            }
        } catch (Exception e) {
        }
    }

    public void set(int index, String data) {

        try {

            byte[] bytes = data.getBytes();
            // index is a record id, not a position in the vectors from read.
            db.setRecord(index, bytes, 0, bytes.length);

        } catch (Exception e) {
        }
    }

    public void delete(int index) {
        try {
            // getRecord throws for an unknown id, so deleteRecord is never reached for it.
            db.getRecord(index);
            db.deleteRecord(index);
        } catch (Exception e) {
        }
    }
    public void delete(Integer index) {
        delete(index.intValue());
        // Removes by equals on the Integer value, not by position.
        idVector.removeElement(index);
    }

    public void delete() {
        try {

            db.closeRecordStore();
            // RMS deletes only a closed store, so it is closed first; db is not reopened
            // afterwards.
            RecordStore.deleteRecordStore(storeName);


        } catch (Exception e) {
        }
    }

    public int append(String data) {
        int id=-1;
        try {
            byte[] bytes = data.getBytes();
            // Returns the new record id, or -1 if adding failed.
            id=db.addRecord(bytes, 0, bytes.length);
            idVector.addElement(new Integer(id));
        } catch (Exception e) {
        }
        return id;
    }
}
