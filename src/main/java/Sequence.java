/*
 * Holds a current index, a week-start flag and an ordered list of CycleHistory frames, read from
 * either a fixed three-byte layout or a versioned layout and written back only in the versioned
 * one; writeTo and the versioned constructor mirror each other field for field.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Sequence
{
    public int active = 0;
    public boolean startsOnMonday = true;
    public Vector frames = new Vector();
    private int minVersion = 2;
    private int version = minVersion;

    public Sequence()
    {
    }

    public Sequence(DataInput dis, int h)
        throws IOException
    {
        if(dis != null)
        {
            dis.readByte();
            // Masking with 14 keeps bits 1 to 3, so a byte of 0x0F gives active 14 and 0x01 gives
            // 0.
            active = 14 & dis.readByte();
            // A clear low bit means Monday first, the inverse of readBoolean in the versioned format.
            startsOnMonday = (dis.readByte() & 1) == 0;
        }
    }

    public Sequence(DataInput dis)
        throws IOException
    {
        if(dis != null)
        {
            short vers = dis.readShort();
            // Streams older than minVersion are consumed for the version only and leave the
            // defaults: active 0, Monday first, no frames.
            if(vers >= minVersion)
            {
                active = dis.readShort();
                startsOnMonday = dis.readBoolean();
                int nFrames = dis.readShort();
                for(int i = 0; i < nFrames; i++)
                    addFrame(new CycleHistory(dis, vers));

            }
        }
    }

    public final void addFrame(CycleHistory frame)
    {
        frames.addElement(frame);
    }

    public final byte[] toBytes()
    {
        byte arrayOfByte1[];
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            writeTo(dos);
            arrayOfByte1 = bos.toByteArray();
        }
        catch(IOException ie)
        {
            throw new Error("" + ie);
        }
        return arrayOfByte1;
    }

    private void writeTo(DataOutput dos)
        throws IOException
    {
        // Written as a short so that the versioned constructor's readShort reads it back first.
        dos.writeShort((byte)version);
        dos.writeShort(active);
        dos.writeBoolean(startsOnMonday);
        int n = frames.size();
        dos.writeShort(n);
        for(int i = 0; i < n; i++)
            ((CycleHistory)frames.elementAt(i)).writeTo(dos);

    }

    public final CycleHistory currentFrame()
    {
        // An out-of-range index is reset to 0 and kept; at least one frame must exist, or
        // elementAt throws.
        if(active >= frames.size())
        {
            active = 0;
        }
        return (CycleHistory)frames.elementAt(active);
    }

    public final void appendAll(Sequence seq)
    {
        // Frames are appended by reference, so both sequences then share the same CycleHistory
        // objects.
        Vector f = seq.frames;
        int size = f.size();
        for(int i = 0; i < size; i++)
            frames.addElement(f.elementAt(i));

    }
}
