/*
 * Exercises SmsRecordStore and SecureConnection directly inside the running LMX. An echo
 * HttpServer, started once, replies "got " plus the request body, so a test can see exactly what a
 * connection posted. In the failure test, ServerStandIn supplies a refused request, and after it
 * is stopped, a port with nothing listening.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Record stores and connections, through the code that uses them. */
public class StoreAndConnectionTest {

    static HttpServer echo;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("LMX", "StoreAndConnectionTest");
        Phone.waitFor("Form", "LM MIDP Sample");
        // Port 0 picks any free local port, and the tests read it back from getAddress.
        echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads the whole body, byte by byte, to end of stream before replying.
            for (int b; (b = in.read()) != -1;) {
                body.write(b);
            }
            byte[] reply = ("got " + body).getBytes("ISO-8859-1");
            // The reply length is known in advance, so it is sent as a fixed Content-Length.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        echo.start();
    }

    @AfterClass
    public static void stop() {
        echo.stop(0);
    }

    @Test
    public void smsRecordsComeBackAsStoredThroughANewStore() throws Exception {
        Licence.give(1, "");
        // The type with id 2 has content id 5 and three pay modes, as the assertions below expect
        // after the round trip.
        Object type = Phone.call(Phone.get(Licence.reader(), "licenseInfo"), "getLicTypeById", 2);
        Class store = Phone.type("com.ellavik.main.SmsRecordStore");
        // The first saved value, 3, is replaced by updateRemaining(1), so records[0] reads "1"
        // while the second value, 2, is untouched; values come back as strings.
        Phone.call(store, "saveRecord", 3, 2, type, "1f4a", 50000);
        Phone.call(store, "updateRemaining", 1);
        Object[] records = (Object[]) Phone.call(store, "loadRecords");
        assertEquals("1", records[0]);
        assertEquals("2", records[1]);
        // the licence type went in as binary text and comes back whole
        assertEquals(5, Phone.call(records[2], "getContentId"));
        assertEquals(3, ((Object[]) Phone.call(records[2], "getPayModes")).length);
        assertEquals("1f4a", records[3]);
        Phone.call(store, "clearRecords");
        // After clearRecords, loadRecords gives null, not an empty array.
        assertNull(Phone.call(store, "loadRecords"));
    }

    @Test
    public void aConnectionPostsItsParametersAndReadsTheBody() throws Exception {
        Object connection = Phone.make("com.ellavik.conn.SecureConnection",
                "http://127.0.0.1:" + echo.getAddress().getPort() + "/");
        Phone.call(connection, "setParameter", "AID", "LMX101");
        // A null value is posted as an empty one, so the body holds RID=.
        Phone.call(connection, "setParameter", "RID", null);
        // Parameters are form-encoded in the order they were set: the space becomes + and &
        // becomes %26.
        Phone.call(connection, "setParameter", "NOTE", "a b&c");
        assertArrayEquals("got AID=LMX101&RID=&NOTE=a+b%26c".getBytes("ISO-8859-1"), (byte[]) Phone.call(connection, "doConnect"));
        // 0 is the status read after this successful exchange.
        assertEquals(0, Phone.call(connection, "getStatus"));
    }

    @Test
    public void aConnectionThatFailsGivesNoBodyAndItsStatus() throws Exception {
        HttpServer server = (HttpServer) Phone.call(Class.forName("ServerStandIn"), "start", 0);
        Object refused = Phone.make("com.ellavik.conn.SecureConnection",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/update");
        assertNull(Phone.call(refused, "doConnect"));
        assertEquals(2, Phone.call(refused, "getStatus"));
        server.stop(0);
        // After stop nothing listens on that port, so the connection itself fails and the status
        // is 1.
        Object unreachable = Phone.make("com.ellavik.conn.SecureConnection",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/update");
        assertNull(Phone.call(unreachable, "doConnect"));
        assertEquals(1, Phone.call(unreachable, "getStatus"));
    }
}
