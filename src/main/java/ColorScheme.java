/**
 * Holds the twelve 24-bit RGB colours the view draws with, copied into plain fields from one row
 * of SCHEMES. The constructor loads row 0, and selectScheme can switch to row 1 at any time.
 */
public final class ColorScheme {

    public int foreground;
    public int background;
    public int white;
    public int shadow;
    public int lightBlue;
    public int paleBlue;
    public int accent;
    public int darkRed;
    public int red;
    public int peach;
    public int green;
    public int tint;
    /**
     * Each row lists 12 colors in the order selectScheme assigns them, starting with foreground.
     * Row 1 is the dark variant.
     */
    private final static int[][] SCHEMES = {
        {0x000000, 0xf0f0f0, 0xffffff, 0xe0e0e0, 0x7070ff, 0xd0c0ff, 0xff8080, 0x800000, 0xff0000, 0xffc0c0, 0x00ff00, 0xa0ff90},
        {0xffffff, 0x101010, 0x000000, 0x202020, 0x1010c0, 0x101050, 0xff8080, 0x800000, 0xff0000, 0x501010, 0x00ff00, 0x106010}
    };

    ColorScheme() {
        selectScheme(0);
    }

    /**
     * Copies sel in the same index order as each SCHEMES row. scheme must be 0 or 1; any other
     * index makes the array lookup throw before any field changes.
     */
    final void selectScheme(int scheme) {
        int[] sel = SCHEMES[scheme];
        foreground = sel[0];
        background = sel[1];
        white = sel[2];
        shadow = sel[3];
        lightBlue = sel[4];
        paleBlue = sel[5];
        accent = sel[6];
        darkRed = sel[7];
        red = sel[8];
        peach = sel[9];
        green = sel[10];
        tint = sel[11];
    }
}
