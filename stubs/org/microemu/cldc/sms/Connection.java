/*
 * Stand-in for the phone's SMS network (not part of the MIDlet). MicroEmulator opens
 * org.microemu.cldc.<protocol>.Connection for a URL; this class, ahead of microemu-jsr-120's
 * do-nothing one on the emulator's classpath, carries "sms://" messages through a folder named by
 * the system property sms.folder (default: <java.io.tmpdir>/sms), one file a message:
 *   <stamp>_to_<number>.txt              a text message, UTF-8
 *   <stamp>_to_<number>_port_<port>.bin  a binary message, its bytes
 * "sms://:PORT" receives: it takes out the oldest file for that port, whatever its number.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Passes messages through files in one shared folder: send writes each message to a part file and
 * renames it to a stamp-and-number name, while receive polls every 100 ms, taking the oldest
 * binary file for its port until close.
 */
public class Connection implements MessageConnection, ClosedConnection {

    private String number;
    private int port;
    private volatile boolean closed;

    static File folder() {
        File dir = new File(System.getProperty("sms.folder", new File(System.getProperty("java.io.tmpdir"), "sms").getPath()));
        dir.mkdirs();
        return dir;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        String target = name.substring("sms://".length());
        int colon = target.indexOf(':');
        c.number = colon < 0 ? target : target.substring(0, colon);
        c.port = colon < 0 ? 0 : Integer.parseInt(target.substring(colon + 1));
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, "sms://" + number + (port == 0 ? "" : ":" + port));
    }

    public Message newMessage(String type, String address) {
        // Any type other than BINARY_MESSAGE gives a text message here, whereas the JSR 120 API
        // throws IllegalArgumentException for an unknown type.
        Sms sms = new Sms(BINARY_MESSAGE.equals(type));
        sms.setAddress(address);
        return sms;
    }

    public int numberOfSegments(Message message) {
        // Always one segment here, whereas the JSR 120 API counts segments from the payload size.
        return 1;
    }

    public void send(Message message) throws IOException {
        Sms sms = (Sms) message;
        String target = sms.address.substring("sms://".length());
        int colon = target.indexOf(':');
        String to = colon < 0 ? target : target.substring(0, colon);
        if (to.length() == 0) {
            throw new IOException("No phone number");
        }
        String tail = sms.binary ? "_port_" + target.substring(colon + 1) + ".bin" : ".txt";
        File dir = folder();
        File part = File.createTempFile("sending", ".part", dir);
        FileOutputStream out = new FileOutputStream(part);
        try {
            out.write(sms.data);
        } finally {
            out.close();
        }
        long stamp = System.currentTimeMillis();
        while (!part.renameTo(new File(dir, stamp + "_to_" + to + tail))) {
            stamp++;
        }
    }

    public Message receive() throws IOException {
        // Only binary files match, so text messages are never received here, unlike the JSR 120
        // API.
        String tail = "_port_" + port + ".bin";
        while (!closed) {
            File oldest = null;
            long oldestStamp = Long.MAX_VALUE;
            String[] names = folder().list();
            for (int i = 0; i < names.length; i++) {
                int cut = names[i].indexOf("_to_");
                if (names[i].endsWith(tail) && cut > 0 && Long.parseLong(names[i].substring(0, cut)) < oldestStamp) {
                    oldestStamp = Long.parseLong(names[i].substring(0, cut));
                    oldest = new File(folder(), names[i]);
                }
            }
            if (oldest != null) {
                Sms sms = new Sms(true);
                sms.data = new byte[(int) oldest.length()];
                FileInputStream in = new FileInputStream(oldest);
                try {
                    for (int n = 0; n < sms.data.length; n += in.read(sms.data, n, sms.data.length - n)) {
                    }
                } finally {
                    in.close();
                }
                if (oldest.delete()) {
                    String name = oldest.getName();
                    sms.setAddress("sms://" + name.substring(name.indexOf("_to_") + 4, name.length() - tail.length()) + ":" + port);
                    return sms;
                }
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        throw new InterruptedIOException("Connection closed");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        // The JSR 120 API registers a listener for incoming messages; this stub refuses.
        throw new IOException("Not supported");
    }

    public void close() {
        closed = true;
    }

    /** One message, text or binary; text is kept as its UTF-8 bytes. */
    static class Sms implements TextMessage, BinaryMessage {
        final boolean binary;
        String address;
        byte[] data = new byte[0];
        final Date timestamp = new Date();

        Sms(boolean binary) {
            this.binary = binary;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public byte[] getPayloadData() {
            return data;
        }

        public void setPayloadData(byte[] data) {
            this.data = data;
        }

        public String getPayloadText() {
            try {
                return new String(data, "UTF-8");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public void setPayloadText(String text) {
            try {
                data = text.getBytes("UTF-8");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
