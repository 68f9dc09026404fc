/*
 * Drives the licence-code path end to end. LMX starts on fresh records, and the licence core is
 * given a config whose TRIAL slot holds CODE_TYPE and whose PORT is the local HTTP server's port.
 * The menu then leads to the code form. A five-digit code is stopped by the form itself; a
 * twelve-digit one is sent and ends in the connection-failed alert.
 */
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** A licence by code: the form, then the licence server, which refuses it. */
public class LicenceCodeTest {

    /**
     * Put in place of TRIAL in lmcfg.xml by Licence.give, so the stored config carries this
     * licence type, id 100.
     */
    static final String CODE_TYPE = "<lt id=\"100\" isSubs=\"0\"><dord>2</dord><prs>0</prs><sb>0</sb><acli>0</acli>"
            + "<len>0</len><ptype>3</ptype><cid>5</cid><payc>0</payc></lt>";

    @Test
    public void aShortCodeIsRefusedAndAFullOneIsSentAndRefused() throws Exception {
        MIDlet lmx = Phone.start("LMX", "LicenceCodeTest");
        Phone.waitFor("Form", "LM MIDP Sample");
        HttpServer server = (HttpServer) Phone.call(Class.forName("ServerStandIn"), "start", 0);
        // The port the server actually bound is read back from its address and written into the
        // config's PORT.
        Licence.give(server.getAddress().getPort(), CODE_TYPE);
        Phone.call(lmx, "_notifyStatus", 2);
        Displayable menu = Phone.waitFor("LMGFlow", null);
        Thread.sleep(500);
        Vector entries = (Vector) Phone.get(menu, "vMenuObjects");
        // At most one press per menu entry: the highlight moves down until its entry's text starts
        // with the code entry's label.
        for (int i = 0; i < entries.size() && !String.valueOf(Phone.get(entries.elementAt((Integer) Phone.get(menu,
                "iHighlightIndex")), "sDisplayText")).startsWith("Enter license code"); i++) {
            Phone.key(-2);
        }
        Phone.command("Select");
        Form form = (Form) Phone.waitFor("LmForm", "Enter your personal code");
        ((TextField) form.get(4)).setString("12345");
        Phone.command("Ok");
        Phone.waitFor("LmAlert", "Please enter the whole 12-digit license code.");
        Phone.command("Ok");
        Phone.waitFor("LmForm", "Enter your personal code");
        ((TextField) form.get(4)).setString("123456789012");
        Phone.command("Ok");
        Phone.waitFor("LmAlert", "will be sent to the license server");
        Phone.command("Ok");
        Phone.waitFor("LmAlert", "The connection failed. Please try again later.");
        server.stop(0);
    }
}
