import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

/**
 * Test helper: runs MainMidlet in headless MicroEmulator and uses it as a person would, through
 * the commands and lists on the screen and the calendar canvas.
 */
class Phone {
    static {
        // Starts the headless emulator once per JVM, before any test builds a Phone. The JAD
        // properties are read from the built manifest.
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "MainMidlet",
            "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
    }

    final MainMidlet midlet;

    /** Starts the MIDlet on the record stores as they are. */
    Phone() throws Exception {
        midlet = new MainMidlet();
        org.microemu.MIDletBridge.setCurrentMIDlet(midlet);
        // startApp runs here on the test thread. settle then waits for what it queued on the event
        // thread.
        midlet.startApp();
        settle();
    }

    /** Starts the MIDlet on empty record stores. */
    static Phone fresh() throws Exception {
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores returns null when no store exists.
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
        return new Phone();
    }

    /** Runs the action where the phone runs its events, then waits until all it queued is done. */
    static void settle(final Runnable action) throws InterruptedException {
        final Object done = new Object();
        // The lock is taken before queuing, so the notify cannot run before wait has released it
        // and be lost.
        synchronized (done) {
            MainMidlet.display.callSerially(new Runnable() {
                public void run() {
                    action.run();
                    // Queued from inside the action, so it runs only after everything the action
                    // queued before it.
                    MainMidlet.display.callSerially(new Runnable() {
                        public void run() {
                            synchronized (done) {
                                done.notify();
                            }
                        }
                    });
                }
            });
            // The wait gives up after 5 s without failing. A stuck event thread then shows as a
            // failed assertion rather than a hang.
            done.wait(5000);
        }
    }

    static void settle() throws InterruptedException {
        settle(new Runnable() {
            public void run() {
            }
        });
    }

    Displayable current() throws InterruptedException {
        settle();
        return MainMidlet.display.getCurrent();
    }

    /** Picks an entry of the current list, or else presses the command with that label. */
    Phone choose(String label) throws Exception {
        Displayable d = current();
        Command command = null;
        if (d instanceof List) {
            List list = (List) d;
            for (int i = 0; i < list.size(); i++) {
                // The last matching entry wins, and a list entry wins over a command with the same
                // label.
                if (list.getString(i).equals(label)) {
                    list.setSelectedIndex(i, true);
                    command = List.SELECT_COMMAND;
                }
            }
        }
        // Commands and listener are read through reflection on methods declared by Displayable.
        Vector commands = (Vector) call(d, "getCommands");
        for (int i = 0; command == null && i < commands.size(); i++) {
            if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
                command = (Command) commands.elementAt(i);
            }
        }
        if (command == null) {
            throw new AssertionError("no " + label + " on " + d.getTitle());
        }
        final CommandListener listener = (CommandListener) call(d, "getCommandListener");
        final Command pressed = command;
        final Displayable on = d;
        settle(new Runnable() {
            public void run() {
                // Runs on the event thread, like a real key press, and settle waits for what
                // follows from it.
                listener.commandAction(pressed, on);
            }
        });
        return this;
    }

    /** The menu entry by its index in Messages. */
    Phone choose(int message) throws Exception {
        return choose(Messages.messages[message]);
    }

    /** The texts of the current form or the entries of the current list. */
    String text() throws Exception {
        Displayable d = current();
        StringBuffer text = new StringBuffer();
        if (d instanceof List) {
            for (int i = 0; i < ((List) d).size(); i++) {
                text.append(((List) d).getString(i)).append('\n');
            }
        } else {
            for (int i = 0; i < ((Form) d).size(); i++) {
                Item item = ((Form) d).get(i);
                // A label goes on its own line and StringItem text follows without a separator.
                // Expected strings in the tests depend on this layout.
                text.append(item.getLabel() != null ? item.getLabel() + "\n" : "");
                text.append(item instanceof StringItem ? ((StringItem) item).getText() : "");
            }
        }
        return text.toString();
    }

    void key(int gameAction, boolean repeated) {
        // Calls the canvas directly on the test thread, without settle.
        int code = midlet.controller.getKeyCode(gameAction);
        if (repeated) {
            midlet.controller.keyRepeated(code);
        } else {
            midlet.controller.keyPressed(code);
        }
    }

    /** The centre of a day's cell in the month on the screen. */
    int[] cell(int day) throws Exception {
        CalendarView view = midlet.controller.view;
        // firstColumn is the column of day 1. With firstColumn 3, day 10 gives index 12: row 1,
        // column 5.
        int index = day - 1 + ((Integer) get(view, "firstColumn")).intValue();
        return new int[]{((Integer) get(view, "gridOffsetX")).intValue() + index % 7 * view.cellWidth + view.cellWidth / 2,
            ((Integer) get(view, "gridTop")).intValue() + index / 7 * view.cellHeight + view.cellHeight / 2};
    }

    void tap(int day) throws Exception {
        int[] xy = cell(day);
        midlet.controller.pointerPressed(xy[0], xy[1]);
        midlet.controller.pointerReleased(xy[0], xy[1]);
    }

    /** The colour that the screen shows at a day's cell, beside its number. */
    int colour(int day) throws Exception {
        int[] xy = cell(day);
        // Three pixels in from the cell's top left corner, off the day number.
        return pixel(xy[0] - midlet.controller.view.cellWidth / 2 + 3, xy[1] - midlet.controller.view.cellHeight / 2 + 3);
    }

    int pixel(int x, int y) {
        // Masking drops the alpha byte, so tests compare plain 0xRRGGBB values.
        return screen()[y * midlet.controller.getWidth() + x] & 0xffffff;
    }

    /** What the calendar shows, pixel by pixel. */
    int[] screen() {
        Canvas canvas = midlet.controller;
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        // Paints into a fresh image on each call, so the result shows the current state without
        // waiting for a repaint.
        midlet.controller.paint(image.getGraphics());
        int[] rgb = new int[canvas.getWidth() * canvas.getHeight()];
        image.getRGB(rgb, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
        return rgb;
    }

    /** Day number of a date, as the profiles store it. */
    static short day(int year, int month, int date) {
        // month is 1-based here, while monthStart takes a 0-based month and gives the day number
        // of the 1st.
        return (short) (DateUtils.monthStart(year, month - 1) + date - 1);
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField only finds fields declared by the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object call(Displayable d, String name) throws Exception {
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }
}
