/*
 * Hosts a CalendarView on a buffered canvas: each buffer render builds a new painter and view over
 * the new image, and key and pointer events go to that view. After each forwarded event, the
 * painter's dirty flag decides whether to repaint.
 */
import javax.microedition.lcdui.Graphics;

final class CalendarScreen extends BufferedCanvas {
    CalendarView view;
    private Repaintable painter;
    private Sequence sequence;

	CalendarScreen(Sequence sequence) {
        this.sequence = sequence;
        refreshBuffer();
	}

    /**
     * The new view is built from the sequence alone, so state held only by the old view is dropped
     * on resize.
     */
    protected final void renderBuffer(Graphics g, int width, int height) {
        painter = new GraphicsScreen(g, this);
        view = new CalendarView(painter, width, height, sequence);
        view.refresh();
    }

    private void handleAction(int type, boolean repeated) {
        // direction codes understood by CalendarView.keyPressed
        int direction = -1;
    	switch (type) {
    		case UP:
    			direction = 2;
    			break;
    		case LEFT:
    			direction = 4;
    			break;
    		case RIGHT:
    			direction = 5;
    			break;
    		case DOWN:
    			direction = 3;
    			break;
    		case FIRE:
    			direction = 1;
    			break;
    	}

    	// Other game actions keep -1 and are ignored.
    	if (direction >= 0) {
            view.keyPressed(direction, repeated);
            repaintIfNeeded();
        }
    }

    /**
     * Key codes with no game action count as FIRE.
     */
    private int toGameAction(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return FIRE;
        }
    }

    protected final void keyPressed(int keyCode) {
        handleAction(toGameAction(keyCode), false);
    }

    protected final void keyRepeated(int keyCode) {
        handleAction(toGameAction(keyCode), true);
    }

    protected final void pointerPressed(int x, int y) {
    	view.pointerPressed(x, y);
    	repaintIfNeeded();
    }

    protected final void pointerDragged(int x, int y) {
    	view.pointerDragged(x, y);
    	repaintIfNeeded();
    }

    protected final void pointerReleased(int x, int y) {
    	view.pointerReleased(x, y);
    	repaintIfNeeded();
    }

    final void repaintIfNeeded() {
    	if (painter.consumeDirty()) repaint();
    }
}
