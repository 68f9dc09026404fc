/*
 * Runs as the hosted app. vLMInit records it as the static instance, and startApp shows a single
 * shared MainScreen.
 */
import com.nokia.mid.ui.DeviceControl;

public class X
extends Piglet {
    public static X instance;
    public static MainScreen mainScreen = null;

    public void startApp() {
        if (mainScreen == null) {
            mainScreen = new MainScreen();
        }
        // instance must already be set by vLMInit.
        LMVirtDispl.getDisplay(instance).setCurrent(mainScreen);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    public static void shutdown() {
        if (mainScreen != null) {
            // release is static on MainScreen, but it is called only when a screen was created.
            MainScreen.release();
        }
        instance.destroyApp(true);
        instance.notifyDestroyed();
        // Once instance is cleared, a second shutdown would fail until vLMInit runs again.
        instance = null;
    }

    @Override
    public void vLMInit() {
        super.vLMInit();
        instance = this;
        DeviceControl.setLights(0, 100);
    }
}
