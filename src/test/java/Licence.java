import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Scanner;

/**
 * Gives the running licence core a config, the way ConfigLoader hands one on once a bundle has
 * verified: the lmcfg and operator XML of src/test/resources, parsed by LicenseConfigParser and
 * OperatorInfoParser, kept by LicenseRecordStore; then the core starts again from its records.
 * No bundle verifies here, so this is where the jobs behind that check are tried from.
 */
final class Licence {

    /**
     * Put in place of TRIAL in lmcfg.xml: an extra licence type of id 4.
     */
    static final String TRIAL = "<lt id=\"4\" isSubs=\"0\"><dord>0</dord><prs>0</prs><sb>0</sb><acli>1</acli>"
            + "<len>2</len><ptype>3</ptype><cid>5</cid><payc>0</payc></lt>";

    private Licence() {
    }

    static String resource(String name, int port, String trial) {
        InputStream in = Licence.class.getResourceAsStream("/" + name);
        // The "\A" delimiter makes Scanner return the whole file as one token; an empty file makes
        // next() throw NoSuchElementException.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        // PORT and TRIAL are the placeholders the resource files carry.
        return text.replace("PORT", String.valueOf(port)).replace("TRIAL", trial);
    }

    static Object xmlParser(String xml) throws Exception {
        // Loaded through the MIDlet's class loader, so the parsers get the XmlParser type they
        // were built against.
        return Phone.type("com.ellavik.kxml.XmlParser").getConstructor(Reader.class).newInstance(new StringReader(xml));
    }

    static Object parseConfig(String xml) throws Exception {
        Object parser = Phone.make("com.ellavik.main.LicenseConfigParser", xmlParser(xml));
        Phone.call(parser, "parseConfig");
        return Phone.call(parser, "getConfig");
    }

    static Object parseOperator(String xml) throws Exception {
        Object parser = Phone.make("com.ellavik.main.OperatorInfoParser", xmlParser(xml));
        Phone.call(parser, "parseOperatorInfo");
        return Phone.get(parser, "operatorConfig");
    }

    static Object reader() throws Exception {
        return Phone.call(Phone.type("com.ellavik.main.LmController"), "getConfigReader");
    }

    /** Stores the config and operator info, then starts the licence core again from them. */
    static void give(int port, String trial) throws Exception {
        Object reader = reader();
        // Both fields are set before storeRecords, which writes them to the record stores.
        Phone.set(reader, "licenseInfo", parseConfig(resource("lmcfg.xml", port, trial)));
        Phone.set(reader, "licenseData", parseOperator(resource("opr.xml", port, "")));
        Phone.call(reader, "storeRecords");
        restartCore();
    }

    /** Ticks the agreement's box, as the user does, and confirms. */
    static void agree(javax.microedition.lcdui.Form agreement) throws Exception {
        // The agreement's box is the form's last item.
        javax.microedition.lcdui.ChoiceGroup box = (javax.microedition.lcdui.ChoiceGroup) agreement.get(agreement.size() - 1);
        box.setSelectedIndex(0, true);
        // setSelectedIndex alone tells no listener; this passes the change to the form's listener
        // as a user's tick would.
        box.notifyStateChanged();
        Phone.command("Confirm");
    }

    /** Starts the licence core anew, as LmWrapper does when LMX starts, with LMX's ids. */
    static void restartCore() throws Exception {
        // Cleared so init builds a new guard from the records instead of keeping the one in
        // memory.
        Phone.set(Phone.type("com.ellavik.main.LicenseGuard"), "instance", null);
        Class lmx = Phone.type("LMX");
        Object controller = Phone.make("com.ellavik.main.LmController");
        Phone.call(controller, "init", Phone.get(lmx, "vendorCode"), Phone.get(lmx, "productId"),
                Phone.get(lmx, "resellerName"), Phone.midlet());
    }
}
