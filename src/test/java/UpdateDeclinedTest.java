import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** LMX with no config bundle asks to update; declined, it says an update is needed and ends. */
public class UpdateDeclinedTest {

    @Test
    public void noSaysAnUpdateIsNeededAndEnds() throws Exception {
        MIDlet lmx = Phone.start("LMX", "UpdateDeclinedTest");
        Phone.waitFor("Form", "LM MIDP Sample");
        Phone.command("Start");
        Phone.waitFor("LmAlert", "needs an update from the license server");
        // Declining still shows why, and that alert's Ok ends the MIDlet.
        Phone.command("No");
        Phone.waitFor("LmAlert", "An update is needed to use this application.");
        Phone.command("Ok");
        assertTrue(Phone.ended(lmx));
    }
}
