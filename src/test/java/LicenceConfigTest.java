/*
 * Checks the licence core's config handling against the lmcfg.xml and opr.xml test resources. The
 * config and operator parsers are driven directly, then Licence.give stores both and restarts the
 * core, so the reader's fields show what the core found on starting. Several tests change one
 * element of the resource text by string replacement to reach a single case: an unknown file
 * version, a missing price category, or a euro currency with no symbol. The emulator starts once
 * for the class, and the start form is awaited before LMX's classes are called.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.BeforeClass;
import org.junit.Test;

/** The licence core's config: parsed, offered, kept and checked. */
public class LicenceConfigTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("LMX", "LicenceConfigTest");
        Phone.waitFor("Form", "LM MIDP Sample");
    }

    @Test
    public void configParsesIntoLicenceTypesPayModesAndPrices() throws Exception {
        // Port 1 only fills the PORT placeholder; no check here reads it.
        Object config = Licence.parseConfig(Licence.resource("lmcfg.xml", 1, Licence.TRIAL));
        assertEquals("7", Phone.call(config, "getRID"));
        assertEquals("GB", Phone.call(Phone.call(config, "getCountry"), "getCountryCode"));
        Object types = Phone.call(config, "getLicenseTypes");
        assertEquals(2, Array.getLength(types));
        Object full = Phone.call(config, "getLicTypeById", 2);
        assertEquals(5, Phone.call(full, "getContentId"));
        // Pay mode 4 of licence type 2; mode 3, read below, is the one tied to an operator price
        // category.
        Object card = Phone.call(full, "getPayModeById", 4);
        // the fixed price of the country's currency, not the EUR one
        assertEquals("499", Phone.call(card, "getPrice"));
        assertFalse((Boolean) Phone.call(card, "isBasePrice"));
        assertEquals(1, Phone.call(Phone.call(full, "getPayModeById", 3), "getPriceCategory"));
        assertEquals(0, Phone.call(Phone.call(config, "getLicenseTypeBasicInfo"), "getAOTA"));
    }

    @Test
    public void otherFileVersionGivesNoConfig() throws Exception {
        // Only the file_ver element changes, from 2 to 3; the parser then yields a null config
        // rather than throwing.
        assertNull(Licence.parseConfig(Licence.resource("lmcfg.xml", 1, "").replace("<file_ver>2<", "<file_ver>3<")));
    }

    @Test
    public void operatorParsesIntoPriceCategoriesAndShortCodes() throws Exception {
        Object operator = Licence.parseOperator(Licence.resource("opr.xml", 1, ""));
        assertEquals(234, Phone.call(operator, "getMCC"));
        assertEquals("55555", Phone.call(operator, "getOxiNum"));
        Object category = Phone.call(operator, "getPriceCatgrObj", 1);
        assertEquals(2, Phone.call(category, "getSMSCount"));
        assertEquals("300", Phone.call(category, "getPrice"));
        Object code = Array.get(Phone.call(category, "getShortCode"), 0);
        assertEquals("12345", Phone.call(code, "getSCode"));
        assertEquals("BUY", Phone.call(code, "getKword"));
        // getPriceCatgrObj looks a category up by id: category 1 exists in opr.xml, category 2
        // does not and gives null, which the unpriced pay mode test below relies on.
        assertNull(Phone.call(operator, "getPriceCatgrObj", 2));
    }

    @Test
    public void recordsKeepConfigAndOperatorAcrossARestart() throws Exception {
        Licence.give(1, Licence.TRIAL);
        Object reader = Licence.reader();
        // Read after give's restart, so true means the core found the stored records when it
        // started again.
        assertTrue((Boolean) Phone.get(reader, "recordsFound"));
        Object config = Phone.get(reader, "licenseInfo");
        assertEquals("7", Phone.call(config, "getRID"));
        Object items = Phone.call(config, "getPurchaseItems");
        // the full licence with its lowest price, and the trial that is not booked yet
        assertEquals(2, Array.getLength(items));
        assertEquals("499", Phone.call(Phone.call(Phone.call(config, "getLicTypeById", 2), "getPayModeById", 4), "getPrice"));
        assertEquals("300", Phone.call(Phone.call(Phone.get(reader, "licenseData"), "getPriceCatgrObj", 1), "getPrice"));
        // a card price fixed in the config, a premium SMS price from the operator's category
        assertEquals("300", Phone.call(Phone.call(Phone.call(config, "getLicTypeById", 2), "getPayModeById", 3), "getPrice"));
        // a premium SMS mode whose price category the operator lacks has no price: not offered
        Object unpriced = Phone.call(Licence.parseConfig(Licence.resource("lmcfg.xml", 1, "").replace("<pric>1<", "<pric>2<")),
                "getLicTypeById", 2);
        // Replacing the pric element 1 by 2 points pay mode 3 at category 2, which the operator
        // info lacks; two modes remain, and index 0 is card mode 4.
        assertEquals(2, Array.getLength(Phone.call(unpriced, "getPayModes")));
        assertEquals(4, Phone.call(Phone.call(unpriced, "getPayModes", 0), "getId"));
    }

    @Test
    public void pricesAreRoundedAndAEuroPriceWithNoSymbolTakesTheCountrysCurrency() throws Exception {
        // Stores the config without the extra trial type and restarts the core before the
        // formatter is made and used.
        Licence.give(1, "");
        Object formatter = Phone.make("com.ellavik.util.CurrencyFormatter");
        // A whole amount is returned as it is: 29 stays 29, with no decimals added.
        assertEquals("29", Phone.call(formatter, "formatCurrency", "29"));
        // Emptying the ci4 element leaves the euro currency with no symbol; formatting with it
        // then appends the country's code, GBP for this GB config, after the amount.
        Object euro = Phone.call(Licence.parseConfig(Licence.resource("lmcfg.xml", 1, "").replace("<ci4>20ac<", "<ci4><")),
                "getEuroCurrency");
        assertEquals("2.50 GBP", Phone.call(formatter, "formatCurrency", "2.50", euro));
    }

    @Test
    public void expiryDatesInThePastHaveExpiredAndInTheFutureNot() throws Exception {
        // One date long past and one far ahead keep the result independent of the day the test
        // runs; each carries a trailing offset.
        Class guard = Phone.type("com.ellavik.main.LicenseGuard");
        assertTrue((Boolean) Phone.call(guard, "isDateExpired", "2001-02-03+00"));
        assertFalse((Boolean) Phone.call(guard, "isDateExpired", "2099-02-03+00"));
    }

    @Test
    public void aChangedSimClearsTheRecords() throws Exception {
        // Stores fresh records first, so there is something for the restart to clear.
        Licence.give(1, "");
        // the records were kept for another SMSC than this phone's
        Phone.call(Phone.make("com.ellavik.db.DBStore", "lmcfg" + Phone.get(Phone.type("LMX"), "productId")
                + Phone.get(Phone.type("LMX"), "vendorCode")), "updateRecord", 2, "4499");
        // On restart the changed record makes the core discard what it had: recordsFound is false
        // and licenseInfo null.
        Licence.restartCore();
        Object reader = Licence.reader();
        assertFalse((Boolean) Phone.get(reader, "recordsFound"));
        assertNull(Phone.get(reader, "licenseInfo"));
    }
}
