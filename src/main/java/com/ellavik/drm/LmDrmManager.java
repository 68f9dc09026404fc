package com.ellavik.drm;

/**
 * Creates the license verifier, loads the stored rights object and checks the signed config.
 */
public class LmDrmManager
{
    private final LicenseVerifier verifier;

    /**
     * Loads the registered rights object, or the temporary one when there is none.
     */
    public LmDrmManager()
    {
        // Made and loaded here, so checkLicense sees the stored rights object from the first call.
        this.verifier = new LicenseVerifier();
        this.verifier.loadRO(false);
    }

    /**
     * @return the license status, LicenseInfo.VALID_LICENSE when a valid license is held
     */
    public int checkLicense()
    {
        return this.verifier.checkLicense();
    }

    public LmDrmVerifierIntf getVerifier()
    {
        // The same verifier for the manager's whole life, so callers share its state.
        return this.verifier;
    }

    public void removeTempRO()
    {
        this.verifier.removeTempRO();
    }

    /**
     * Checks the maker's 256-byte signature on a config bundle. It takes the maker's public key,
     * which is not in this code base, so no bundle verifies here and the answer is always false.
     */
    public static boolean verify(final byte[] data, final byte[] signature)
    {
        return false;
    }
}
