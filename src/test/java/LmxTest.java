/*
 * Exercises LMX's own screens from one emulator start. It checks the start form's License Info and
 * Service Api commands, I18nSupport's message table, and the LMGFlow menu reached through
 * _notifyStatus with 4. The class fixes no test order, so tests that need the start form first
 * return to it through Phone.toStartForm, since an earlier test may have left another screen
 * current. The menu tests also build a GaugeTimerTask and MenuObjects directly and paint them off
 * screen. The last test then hands the screen over to MainScreen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

/** LMX as the host starts it: its screens, its messages, and the game it hands the screen to. */
public class LmxTest {

    /**
     * Shared by all tests; the menu tests notify it to move on to its menu.
     */
    static MIDlet lmx;

    @BeforeClass
    public static void start() throws Exception {
        lmx = Phone.start("LMX", "LmxTest");
        Phone.waitFor("Form", "LM MIDP Sample");
    }

    @Test
    public void licenceInformationWithNoLicenceReadsNoLicense() throws Exception {
        Phone.toStartForm();
        Phone.command("License Info");
        assertTrue(Phone.text(Phone.waitFor("Form", "License Information")).contains("No License"));
    }

    @Test
    public void serviceFeeWithAnEmptyContentIdIsRefused() throws Exception {
        Phone.toStartForm();
        Phone.command("Service Api");
        Phone.waitFor("Form", "Enter Content ID");
        Phone.command("Ok");
        Phone.waitFor("Alert", "Invalid content Id");
    }

    @Test
    public void messagesComeFilledIn() throws Exception {
        Class i18n = Phone.type("com.ellavik.i18n.I18nSupport");
        // The string array and the int array fill different placeholders: 104 takes 4.99 from the
        // strings, 371 takes 3 from the ints, and 101 needs neither.
        assertEquals("Price: 4.99", Phone.call(i18n, "getMessage", "104", new String[] {"4.99"}, null));
        assertEquals("3 days left", Phone.call(i18n, "getMessage", "371", null, new int[] {3}));
        assertEquals("Ok", Phone.call(i18n, "getMessage", "101"));
        // a percent sign that is no placeholder, here the last character, is kept
        Hashtable messages = (Hashtable) Phone.get(i18n, "messages");
        // The static table getMessage reads, so an entry added here must be removed afterwards to
        // leave it as the other tests find it.
        messages.put("999", "%U is 100%");
        assertEquals("Tea is 100%", Phone.call(i18n, "getMessage", "999", new String[] {"Tea"}, null));
        messages.remove("999");
    }

    @Test
    public void theMenusGaugeStaysWithinItsRangeAndItsEntriesShowOnTheirOwnFill() throws Exception {
        Phone.call(lmx, "_notifyStatus", 4);
        Displayable menu = Phone.waitFor("LMGFlow", null);
        // Fifty runs bring the value to 50, within the range 0 to 100 the gauge was made with.
        TimerTask gauge = (TimerTask) Phone.make("GaugeTimerTask", menu, menu, 0, 100, 5);
        for (int i = 0; i < 50; i++) {
            gauge.run();
        }
        assertEquals(50, Phone.call(gauge, "getValue"));
        // with no background picture, an entry's text shows on the fill drawn for it
        Class styles = Phone.type("Styles");
        Phone.set(styles, "BG_IMG_EXISTS", false);
        Image icon = Image.createImage(20, 20);
        icon.getGraphics().fillRect(0, 0, 20, 20);
        // One plain text entry and one with a filled icon, each painted into its own 200 by 40
        // image.
        Object[] entries = {Phone.make("MenuObject", 1, "Exit", "EXI:"), Phone.make("MenuObject", 2, "1", icon, "Game", "LNK:0")};
        for (Object entry : entries) {
            Phone.set(entry, "iWidth", 200);
            Phone.set(entry, "iHeight", 40);
            Image frame = Image.createImage(200, 40);
            Phone.call(entry, "vpaint", frame.getGraphics(), false);
            int[] pixels = new int[200 * 40];
            frame.getRGB(pixels, 0, 200, 0, 0, 200, 40);
            int lit = 0;
            for (int pixel : pixels) {
                // A pixel counts when its RGB part is not zero; the alpha byte is masked off.
                lit += (pixel & 0xffffff) != 0 ? 1 : 0;
            }
            assertTrue(lit > 0);
        }
        Phone.set(styles, "BG_IMG_EXISTS", true);
    }

    @Test
    public void theMainMenuStartsTheGame() throws Exception {
        Phone.call(lmx, "_notifyStatus", 4);
        Displayable menu = Phone.waitFor("LMGFlow", null);
        Vector entries = (Vector) Phone.get(menu, "vMenuObjects");
        // Entries are read by their position in vMenuObjects.
        assertEquals("Start Game", Phone.get(entries.elementAt(1), "sDisplayText"));
        assertEquals("Exit", Phone.get(entries.elementAt(2), "sDisplayText"));
        Phone.command("Select");
        Phone.waitFor("MainScreen", null);
        Class game = Phone.type("MainScreen");
        // the sound question, then after the soft key the splash and the main menu
        assertEquals(17, Phone.get(game, "screenId"));
        Phone.key(-6);
        // Polls up to 100 times at 100 ms, about ten seconds, for screen 3, the main menu.
        for (int i = 0; i < 100 && !Integer.valueOf(3).equals(Phone.get(game, "screenId")); i++) {
            Thread.sleep(100);
        }
        assertEquals(3, Phone.get(game, "screenId"));
    }
}
