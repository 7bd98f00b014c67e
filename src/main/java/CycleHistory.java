/*
 * Holds cycle-start days with sentinel values at index 0 and count-1, plus four settings. It reads
 * a packed form and the version-2 form it writes, and prints a yearly report. It predicts cycles
 * by averaging in-range gaps near a day and passing them to a CodeWriter.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class CycleHistory {
	/**
	 * Two counts the sentinel pair set in the constructor.
	 */
	public int count = 2;
	public short[]
			values = new short[255];

	public int scheme  = 0,
	            period = 5,
	            duration = 14,
	            flow = 0;

	public String label = "";

	public int[] gapsBefore = new int[13];
	private int[] scratchGaps = new int[13];

	public CycleHistory(String empty) {
		this.label = empty;
		values[0] = 0;
		values[1] = 0x7fff;
	}

	public CycleHistory(DataInput in, String label) throws IOException {
		this(label);

		if (in == null) return;

		// Packed fields: scheme in bits 0-3, period in 4-7, duration minus 4 in 8-11, flow in
		// 12-13.
		short bits = in.readShort();
		in.readShort();

		count = readCount(in);
		for (int i = 0; i < count; i++)
			values[i] = in.readShort();

		// Example: bits 0x1A53 give scheme 3, period 5, duration 4 + 10 = 14 and flow 1.
		scheme   = (bits & 0x000F);
		period   = (bits & 0x00F0) >> 4;
		duration = 4 + ((bits & 0x0F00) >> 8);
		flow     = (bits & 0x3000) >> 12;
	}

	public CycleHistory(DataInput in, int version) throws IOException {
		this("");
		if (version >= 2) {
			label = in.readUTF();
			scheme   = in.readShort();
			period   = in.readShort();
			duration = in.readShort();
			flow     = in.readShort();

			count = readCount(in);
			for (int i = 0; i < count; i++)
				values[i] = in.readShort();
		}
	}

	/**
	 * Writes the version 2 form that CycleHistory(DataInput, int) reads.
	 */
	final void writeTo(DataOutput out) throws IOException {
		out.writeUTF(label);
		out.writeShort(scheme);
		out.writeShort(period);
		out.writeShort(duration);
		out.writeShort(flow);
		out.writeShort(count);
		for (int i = 0; i < count; i++)
			out.writeShort(values[i]);
	}

	/**
	 * Bounds the count to the 255-slot array before any entry is read, so the loops stay inside
	 * it.
	 */
	private int readCount(DataInput in) throws IOException {
		int n = in.readShort();
		if (n < 0 || n > values.length)
			throw new IOException("Invalid entry count: " + n);
		return n;
	}

	/**
	 * A month follows a day only when it differs from the expected one. The expected month
	 * restarts at 1 each year and otherwise is the last entry's month plus one, so January 5,
	 * February 3 and February 28 print as 5 3 28/2.
	 */
	public final String toReportText() {
		StringBuffer report;
		(report = new StringBuffer()).setLength(0);
		report.append("Menstral\n");
		int decoded[] = new int[3], day, month, year = 0, i = 0;
		for (int pres = 0, cursor = 1; cursor < count-1; cursor++) {
			DateUtils.toDate(values[cursor], decoded);
			year  = decoded[0];
			month = decoded[1] +1;
			day   = decoded[2];
			if (year != pres) {
				report.append('\n').append(year).append(':');
				pres = year;
				i = 1;
			}
			report.append(' ').append(day);
			if (month != i) { report.append('/').append(month); i = month; }
			i++;
		}
		return report.toString();
	}

	/**
	 * Gives the last index whose value is not above day. It relies on ascending values and gives
	 * -1 for a day below values[0].
	 */
	final int findIndexAtOrBefore(int day) {
		int i = 0;
		for (; i < count; i++) if (values[i] > day) break;
		i--;
		return i;
	}

	/**
	 * Walks backward from index, stopping at index 0, after ten gaps, or at the first gap outside
	 * 21..39 days, which is not stored.
	 */
	public final int collectGaps(int[] gaps, int index) {
		int gap, fetched = 0;
		for (int i = index; i > 0 && fetched < 10; --i) {
			gap = values[i] - values[i-1];
			if (gap < 21 || gap > 39) break;
			gaps[fetched++] = gap;
		}
		return fetched;
	}

	public static void computeStats(int length, int[] gaps, int[] result) {
		if (length > 0) {
			int i, min, max;
			int sum = min = max = gaps[0];
			for (i = 1; i < length; i++) {
				int v = gaps[i];
				sum += v;
				if (v < min)
					min = v;
				else if (v > max)
					max = v;
			}
			// Mean rounded half down: gaps 28 and 29 give (57 + 0) / 2 = 28. Length 0 leaves
			// result unchanged.
			int avg = (sum + ((length-1) / 2)) / length;
			result[0] = avg;
			result[1] = min;
			result[2] = max;
		}
	}

	final int planNextCycle(short date, CodeWriter planner) {
		int i = findIndexAtOrBefore(date);
		boolean hasPrevious = i > 0;
		boolean hasNext = i < (count - 2);
		if (!(hasPrevious || hasNext)) {
			planner.markCurrent(31);
			return 0;
		}
		int[] gaps;
		int back  = 0,
		    ahead = 0;
		if (hasPrevious) back = collectGaps(gapsBefore, i);
		if (hasNext) {
			for (int j = i + 1;
					j < count-1 && ahead < 10; j++) {
				int gap2 = values[j+1] - values[j];
				if (gap2 < 21 || gap2 > 39) break;
				scratchGaps[ahead++] = gap2;
			}
		}

		// Ties favour the forward gaps; back then holds the chosen count.
		if (back <= ahead) {
			gaps = scratchGaps;
			back = ahead;
		} else
			gaps = gapsBefore;

		int period = 28;
		if (back != 0) {
			// At most seven gaps feed the average; with none it stays 28.
			int subcount = back > 7 ? 7 : back;
			int[] result = new int[3];
			computeStats(subcount, gaps, result);
			period = result[0];
		}

		int date_;
		if (hasPrevious && hasNext) {
			int x = values[i],
			    y = values[i+1];
			int[] pattern = cleverGuess(x, y, date, period);
			// number of cycles fitted between the two entries
			int type = pattern[1];
			int next = pattern[2];
			int len = pattern[3];
			if (len < 21 || len > 39) {
				planner.markCurrent(len);
			} else {
				if (type == 1) {
					planner.outOfRange = false;
					planner.empty = true;
					planner.current =
						planner.low =
						planner.high =
						planner.lowerBound =
						planner.upperBound = len;
				} else {
					planner.analyze(len, back, gaps);
				}
			}
			date_ = next;
		} else {
			// With period 28, previous entry 100 and date 150: 150 - 50 % 28 = 128. With next
			// entry 200 instead: 150 - (28 - 49 % 28 - 1) = 144.
			if (hasPrevious)
				date_ = date - (date - values[i]) % period;
			else
				date_ = date - (period - (values[i+1] - date -1) % period -1);
			planner.analyze(period, back, gaps);
		}
		return date_ - date;
	}

	/**
	 * Splits the span between two entries into whole cycles close to the given period
	 * and locates the cycle containing the date. Returns the cycle index, the number
	 * of cycles, the start of that cycle and its length.
	 */
	private static int[] cleverGuess(int start, int end, int date, int period) {
		int[] result = new int[4];

		// Example: span 60 days, period 28. The 6000 hundredths over 2 parts give 3000, which is
		// nearer 2800 than 2000 for 3 parts, so cycles are 30 days. A date 45 days in falls in
		// cycle 1, which starts 30 days after start and is 30 long.
		int span = end - start;
		int diff = span * 100;
		int avg  = period * 100;
		int parts = diff / avg;
		int dur;
		if (parts != 0) {
			int top = diff / parts;
			int bottom = diff / (parts + 1);
			dur = top - avg < avg - bottom
				? top : bottom;
		} else {
			dur = diff;
		}

		int elapsed = date - start;
		int n;
		for (n = 1; (n * dur + 49) / 100 <= elapsed; n++) {}
		n--;
		int ta = (n * dur + 49) / 100;
		int tb = ((n + 1) * dur + 49) / 100;

		result[0] = n;
		result[1] = diff / dur;
		result[2] = start + ta;
		result[3] = tb - ta;

		return result;
	}
}
