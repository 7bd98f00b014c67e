/*
 * Keeps each named blob as record 1 of a record store, closing the store and wrapping any failure
 * in Error.
 */
import java.io.DataInputStream;

public final class RecordStorage2 extends Storage {

    public final void write(String name, byte[] data) {
        RecordStorage records = new RecordStorage(name);
        try {
            // make sure record 1 exists before overwriting it
            int nextId = records.store.getNextRecordID();
            // nextId is 1 only for a store with no records added yet, so one blank record is
            // created; otherwise the loop adds nothing and setRecord overwrites record 1.
            for (int i = nextId; i <= 1; i++) {
                records.store.addRecord(null, 0, 0);
            }
        } catch (Exception e) {
            records.close();
            throw new Error(e.toString());
        }
        try {
            records.store.setRecord(1, data, 0, data.length);
        } catch (Exception e) {
            records.close();
            throw new Error(e.toString());
        }
        records.close();
    }

    public final DataInputStream read(String name) {
        RecordStorage records = new RecordStorage(name);
        DataInputStream result = records.openStream(1);
        records.close();
        return result;
    }
}
