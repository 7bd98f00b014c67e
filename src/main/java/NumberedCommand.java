/*
 * A Command carrying an int value; each instance gets the next priority from a shared counter,
 * starting at 1.
 */
import javax.microedition.lcdui.Command;

public class NumberedCommand extends Command {
	private static int counter = 0;
	private int value;

	public NumberedCommand(String name, int value, int type) {
		super(name, type, ++counter);
		this.value = value;
	}

	public NumberedCommand(String name, int value) {
		this(name, value, Command.SCREEN);
	}

	public final int getValue() {
		return value;
	}
}
