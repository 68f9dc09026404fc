import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** A config with a trial: booked on the first start, shown, and expired once its time is up. */
public class TrialTest {

    @Test
    public void theTrialIsBookedShownAndExpires() throws Exception {
        MIDlet lmx = Phone.start("LMX", "TrialTest");
        Phone.waitFor("Form", "LM MIDP Sample");
        // The trial config is given before Start, so the first Start books the trial.
        Licence.give(1, Licence.TRIAL);
        Phone.command("Start");
        Phone.waitFor("LMGFlow", null);
        Phone.toStartForm();
        Phone.command("License Info");
        String info = Phone.text(Phone.waitFor("Form", "License Information"));
        assertTrue(info.contains("License Type: Trial License"));
        assertTrue(info.contains("Expired: false"));

        // the trial record says its two days are over
        Class trial = Phone.type("com.ellavik.main.LMTrialUtil");
        Object record = Phone.get(trial, "trialRecord");
        // The expiry is set one second in the past. TrialStoreThread stores the record before
        // trialRecord is cleared, so checkTrialStatus finds no record in the field, and -10 is
        // expected.
        Phone.call(record, "setExpiryDate", String.valueOf(System.currentTimeMillis() - 1000));
        Phone.call(Phone.make("com.ellavik.main.TrialStoreThread"), "run");
        Phone.set(trial, "trialRecord", null);
        assertEquals(-10, Phone.call(trial, "checkTrialStatus"));
        // started again, the licence manager offers the purchase instead of the game
        Phone.command("Ok");
        Displayable menu = Phone.waitFor("LMGFlow", null);
        assertEquals("Buy full license ", Phone.get(((java.util.Vector) Phone.get(menu, "vMenuObjects")).elementAt(1), "sDisplayText"));
    }
}
