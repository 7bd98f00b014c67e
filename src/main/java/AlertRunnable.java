/*
 * After a send finishes, shows a confirmation alert when the sender recorded no error, or else an
 * error alert with the exception text. Either alert then returns to the owner's controller screen.
 */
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
		if (sender.error == null) {
			MainMidlet.display.setCurrent(
				new Alert(Messages.messages[75], Messages.messages[75],
						  null, AlertType.CONFIRMATION), owner.controller);
		} else {
			MainMidlet.display.setCurrent(
				new Alert(Messages.messages[76], ""+ sender.error, null, AlertType.ERROR), owner.controller);
		}
	}
}
