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
		if (owner.received.payload != null) {
			importData(owner, owner.received.payload);
		} else {
			MainMidlet.display.setCurrent(
				new Alert(Messages.texts[76], ""+ owner.received.error, null, AlertType.ERROR));
		}
	}

	private static void importData(MainMidlet app, byte[] bytes) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
			short tag = in.readShort();
			// Rewinds to the start so the chosen reader sees the tag again.
			in.reset();

			// A leading short of 0 to 255 marks a full Sequence; anything else is read as one
			// packed CycleHistory.
			if (tag >= 0 && tag <= 255) {
				app.sequence.appendAll(new Sequence(in));
			} else {
				// A new frame is labelled by its 1-based position after the existing frames.
				CycleHistory frame = new CycleHistory(in, "#"+ (app.sequence.frames.size()+1));
				app.sequence.addFrame(frame);
			}
			MainMidlet.display.setCurrent(
					new Alert(Messages.texts[77],
							  Messages.texts[86],
							  null, AlertType.CONFIRMATION));
		} catch (IOException ex1) {
			MainMidlet.display.setCurrent(
					new Alert(Messages.texts[79],
							  "Wrong SMS format",
							  null, AlertType.ERROR));
		}
	}
}
