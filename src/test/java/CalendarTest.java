/*
 * Drives a freshly started calendar through Phone and checks what the canvas draws: the title and
 * selection on opening, key and pointer navigation, marking, and the redraw after each setting.
 * Each test starts on empty stores with today selected. Days are addressed either by date in the
 * shown month, through Phone.cell, or by stored day number. Results are read from the profile's
 * values or from pixels of a painted copy of the screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CalendarTest {
    static final Calendar NOW = Calendar.getInstance();
    /**
     * Calendar.MONTH counts from 0 while Phone.day takes 1 to 12, hence the + 1.
     */
    static final short TODAY = Phone.day(NOW.get(Calendar.YEAR), NOW.get(Calendar.MONTH) + 1, NOW.get(Calendar.DAY_OF_MONTH));

    static boolean marked(Phone phone, int day) {
        CycleHistory profile = phone.midlet.profiles.currentFrame();
        // A day counts as marked only when the entry found at or before it holds exactly that day.
        return profile.values[profile.findIndexAtOrBefore(day)] == day;
    }

    static String month(Phone phone) {
        String title = phone.midlet.controller.getTitle();
        return title.substring(0, title.indexOf("  "));
    }

    /** The colour of the header cell above a column. */
    static int header(Phone phone, int column) throws Exception {
        // The day 1 - firstColumn + column falls in that column of the first grid row; only its x
        // is used, and y = 2 reads the header row.
        int[] xy = phone.cell(1 - ((Integer) Phone.get(phone.midlet.controller.view, "firstColumn")).intValue() + column);
        return phone.pixel(xy[0], 2);
    }

    @Test
    public void opensOnTheCurrentMonthWithTodaySelected() throws Exception {
        Phone phone = Phone.fresh();
        assertEquals(Messages.messages[57 + NOW.get(Calendar.MONTH)] + " " + NOW.get(Calendar.YEAR) + "    #1",
                phone.midlet.controller.getTitle());
        int[] xy = phone.cell(NOW.get(Calendar.DAY_OF_MONTH));
        assertEquals(0x000000, phone.pixel(xy[0] - phone.midlet.controller.view.cellWidth / 2 - 1, xy[1]));
        assertEquals(0xf0f0f0, header(phone, 0));
        assertEquals(0x800000, header(phone, 5));
        assertEquals(0x800000, header(phone, 6));
    }

    @Test
    public void keysMoveTheSelectionAndFireMarksIt() throws Exception {
        Phone phone = Phone.fresh();
        phone.key(Canvas.RIGHT, false);
        phone.key(Canvas.DOWN, false);
        phone.key(Canvas.FIRE, false);
        // Right then down moves one day and one week, TODAY + 1 + 7 = TODAY + 8; up and two lefts
        // then give + 8 - 7 - 2, which is TODAY - 1.
        assertTrue(marked(phone, TODAY + 8));
        phone.key(Canvas.UP, false);
        phone.key(Canvas.LEFT, false);
        phone.key(Canvas.LEFT, false);
        phone.key(Canvas.FIRE, false);
        assertTrue(marked(phone, TODAY - 1));

        String month = month(phone);
        phone.key(Canvas.DOWN, true);
        assertNotEquals(month, month(phone));
        phone.key(Canvas.UP, true);
        assertEquals(month, month(phone));
    }

    @Test
    public void aTapSelectsATapOnTheSelectedDayMarksItAndADragMoves() throws Exception {
        Phone phone = Phone.fresh();
        // Today is already selected on opening, so another date is tapped to show that a first tap
        // only selects.
        int day = NOW.get(Calendar.DAY_OF_MONTH) == 10 ? 11 : 10;
        // Here first + day is the stored number of date day; Calendar.MONTH goes in zero-based
        // here, unlike the month given to Phone.day.
        short first = (short) (DateUtils.monthStart(NOW.get(Calendar.YEAR), NOW.get(Calendar.MONTH)) - 1);
        phone.tap(day);
        assertFalse(marked(phone, first + day));
        phone.tap(day);
        assertTrue(marked(phone, first + day));

        int[] from = phone.cell(day);
        int[] to = phone.cell(day + 2);
        phone.midlet.controller.pointerPressed(from[0], from[1]);
        phone.midlet.controller.pointerDragged(to[0], to[1]);
        phone.midlet.controller.pointerReleased(to[0], to[1]);
        phone.key(Canvas.FIRE, false);
        assertTrue(marked(phone, first + day + 2));
    }

    @Test
    public void markDayMarksAndUnmarksTheSelectedDayAndRepaintsThePredictions() throws Exception {
        Phone phone = Phone.fresh();
        phone.tap(5);
        assertEquals(0xffffff, phone.colour(6));
        phone.choose(4);
        assertEquals(0xff0000, phone.colour(5));
        assertEquals(CalendarView.blendColor(0xff0000, 0xffc0c0, 2, 5), phone.colour(6));
        phone.choose(4);
        assertEquals(0xffffff, phone.colour(5));
        assertEquals(0xffffff, phone.colour(6));
    }

    @Test
    public void eachSettingChangesTheCalendarAtOnce() throws Exception {
        Phone phone = Phone.fresh();
        phone.tap(5);
        phone.choose(4);
        // Pairs of a Settings entry and the choice to take; a negative second value is a day
        // count, picked as the entry n days, so -4 under Period chooses 4 days.
        int[][] choices = {{14, 49}, {15, 51}, {16, -4}, {17, -13}, {18, 52}, {18, 53}, {14, 48}};
        for (int i = 0; i < choices.length; i++) {
            int[] before = phone.screen();
            phone.choose(8).choose(choices[i][0]);
            if (choices[i][1] < 0) {
                phone.choose(-choices[i][1] + " " + Messages.messages[44]);
            } else {
                phone.choose(choices[i][1]);
            }
            assertFalse(Messages.messages[choices[i][0]], java.util.Arrays.equals(before, phone.screen()));
        }
        assertEquals(0xf0f0f0, header(phone, 1));
        assertEquals(0x800000, header(phone, 0));
        assertEquals(0x800000, header(phone, 6));
        phone.choose(8).choose(14).choose(49);
        assertEquals(0x101010, phone.pixel(0, phone.midlet.controller.getHeight() - 1));
        // The blend's last argument is 4 here, where it was 5 before Period was set to 4 days.
        assertEquals(CalendarView.blendColor(0xff0000, 0x501010, 2, 4), phone.colour(6));
    }
}
