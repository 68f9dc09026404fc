import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * LMX with no config bundle asks to update. The licence server's address leads to this machine
 * (see hosts), where nothing answers: the update is refused.
 */
public class UpdateRefusedTest {

    @Test
    public void yesConnectsIsRefusedShowsTheErrorAndEnds() throws Exception {
        MIDlet lmx = Phone.start("LMX", "UpdateRefusedTest");
        Phone.waitFor("Form", "LM MIDP Sample");
        Phone.command("Start");
        Phone.waitFor("LmAlert", "needs an update from the license server");
        Phone.command("Yes");
        // The server address leads to this machine, where nothing answers. Each of the two alerts
        // needs an Ok before the MIDlet ends.
        Phone.waitFor("LmAlert", "The connection failed.");
        Phone.command("Ok");
        Phone.waitFor("LmAlert", "It will now close.");
        Phone.command("Ok");
        assertTrue(Phone.ended(lmx));
    }
}
