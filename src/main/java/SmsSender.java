/*
 * Sends one SMS on its own thread: port 0 selects a text message to the bare address, and any
 * other port a binary message to address:port. Failures are kept in error rather than thrown, and
 * onDone, if set, is queued on the display's event thread after the attempt.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread {
	private String address;
	private int port;
	private String text;
	private byte[] data;

	Runnable onDone;
	Exception error;

	SmsSender(String address, String text) {
		this.address = address;
		this.port = 0;
		this.text = text;
	}

	SmsSender(String address, int port, byte[] data) {
		this.address = address;
		this.port = port;
		this.data = data;
	}

	public final void run() {
		try {
			MessageConnection conn;
			Message message;
			if (port == 0) {
				conn = (MessageConnection)Connector.open("sms://"+ address);
				message = conn.newMessage(MessageConnection.TEXT_MESSAGE);
				((TextMessage)message).setPayloadText(text);
			} else {
				conn = (MessageConnection)Connector.open("sms://"+ address +':'+ port);
				message = conn.newMessage(MessageConnection.BINARY_MESSAGE);
				((BinaryMessage)message).setPayloadData(data);
			}
			// The connection is closed even when send throws; that exception still reaches error.
			try {
				conn.send(message);
			} finally {
				conn.close();
			}
		} catch (Exception ex) {
			error = ex;
		}
		if (onDone != null) MainMidlet.display.callSerially(onDone);
	}
}
