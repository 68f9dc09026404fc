import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

/** LMX as the host starts it: its screens, its messages, and the game it hands the screen to. */
public class LmxTest {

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
        assertEquals("Price: 4.99", Phone.call(i18n, "getMessage", "104", new String[] {"4.99"}, null));
        assertEquals("3 days left", Phone.call(i18n, "getMessage", "371", null, new int[] {3}));
        assertEquals("Ok", Phone.call(i18n, "getMessage", "101"));
    }

    @Test
    public void theMainMenuStartsTheGame() throws Exception {
        Phone.call(lmx, "_notifyStatus", 4);
        Displayable menu = Phone.waitFor("LMGFlow", null);
        Vector entries = (Vector) Phone.get(menu, "vMenuObjects");
        assertEquals("Start Game", Phone.get(entries.elementAt(1), "sDisplayText"));
        assertEquals("Exit", Phone.get(entries.elementAt(2), "sDisplayText"));
        Phone.command("Select");
        Phone.waitFor("MainScreen", null);
        Class game = Phone.type("MainScreen");
        // the sound question, then after the soft key the splash and the main menu
        assertEquals(17, Phone.get(game, "screenId"));
        Phone.key(-6);
        for (int i = 0; i < 100 && !Integer.valueOf(3).equals(Phone.get(game, "screenId")); i++) {
            Thread.sleep(100);
        }
        assertEquals(3, Phone.get(game, "screenId"));
    }
}
