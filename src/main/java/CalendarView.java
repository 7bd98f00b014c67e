/*
 * Draws a month grid of day cells on a Repaintable surface, colours each day from spans that the
 * journal's planNextCycle fills in, and lets key and pointer input move a selection and toggle
 * marked dates. Days are counted in days since the epoch. monthStartDay anchors the viewed month
 * and selectedDay uses the same scale, so a selection that leaves the month steps the view one
 * month and repaints. refresh must run before the other input and painting methods, since it loads
 * journal from the provider and draws the header. It then runs layoutMonth, whose calcDates paints
 * the grid with paintDays and sets the title with updateTitle.
 */
import java.util.Calendar;

public final class CalendarView {

    public ColorScheme colors = new ColorScheme();
    private String[] monthNames = new String[12];
    private String[] dayNames = new String[7];
    /**
     * Indexed by zero-based month as Calendar.MONTH returns it; monthLength overrides February's
     * 28 in leap years.
     */
    private static final int[] daysPerMonth = {31,  28,  31,  30,  31,
    30,  31,  31,  30,  31,  30,  31};
    private static final int
           COLS = 7;

    private Calendar calendar;

    /**
     * The viewed year and zero-based month; select moves them one month at a time.
     */
    private int viewYear = 0;
    private int viewMonth = 0;

    private int todayYear;
    private int todayMonth;
    private int todayDay;

    // first day of the viewed month, counted in days since the epoch
    private short monthStartDay = 0;
    /**
     * Selected date in days since the epoch; select pages the view whenever this falls outside the
     * viewed month.
     */
    private int selectedDay = 0;
    /**
     * Grid column (0 to 6) of the month's first day, counted from Monday or Sunday per
     * startsOnMonday.
     */
    private int firstColumn = 0;
    private int daysInMonth = 0;
    /**
     * Number of grid rows; calcDates clears the grid area only when this changes.
     */
    private int weekRows = 0;

    // [0] day within the span, [1] span length (0 for a blank span)
    private int[] dateBuffer = new int[3];

    /**
     * Set by refresh from provider.currentFrame(); painting, marking and title code all read it.
     */
    private CycleHistory journal = null;

    private int gridHeight, headerHeight;
    public int cellWidth, cellHeight;
    private int extraWidth, gridOffsetX;
    private boolean startsOnMonday = true;
    private int gridTop;

    private Repaintable surface;
    private int width, height, fontHeight;

    private Sequence provider;

    /**
     * One reusable slot per span, refilled by every paintDays; 31 caps the spans planned per
     * month.
     */
    private CodeWriter[] spans = new CodeWriter[31];
    /**
     * Span cursor state shared by paintDays and findSpan: spans[0] begins at day-of-month
     * entryTotal, and spanStart and spanEnd bound the current span as [spanStart, spanEnd).
     */
    private int entryTotal, spanStart, spanOffset, spanIndex, spanEnd;
    private CodeWriter currentSpan;
    private boolean spanBlank;
    /**
     * Fade bounds of the current span as day-of-month numbers; recomputed only for non-blank
     * spans.
     */
    private int leftEdge, leftFadeStart, leftFadeEnd, rightFadeEnd, rightFadeStart, rightEdge;

    private int labelOffsetY;

    public CalendarView( Repaintable surface, int width, int height, Sequence provider )
    {
        calendar = Calendar.getInstance();

        this.surface = surface;
        this.width = width;
        this.height = height;
        this.provider = provider;

        // Tests whether seven rows of the large font (id 16) plus 6 pixels each would reach the
        // view height.
        if(7 * (surface.fontHeight(16) + 6) >= this.height)
            surface.fontHeight( 0 );

        for(int i = 0; i < 31; i++)
            spans[i] = new CodeWriter();

        fontHeight = surface.fontHeight( 0 );

        // Example: width 176 gives cellWidth 25 with 1 pixel over, and gridOffsetX (1 + 1) / 2 = 1
        // splits the spare pixels between both edges.
        cellWidth = width / COLS;

        extraWidth = width % COLS;

        gridOffsetX = (extraWidth + 1) / 2;

        // The two extra pixels leave room for the border line that refresh draws at headerHeight -
        // 2.
        headerHeight = fontHeight + 2;

        gridTop = headerHeight;

        gridHeight = height - headerHeight;

        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);

        monthStartDay = DateUtils.monthStart( todayYear, todayMonth );

        // Selection starts on today: the month's first day plus today's day of month minus 1.
        selectedDay = monthStartDay + todayDay - 1;

        for(int i = 0; i < 12; i++)
            monthNames[i] = Messages.messages[i + 57];

        for(int i = 0; i < 7; i++)
        {
            // Each character of this message becomes one weekday label, in the order the header
            // loop indexes them.
            String s = Messages.messages[69];
            dayNames[i] = new StringBuffer().append("").append( s.charAt(i) ).toString();
        }

        viewYear = todayYear;
        viewMonth = todayMonth;
    }

    public final void refresh() {
        journal = provider.currentFrame();
        colors.selectScheme( journal.scheme );

        startsOnMonday = provider.startsOnMonday;

        calendar.set(Calendar.YEAR, viewYear);
        calendar.set(Calendar.MONTH, viewMonth);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 2 makes Monday column 0
        // and Sunday -1, which wraps to 6. Subtracting 1 makes Sunday column 0.
        firstColumn = calendar.get(Calendar.DAY_OF_WEEK) - (startsOnMonday ? 2 : 1);
        if(firstColumn == -1)
            firstColumn = 6;

        surface.fillRect( colors.background, 0, 0, width, headerHeight );

        int x = gridOffsetX + cellWidth / 2;
        // Header labels follow the grid order: index 0 first when weeks start on Monday, index 6
        // first otherwise.
        int weekday = startsOnMonday ? 0 : 6;

        for(int col = 0; col < COLS; col++)
        {
            // Index 6 heads a Sunday-first grid, so labels are in Monday-first order and 5 and 6
            // are Saturday and Sunday.
            boolean weekend = weekday == 5 || weekday == 6;
            surface.fillRect( weekend ? colors.darkRed : colors.background,
            x - cellWidth / 2, 0,
            cellWidth - 1, headerHeight - 2 );
            surface.drawString( colors.foreground, 0, dayNames[weekday], x, 1, 1 );
            x += cellWidth;
            weekday += 1;
            if(weekday == 7)
                weekday = 0;
        }
        surface.drawLine( colors.foreground, 0, headerHeight - 2, width, headerHeight - 2); //border
        
        // Zeroing weekRows makes calcDates see a row-count change and clear the whole grid before
        // repainting.
        weekRows = 0; //force reset
        layoutMonth();
        drawSelection( true );
    }

    /**
     * Removes selectedDay from the journal's values list if present, otherwise inserts it next to
     * its nearest earlier entry. Inserts stop once count reaches 255.
     */
    public final void toggleMark() {
        surface.beep();
        int day = selectedDay;
        CycleHistory le = journal;
        int index = le.findIndexAtOrBefore(day);
        // The short cast compares on the same 16-bit scale the list stores.
        if( le.values[index] == (short)day ) {
            index = le.findIndexAtOrBefore(day);
            if( le.values[index] == (short)day ) {
                // Removal shifts every later entry down one slot over the entry at index.
                le.count--;
                for(int i = index; i < le.count; i++)
                    le.values[i] = le.values[i + 1];
            }
        }
        else if( le.count != 255 ) {
            // With values 10, 20, 30 and day 25, slot 1 holds 20, so 25 goes to slot 2 and 30
            // moves to slot 3. values needs a slot at the new count, because the shift writes
            // values[count] after the increment.
            int i = le.findIndexAtOrBefore(day);
            if( le.values[i] != day ) {
                i++;
                le.count++;
                for(int i2 = le.count; i2 > i; i2--)
                    le.values[i2] = le.values[i2 - 1];

                le.values[i] = (short)day;
            }
        }
        paintDays();
        drawSelection( true );
        updateTitle();
    }

    private void calcDates(int month, int year)
    {
        daysInMonth = monthLength(month, year);

        int oldRows = weekRows;

        // Rows needed for firstColumn blank cells plus the month: 31 days starting in column 5
        // need (31 + 5 - 1) / 7 + 1 = 6 rows, and 28 days starting in column 0 need 4.
        weekRows = ( daysInMonth + firstColumn - 1) / 7 + 1;

        if(weekRows != oldRows)
            surface.fillRect( colors.background, 0, gridTop, width, gridHeight);

        // Must be set before paintDays, which sizes cells and centres labels from it.
        cellHeight = gridHeight / weekRows;

        paintDays();

        updateTitle();
    }

    private void updateTitle()
    {
        // dateBuffer receives the selected day's position in its span and the span length; a
        // length of 0 leaves that part of the title empty.
        findSpan(selectedDay - monthStartDay + 1, dateBuffer);
        surface.setTitle( new StringBuffer().append(monthNames[viewMonth]).append(' ').append(viewYear)
        .append("  ").append( dateBuffer[1] <= 0 ? ""
        : new StringBuffer().append("").append(dateBuffer[0]).append('/').append(dateBuffer[1]).toString() )
        .append("  ").append(journal.label).toString() );
    }

    /**
     * Weighted average giving a f percent and b the rest: mix(200, 100, 25) = (5000 + 7500) / 100
     * = 125.
     */
    private static int mix(int a1, int b1, int f)
    {
        return (a1 * f + b1 * (100 - f)) / 100;
    }

    /**
     * Moves from c1 at d = 0 to c2 at d = tmax. Example: c1 0xFF0000, c2 0x0000FF, d 1 and tmax 4
     * give factor 75, red 255 * 75 / 100 = 191 and blue 255 * 25 / 100 = 63. Red is taken by shift
     * without a mask, so inputs must not use bits above 24.
     */
    public static final int blendColor(int c1, int c2, int d, int tmax)
    {
        // Returning here avoids dividing by zero when computing factor.
        if(tmax == 0)
            return c1;

        int r1 = c1 >> 16;
        int g1 = c1 >> 8 & 255;
        int b1 = c1 & 255;
        int r2 = c2 >> 16;
        int g2 = c2 >> 8 & 255;
        int b2 = c2 & 255;
        int factor = 100 * (tmax - d) / tmax;
        int r = mix(r1, r2, factor);
        int g = mix(g1, g2, factor);
        int b = mix(b1, b2, factor);
        return b | (g << 8 | r << 16);
    }

    /**
     * Subtracts journal.duration; paintDays applies it to span bounds to place the fade limits.
     */
    public final int shiftBack(int day)
    {
        return day - journal.duration;
    }

    /**
     * colour -1 draws a marked date: a two-pixel bevel (accent on top and left, shadow on bottom
     * and right) around a red fill, with the label switched to the background colour. Today's date
     * is labelled in the bold font (id 1).
     */
    public final void paintCell( Repaintable rep, int colour, int x, int y, int day)
    {
        if(colour == -1)
        {
            int xe = (x + cellWidth) - 2;
            int ye = (y + cellHeight) - 2;
            rep.drawLine( colors.shadow, x, ye, xe, ye);
            rep.drawLine( colors.shadow, x + 1, ye - 1, xe - 1, ye - 1);
            rep.drawLine( colors.shadow, xe, y, xe, ye);
            rep.drawLine( colors.shadow, xe - 1, y + 1, xe - 1, ye - 1);
            rep.drawLine( colors.accent, x, y, x, ye);
            rep.drawLine( colors.accent, x + 1, y + 1, x + 1, ye - 1);
            rep.drawLine( colors.accent, x, y, xe, y);
            rep.drawLine( colors.accent, x + 1, y + 1, xe - 1, y + 1);
            rep.fillRect( colors.red, x + 2, y + 2, cellWidth - 5, cellHeight - 5);
        } else
        {
            rep.fillRect( colour, x, y, cellWidth - 1, cellHeight - 1);
        }
        boolean bold = day == todayDay && viewMonth == todayMonth && viewYear == todayYear;
        int textColour = colour != -1 ? colors.foreground : colors.background;
        // Centred horizontally in the cell and lowered by labelOffsetY, which paintDays derives
        // from cellHeight.
        rep.drawString( textColour, bold ? 1 : 0, new StringBuffer().append("").append(day).toString(), x + (cellWidth - 1) / 2, y + labelOffsetY, 1);
    }

    /**
     * Plans the spans covering the viewed month, then walks the grid row by row. It advances
     * through spans as the day passes spanEnd and picks a colour for each in-month cell; other
     * cells get the background fill.
     */
    private void paintDays()
    {
        spanIndex = -1;
        short limit = (short) (monthStartDay + 32);
        int i = 0;

        // fill the spans covering the viewed month, starting with the first one
        i++;
        CodeWriter first = spans[0];
        // The code treats the return value as the day offset where spans[0] starts, so that span
        // begins on day-of-month firstOffset + 1.
        int firstOffset = journal.planNextCycle(monthStartDay, first);
        int size = firstOffset + 1;

        CodeWriter span;
        // Each later span starts where the previous one ends. Planning stops at monthStartDay +
        // 32, beyond any month, or when all 31 slots are filled.
        for(short offset = (short) (monthStartDay + (first.current + firstOffset)); offset < limit && i < 31; offset += span.current)
        {
            span = spans[i++];
            journal.planNextCycle(offset, span);
        }

        // Starting spanEnd at entryTotal makes the first in-month day at or past it load spans[0]
        // below.
        entryTotal = size;
        spanEnd = entryTotal;
        int y = gridTop;
        // Centres the label vertically: a 30-pixel cell and a 16-pixel font give (30 - 16 + 3) / 2
        // = 8.
        labelOffsetY = (cellHeight - fontHeight + 3) / 2;
        boolean inMonth = false;
        int day = 1;
        for(int r = 0; r < weekRows; r++)
        {
            int x = gridOffsetX;
            for(int c = 0; c < COLS; c++)
            {
                if(r == 0 && c == firstColumn)
                    inMonth = true;
                if(inMonth)
                {
                    // Crossing spanEnd loads the next span. spanOffset = spanStart - 1 makes day -
                    // spanOffset the 1-based day within the span.
                    if(day >= spanEnd)
                    {
                        spanStart = spanEnd;
                        spanIndex += 1;
                        currentSpan = spans[spanIndex];
                        spanEnd = spanStart + currentSpan.current;
                        spanBlank = currentSpan.outOfRange;
                        spanOffset = (spanStart - 1);
                        if(!spanBlank)
                        {
                            leftEdge = (spanOffset + journal.period);
                            leftFadeStart = (spanOffset + shiftBack( currentSpan.current));
                            leftFadeEnd = (spanOffset + shiftBack( currentSpan.lowerBound) - 2);
                            rightFadeEnd = (spanOffset + shiftBack( currentSpan.upperBound) + 1);
                            rightFadeStart = (spanOffset + shiftBack( currentSpan.low) - 5);
                            rightEdge = (spanOffset + shiftBack( currentSpan.high) + 3);
                        }
                    }
                    int colour;
                    pickColour:
                    {
                        // Only a span's first day is looked up in the journal, so only such a day
                        // can be drawn as marked.
                        if(day == spanStart)
                        {
                            short date = (short) ((monthStartDay + day) - 1);
                            if(journal.values[journal.findIndexAtOrBefore(date)] == date)
                            {
                                colour = -1;
                                break pickColour;
                            }
                        }
                        // Tests run in order and the first match wins: the green window (skipped
                        // when flow is 2), then red toward peach up to leftEdge, then the blue
                        // bands (skipped when flow is 1), else white.
                        if(!spanBlank)
                        {
                            if(journal.flow != 2)
                            {
                                // Green is strongest at leftFadeStart and fades to tint toward
                                // leftFadeEnd before it and rightFadeEnd after it.
                                if(day >= leftFadeEnd && day < leftFadeStart)
                                {
                                    colour = blendColor( colors.green, colors.tint, leftFadeStart - day, leftFadeStart - leftFadeEnd);
                                    break pickColour;
                                }
                                if(day >= leftFadeStart && day <= rightFadeEnd)
                                {
                                    colour = blendColor( colors.green, colors.tint, day - leftFadeStart, rightFadeEnd - leftFadeStart);
                                    break pickColour;
                                }
                            }
                            if(day <= leftEdge)
                            {
                                colour = blendColor( colors.red, colors.peach, day - spanOffset, leftEdge - spanOffset);
                                break pickColour;
                            }
                            if(journal.flow != 1)
                            {
                                if(day < rightFadeStart - 1)
                                {
                                    colour = colors.lightBlue;
                                    break pickColour;
                                }
                                // At rightFadeStart - 1, d is 1 (half way); at rightFadeStart, d
                                // is 2 (pale blue). Days after that and before rightEdge match
                                // nothing below and fall through to white.
                                if(day >= rightFadeStart - 1 && day <= rightFadeStart)
                                {
                                    colour = blendColor( colors.lightBlue, colors.paleBlue, day - rightFadeStart + 2, 2);
                                    break pickColour;
                                }
                                if(day >= rightEdge && day <= rightEdge + 1)
                                {
                                    // Pale blue at rightEdge, half way at rightEdge + 1, then
                                    // plain light blue.
                                    colour = blendColor( colors.paleBlue, colors.lightBlue, day - rightEdge, 2);
                                    break pickColour;
                                }
                                if(day > rightEdge + 1)
                                {
                                    colour = colors.lightBlue;
                                    break pickColour;
                                }
                            }
                            colour = colors.white;
                            break pickColour;
                        }
                        colour = colors.white;
                    }
                    paintCell( surface, colour, x, y, day);
                    // Turning inMonth off after the last day gives every remaining cell the
                    // background fill.
                    if(day == daysInMonth)
                        inMonth = false;
                    day++;
                } else
                {
                    surface.fillRect( colors.background, x, y, cellWidth - 1, cellHeight - 1);
                }
                x += cellWidth;
            }
            y += cellHeight;
        }
    }

    /**
     * month is zero-based; (year & 3) == 0 equals year % 4 == 0, so 2000 and 2024 give 29 and 1900
     * gives 28.
     */
    private static int monthLength(int month, int year)
    {
        if(month == 1 && ((year & 3) == 0 && year % 100 != 0 || year % 400 == 0))
            return 29;
        else
            return daysPerMonth[month];
    }

    // finds the span containing the given day of the month
    private int findSpan(int a1, int c[])
    {
        // t is the running end day, starting at the end of spans[0]. Example: entryTotal 3 and
        // span lengths 28, 28: day 35 passes t = 31, stops at t = 59 with i = 1, and c[0] = 35 -
        // 31 + 1 = 5.
        int t = entryTotal + spans[0].current;
        int i = 0;
        for(; a1 >= t; i++)
            t += spans[i + 1].current;

        CodeWriter s1 = spans[i];
        c[0] = (a1 - (t - s1.current)) + 1;
        c[1] = s1.outOfRange ? 0 : s1.current;
        return i;
    }

    /**
     * Also refreshes dateBuffer as a side effect of findSpan.
     */
    public final CodeWriter selectedSpan() {
        int s = findSpan(selectedDay - monthStartDay + 1, dateBuffer);
        return spans[s];
    }

    private void drawSelection(boolean select)
    {
        // Days into the month plus firstColumn, split into row and column by 7.
        int offx2 = selectedDay - monthStartDay + firstColumn;

        int row = offx2 / COLS;
        int col = offx2 % COLS;
        // The -1 offset and full cell size put the outline on the one-pixel gap around the
        // cellWidth - 1 fill; drawing it in the background colour erases it.
        int x = gridOffsetX + col * cellWidth - 1;
        int y = gridTop + row * cellHeight - 1;
        surface.drawRect(select ? colors.foreground : colors.background,  x, y, cellWidth, cellHeight );
    }

    /**
     * When the new day leaves the viewed month, the view steps one month back or forward, and
     * monthStartDay and firstColumn are updated by arithmetic rather than from the calendar.
     */
    private void select(int day)
    {
        if(day != selectedDay) {
            drawSelection(false);
            selectedDay = day;
            if(selectedDay < monthStartDay) {
                viewMonth--;
                if(viewMonth < 0) {
                    viewYear--;
                    viewMonth = 11;
                }
                int days = monthLength(viewMonth, viewYear);
                monthStartDay -= days;
                // Adding 35 keeps the remainder non-negative: firstColumn 2 and a 31-day previous
                // month give (35 + 2 - 31) % 7 = 6.
                firstColumn = (35 + (firstColumn - days)) % 7;
                layoutMonth();
                // After a month change, drags and the release are ignored until the next press, so
                // the release cannot toggle a mark.
                selectionEnabled = false;
            } else if(selectedDay >= monthStartDay + daysInMonth) {
                viewMonth++;
                if(viewMonth > 11) {
                    viewYear++;
                    viewMonth = 0;
                }
                monthStartDay += daysInMonth;
                // Example: firstColumn 6 and a 30-day month give (6 + 30) % 7 = 1.
                firstColumn = (firstColumn + daysInMonth) % 7;
                layoutMonth();
                selectionEnabled = false;
            }
            drawSelection(true);
            updateTitle();
        }
    }

    /**
     * A y above the grid gives row -1, a date in the week before the first row, which select pages
     * to the previous month. Example: firstColumn 3 and row 0, column 1 give monthStartDay - 2.
     */
    private int dayAt(int x, int y)
    {
        int row = y >= gridTop ? (y - gridTop) / cellHeight : -1;
        int col = (x - gridOffsetX) / cellWidth;
        return row * COLS + col - firstColumn + monthStartDay;
    }

    private void layoutMonth()
    {
        calcDates( viewMonth, viewYear );
    }

    /**
     * Cleared when a selection changes month, so the rest of that gesture is ignored.
     */
    private boolean selectionEnabled = true;
    /**
     * Selected day before the current press; a release on that same day toggles its mark.
     */
    private int lastSelectedDay = 0;

    public final void pointerPressed(int x, int y)
    {
        selectionEnabled = true;
        lastSelectedDay = selectedDay;
        select( dayAt(x, y) );
    }

    public final void pointerDragged(int x, int y)
    {
        if(selectionEnabled)
            select( dayAt(x, y) );
    }

    public final void pointerReleased(int x, int y)
    {
        if(selectionEnabled) {
            int day = dayAt(x, y);
            select(day);
            if(lastSelectedDay == day)
                toggleMark();
        }
    }

    public final void keyPressed(int key, boolean isRepeat)
    {
        int delta = 0;
        switch(key) {
            case 1:
                toggleMark();
                break;
            case 2:
                // On repeat, key 2 jumps to the same weekday before the month: day index 17 gives
                // 17 / 7 * 7 + 7 = 21 days back, reaching index -4 in the previous month.
                delta = -(isRepeat ? ((selectedDay - monthStartDay) / 7) * 7 + 7 : 7);
                break;
            case 3:
                // On repeat, key 3 jumps to the same weekday past the month end: index 10 of a
                // 30-day month gives (29 - 10) / 7 * 7 + 7 = 21, reaching index 31.
                delta = isRepeat ? ((monthStartDay + daysInMonth - 1 - selectedDay) / 7) * 7 + 7 : 7;
                break;
            case 4:
                delta = -1;
                break;
            case 5:
                delta = 1;
                break;
            default:
                break;
        }
        // With delta 0 (key 1 or an unknown key), select sees the same day and does nothing.
        select(selectedDay + delta);
    }
}
