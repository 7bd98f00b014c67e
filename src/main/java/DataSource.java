import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public abstract class DataSource
{

    public DataSource()
    {
    }

    public abstract byte[] loadBytes(int i);

    public final DataInputStream openStream(int key)
    {
        byte abyte0[];
        // A null from loadBytes yields a null stream, which Sequence treats as defaults.
        if((abyte0 = loadBytes(key)) == null)
            return null;
        return (new DataInputStream(new ByteArrayInputStream(abyte0)));
    }
}
