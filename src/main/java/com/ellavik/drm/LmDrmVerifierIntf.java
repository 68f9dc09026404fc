package com.ellavik.drm;

/**
 * The verifier of the rights objects that license the application.
 */
public interface LmDrmVerifierIntf
{
    /**
     * @return the active rights object, or null when there is none
     */
    public LmROIntf getLicenseInfo();

    public void deleteAllLicenses();

    /**
     * Keeps a temporary rights object while a payment waits for its license.
     * 
     * @param cDate the creation date in hex milliseconds
     */
    public void generateTempRO(int licType, int validity, String cDate);

    /**
     * Makes the rights object sent by the license server the active one, if its signature holds.
     */
    public void parseRO(byte[] key, byte[] signature);

    /**
     * Makes the temporary rights object the active one, if the server's token matches it.
     */
    public boolean setFinalRO(String validity, String productID, byte[] signature);
}
