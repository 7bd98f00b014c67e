/**
 * The user-visible strings by index. Indices that nothing reads stay empty so that the others keep
 * their positions.
 */
public final class Messages {
    /**
     * Entries are looked up by position, so inserting or removing one shifts every later index;
     * the numbered comments inside give the index where a block starts. For example, the month
     * names run from 57, so the tests build a month's title from Messages.messages[57 +
     * Calendar.MONTH], with January at 57 and December at 68. Index 69 holds all seven weekday
     * letters in one string, Monday first. The tests also press entries by index, such as 4 for
     * Mark day, 8 for Settings and 44 for the word days, and read 75 to 79 as the exchange alerts.
     */
    public static final String[] messages = {
        "", "", "",
        "Not a contraceptive.",
        "Mark day",
        "Help",
        "History",
        "Statistics",
        "Settings",
        "Back",
        // 10
        "Exit",
        "Close",
        "Next",
        "Forecast",
        "Colours",
        "Week starts",
        "Period",
        "Luteal phase",
        "Show",
        "Profiles",
        // 20: titles of info forms 1-3, then the colour legend
        "Calendar",
        "Keys",
        "About",
        "Period",
        "Ovulation",
        "Infertile days",
        "Light blue: an infertile day. Raised red: a marked day, the first day of a period. "
            + "Peach: the end of a period.",
        "Arrows move the selection a day or a week; holding up or down leaves the month. "
            + "Fire, or a tap on the selected day, marks or unmarks it. A tap selects a day and a "
            + "drag moves the selection.",
        "Free software.",
        "Forecast",
        // 30: forecast
        "No forecast for this day.",
        "Cycle length",
        "Cycles",
        "lengths",
        "Expected length",
        "likely",
        "possible",
        "Ovulation on day",
        "History",
        // 39: statistics
        "Last",
        "cycles",
        "average",
        "shortest",
        "longest",
        "days",
        "Not enough data.",
        "active",
        "new",
        "Light",
        "Dark",
        // 50
        "Monday",
        "Sunday",
        "Ovulation",
        "Fertile days",
        "Both",
        "", "",
        // 57: months
        "January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December",
        // 69: day letters, Monday first
        "MTWTFSS",
        // 70: exchange
        "Send report",
        "Exchange",
        "Send",
        "Cancel",
        "Sending",
        "Sent",
        "Error",
        "Imported",
        "",
        "Import failed",
        // 80
        "Send the marked days as a text message to:",
        "Phone number",
        "Send data",
        "Receive data",
        "Send all profiles to another phone running this program:",
        "",
        "Profiles added.",
        "Waiting for data."
    };
}
