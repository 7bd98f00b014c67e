/*
 * Checks how profiles are kept: saved on exit and when the phone stops the MIDlet, imported once
 * from the older packed store, listed and switched under Profiles, and shown by History and
 * Statistics. It also checks that Sequence and CycleHistory write profiles and read them back
 * unchanged. The gap and statistics helpers are checked directly with worked numbers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ProfilesTest {

    /** One profile in the packed form of the older store. */
    static byte[] packed(int bits, int... values) throws IOException {
        // The layout fed to the import: a short of setting bits, a zero short, the entry count,
        // then one short per entry, counting both sentinels.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(bits);
        out.writeShort(0);
        out.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeShort(values[i]);
        }
        return bytes.toByteArray();
    }

    static String list(String... items) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            text.append(items[i]).append('\n');
        }
        return text.toString();
    }

    @Test
    public void exitAndAStopByThePhoneSaveEveryProfileForTheNextStart() throws Exception {
        Phone phone = Phone.fresh();
        phone.tap(5);
        phone.choose(4).choose(19).choose("2 (" + Messages.messages[47] + ")");
        phone.choose(8).choose(14).choose(49);
        phone.choose(10);

        // Profile 2 was added after the first got one mark, so two frames load with the second
        // active. The first holds that mark between its sentinels, and the second keeps the Dark
        // scheme chosen while it was active.
        Sequence saved = new Phone().midlet.profiles;
        assertEquals(2, saved.frames.size());
        assertEquals(1, saved.active);
        assertEquals(3, ((CycleHistory) saved.frames.elementAt(0)).count);
        assertEquals(1, ((CycleHistory) saved.frames.elementAt(1)).scheme);

        phone = new Phone();
        phone.choose(19).choose("3 (" + Messages.messages[47] + ")");
        // destroyApp, as when the phone stops the MIDlet, must save the third profile too.
        phone.midlet.destroyApp(true);
        assertEquals(3, new Phone().midlet.profiles.frames.size());
    }

    @Test
    public void theFirstStartImportsTheOlderStoreOnceAndSavesIt() throws Exception {
        Phone.fresh();
        // This removes the menstra1 store left by the start in fresh(), since deleteRecordStore
        // throws for a missing store, so only menstral remains to import.
        RecordStore.deleteRecordStore("menstra1");
        RecordStore old = RecordStore.openRecordStore("menstral", true);
        old.addRecord(new byte[]{0, 2, 0}, 0, 3);
        // The assertions below read these bits as scheme 1 in bits 0-3, period 6 in bits 4-7,
        // duration 15 stored as 15 - 4 in bits 8-11, and flow 2 from bit 12.
        byte[] first = packed(1 | 6 << 4 | (15 - 4) << 8 | 2 << 12, 0, 20000, 20028, 0x7fff);
        old.addRecord(first, 0, first.length);
        byte[] second = packed(5 << 4 | (14 - 4) << 8, 0, 0x7fff);
        old.addRecord(second, 0, second.length);

        Sequence profiles = new Phone().midlet.profiles;
        assertEquals(2, profiles.frames.size());
        CycleHistory one = (CycleHistory) profiles.frames.elementAt(0);
        // The packed form carries no label, so imported profiles are named #1 and #2 by position.
        assertEquals("#1", one.label);
        assertEquals(20028, one.values[2]);
        assertEquals(1, one.scheme);
        assertEquals(6, one.period);
        assertEquals(15, one.duration);
        assertEquals(2, one.flow);
        assertEquals("#2", ((CycleHistory) profiles.frames.elementAt(1)).label);

        old = RecordStore.openRecordStore("menstral", false);
        old.addRecord(second, 0, second.length);
        old.closeRecordStore();
        // A record added later to the older store is not imported on the next start.
        assertEquals(2, new Phone().midlet.profiles.frames.size());
    }

    @Test
    public void profilesListsEachWithTheActiveTaggedAndTheLastEntryAddsOne() throws Exception {
        Phone phone = Phone.fresh();
        phone.choose(19);
        // Each entry reads number and label, with (active) on the current one; the last entry adds
        // a new profile and activates it.
        assertEquals(list("1 #1 (active)", "2 (new)"), phone.text());
        phone.choose("2 (new)");
        assertTrue(phone.midlet.controller.getTitle().endsWith("#2"));
        phone.choose(19);
        assertEquals(list("1 #1", "2 #2 (active)", "3 (new)"), phone.text());
        phone.choose("1 #1");
        assertTrue(phone.midlet.controller.getTitle().endsWith("#1"));
        assertEquals(0, phone.midlet.profiles.active);
    }

    @Test
    public void historyListsTheMarkedDaysWithTheGapToTheNext() throws Exception {
        Phone phone = PredictionTest.phone(Phone.day(2026, 9, 28), Phone.day(2026, 10, 26), Phone.day(2026, 11, 30));
        phone.choose(6);
        // Each line pairs a mark's date with the days to the next mark, 28 and 35 here, and shows
        // -- on the last mark.
        assertEquals(list("2026-09-28    28", "2026-10-26    35", "2026-11-30    --"), phone.text());

        phone = Phone.fresh();
        phone.choose(6);
        assertEquals("", phone.text());
    }

    @Test
    public void statisticsSumUpTheRunOfPlausibleGapsThatEndsAtTheLastMark() throws Exception {
        Phone phone = PredictionTest.phone(1000, 1045, 1073, 1103, 1129);
        phone.choose(7);
        // The gaps are 45, 28, 30 and 26; the run back from the last mark stops at 45, leaving 84
        // over 3 cycles, an average of 28. A lone 45-day gap gives Not enough data.
        assertEquals("\nLast 3 cycles: average 28, shortest 26, longest 30 days", phone.text());

        phone = PredictionTest.phone(1000, 1045);
        phone.choose(7);
        assertEquals(Messages.messages[45], phone.text());
    }

    @Test
    public void savedProfilesLoadBackUnchanged() throws Exception {
        Sequence sequence = new Sequence();
        sequence.addFrame(PredictionTest.history(1000, 1028));
        CycleHistory other = new CycleHistory("Anna");
        other.scheme = 1;
        other.period = 6;
        other.duration = 13;
        other.flow = 2;
        sequence.addFrame(other);
        sequence.active = 1;
        sequence.startsOnMonday = false;

        Sequence loaded = new Sequence(new DataInputStream(new ByteArrayInputStream(sequence.toBytes())));
        assertArrayEquals(sequence.toBytes(), loaded.toBytes());
        assertEquals(2, loaded.frames.size());
        assertEquals("Anna", ((CycleHistory) loaded.frames.elementAt(1)).label);
        assertEquals(1028, ((CycleHistory) loaded.frames.elementAt(0)).values[2]);
    }

    @Test
    public void readersRefuseACountThatOverrunsTheEntries() throws Exception {
        try {
            // The reader must throw IOException for a count of 256; fail() is reached only if the
            // constructor returns.
            new CycleHistory(new DataInputStream(new ByteArrayInputStream(packed(0, new int[256]))), "#1");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void collectGapsTakesAtMostTenPlausibleGapsAndComputeStatsRoundsTheAverage() {
        CycleHistory history = PredictionTest.history(1000, 1020, 1041, 1080, 1108, 1137, 1165, 1193, 1221, 1249,
                1277, 1305, 1333, 1361, 1389);
        int[] gaps = new int[13];
        // count - 2 is the index of the last mark, 1389, and its 14 gaps back are capped at 10.
        // From index 5, the mark 1108, the gaps are 28, 39 and 21, and the 20-day gap before them
        // is not counted.
        assertEquals(10, history.collectGaps(gaps, history.count - 2));
        assertEquals(3, history.collectGaps(gaps, 5));
        assertEquals(39, gaps[1]);
        assertEquals(21, gaps[2]);
        assertEquals(0, PredictionTest.history(1000, 1020).collectGaps(gaps, 2));

        int[] result = new int[3];
        // 28 + 29 = 57, and 57 / 2 gives 28; likewise 85 / 3 gives 28. The result holds average,
        // shortest and longest, in that order.
        CycleHistory.computeStats(2, new int[]{28, 29}, result);
        assertArrayEquals(new int[]{28, 28, 29}, result);
        CycleHistory.computeStats(3, new int[]{30, 26, 29}, result);
        assertArrayEquals(new int[]{28, 26, 30}, result);
    }
}
