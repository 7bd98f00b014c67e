/*
 * Converts between calendar dates and day counts since the epoch in GMT. Both methods share one
 * static calendar and Date, so they are synchronized.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {

    private static Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    private static Date scratchDate = new Date();

    DateUtils() {}

    static synchronized short monthStart(int year, int month)
    {
        utcCalendar.set(Calendar.YEAR, year);
        utcCalendar.set(Calendar.MONTH, month);
        utcCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // Time-of-day fields keep the calendar's last values, and the division truncates them
        // away.
        return (short)(utcCalendar.getTime().getTime() / 86400000L);
    }

    public static synchronized void toDate(short date, int output[])
    {
        // output receives the year, the zero-based month and the day of month.
        scratchDate.setTime( date * 86400000L );
        utcCalendar.setTime(scratchDate);
        output[0] = utcCalendar.get(Calendar.YEAR);
        output[1] = utcCalendar.get(Calendar.MONTH);
        output[2] = utcCalendar.get(Calendar.DAY_OF_MONTH);
    }
}
