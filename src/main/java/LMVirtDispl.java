/*
 * Keeps the hosting LMX midlet in a static field so that code without a MIDlet of its own can
 * reach its Display and platform services.
 */
import javax.microedition.lcdui.Display;

public class LMVirtDispl {
    public static LMX mmLMMidlet = null;

    public static Display getDisplay(Piglet piglet) {
        // The Display always belongs to the registered midlet; the piglet argument does not affect
        // the result.
        return Display.getDisplay(mmLMMidlet);
    }

    public static void vSetMidlet(LMX midlet) {
        mmLMMidlet = midlet;
    }
}
