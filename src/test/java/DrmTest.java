/*
 * Checks how LmDrmManager and its verifier handle rights objects inside an application started
 * once for the class, calling them by class and method name through Phone. Several tests make a
 * temporary rights object and then build a new manager, so they check what was kept, not what one
 * verifier holds in memory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rights objects, through LmDrmManager and its verifier as LicenseGuard uses them. */
public class DrmTest {

    static String aid;
    static String did;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("LMX", "DrmTest");
        Phone.waitFor("Form", "LM MIDP Sample");
        Licence.give(1, "");
        // The store names are built from these two values, so they are read from the running
        // application.
        aid = (String) Phone.get(Phone.type("LMX"), "productId");
        did = (String) Phone.get(Phone.type("LMX"), "vendorCode");
    }

    static Object store(String kind) throws Exception {
        // A store named "lm", the two ids and a kind letter; kind "t" appears once a temporary
        // rights object is made.
        return Phone.make("com.ellavik.db.DBStore", "lm" + aid + did + kind);
    }

    @Test
    public void noRightsObjectMeansNoLicence() throws Exception {
        Object manager = Phone.make("com.ellavik.drm.LmDrmManager");
        // The status this test expects with no rights object, the same one the temporary case must
        // keep.
        assertEquals(15, Phone.call(manager, "checkLicense"));
        assertNull(Phone.call(Phone.call(manager, "getVerifier"), "getLicenseInfo"));
    }

    @Test
    public void aTemporaryRightsObjectIsKeptButLicencesNothing() throws Exception {
        Object verifier = Phone.call(Phone.make("com.ellavik.drm.LmDrmManager"), "getVerifier");
        Phone.call(verifier, "generateTempRO", 2, 0, Long.toHexString(System.currentTimeMillis()));
        // A second manager runs loadRO afresh, so the checks below see what was kept.
        Object again = Phone.call(Phone.make("com.ellavik.drm.LmDrmManager"), "getVerifier");
        Object temp = Phone.get(again, "tempRO");
        assertNotNull(temp);
        assertEquals(aid, Phone.call(temp, "getAID"));
        assertEquals(2, Phone.call(temp, "getLicType"));
        assertNull(Phone.call(again, "getLicenseInfo"));
        assertEquals(15, Phone.call(again, "checkLicense"));
    }

    @Test
    public void aWrongOrMissingServerTokenGrantsNothing() throws Exception {
        Object verifier = Phone.call(Phone.make("com.ellavik.drm.LmDrmManager"), "getVerifier");
        Phone.call(verifier, "generateTempRO", 2, 0, Long.toHexString(System.currentTimeMillis()));
        // Only the token is made up, so a refusal comes from the token check.
        assertFalse((Boolean) Phone.call(verifier, "setFinalRO", "30", "2", new byte[112]));
        assertFalse((Boolean) Phone.call(verifier, "setFinalRO", "30", "2", null));
        assertNull(Phone.call(verifier, "getLicenseInfo"));
        // The refused calls create no store of kind "r".
        assertFalse((Boolean) Phone.call(store("r"), "dbExists"));
        // a server's rights object whose signature doesn't hold is dropped
        Phone.call(verifier, "parseRO", "rights".getBytes(), new byte[256]);
        assertNull(Phone.call(verifier, "getLicenseInfo"));
    }

    @Test
    public void deletingAllLicencesRemovesTheStores() throws Exception {
        Object verifier = Phone.call(Phone.make("com.ellavik.drm.LmDrmManager"), "getVerifier");
        Phone.call(verifier, "generateTempRO", 2, 0, Long.toHexString(System.currentTimeMillis()));
        assertTrue((Boolean) Phone.call(store("t"), "dbExists"));
        Phone.call(verifier, "deleteAllLicenses");
        assertFalse((Boolean) Phone.call(store("t"), "dbExists"));
        // Checked through a new manager, so the store's removal is confirmed too.
        assertNull(Phone.get(Phone.call(Phone.make("com.ellavik.drm.LmDrmManager"), "getVerifier"), "tempRO"));
    }

    @Test
    public void aConfigBundleSignatureIsRefused() throws Exception {
        // verify is static, so it is called on the type, not an instance.
        assertFalse((Boolean) Phone.call(Phone.type("com.ellavik.drm.LmDrmManager"), "verify", "tnlazip".getBytes(), new byte[256]));
    }
}
