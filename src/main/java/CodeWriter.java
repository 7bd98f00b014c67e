/**
 * Summarizes up to the first 12 values of data around a position pos into public fields. low and
 * high track the extremes; below 5 values the inner bounds equal them, otherwise lowerBound and
 * upperBound are fed each value that is not a new extreme, or the extreme it displaces. margin
 * then widens low and high (0 from 7 values, 1 from 3, else 2), and outOfRange is set when pos
 * falls outside. Example: data {28,30,27} with pos 32 gives low 26, high 31 and outOfRange true.
 * With n 0, bounds are pos±3 and pos±1, and margin keeps its old value.
 */
public final class CodeWriter {
    
    public boolean outOfRange;
    public boolean empty;
    public int count;
    public int margin;
    public int low;
    public int high;
    public int lowerBound;
    public int upperBound;
    public int current;

    final void markCurrent(int pos) {
        outOfRange = true;
        current = pos;
    }

    final void analyze(int pos, int n, int[] data) {
        this.outOfRange = false;
        this.empty = false;
        this.current = pos;
        if (n == 0) {
            count = 0;
            low = current - 3;
            high = current + 3;
            lowerBound = current - 1;
            upperBound = current + 1;
            return;
        }
        if (n > 12) {
            n = 12;
        }
        count = n;
        low = data[0];
        high = data[0];
        if (n < 5) {
            for (int i = 1; i < n; i++) {
                int x;
                if ((x = data[i]) < low) {
                    low = x;
                } else if (x > high) {
                    high = x;
                }
            }
            lowerBound = low;
            upperBound = high;
        } else {
            // inner bounds skip the single lowest and highest values
            lowerBound = 39;
            upperBound = 21;
            for (int i = 1; i < n; i++) {
                int a = data[i];
                int b = a;
                if (a < low) {
                    b = low;
                    low = a;
                } else if (a > high) {
                    b = high;
                    high = a;
                }
                if (b < lowerBound) {
                    lowerBound = b;
                }
                if (b > upperBound) {
                    upperBound = b;
                }
            }
        }
        if (n >= 7) {
            margin = 0;
        } else {
            if (n >= 3) {
                margin = 1;
            } else {
                margin = 2;
            }
        }
        low -= margin;
        high += margin;
        if (current < low || current > high) {
            outOfRange = true;
        }
    }
}
