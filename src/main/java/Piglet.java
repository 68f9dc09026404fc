/*
 * Lets an app written against MIDlet-style methods run inside the LMX midlet. The platform calls
 * are forwarded to the static LMVirtDispl.mmLMMidlet, so that field must be set before any of them
 * runs. notifyPaused and resumeRequest do nothing here.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Displayable;

// Stands in for a MIDlet, forwarding platform calls to the hosting LMX midlet.
public abstract class Piglet {
    /**
     * Not assigned anywhere within this class.
     */
    protected Displayable currentDisplayable;

    public void vLMInit() {
    }

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    public final int checkPermission(String permission) {
        return LMVirtDispl.mmLMMidlet.checkPermission(permission);
    }

    public final String getAppProperty(String key) {
        return LMVirtDispl.mmLMMidlet.getAppProperty(key);
    }

    public final void notifyDestroyed() {
        LMVirtDispl.mmLMMidlet.notifyDestroyed();
    }

    /**
     * Has no effect; pausing is not forwarded to the host midlet.
     */
    public final void notifyPaused() {
    }

    public final boolean platformRequest(String url) throws ConnectionNotFoundException {
        return LMVirtDispl.mmLMMidlet.platformRequest(url);
    }

    public final void resumeRequest() {
    }
}
