/*
 * Drives LMX through its purchase menu with ServerStandIn serving HTTP on a free local port, while
 * the SMS Connection appends each sent message to the file named by the sms.outbox property. The
 * class setup starts the MIDlet and the server once. The tests then chain the helpers payModes,
 * choose, firstMessage, enterCard and refused, each of which sends a command and then waits for
 * the screen it should lead to. Every test that sends SMS deletes the outbox afterwards, so the
 * next reader sees only its own messages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Buying a licence from the purchase menu, with the stand-ins for the gateway and the SMS network. */
public class PurchaseTest {

    /**
     * Set once in start and never reset, so every test runs against the same MIDlet instance.
     */
    static MIDlet lmx;
    static HttpServer server;
    /**
     * Connection.send opens this file in append mode, so lines from several sends pile up until
     * the file is deleted.
     */
    static File outbox = new File("target/test-home/PurchaseTest.sms");

    @BeforeClass
    public static void start() throws Exception {
        lmx = Phone.start("LMX", "PurchaseTest");
        Phone.waitFor("Form", "LM MIDP Sample");
        server = (HttpServer) Phone.call(Class.forName("ServerStandIn"), "start", 0);
        Licence.give(server.getAddress().getPort(), "");
        // Deleted before the property is set, so a file left by an earlier run adds no lines.
        outbox.delete();
        System.setProperty("sms.outbox", outbox.getPath());
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /** The purchase menu, then the first item: the full licence's pay modes. */
    static List payModes() throws Exception {
        // The MIDlet's _notifyStatus is called with 2, and an LMGFlow screen is expected next
        // whose second menu entry is the full licence.
        Phone.call(lmx, "_notifyStatus", 2);
        Displayable menu = Phone.waitFor("LMGFlow", null);
        Thread.sleep(500);
        Phone.command("Select");
        return (List) Phone.waitFor("LmList", "Premium SMS");
    }

    /**
     * Each entry whose text starts with the prefix is selected in turn, so in a single-choice List
     * the last match ends up selected. With no match the selection stays as it was, and Select is
     * still sent.
     */
    static void choose(List list, String entry) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).startsWith(entry)) {
                list.setSelectedIndex(i, true);
            }
        }
        Phone.command("Select");
    }

    @Test
    public void thePurchaseMenuOffersTheConfigsItemsAndOpensTheirPayModes() throws Exception {
        Phone.call(lmx, "_notifyStatus", 2);
        Displayable menu = Phone.waitFor("LMGFlow", null);
        Vector entries = (Vector) Phone.get(menu, "vMenuObjects");
        // Entry 1, not entry 0, holds the full licence, and the expected text keeps its trailing
        // space.
        assertEquals("Buy full license ", Phone.get(entries.elementAt(1), "sDisplayText"));
        assertEquals("Price: \u00a33.00", Phone.get(entries.elementAt(1), "sPrice"));
        Thread.sleep(500);
        Phone.command("Select");
        List modes = (List) Phone.waitFor("LmList", "Premium SMS");
        assertEquals(3, modes.size());
        // Each mode's entry carries its own price after a line break, so the card shows £4.99
        // while the item itself shows £3.00.
        assertTrue(Phone.text(modes).contains("Credit card\nPrice: \u00a34.99"));
    }

    /** Premium SMS: the agreement, then the first of the two messages. */
    static void firstMessage() throws Exception {
        choose(payModes(), "Premium SMS");
        Licence.agree((Form) Phone.waitFor("LmForm", "Price: \u00a33.00"));
        Phone.waitFor("LmForm", "Message 1 of 2");
        Phone.command("Accept");
        Phone.waitFor("LmForm", "Message 2 of 2");
    }

    @Test
    public void premiumSmsSendsItsMessagesToTheShortCodeAndThanks() throws Exception {
        firstMessage();
        Phone.command("Accept");
        Phone.waitFor("LmForm", "Thank you!");
        // Read with the same ISO-8859-1 charset that Connection writes with; each send adds one
        // line, so two lines mean two messages.
        String[] sent = new String(Files.readAllBytes(outbox.toPath()), "ISO-8859-1").split("\n");
        assertEquals(2, sent.length);
        // to the short code, the keyword first, then message 1 and 2 of the same transaction
        assertTrue(sent[0].startsWith("SMS 12345 BUY V1.5/0009/1/"));
        assertTrue(sent[1].startsWith("SMS 12345 BUY V1.5/0009/2/"));
        // Only the first message is checked for this segment.
        assertTrue(sent[0].contains("/LMX/101/7/"));
        // Cleared here so a later test counts only its own lines.
        outbox.delete();
        Phone.command("Ok");
    }

    @Test
    public void cancellingPremiumSmsAfterTheFirstMessageAsksBeforeEnding() throws Exception {
        firstMessage();
        Phone.command("Cancel");
        Phone.waitFor("LmForm", "Do you really want to cancel?");
        // Cancelling before the second Accept leaves only the message accepted in firstMessage, so
        // the file has one line.
        assertEquals(1, new String(Files.readAllBytes(outbox.toPath()), "ISO-8859-1").split("\n").length);
        outbox.delete();
    }

    /**
     * Fills the form's TextFields in order with number, CVV, month and year, skipping other items.
     * The counter field tracks the values used, so with a label at item 0 the number goes into
     * item 1, and the loop stops after the fourth text field.
     */
    static void enterCard(Form card, String number, String cvv, String month, String year) throws Exception {
        String[] values = {number, cvv, month, year};
        for (int i = 0, field = 0; i < card.size() && field < values.length; i++) {
            if (card.get(i) instanceof TextField) {
                ((TextField) card.get(i)).setString(values[field++]);
            }
        }
        Phone.command("Continue");
    }

    /**
     * Dismisses the alert, then expects to land back on an LmForm with any text.
     */
    static void refused(String alert) throws Exception {
        Phone.waitFor("LmAlert", alert);
        Phone.command("Ok");
        Phone.waitFor("LmForm", null);
    }

    @Test
    public void theCardFormRefusesBadDetailsAndTheGatewayAnswersUnpaid() throws Exception {
        choose(payModes(), "Credit card");
        Form card = (Form) Phone.waitFor("LmForm", "Card number");
        // Each bad attempt changes one value from the good set 4111111111111111, 123, 12, 2030:
        // the last card digit, a two-digit CVV, a past year, and month 13.
        enterCard(card, "4111111111111112", "123", "12", "2030");
        refused("Invalid card number");
        enterCard(card, "4111111111111111", "12", "12", "2030");
        refused("Invalid CVV number");
        enterCard(card, "4111111111111111", "123", "12", "2001");
        refused("Invalid expiry year");
        enterCard(card, "4111111111111111", "123", "13", "2030");
        refused("Invalid expiry month");
        enterCard(card, "4111111111111111", "123", "12", "2030");
        // With valid details the agreement form comes first, then the not-authorised alert; Back
        // returns to the card form.
        Licence.agree((Form) Phone.waitFor("LmForm", "Credit card"));
        Phone.waitFor("LmAlert", "The payment was not authorised.");
        Phone.command("Back");
        Phone.waitFor("LmForm", "Card number");
    }

    @Test
    public void anEmailWithASecondAtSignIsRefused() throws Exception {
        Class validator = Phone.type("com.ellavik.util.InputValidator");
        assertTrue((Boolean) Phone.call(validator, "isEmailValid", "ann@example.com"));
        // A second @ makes an otherwise valid address fail.
        assertFalse((Boolean) Phone.call(validator, "isEmailValid", "ann@example.com@x"));
    }

    @Test
    public void oxiCashRefusesAShortPinAndWaitsForTheLicenceAfterItsSms() throws Exception {
        choose(payModes(), "OxiCash");
        choose((List) Phone.waitFor("LmList", "OxiCash card"), "OxiCash wallet");
        Form pin = (Form) Phone.waitFor("LmForm", "Password");
        ((TextField) pin.get(1)).setString("123");
        Phone.command("Ok");
        refused("Invalid password");
        ((TextField) pin.get(1)).setString("123456");
        Phone.command("Ok");
        Phone.waitFor("LmForm", "Confirming the purchase");
        Phone.command("Confirm");
        Phone.waitFor("LmForm", "Thank you!");
        // Only the start of the line is checked; the rest of the payload is not examined.
        String sent = new String(Files.readAllBytes(outbox.toPath()), "ISO-8859-1");
        // the operator's OxiCash number and keyword, then the encrypted payload
        assertTrue(sent.startsWith("SMS 55555 OXI 07"));
        Phone.command("Ok");
        Phone.waitFor("LmAlert", "Waiting for your license");
        // No licence SMS can arrive, because Connection.receive only returns by throwing once the
        // connection is closed. After 20 s the customer-care alert is expected.
        Thread.sleep(20000);
        Phone.waitFor("LmAlert", "Your request could not be completed. Please contact OxiCash customer care.");
    }
}
