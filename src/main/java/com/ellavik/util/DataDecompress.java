/*
 * Inflates a zlib-compressed byte array fully into memory, reading in 768-byte chunks until the
 * stream ends. Any exception makes it return null, and both streams are closed through ConnUtility
 * on every path.
 */
package com.ellavik.util;

import com.ellavik.conn.ConnUtility;
import com.jcraft.jzlib.ZInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * AppInfra - 
 * This class decompresses zlib compressed data.  
 */
public class DataDecompress {

	/**
	 * decompress the data
	 * @param text
	 * @return decompressed data, or null on failure
	 */
    public static byte[] decompress(byte[] text) {
    	ByteArrayOutputStream decomp = null;
    	ZInputStream in = null;
    	byte[] dbuf = null;
    	try{
    		decomp = new ByteArrayOutputStream(1024);
    		in = new ZInputStream(new ByteArrayInputStream(text));
    		byte[] buf = new byte[768];
    		int len=0;
    		// The loop ends only when read returns -1; a read of zero bytes just loops again.
    		while(len != -1){
    			if((len=in.read(buf, 0, buf.length)) > 0){
    				decomp.write(buf, 0, len);
    			}
    		}
    		 dbuf = decomp.toByteArray();
    	}catch(Exception e){
    		
    	}finally{
    		ConnUtility cu = new ConnUtility();
    		cu.closeOutputStream(decomp);
    		cu.closeInputStream(in);
    	}
    	return dbuf;
    
}
    
}
