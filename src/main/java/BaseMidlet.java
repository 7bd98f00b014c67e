/*
 * Funnels both platform shutdown and a self-requested exit through one overridable cleanup hook;
 * exit also signals the platform.
 */
import javax.microedition.midlet.MIDlet;

public class BaseMidlet extends MIDlet
{
    public BaseMidlet()
    {
    }

    protected void startApp()
    {
    }

    protected void pauseApp()
    {
    }

    protected final void destroyApp(boolean unconditional)
    {
        cleanup();
    }

    protected void cleanup()
    {
    }

    public final void exit()
    {
        cleanup();
        notifyDestroyed();
    }
}
