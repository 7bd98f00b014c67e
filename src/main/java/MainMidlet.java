/*
 * Runs the calendar app. The constructor loads the profile sequence from record storage, migrating
 * an older store once, and builds the menu tree over CalendarScreen; commandAction then dispatches
 * menu, form and list commands by their NumberedCommand value. Settings values write straight into
 * the current profile and refresh the view, values 100 to 199 pick or create a profile, forms show
 * help pages, statistics and span details, and SMS commands export through SmsSender or start an
 * SmsReceiver. startApp sets the static display the rest relies on, and cleanup saves the profiles
 * back under the same record name.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

public final class MainMidlet extends BaseMidlet implements CommandListener {
    /**
     * Static so SmsReceiver can queue callbacks on it. It stays null until startApp runs, so
     * startApp must come before any command handling.
     */
    static Display display;

    CalendarScreen controller = null;
    /**
     * Help pages built on first visit and then kept, indexed in the order value 16 steps through
     * them.
     */
    private Form[] forms = null;
    /**
     * Value 16 is handled like value 12: it opens the help page after the one it was pressed on.
     */
    private final NumberedCommand backCommand = new NumberedCommand(Messages.messages[12], 16);
    /**
     * Value 15 has no case, so it only leaves the calendar showing, which commandAction sets
     * before dispatching.
     */
    private final NumberedCommand helpCommand = new NumberedCommand(Messages.messages[11], 15, Command.BACK);
    /**
     * Value 41 sends to the number typed in inputField.
     */
    private final NumberedCommand confirmCommand = new NumberedCommand(Messages.messages[72], 41, Command.OK);

    /**
     * Value 6 has no case, so cancelling drops back to the calendar.
     */
    private final NumberedCommand cancelCommand = new NumberedCommand(Messages.messages[73], 6, Command.CANCEL);

    /**
     * Holds every profile as a CycleHistory frame, plus the active index and the week-start
     * setting; saveProfiles writes it back whole.
     */
    Sequence profiles = null;
    SmsReceiver smsReceiver = null;
    private Storage storage = new RecordStorage2();

    /**
     * Created by values 10 and 39 and read by value 41; smsMode records which of the two opened
     * it.
     */
    private TextField inputField;
    private boolean smsMode;
    /**
     * Set once the receiver starts and cleared by no shown code, so value 40 starts at most one
     * listener.
     */
    private boolean listening = false;

    public MainMidlet() throws IOException {
        // Current data lives in record 1 of "menstra1"; when it yields no frames, the migration
        // below runs.
        DataInputStream data = storage.read("menstra1");
        profiles = new Sequence(data);
        if (profiles.frames.size() == 0) {
            // migrate profiles from the older record store, if present
            RecordStorage oldStore = RecordStorage.open("menstral");
            if (oldStore != null) {
                Sequence newSequence = null;
                // The old store kept the sequence header in record 1 and one profile in each later
                // record. Profiles are labelled by position, e.g. lastId 3 gives "#1" and "#2".
                int lastId = oldStore.getLastRecordId();
                newSequence = new Sequence(oldStore.openStream(1), 1);
                for (int i = 2; i <= lastId; i++) {
                    CycleHistory oldProfile = new CycleHistory(oldStore.openStream(i), new StringBuffer().append("#").append(i - 1).toString());
                    newSequence.addFrame(oldProfile);
                }
                oldStore.close();
                profiles = newSequence;
                // Saving under the new name fills it, so later starts read it directly and skip
                // migration.
                saveProfiles();
            }
        }
        if (profiles.frames.size() == 0) {
            // Guarantees at least one profile, so the currentFrame() calls below have a frame to
            // read.
            profiles.addFrame(new CycleHistory("#1"));
        }
        // Must come before the menus are built, because each MenuScreen constructor adds the back
        // command as it stands at that moment.
        MenuScreen.setBackLabel(Messages.messages[9]);
        controller = new CalendarScreen(profiles);
        // Unit word appended after the numbers in the period and duration choices.
        String m = Messages.messages[44];
        // Each submenu preselects the current value: the scheme index, 0 for a Monday start,
        // period 4–6 as 0–2, duration 13–15 as 0–2, and flow. The numbers given to each
        // NumberedCommand are the case labels commandAction acts on.
        MenuScreen root = new MenuScreen("Menu",
                new NumberedCommand[]{new NumberedCommand(Messages.messages[4], 5),
                    new MenuScreen(Messages.messages[8],
                    new NumberedCommand[]{new MenuScreen(Messages.messages[14],
                        new NumberedCommand[]{new NumberedCommand(Messages.messages[48], 20),
                            new NumberedCommand(Messages.messages[49], 21)},
                        profiles.currentFrame().scheme),
                        new MenuScreen(Messages.messages[15],
                        new NumberedCommand[]{new NumberedCommand(Messages.messages[50], 22),
                            new NumberedCommand(Messages.messages[51], 23)},
                        profiles.startsOnMonday ? 0 : 1),
                        new MenuScreen(Messages.messages[16],
                        new NumberedCommand[]{new NumberedCommand(new StringBuffer().append("4 ").append(m).toString(), 25),
                            new NumberedCommand(new StringBuffer().append("5 ").append(m).toString(), 26),
                            new NumberedCommand(new StringBuffer().append("6 ").append(m).toString(), 27)},
                        profiles.currentFrame().period - 4),
                        new MenuScreen(Messages.messages[17],
                        new NumberedCommand[]{new NumberedCommand(new StringBuffer().append("13 ").append(m).toString(), 30),
                            new NumberedCommand(new StringBuffer().append("14 ").append(m).toString(), 31),
                            new NumberedCommand(new StringBuffer().append("15 ").append(m).toString(), 32)},
                        profiles.currentFrame().duration - 13),
                        new MenuScreen(Messages.messages[18],
                        new NumberedCommand[]{new NumberedCommand(Messages.messages[54], 35),
                            new NumberedCommand(Messages.messages[52], 36),
                            new NumberedCommand(Messages.messages[53], 37)},
                        profiles.currentFrame().flow)}),
                    new NumberedCommand(Messages.messages[19], 38),
                    new NumberedCommand(Messages.messages[6], 7),
                    new NumberedCommand(Messages.messages[7], 8),
                    new NumberedCommand(Messages.messages[13], 9),
                    new NumberedCommand(Messages.messages[70], 10),
                    new MenuScreen(Messages.messages[71],
                    new NumberedCommand[]{new NumberedCommand(Messages.messages[82], 39),
                        new NumberedCommand(Messages.messages[83], 40)}),
                    new NumberedCommand(Messages.messages[5], 12, Command.HELP),
                    new NumberedCommand(Messages.messages[10], 13, Command.EXIT)
                });
        // Root's direct children become commands on the calendar screen, with root as their
        // listener. attachTo then gives root the calendar as its parent and each nested menu its
        // parent's list.
        root.addChildCommands(controller);
        root.attachTo(this, controller);
    }

    private void appendCycleIcon(Form form, int front, int mid1, int mid2, String s) {
        ColorScheme cs = controller.view.colors;
        // Draws three cellh squares with 1-pixel borders on a foreground backing, e.g. cellWidth
        // 15 gives cellh 10 and a 34×12 image.
        int cellh = (controller.view.cellWidth * 2) / 3;
        Image image = Image.createImage(cellh * 3 + 4, cellh + 2);
        Graphics g = image.getGraphics();
        Repaintable gs = new GraphicsScreen(g);
        gs.fillRect(cs.foreground, 0, 0, cellh * 3 + 4, cellh + 2);
        gs.fillRect(front, 1, 1, cellh, cellh);
        gs.fillRect(mid1, cellh + 2, 1, cellh, cellh);
        gs.fillRect(mid2, cellh * 2 + 3, 1, cellh, cellh);
        // Image.createImage(image) makes an immutable copy for the ImageItem, and the new-line
        // layout keeps each swatch row on its own line.
        form.append(new ImageItem(s, Image.createImage(image), ImageItem.LAYOUT_NEWLINE_AFTER, null));
    }

    private void bindCommand(Displayable d, Command c) {
        d.addCommand(c);
        // Setting this as listener routes every command on the form to commandAction.
        d.setCommandListener(this);
    }

    private void showScreen(Displayable displayable) {
        // pick the form following the one given (or the first one)
        int i = forms != null ? forms.length - 1 : -1;
        // A displayable not among forms, such as the calendar passed by a menu help command,
        // leaves i at -1, so page 0 opens. From page 1, the next page is page 2.
        while (i >= 0 && displayable != forms[i]) {
            i--;
        }
        i++;
        if (forms == null) {
            forms = new Form[4];
        }
        if (forms[i] == null) {
            // Page 0 takes title message 14; pages 1 to 3 take messages 20 to 22.
            String title = Messages.messages[i == 0 ? 14 : i + 19];
            Form form = new Form(title);
            forms[i] = form;
            bindCommand(form, helpCommand);
            // Page 3 is last and gets no advance command, so i stays below the array length of 4.
            if (i < 3) {
                form.addCommand(backCommand);
            }
            ColorScheme colors = controller.view.colors;
            switch (i) {
                case 0:
                    // Page 0 shows three legend rows, each made of a colour, a
                    // CalendarView.blendColor mix of it with its partner, and the partner colour.
                    appendCycleIcon(form, colors.red,
                            CalendarView.blendColor(colors.red, colors.peach, 1, 2),
                            colors.peach, Messages.messages[23]);
                    appendCycleIcon(form, colors.green,
                            CalendarView.blendColor(colors.green, colors.tint, 1, 2),
                            colors.tint, Messages.messages[24]);
                    appendCycleIcon(form, colors.lightBlue,
                            CalendarView.blendColor(colors.lightBlue, colors.paleBlue, 1, 2),
                            colors.paleBlue, Messages.messages[25]);
                    break;
                case 1:
                    {
                        // Page 1 paints three sample cells w apart on a foreground backing one
                        // pixel larger than 3w by h.
                        int w = controller.view.cellWidth;
                        int h = controller.view.cellHeight;
                        Image image = Image.createImage(w * 3 + 1, h + 1);
                        Repaintable gs = new GraphicsScreen(image.getGraphics());
                        gs.fillRect(colors.foreground, 0, 0, w * 3 + 1, h + 1);
                        controller.view.paintCell(gs, colors.lightBlue, 1, 1, 12);
                        controller.view.paintCell(gs, -1, w + 1, 1, 13);
                        controller.view.paintCell(gs, colors.peach, w * 2 + 1, 1, 14);
                        form.append(Image.createImage(image));
                    }
                    form.append(new StringBuffer().append("\n").append(Messages.messages[26]).append('\n').toString());
                    break;
                case 2:
                    form.append(Messages.messages[27]);
                    break;
                case 3:
                    try {
                        // Tries the absolute resource path first, then the relative name; if both
                        // fail, the page carries text only.
                        form.append(Image.createImage("/M.gif"));
                    } catch (IOException e) {
                        try {
                            form.append(Image.createImage("M.gif"));
                        } catch (IOException ignore) {
                        }
                    }
                    // Version text comes from the MIDlet-Version application property.
                    form.append(new StringBuffer().append("Menstral ").append(getAppProperty("MIDlet-Version")).append("\n").toString());
                    form.append(new StringBuffer().append("© Sam Sample\n").append(getAppProperty("MIDlet-Info-URL")).append("\n").append(Messages.messages[28]).toString());
                    form.append(Messages.messages[3]);
                    break;
            }
        }
        display.setCurrent(forms[i]);
    }
    /**
     * Formats a range for the span page, e.g. (5,5) gives ": 5. " and (3,7) gives ": 3-7. ".
     */
    private final static String formatRange(int a, int b) {
        if (a == b) {
            return new StringBuffer().append(": ").append(a).append(". ").toString();
        }
        return new StringBuffer().append(": ").append(a).append("-").append(b).append(". ").toString();
    }

    final public void commandAction(Command cmd, Displayable dis) {
        // Casts without checking, so only NumberedCommands may reach here. Showing the calendar
        // first means any case that opens nothing else returns there.
        int v = ((NumberedCommand) cmd).getValue();
        display.setCurrent(controller);
        CalendarView view = controller.view;
        switch (v) {
            case 12:
            case 16:
                showScreen(dis);
                break;
            case 13:
                exit();
                break;
            case 5:
                view.toggleMark();
                break;
            case 20:
            case 21:
                // Values 20/21 set colour scheme 0/1.
                profiles.currentFrame().scheme = v - 20;
                view.refresh();
                break;
            case 22:
            case 23:
                // 22 selects a Monday week start, 23 the other start.
                profiles.startsOnMonday = v == 22;
                view.refresh();
                break;
            case 25:
            case 26:
            case 27:
                // Maps 25–27 to period 4–6, e.g. 26 gives 5.
                profiles.currentFrame().period = v - 25 + 4;
                view.refresh();
                break;
            case 30:
            case 31:
            case 32:
                // Maps 30–32 to duration 13–15, e.g. 31 gives 14.
                profiles.currentFrame().duration = v - 30 + 13;
                view.refresh();
                break;
            case 35:
            case 36:
            case 37:
                // Maps 35–37 to flow 0–2.
                profiles.currentFrame().flow = v - 35;
                view.refresh();
                break;
            case 7:
                {
                    CycleHistory curr = profiles.currentFrame();
                    // Builds one row per gap between consecutive values, from index 1 to count-1,
                    // so count must be at least 2 for the array size to stay non-negative.
                    String[] items = new String[curr.count - 2];
                    int[] temp = new int[3];
                    for (int i = 1; i < curr.count - 1; i++) {
                        DateUtils.toDate(curr.values[i], temp);
                        int year = temp[0];
                        // toDate gives a zero-based month, hence the +1; month and day are
                        // zero-padded to two digits.
                        int month = 1 + temp[1];
                        int date = temp[2];
                        int diff = curr.values[i + 1] - curr.values[i];
                        // Gaps of 100 or more show as --; smaller gaps are padded to two digits
                        // after four spaces.
                        items[i - 1] = new StringBuffer().append("").append(year).append(month <= 9 ? "-0" : "-").append(month).append(date <= 9 ? "-0" : "-").append(date).append(diff < 100 ? new StringBuffer().append(diff <= 9 ? "    0" : "    ").append(diff).toString() : "    --").toString();
                    }
                    // Values from 200 up match no case and fail the 100–199 test below, so picking
                    // a row only returns to the calendar.
                    NumberedCommand[] commands = makeItems(items, 200);
                    MenuScreen menu = new MenuScreen(Messages.messages[38], commands,
                            profiles.frames.size() > 0 ? profiles.frames.size() - 1 : 0);
                    menu.attachTo(this, dis);
                    display.setCurrent(menu.list);
                }
                break;
            case 8:
                {
                    Form form = new Form(Messages.messages[7]);
                    bindCommand(form, helpCommand);
                    int[] temp = new int[3];
                    CycleHistory curr = profiles.currentFrame();
                    // collectGaps fills gapsBefore and returns how many it stored. computeStats
                    // turns them into the three numbers in temp, shown with labels 41 to 43, or
                    // message 45 appears when there are none.
                    int count = curr.collectGaps(curr.gapsBefore, curr.count - 2);
                    CycleHistory.computeStats(count, curr.gapsBefore, temp);
                    if (count >= 1) {
                        form.append(new StringBuffer().append("\n").append(Messages.messages[39]).append(' ').append(count).append(' ').append(Messages.messages[40]).append(": ").append(Messages.messages[41]).append(' ').append(temp[0]).append(", ").append(Messages.messages[42]).append(' ').append(temp[1]).append(", ").append(Messages.messages[43]).append(' ').append(temp[2]).append(' ').append(Messages.messages[44]).toString());
                    } else {
                        form.append(Messages.messages[45]);
                    }
                    display.setCurrent(form);
                }
                break;
            case 38:
                {
                    int size = profiles.frames.size();
                    String[] items = new String[size + 1];
                    for (int i = 0; i < size; i++) {
                        CycleHistory frame = (CycleHistory) profiles.frames.elementAt(i);
                        // Rows are numbered from 1 and mark the active profile; each row's value
                        // is 100 plus its index.
                        items[i] = new StringBuffer().append("").append(i + 1).append(' ').append(frame.label).append(i == profiles.active ? new StringBuffer().append(" (").append(Messages.messages[46]).append(')').toString() : "").toString();
                    }
                    // last entry creates a new profile
                    items[size] = new StringBuffer().append("").append(size + 1).append(" (").append(Messages.messages[47]).append(')').toString();
                    // Base 100 gives the new-profile row the value 100+size, which the profile
                    // branch below treats as a request to create.
                    NumberedCommand[] commands = makeItems(items, 100);
                    MenuScreen menu = new MenuScreen(Messages.messages[19], commands, profiles.active);
                    menu.attachTo(this, dis);
                    display.setCurrent(menu.list);
                }
                break;
            case 9:
                {
                    Form form = new Form(Messages.messages[29]);
                    bindCommand(form, helpCommand);
                    // selectedSpan yields a CodeWriter; an out-of-range span gets message 30 only.
                    CodeWriter span = view.selectedSpan();
                    if (span.outOfRange) {
                        form.append(Messages.messages[30]);
                    } else {
                        if (span.empty) {
                            form.append(new StringBuffer().append(Messages.messages[31]).append(": ").append(span.current).append(". ").toString());
                        } else {
                            if (span.count > 0) {
                                // Adding back margin undoes the widening analyze applied, e.g. low
                                // 26 with margin 1 prints 27.
                                form.append(new StringBuffer().append(Messages.messages[32]).append(": ").append(span.count).append(", ").append(Messages.messages[33]).append(formatRange(span.low + span.margin, span.high - span.margin)).toString());
                            }
                            // Shows current, the inner bounds and the widened low–high range.
                            form.append(new StringBuffer().append(Messages.messages[34]).append(": ").append(span.current).append(". ").append(Messages.messages[35]).append(formatRange(span.lowerBound, span.upperBound)).append(Messages.messages[36]).append(formatRange(span.low, span.high)).toString());
                        }
                        // Prints the inner bounds after CalendarView.shiftBack, in both the empty
                        // and non-empty cases.
                        form.append(new StringBuffer().append(Messages.messages[37]).append(formatRange(view.shiftBack(span.lowerBound), view.shiftBack(span.upperBound))).toString());
                    }
                    display.setCurrent(form);
                }
                break;
            case 10:
                smsMode = false;
                {
                    Form form = new Form(Messages.messages[70]);
                    form.append(Messages.messages[80]);
                    // Phone-number input capped at 13 characters; value 41 reads it.
                    inputField = new TextField(Messages.messages[81], null, 13, TextField.PHONENUMBER);
                    form.append(inputField);
                    form.addCommand(confirmCommand);
                    form.addCommand(cancelCommand);
                    form.setCommandListener(this);
                    display.setCurrent(form);
                }
                break;
            case 39:
                smsMode = true;
                {
                    Form form = new Form(Messages.messages[82]);
                    form.append(Messages.messages[84]);
                    inputField = new TextField(Messages.messages[81], null, 13, TextField.PHONENUMBER);
                    form.append(inputField);
                    form.addCommand(confirmCommand);
                    form.addCommand(cancelCommand);
                    form.setCommandListener(this);
                    display.setCurrent(form);
                }
                break;
            case 40:
                if (!listening) {
                    // Listens on the same port that binary exports use; ImportTask runs on the UI
                    // thread for each message or for a final error.
                    smsReceiver = new SmsReceiver(38697,
                            new ImportTask(this));
                    smsReceiver.start();
                    listening = true;
                    Alert alert = new Alert(Messages.messages[83],
                            Messages.messages[87],
                            null, AlertType.INFO);
                    // FOREVER keeps the notice up until it is dismissed.
                    alert.setTimeout(Alert.FOREVER);
                    display.setCurrent(alert);
                }
                break;
            case 41:
                {
                    String number = inputField.getString();
                    // smsMode picks port 38697 for raw profile bytes; 0 selects the readable text
                    // report.
                    exportReport(number, smsMode ? 38697 : 0);
                    break;
                }
            default:
                break;
        }
        if (v < 200 && v >= 100) {
            // Handles profile picker values, e.g. with two profiles, 100 and 101 select them,
            // while 102 appends "#3" and makes it active.
            int to = v - 100;
            int len = profiles.frames.size();
            // The picker offers indexes up to len only, so a higher index throws Error.
            if (to > len) {
                throw new Error(new StringBuffer().append("set profile ").append(to).append(" among ").append(len).toString());
            }
            if (to == len) {
                profiles.frames.addElement(new CycleHistory(new StringBuffer().append("#").append(to + 1).toString()));
            }
            profiles.active = to;
            view.refresh();
        }
        controller.repaintIfNeeded();
    }

    private void exportReport(String number, int port) {
        // The alert shows while the sender works; onDone gets an AlertRunnable built from this and
        // the sender.
        Alert alert = new Alert(Messages.messages[74],
                new StringBuffer().append(Messages.messages[74]).append("...").toString(),
                null, AlertType.INFO);
        display.setCurrent(alert);
        // port 0 sends the readable report, otherwise the raw profile data
        SmsSender sender = port == 0
                ? new SmsSender(number, profiles.currentFrame().toReportText())
                : new SmsSender(number, port, profiles.toBytes());
        sender.onDone = new AlertRunnable(this, sender);
        sender.start();
    }

    /**
     * Pairs labels with consecutive values from base, e.g. three labels at base 100 give 100, 101
     * and 102.
     */
    private static NumberedCommand[] makeItems(String[] strings, int base) {
        int n;
        NumberedCommand[] items = new NumberedCommand[n = strings.length];
        for (int i = 0; i < n; i++) {
            items[i] = new NumberedCommand(strings[i], base + i);
        }
        return items;
    }

    protected final void cleanup() {
        // Any save failure is swallowed so shutdown carries on.
        try {
            saveProfiles();
        } catch (IOException ignore) {
        }
    }

    private void saveProfiles() throws IOException {
        // Rewrites the whole sequence as one blob under the name the constructor reads.
        storage.write("menstra1", profiles.toBytes());
    }

    public final void startApp() {
        // Stores the static display before showing the calendar, since commandAction, showScreen
        // and SmsReceiver rely on it.
        display = Display.getDisplay(this);
        display.setCurrent(controller);
    }
}
