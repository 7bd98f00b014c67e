/*
 * Subclasses supply the raw bytes for a record key; openStream wraps them for typed reading and
 * returns null when none exist.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public abstract class DataSource
{

    public DataSource()
    {
    }

    public abstract byte[] loadBytes(int record);

    public final DataInputStream openStream(int key)
    {
        byte[] bytes = loadBytes(key);
        if(bytes == null)
            return null;
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }
}
