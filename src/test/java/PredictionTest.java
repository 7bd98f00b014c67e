/*
 * Checks cycle prediction on the calendar and Forecast screens for profiles with chosen marks, and
 * directly on CycleHistory.planNextCycle and CodeWriter.analyze. history writes mark day numbers
 * between the two sentinels of a new CycleHistory, and phone swaps that history in as the first
 * profile. FIRST is the day number of the current month's 1st, so date n on screen is FIRST + n -
 * 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class PredictionTest {
    static final Calendar NOW = Calendar.getInstance();
    static final short FIRST = DateUtils.monthStart(NOW.get(Calendar.YEAR), NOW.get(Calendar.MONTH));

    /** Gives the profile these cycle starts, between its two sentinels. */
    static CycleHistory history(int... days) {
        CycleHistory history = new CycleHistory("#1");
        // Two entries more than the marks: index 0 stays as the constructor set it, and the last
        // entry holds 0x7fff.
        history.count = days.length + 2;
        for (int i = 0; i < days.length; i++) {
            history.values[i + 1] = (short) days[i];
        }
        history.values[days.length + 1] = 0x7fff;
        return history;
    }

    static Phone phone(int... days) throws Exception {
        Phone phone = Phone.fresh();
        phone.midlet.profiles.frames.setElementAt(history(days), 0);
        phone.midlet.controller.view.refresh();
        return phone;
    }

    @Test
    public void marksAboutACycleApartPredictThePeriodOvulationAndInfertileDays() throws Exception {
        // Gaps of 28 and 28 put the next start at FIRST - 10 + 28 = FIRST + 18, the 19th. The 4th
        // is FIRST + 3, which is cycle day 14 counted from FIRST - 10. The 20th is day 2 of the
        // predicted cycle, hence 2/28 in the title.
        Phone phone = phone(FIRST - 66, FIRST - 38, FIRST - 10);
        assertEquals(0x00ff00, phone.colour(4));
        assertEquals(0x7070ff, phone.colour(12));
        assertEquals(CalendarView.blendColor(0xff0000, 0xffc0c0, 1, 5), phone.colour(19));
        phone.tap(20);
        assertTrue(phone.midlet.controller.getTitle().endsWith("  2/28  #1"));

        phone = Phone.fresh();
        assertEquals(0xffffff, phone.colour(12));
        assertFalse(phone.midlet.controller.getTitle().contains("/"));
    }

    @Test
    public void forecastShowsTheRangesAfterTheLastMarkTheLengthBetweenTwoAndNothingElsewhere() throws Exception {
        Phone phone = phone(FIRST - 66, FIRST - 38, FIRST - 10);
        phone.tap(20);
        phone.choose(13);
        assertEquals("Cycles: 2, lengths: 28. Expected length: 28. likely: 28. possible: 26-30. Ovulation on day: 14. ",
                phone.text());

        // Date 10 lies between the marks FIRST + 1 and FIRST + 29, so only that cycle's length,
        // 28, is shown.
        phone = phone(FIRST + 1, FIRST + 29);
        phone.tap(10);
        phone.choose(13);
        assertEquals("Cycle length: 28. Ovulation on day: 14. ", phone.text());

        phone = Phone.fresh();
        phone.choose(13);
        assertEquals(Messages.messages[30], phone.text());
    }

    @Test
    public void planNextCycleLeavesASpanWithoutNeighboursOrWithAnImplausibleLengthBlank() {
        CodeWriter span = new CodeWriter();
        assertEquals(0, new CycleHistory("#1").planNextCycle((short) 1000, span));
        assertTrue(span.outOfRange);
        assertEquals(31, span.current);

        // The result is the start of the day's cycle minus the day, 1000 - 1005 = -5; a single
        // 15-day gap is flagged outOfRange.
        assertEquals(-5, history(1000, 1015).planNextCycle((short) 1005, span));
        assertTrue(span.outOfRange);
        assertEquals(15, span.current);
    }

    @Test
    public void planNextCycleCountsWholeCyclesBackFromTheFirstMarkAndOnFromTheLast() {
        CodeWriter span = new CodeWriter();
        // 1000 - 30 = 970 starts the cycle holding 972, so the result is -2; 1030 + 2 × 30 = 1090
        // starts the cycle holding 1102, so it is -12.
        assertEquals(-2, history(1000, 1030).planNextCycle((short) 972, span));
        assertEquals(30, span.current);
        assertEquals(1, span.count);
        assertFalse(span.outOfRange);
        assertEquals(-12, history(1000, 1030).planNextCycle((short) 1102, span));
        assertEquals(30, span.current);
    }

    @Test
    public void cleverGuessSplitsTheSpanBetweenTwoMarksIntoCyclesNearTheAverage() {
        CodeWriter span = new CodeWriter();
        CycleHistory history = history(1000, 1057);
        // The 57 days from 1000 to 1057 split into 28 + 29, so 1030 falls in the second cycle,
        // which starts at 1028: -2.
        assertEquals(0, history.planNextCycle((short) 1000, span));
        assertEquals(28, span.current);
        assertEquals(-2, history.planNextCycle((short) 1030, span));
        assertEquals(29, span.current);
        assertFalse(span.empty);
        assertFalse(span.outOfRange);
    }

    @Test
    public void analyzeWidensTheRangeByAMarginThatShrinksWithMoreSamples() {
        CodeWriter span = new CodeWriter();
        // No samples give 28 ± 3 and bounds of 28 ± 1; samples from 26 to 30 widen the bounds to
        // them.
        span.analyze(28, 0, new int[0]);
        assertEquals(25, span.low);
        assertEquals(31, span.high);
        assertEquals(27, span.lowerBound);
        assertEquals(29, span.upperBound);

        span.analyze(28, 2, new int[]{27, 29});
        assertEquals(25, span.low);
        assertEquals(31, span.high);
        span.analyze(28, 4, new int[]{26, 30, 27, 29});
        assertEquals(25, span.low);
        assertEquals(31, span.high);
        assertEquals(26, span.lowerBound);
        assertEquals(30, span.upperBound);
        span.analyze(40, 3, new int[]{26, 30, 28});
        assertTrue(span.outOfRange);
    }

    @Test
    public void analyzeTakesTheInnerBoundsWithoutTheExtremesFromFiveSamplesOn() {
        CodeWriter span = new CodeWriter();
        // Sorted, the samples are 24, 26, 27, 28, 29, 30, 33: low and high take the extremes, and
        // the bounds take the next values in, 26 and 30.
        span.analyze(28, 7, new int[]{28, 24, 27, 33, 29, 26, 30});
        assertEquals(0, span.margin);
        assertEquals(24, span.low);
        assertEquals(33, span.high);
        assertEquals(26, span.lowerBound);
        assertEquals(30, span.upperBound);
    }
}
