/*
 * Names map to byte blobs: write stores one, and read returns it as a stream.
 */
import java.io.DataInputStream;

public abstract class Storage {
    public abstract void write(String name, byte[] data);
    public abstract DataInputStream read(String name);
}
