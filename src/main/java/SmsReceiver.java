/*
 * Listens on an SMS port on its own thread and hands each binary message to the UI thread: the
 * payload is stored in a field and callback is queued with Display.callSerially. An
 * InterruptedIOException ends the loop quietly; any other IOException closes the connection, sets
 * lastError with payload null, and queues callback one last time.
 */
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;

final class SmsReceiver extends Thread {

    private Runnable callback = null;
    byte[] payload = null;
    private volatile MessageConnection connection = null;
    IOException lastError = null;
    private int port;

    SmsReceiver(int port, Runnable callback) {
        this.callback = callback;
        this.port = port;
    }

    public final void run() {
        try {
            connection = (MessageConnection) Connector.open(new StringBuffer().append("sms://:").append(port).toString());
            while (true) {
                // Cleared before each wait, so the callback sees a null lastError together with a
                // received payload.
                lastError = null;
                BinaryMessage message = (BinaryMessage) connection.receive();
                payload = message.getPayloadData();
                MainMidlet.display.callSerially(callback);
            }
        } catch (InterruptedIOException e) {
            // quit
        } catch (IOException e) {
            lastError = e;
            payload = null;
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException ignore) {
                }
                connection = null;
            }
            MainMidlet.display.callSerially(callback);
        }
    }
}
