/*
 * Builds nested menus out of commands: each MenuScreen is itself a NumberedCommand with value -1
 * whose IMPLICIT List shows its children's labels. attachTo must run before commands arrive, since
 * it stores the MIDlet commandAction needs and the displayable Back returns to, and it hands its
 * own list to submenus as their parent. commandAction goes back on any BACK-type command, opens a
 * submenu's list, and forwards leaf commands to the MIDlet's commandAction with the parent as the
 * displayable.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class MenuScreen extends NumberedCommand implements CommandListener {

    private static Command BACK_COMMAND = new Command("Back", Command.BACK, 2);
    private Command[] children;
    public List list;
    private Displayable parent;
    private MIDlet midlet;
    private Display display;

    /**
     * Only menus built after this call get the new label, since each constructor adds the
     * BACK_COMMAND current at that time.
     */
    public static void setBackLabel(String value) {
        BACK_COMMAND = new Command(value, Command.BACK, 200);
    }

    public MenuScreen(String title, Command[] children) {
        this(title, children, 0);
    }

    public MenuScreen(String title, Command[] children, int selected) {
        super(title, -1);
        this.children = children;
        int n;
        String[] strings = new String[n = children.length];
        for (int i = 0; i < n; i++) {
            strings[i] = children[i].getLabel();
        }
        list = new List(title, List.IMPLICIT, strings, null);
        if (selected >= 0 && selected < n) {
            list.setSelectedIndex(selected, true);
        }
        list.addCommand(BACK_COMMAND);
        list.setCommandListener(this);
    }

    public final void addChildCommands(Displayable menu) {
        for (int i = 0; i < children.length; i++) {
            menu.addCommand(children[i]);
        }
        menu.setCommandListener(this);
    }

    public final void attachTo(MIDlet midlet, Displayable owner) {
        this.midlet = midlet;
        parent = owner;
        int n = children.length;
        for (int i = 0; i < n; i++) {
            if (children[i] instanceof MenuScreen) {
                ((MenuScreen) children[i]).attachTo(midlet, list);
            }
        }
    }

    final public void commandAction(Command cmd, Displayable dis) {
        if (display == null) {
            display = Display.getDisplay(midlet);
        }
        if (cmd.getCommandType() == Command.BACK) {
            display.setCurrent(parent);
            return;
        }
        // A list selection arrives with dis equal to list, so the highlighted child is used;
        // commands placed on another screen by addChildCommands arrive as themselves.
        Command child = dis == list ? children[list.getSelectedIndex()] : cmd;
        if (child instanceof MenuScreen) {
            display.setCurrent(((MenuScreen) child).list);
        } else {
            ((CommandListener) midlet).commandAction(child, parent);
        }
    }
}
