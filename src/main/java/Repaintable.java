/**
 * Abstract drawing surface that takes colours as ints on each call; GraphicsScreen adapts an LCDUI
 * Graphics to it for the images MainMidlet draws.
 */
public abstract class Repaintable {

    abstract public boolean consumeDirty();

    abstract public void setTitle(String title);

    abstract public void fillRect(int color, int x, int y, int width, int height);

    abstract public void drawRect(int color, int x, int y, int width, int height);

    abstract public void drawLine(int color, int x1, int y1, int x2, int y2);

    abstract public void drawString(int color, int fontid, String s, int x, int y, int align);

    abstract public void beep();

    abstract public int fontHeight(int fontid);
}
