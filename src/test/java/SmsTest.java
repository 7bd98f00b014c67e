/*
 * Checks the text-message features with the sms.folder property pointing at a temporary folder
 * that acts as the network. Sent messages appear there as files named with the number and port,
 * and files written there arrive as messages for that port. Results are read from those files,
 * from the alerts the MIDlet shows and from its profiles.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SmsTest {
    @Rule
    public TemporaryFolder network = new TemporaryFolder();

    @Before
    public void useTheFolderAsTheNetwork() {
        System.setProperty("sms.folder", network.getRoot().getPath());
    }

    /** Waits for the alert with this title; the calendar must come back after it. */
    static Alert alert(Phone phone, int title) throws Exception {
        // Polls 100 times at 50 ms, about five seconds, then fails naming the title actually
        // shown.
        for (int i = 0; i < 100; i++) {
            Displayable d = phone.current();
            if (d instanceof Alert && d.getTitle().equals(Messages.messages[title])) {
                return (Alert) d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no alert " + Messages.messages[title] + " but " + phone.current().getTitle());
    }

    static Phone dismiss(Phone phone) throws Exception {
        return phone.choose(Alert.DISMISS_COMMAND.getLabel());
    }

    static void send(Phone phone, String number) throws Exception {
        ((TextField) ((Form) phone.current()).get(1)).setString(number);
        phone.choose(72);
    }

    File message(String name) throws Exception {
        // Waits until a file without the .part suffix exists, then requires exactly one file whose
        // name, from its first underscore on, matches.
        for (int i = 0; i < 100 && network.getRoot().list(new java.io.FilenameFilter() {
            public boolean accept(File dir, String file) {
                return !file.endsWith(".part");
            }
        }).length == 0; i++) {
            Thread.sleep(50);
        }
        String[] names = network.getRoot().list();
        assertEquals(1, names.length);
        assertEquals(name, names[0].substring(names[0].indexOf('_')));
        return new File(network.getRoot(), names[0]);
    }

    @Test
    public void sendReportSendsTheMarkedDaysAsTextAndAnEmptyNumberFails() throws Exception {
        Phone phone = PredictionTest.phone(Phone.day(2026, 10, 26), Phone.day(2026, 11, 30));
        phone.choose(70);
        send(phone, "5550123");
        alert(phone, 75);
        // The report is a title line and a blank line, then the year and the marked days.
        assertEquals("Menstral\n\n2026: 26/10 30", new String(Files.readAllBytes(message("_to_5550123.txt").toPath()), "UTF-8"));
        dismiss(phone);
        assertSame(phone.midlet.controller, phone.current());

        phone.choose(70);
        // An empty number ends in the Error alert instead.
        send(phone, "");
        alert(phone, 76);
    }

    @Test
    public void sendDataSendsTheProfilesToPort38697() throws Exception {
        Phone phone = PredictionTest.phone(1000, 1028);
        phone.choose(71).choose(82);
        send(phone, "5550123");
        alert(phone, 75);
        // Data goes as a binary message to port 38697 and matches Sequence.toBytes() byte for
        // byte.
        assertArrayEquals(phone.midlet.profiles.toBytes(), Files.readAllBytes(message("_to_5550123_port_38697.bin").toPath()));
    }

    @Test
    public void receiveDataImportsEachMessageForPort38697() throws Exception {
        Phone phone = Phone.fresh();
        phone.choose(71).choose(83);
        assertEquals(Messages.messages[87], alert(phone, 83).getString());
        SmsReceiver receiver = phone.midlet.smsReceiver;
        dismiss(phone);
        phone.choose(71).choose(83);
        // Choosing Receive data again reuses the running receiver and returns to the calendar
        // without the waiting alert.
        assertSame(receiver, phone.midlet.smsReceiver);
        assertSame(phone.midlet.controller, phone.current());

        Sequence two = new Sequence();
        two.addFrame(new CycleHistory("Anna"));
        two.addFrame(new CycleHistory("Berta"));
        Files.write(new File(network.getRoot(), "1_to_5550123_port_38697.bin").toPath(), two.toBytes());
        alert(phone, 77);
        dismiss(phone);
        assertEquals(3, phone.midlet.profiles.frames.size());
        assertEquals("Berta", ((CycleHistory) phone.midlet.profiles.frames.elementAt(2)).label);

        // A message in the older packed form is imported too, and is named #4 by its position.
        Files.write(new File(network.getRoot(), "2_to_5550123_port_38697.bin").toPath(), ProfilesTest.packed(5 << 4 | 10 << 8, 0, 0x7fff));
        alert(phone, 77);
        dismiss(phone);
        assertEquals("#4", ((CycleHistory) phone.midlet.profiles.frames.elementAt(3)).label);

        Files.write(new File(network.getRoot(), "3_to_5550123_port_38697.bin").toPath(), new byte[]{1});
        alert(phone, 79);

        dismiss(phone).choose(71).choose(82);
        send(phone, "5550199");
        // Sending the four profiles writes a message for port 38697 into the same folder, so the
        // running receiver imports it as well: 4 + 4 = 8 profiles, with up to three alerts left to
        // dismiss.
        for (int i = 0; i < 100 && phone.midlet.profiles.frames.size() < 8; i++) {
            Thread.sleep(50);
        }
        assertEquals(8, phone.midlet.profiles.frames.size());
        for (int i = 0; i < 3 && phone.current() != phone.midlet.controller; i++) {
            dismiss(phone);
        }
        assertSame(phone.midlet.controller, phone.current());
    }
}
