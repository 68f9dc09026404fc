package com.ellavik.conf;

import com.ellavik.conn.ConnUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LicenseTypeBasicInfo {
    /**
     * attempts and aota are stored and streamed unchanged. This class does not check their range.
     */
    private int attempts;

    private int aota;

    /**
     * Starts as an empty string, so an object that is never given a URL can still be written.
     * Setting null makes toDataStream throw NullPointerException.
     */
    private String servUrl = "";

    public LicenseTypeBasicInfo() {
    }

    /**
    * retrieves the value of attempts
    * @return int number of attempts.
    */
    public int getAttempts() {
        return attempts;
    }

    /**
    * sets the value for attemtps
    * @param attempts no of attempts.
    */
    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    /**
    * @return Retrieves the AOTA.
    */
    public int getAOTA() {
        return aota;
    }

    /**
    * sets the AOTA.
    * @param aota aota value.
    */
    public void setAOTA(int aota){
        this.aota = aota;
    }

    /**
    * sets the SERVER URL
    * @param url
    */
    public void setServUrl(String url){
        this.servUrl = url;
    }
    /**
    * retrieves the server URL.
    * @return String server url.
    */
    public String getServUrl(){
        return servUrl;
    }

    /* contains methods to read and write the information to stream. */

    /**
    * reads a LicenseTypeBasicInfo object from the input byte array stream; the result is discarded.
    *
    * @param input byte array of data
    */
    public static void fromByteArray(byte[] input)throws IOException  {
        // Any IOException from reading leaves both streams open, because the close calls come
        // after the read.
        ByteArrayInputStream bais = new ByteArrayInputStream(input);
        DataInputStream dis = new DataInputStream(bais);
        LicenseTypeBasicInfo.fromDataStream(dis);
            ConnUtility connUtility = new ConnUtility();
            connUtility.closeInputStream(dis);
            connUtility.closeInputStream(bais);
    }

    /**
    * convertes the LicenseTypeBasicInfo object into byte array
    *
    * @return byte array corresponding to this object.
    */
    public byte[] toByteArray()throws IOException {
        // The bytes are copied before the streams are closed. DataOutputStream writes straight
        // through, so nothing is left buffered.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        this.toDataStream(dos);
        byte[] byteRr = baos.toByteArray();
        ConnUtility connUtility = new ConnUtility();
            connUtility.closeOutputStream(dos);
            connUtility.closeOutputStream(baos);
        return byteRr;
    }

    /**
    * creates the LicenseTypeBasicInfo object from data input stream.
    *
    * @param input Datainput stream
    * @return LicenseTypeBasicInfo object created from data input stream
    */
    public static LicenseTypeBasicInfo fromDataStream(DataInputStream  input)throws IOException {
        // The read order is aota, attempts, then servUrl, matching toDataStream. Changing either
        // method alone breaks stored data.
        int aota = input.readInt();
        int attempts = input.readInt();
        String servUrl = input.readUTF();
        LicenseTypeBasicInfo ltbi = new LicenseTypeBasicInfo();
        ltbi.setAOTA(aota);
        ltbi.setAttempts(attempts);
        ltbi.setServUrl(servUrl);
        return ltbi;
    }

    /**
    * writes the object's information into the output stream.
    *
    * @param output data output stream.
    */
    public void toDataStream(DataOutputStream  output)throws IOException {
        // Two four-byte ints are followed by a UTF string with a two-byte length prefix, so a URL
        // over 65535 encoded bytes throws UTFDataFormatException.
        output.writeInt(aota);
        output.writeInt(attempts);
        output.writeUTF(servUrl);
    }
}
