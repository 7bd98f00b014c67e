/*
 * Runs after an SMS arrives: a payload is decoded and added to the owner's profiles, and without
 * one the receiver's last error is shown. A first short of 0 to 255 means a whole Sequence to
 * append, and any other value one packed CycleHistory labelled by position.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

final class ImportTask implements Runnable {
	private final MainMidlet owner;

	ImportTask(MainMidlet owner) {
		this.owner = owner;
	}

	public final void run() {
		if (owner.smsReceiver.payload != null) {
			importData(owner, owner.smsReceiver.payload);
		} else {
			MainMidlet.display.setCurrent(
				new Alert(Messages.messages[76], ""+ owner.smsReceiver.lastError, null, AlertType.ERROR), owner.controller);
		}
	}

	private static void importData(MainMidlet app, byte[] bytes) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
			short tag = in.readShort();
			// Rewinds so the chosen reader sees the tag again; ByteArrayInputStream supports
			// reset, and its mark starts at the beginning.
			in.reset();

			if (tag >= 0 && tag <= 255) {
				app.profiles.appendAll(new Sequence(in));
			} else {
				CycleHistory frame = new CycleHistory(in, "#"+ (app.profiles.frames.size()+1));
				app.profiles.addFrame(frame);
			}
			MainMidlet.display.setCurrent(
					new Alert(Messages.messages[77],
							  Messages.messages[86],
							  null, AlertType.CONFIRMATION), app.controller);
		} catch (IOException ex1) {
			MainMidlet.display.setCurrent(
					new Alert(Messages.messages[79],
							  "Wrong SMS format",
							  null, AlertType.ERROR), app.controller);
		}
	}
}
