/*
 * Wraps a MIDP RecordStore. The constructor opens or creates the named store and turns failure
 * into Error, while open returns null when the store is missing or fails to open. loadBytes reads
 * records by id, and getLastRecordId reports the id just before the next one to be assigned.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage extends DataSource {

    public RecordStore store = null;

    public RecordStorage(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            // Failure surfaces as Error, which a catch of Exception does not catch.
            throw new Error(e.toString());
        }
    }

    protected RecordStorage() {}

    /**
     * Opens without creating, so a missing store or any record store error yields null.
     */
    public static RecordStorage open(String name) {
        RecordStorage obj = null;
        try {
            obj = new RecordStorage();
            obj.store = RecordStore.openRecordStore(name, false);
        } catch (RecordStoreNotFoundException e) {
            return null;
        } catch (RecordStoreException e) {
            return null;
        }
        return obj;
    }

    /**
     * Errors while closing are ignored.
     */
    public final void close() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public final int getLastRecordId() {
        int index = 0;
        try {
            index = store.getNextRecordID();
            // Record ids start at 1, so a store that has never had a record added yields 0.
            return index - 1;
        } catch (RecordStoreNotOpenException e) {
            throw new Error(e.toString());
        } catch (RecordStoreException e) {
            throw new Error(e.toString());
        }
    }

    public final byte[] loadBytes(int record) {
        byte[] bytes = null;
        try {
            bytes = store.getRecord(record);
        } catch (InvalidRecordIDException e) {
            // no such record
        } catch (Exception e) {
            throw new Error(e.toString());
        }
        // Stays null when the record id does not exist.
        return bytes;
    }
}
