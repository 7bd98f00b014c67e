import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

final class AlertRunnable implements Runnable {
	private final SmsSender sender;
	private final MainMidlet owner;

	AlertRunnable(MainMidlet owner, SmsSender sender) {
		this.owner = owner;
		this.sender = sender;
	}

	public final void run() {
		// Runs on the display thread after the sender finishes; a null error means the send
		// completed without an exception.
		if (sender.error == null) {
			MainMidlet.display.setCurrent(
				new Alert(Messages.texts[75], Messages.texts[75],
						  null, AlertType.CONFIRMATION), owner.screen);
		} else {
			MainMidlet.display.setCurrent(
				new Alert(Messages.texts[76], ""+ sender.error, null, AlertType.ERROR), owner.screen);
		}
	}
}
