/*
 * Implements Repaintable on a MIDP Graphics. It caches the last colour and font id so repeated
 * calls skip setColor and setFont. Every draw sets a dirty flag that consumeDirty reads and
 * clears. setTitle needs the constructor that takes a Canvas.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GraphicsScreen extends Repaintable {

    private Graphics graphics;
    /**
     * -1 matches no font id, so the first drawString always sets a font.
     */
    private int currentFontSize = -1;
    private int currentColor = -1;
    private boolean dirty = false;
    private Canvas canvas = null;

    public GraphicsScreen(Graphics g) {
        graphics = g;
    }

    public GraphicsScreen(Graphics g, Canvas c) {
        this(g);
        canvas = c;
    }


    public final void beep() {
        AlertType.CONFIRMATION.playSound(MainMidlet.display);
    }

    /**
     * Reports whether anything was drawn since the last call, then clears the flag.
     */
    public final boolean consumeDirty() {
        boolean rv = dirty;
        dirty = false;
        return rv;
    }
    /**
     * Measures the font without selecting it into the Graphics.
     */
    public final int fontHeight(int fontid) {
        return fontFor(fontid).getHeight();
    }

    public final void fillRect(int colour, int x, int y, int width, int height) {
        applyColor(colour);
        graphics.fillRect(x, y, width, height);
        dirty = true;
    }


    public final void drawRect(int colour, int x, int y, int width, int height) {
        applyColor(colour);
        graphics.drawRect(x, y, width, height);
        dirty = true;
    }

    public final void drawString(int colour, int fontid, String s, int x, int y, int align) {
        applyColor(colour);
        if(currentFontSize != fontid) {
            currentFontSize = fontid;
            graphics.setFont(fontFor(fontid));
        }

        align = align == 1 ? Graphics.HCENTER : Graphics.LEFT;
        graphics.drawString(s, x, y, align | Graphics.TOP);
        dirty = true;
    }

    public final void setTitle(String s) {
        canvas.setTitle( s );
    }

    public final void drawLine(int colour, int x1, int y1, int x2, int y2) {
        applyColor(colour);
        graphics.drawLine(x1, y1, x2, y2);
        dirty = true;
    }

    /**
     * The cache assumes nothing else changes the Graphics colour between calls.
     */
    private void applyColor(int colour) {
        if(currentColor != colour) {
            graphics.setColor( colour );
            currentColor = colour;
        }
    }

    private static Font fontFor(int id) {
        // Font ids map to MIDP constants: value 1 (STYLE_BOLD) picks bold, and the SIZE_SMALL and
        // SIZE_LARGE bits pick size. So 0 is plain medium, 1 bold medium and 16 plain large.
        return Font.getFont(Font.FACE_SYSTEM, id & Font.STYLE_BOLD, id & (Font.SIZE_SMALL | Font.SIZE_LARGE));
    }


}
