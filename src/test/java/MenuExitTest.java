import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** The menu's soft keys act on the host: Exit ends the program. */
public class MenuExitTest {

    @Test
    public void exitOnTheMainMenuEnds() throws Exception {
        MIDlet lmx = Phone.start("LMX", "MenuExitTest");
        Phone.waitFor("Form", "LM MIDP Sample");
        Phone.call(lmx, "_notifyStatus", 4);
        Phone.waitFor("LMGFlow", null);
        // The soft key's Exit on the LMGFlow menu must end the MIDlet within the 10 s ended waits.
        Phone.command("Exit");
        assertTrue(Phone.ended(lmx));
    }
}
