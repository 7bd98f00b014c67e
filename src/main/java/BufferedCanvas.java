/*
 * Draws a cached off-screen image on every paint. Subclasses fill that image in renderBuffer,
 * which runs only when the canvas size differs from the size last rendered.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BufferedCanvas extends Canvas {
    private Image buffer = null;
    private Graphics bufferGraphics = null;
    private int bufferWidth;
    private int bufferHeight;

   /**
    * Renders nothing when the size matches the last one. The first call does render, because the
    * stored size starts at zero.
    */
   public final void refreshBuffer() {
    	sizeChanged(getWidth(), getHeight());
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);
    }

    protected void sizeChanged(int newWidth, int newHeight) {
        if (newWidth != bufferWidth || newHeight != bufferHeight) {
            bufferWidth = newWidth;
            bufferHeight = newHeight;
            buffer = Image.createImage(bufferWidth, bufferHeight);
            bufferGraphics = buffer.getGraphics();
            renderBuffer(bufferGraphics, bufferWidth, bufferHeight);
        }
    }

    protected abstract void renderBuffer(Graphics g, int width, int height);
}
