import java.io.DataInputStream;

/**
 * Keeps the whole blob in record 1 of the named store.
 */
public final class RecordStorage2 extends Storage {

    public final void write(String name, byte[] data) {
        RecordStorage oldStore = new RecordStorage(name);
        byte[] bytes = data;
        try {
            // make sure record 1 exists before overwriting it
            int nextId = oldStore.store.getNextRecordID();
            // getNextRecordID is 1 only in an empty store. Only then is an empty record added, so
            // setRecord(1) has a target.
            for (int i = nextId; i <= 1; i++) {
                oldStore.store.addRecord(null, 0, 0);
            }
        } catch (Exception e) {
            // Failures are rethrown as Error, so write declares no checked exceptions.
            oldStore.close();
            throw new Error(e.toString());
        }
        try {
            oldStore.store.setRecord(1, bytes, 0, bytes.length);
        } catch (Exception e) {
            oldStore.close();
            throw new Error(e.toString());
        }
        oldStore.close();
    }

    public final DataInputStream read(String name) {
        RecordStorage oldStore = new RecordStorage(name);
        DataInputStream result = oldStore.openStream(1);
        oldStore.close();
        return result;
    }
}
