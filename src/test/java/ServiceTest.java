/*
 * Starts LMX with the trial config plus the SERVICE licence type, then checks the other licence
 * manager calls. serviceFee returns to the start form and enters a content ID through the Service
 * Api command. The tests either build on that, or call the licence wrapper held in the MIDlet's
 * licenseWrapper field directly.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rest of the licence manager's API as LMX offers it: service fee, app data, cancel, delete. */
public class ServiceTest {

    /**
     * A licence type with cid 7 and two paym entries, appended to the trial config at start. 7 is
     * the ID the tests enter as valid, and no cid here is 9.
     */
    static final String SERVICE = "<lt id=\"3\" isSubs=\"0\"><dord>3</dord><prs>0</prs><sb>0</sb><acli>0</acli>"
            + "<len>0</len><ptype>3</ptype><cid>7</cid><payc>2</payc><paym id=\"3\"><dio>1</dio><pres>1</pres>"
            + "<pric>1</pric></paym><paym id=\"4\"><dio>2</dio><pres>0</pres><fprid>1</fprid></paym></lt>";
    static MIDlet lmx;
    /**
     * This class never deletes the file, and Connection appends to it, so lines from earlier sends
     * stay ahead of the newest one.
     */
    static File outbox = new File("target/test-home/ServiceTest.sms");

    @BeforeClass
    public static void start() throws Exception {
        lmx = Phone.start("LMX", "ServiceTest");
        Phone.waitFor("Form", "LM MIDP Sample");
        Licence.give(1, Licence.TRIAL + SERVICE);
        System.setProperty("sms.outbox", outbox.getPath());
    }

    /**
     * The content ID goes into the form's first item, which must be a TextField for the cast to
     * hold.
     */
    static void serviceFee(String contentId) throws Exception {
        Phone.toStartForm();
        Phone.command("Service Api");
        Form service = (Form) Phone.waitFor("Form", "Enter Content ID");
        ((TextField) service.get(0)).setString(contentId);
        Phone.command("Ok");
    }

    @Test
    public void aServiceFeeOpensThePayModesOfItsContent() throws Exception {
        serviceFee("7");
        assertTrue(Phone.text(Phone.waitFor("LmList", "Premium SMS")).contains("Credit card"));
        serviceFee("9");
        // 9 matches no cid in the config, so a plain Alert appears instead of the LmList.
        Phone.waitFor("Alert", "Invalid content Id");
    }

    @Test
    public void appDataGoesWithThePayment() throws Exception {
        Phone.toStartForm();
        // Set Data is sent before the fee, and the test then expects that data at the end of the
        // sent message.
        Phone.command("Set Data");
        serviceFee("7");
        List modes = (List) Phone.waitFor("LmList", "Premium SMS");
        // Index 0 is selected directly rather than through a text match.
        modes.setSelectedIndex(0, true);
        Phone.command("Select");
        Licence.agree((Form) Phone.waitFor("LmForm", "Price:"));
        Phone.waitFor("LmForm", "Message 1 of 2");
        Phone.command("Accept");
        Phone.waitFor("LmForm", "Message 2 of 2");
        // Only the newest line is checked, since the file may hold older ones; trim drops its
        // trailing newline.
        assertTrue(new String(Files.readAllBytes(outbox.toPath()), "ISO-8859-1").trim().endsWith("/Samplet Text"));
    }

    @Test
    public void cancellingWithNoSubscriptionSaysSo() throws Exception {
        Phone.call(Phone.get(lmx, "licenseWrapper"), "cancelSubscription");
        Phone.waitFor("LmAlert", "There is no subscription of YOUR_APP_NAME to cancel.");
        Phone.command("Ok");
    }

    @Test
    public void deletingAllLicencesLeavesNoLicence() throws Exception {
        // the trial is booked on the start
        Phone.toStartForm();
        Phone.command("Start");
        Phone.waitFor("LMGFlow", null);
        // Built with LMTrialUtil's own FILE_NAME, so dbExists checks the same store the trial
        // uses.
        Object trialStore = Phone.make("com.ellavik.db.DBStore", Phone.get(Phone.type("com.ellavik.main.LMTrialUtil"), "FILE_NAME"));
        assertTrue((Boolean) Phone.call(trialStore, "dbExists"));
        Phone.call(Phone.get(lmx, "licenseWrapper"), "deleteAllLicenses");
        // deleteAllLicenses removes that store, and License Info then reports No License.
        assertFalse((Boolean) Phone.call(trialStore, "dbExists"));
        Phone.toStartForm();
        Phone.command("License Info");
        assertTrue(Phone.text(Phone.waitFor("Form", "License Information")).contains("No License"));
    }
}
