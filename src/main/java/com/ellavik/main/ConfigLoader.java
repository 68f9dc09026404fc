/*
 * Loads a signed, sectioned configuration blob, either from the bytes given to the constructor or
 * from the bundled resource, and checks the 256-byte signature at its end. It then decompresses
 * the "lmcfg" section, parses it as XML and puts the result into the controller's config reader as
 * license info. When no stored app config exists, the stored one fails its expiry check, or an
 * update is forced, and the device reports an SMSC and WMA, it locates and parses the operator
 * section for the stored country, falling back to the temporary country, and persists the records.
 * findSection resolves a section name to an offset and length through the index, and readSection
 * extracts, decompresses and parses one operator section. Any failure ends load silently, leaving
 * whatever state was already set.
 */
package com.ellavik.main;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conn.ConnUtility;
import com.ellavik.drm.LmDrmManager;
import com.ellavik.kxml.XmlParser;
import com.ellavik.util.DataDecompress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

final class ConfigLoader {

	/**
	 * true if appConfig and operatorInfo should be updated and stored.
	 */
	private boolean forceUpdate = false;
	
	
	/**   
     * path of the bundled application configuration resource.
     */
    private String resourcePath = "/" + LmController.getDid()
                                       + LmController.getAid() + ".bin";
    
    
    /**   
     * stores application configuration data.
     */
    private byte[] configData;
    
    /**
     * constructs instance of this class.
     * 
     * @param	configData		byte array containing  application configuration settings
     * @param	forceUpdate		true if appConfig and operatorInfo should be updated
     */
    public  ConfigLoader(byte[] configData, boolean forceUpdate){
    	// A null configData makes load read the bundled resource at resourcePath instead.
    	this.configData = configData;
    	this.forceUpdate  = forceUpdate;
    }
	
	
	/**
	 * Loads application configuration settings.
	 * 
	 */
	public final void load(){
		InputStream is = null;
		LicenseAppConfig appConfig = null;
		LicenseAppConfig parsedConfig = null;
		LicenseConfigParser configParser = null;
		OperatorInfo operatorConfig = null;
		DataInputStream dataInputStream = null;
		DataInputStream sectionDInputStream = null;
		ConnUtility cUtiltity = null;
		String sectionname = "lmcfg";
		
		try {
			
				if(configData == null){
					try{
					    is = this.getClass().getResourceAsStream(resourcePath);//NOPMD
					}catch(Exception e){
						//// ignore
					}
				}else{
					is = new ByteArrayInputStream(configData);
				}
				
				// With no source at all, licenseInfo is cleared (appConfig is still null here) and
				// an app config update is requested.
				if(is == null){
					LmController.getConfigReader().licenseInfo = appConfig;//NOPMD
					LmController.setAppCfgUpdReq(true);//NOPMD
					return;
				}
				
				// Reads the whole stream into memory in 512-byte chunks so it can be split into
				// body and signature.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] b = new byte[512];
				int i = is.read(b);
				while (i != -1) {
					baos.write(b, 0, i);
					i = is.read(b);
				}
				byte[] byteArray = baos.toByteArray();
				cUtiltity = new ConnUtility();
				cUtiltity.closeInputStream(is);
				cUtiltity.closeOutputStream(baos);
				
				// The last 256 bytes are the signature over everything before them. Input shorter
				// than 256 bytes gives a negative array size, and the outer catch absorbs the
				// resulting exception.
				byte [] signData = new byte[byteArray.length - 256];
				byte [] appConfigData2 = new byte[256];
				
				System.arraycopy(byteArray, byteArray.length-256, appConfigData2,0,256);
				System.arraycopy(byteArray, 0, signData,0,byteArray.length - 256);
				
				// On a failed signature check, license info is cleared and load returns without
				// requesting an update.
				if(!LmDrmManager.verify(signData, appConfigData2)){
					LmController.getConfigReader().licenseInfo = appConfig;//NOPMD
					return;
				}
				
				
				// The body holds a UTF tag, then a UTF decimal index length, then the index bytes,
				// then section data whose offsets count from the end of the index.
				dataInputStream = new DataInputStream (new ByteArrayInputStream(signData));
				String licenseType = dataInputStream.readUTF();
				if(!"tnlazip".equals(licenseType)){
					LmController.getConfigReader().licenseInfo = appConfig;//NOPMD
					return;
				}
				
				String indexOffset = dataInputStream.readUTF();
				// A non-numeric length throws here, and the outer catch ends the load.
				byte[] indexBuffer = new byte[Integer.parseInt(indexOffset)];
				dataInputStream.read(indexBuffer, 0, indexBuffer.length);
				ByteArrayInputStream configdata = new ByteArrayInputStream(indexBuffer);
				sectionDInputStream = new DataInputStream(configdata);
				int[] sectionArray = null;
				int indexBufferLength = 0;
				
				if (sectionname.equals("lmcfg")) {
					// If the section is missing, findSection returns null and indexing it throws.
					// After the read, dataInputStream sits at lmcfg's offset plus its length.
					sectionArray = findSection(sectionDInputStream, sectionname);
					dataInputStream.skip(sectionArray[0]);
					byte[] lmcfg = new byte[sectionArray[1]];
					indexBufferLength = sectionArray[1];
					dataInputStream.read(lmcfg, 0, sectionArray[1]);
					byte[] fr = DataDecompress.decompress(lmcfg);
					// A failed parse leaves licenseInfo untouched and parsedConfig null, but
					// loading continues.
					try{
						ByteArrayInputStream lmcfgInputStream = new ByteArrayInputStream(fr);
						
						InputStreamReader iStrReader = new InputStreamReader(lmcfgInputStream);
						XmlParser parser = new XmlParser(iStrReader);
						configParser = new LicenseConfigParser (parser);
						configParser.parseConfig();
						parsedConfig = configParser.getConfig();
						LmController.getConfigReader().licenseInfo = parsedConfig;//NOPMD
					}catch(Exception e){
						//ignore
					}
				}
				appConfig = (LicenseAppConfig)LmController.getAppConfig();
				
				// A stored config that passes the expiry check and is not forced only flags an
				// update request. Operator data and records are left as they are.
				if((appConfig != null && LmController.validateAppConfig(appConfig.getExpiryDate()) && !forceUpdate)) {
					LmController.setAppCfgUpdReq(true);
					return;
				}
				
				
				DeviceCapabilityIntf phoneDetector = DeviceAdapterFactory.getDeviceCapabilityDetector();
				
				if(phoneDetector.getSMSC() != null && phoneDetector.hasWMA() && appConfig != null){
					// findSection consumed the previous index stream, so a fresh one over
					// indexBuffer restarts the search from the first entry.
					ByteArrayInputStream assignmentsIS = new ByteArrayInputStream(indexBuffer);
					sectionDInputStream = new DataInputStream(assignmentsIS);
					sectionArray = findSection(sectionDInputStream,appConfig.getCountry().getCountryCode());
					// readSection skips (offset - indexBufferLength) from the current position,
					// which is the lmcfg offset plus lmcfg length. The result is correct when
					// lmcfg starts at offset 0: for example, lmcfg 0/400 and a country section at
					// 1000 give a skip of 600, landing on 1000.
					operatorConfig = readSection(dataInputStream, indexBufferLength, sectionArray);
					
					// The first readSection moved the data stream, so the stream is rebuilt from
					// signData and re-read up to the end of lmcfg before the temporary country is
					// looked up.
					if((operatorConfig == null) && (appConfig.getTempCntry() != null)){
						ByteArrayInputStream assignmentsISTmp = new ByteArrayInputStream(indexBuffer);
						sectionDInputStream = new DataInputStream(assignmentsISTmp);
						ByteArrayInputStream iSTmp = new ByteArrayInputStream(signData);
						dataInputStream = new DataInputStream (iSTmp);
						licenseType = dataInputStream.readUTF();
						indexOffset = dataInputStream.readUTF();
						byte[] indexBufferTmp = new byte[Integer.parseInt(indexOffset)];
						dataInputStream.read(indexBufferTmp, 0, indexBufferTmp.length);
						sectionArray = findSection(sectionDInputStream, "lmcfg");
						dataInputStream.skip(sectionArray[0]);
						byte[] appConfigBuffer = new byte[sectionArray[1]];
						indexBufferLength = sectionArray[1];
						dataInputStream.read(appConfigBuffer, 0, sectionArray[1]);
						// This search continues in the index after the lmcfg entry, so the
						// temporary country is found only if it is listed after lmcfg.
						sectionArray = findSection(sectionDInputStream, appConfig.getTempCntry().getCountryCode());
						operatorConfig = readSection(dataInputStream, indexBufferLength, sectionArray);
						// Only a found temporary-country section switches the config to that
						// country and currency.
						if(operatorConfig != null){
							appConfig.applyTempCountry();
							appConfig.applyTempCurrency();
						}else {
							// Fallback currency is chosen by the parsed config's country code,
							// which must also be a key in the country-currency map: US or CA gives
							// applyUsdCurrency, and RU or KZ gives applyEuroCurrency.
							Hashtable countryCurrencyMap = configParser.getCountryCurrencies();
							
							String cntryCode = parsedConfig.getCountry().getCountryCode();
							if(countryCurrencyMap.containsKey(cntryCode) && (cntryCode.equals("US") || cntryCode.equals("CA"))){
								appConfig.applyUsdCurrency();
							}else if(countryCurrencyMap.containsKey(cntryCode) && (cntryCode.equals("RU") || cntryCode.equals("KZ"))){
								appConfig.applyEuroCurrency();
							}
						}
						LmController.getConfigReader().licenseData = operatorConfig;//NOPMD
					}else {
						LmController.getConfigReader().licenseData = operatorConfig;//NOPMD
					}
				}
				
				
				// Persisting needs parsed license info and an SMSC. A forced update overwrites
				// both reader fields before storeRecords, while otherwise only device ids are
				// stored.
				if((LmController.getConfigReader().licenseInfo != null) && (phoneDetector.getSMSC() != null)){
					if(forceUpdate) {
						LmController.getConfigReader().licenseInfo = appConfig;//NOPMD
						LmController.getConfigReader().licenseData = operatorConfig;//NOPMD
						LmController.getConfigReader().storeRecords();
					} else {
						LmController.getConfigReader().storeDeviceIds();
					}
				}
		}catch (Exception e) {
			// ignore
		}finally {
			// A new ConnUtility is used here because cUtiltity is still null if the load failed
			// before the stream was read.
			cUtiltity = new ConnUtility();
			cUtiltity.closeInputStream(sectionDInputStream);
			cUtiltity.closeInputStream(dataInputStream);
		}
	}
	
	/**
	 * finds the named section in the index stream.<br>
	 * 
	 * @param dataInputStream input stream
	 * @param String sectionName section name
	 * @return int[] section offset and length, or null if the section is not found
	 */
	private static int[] findSection(DataInputStream dataInputStream, String sectionName) {

		// Starts zero-filled, so a failure before a match returns {0, 0} from the catch rather
		// than null.
		int sectionArray[] = new int[2];
		String sectionNameTemp = null;
		try {
			sectionNameTemp = dataInputStream.readUTF();
			
			// Each UTF entry is compared in turn, names and numeric fields alike, until one equals
			// sectionName. The end of the stream throws inside the loop and breaks out, since
			// readUTF never yields null.
			while (sectionNameTemp != null) {
				if (sectionName.equals(sectionNameTemp)) {
					break;
				}
				try{
					sectionNameTemp = dataInputStream.readUTF();
				}catch(Exception e){
					break;
				}
			}
			
			if (!sectionName.equals(sectionNameTemp))
				return null;
			else {
				// The two UTF strings following the matching name are the section's offset and
				// length, in decimal.
				sectionArray[0] = Integer.parseInt(dataInputStream.readUTF());
				sectionArray[1] = Integer.parseInt(dataInputStream.readUTF());

			}
			return sectionArray;

		} catch (Exception e) {
		}
		return sectionArray;
	}
	
	/**
	 * reads the section from the input stream.<br>
	 * 
	 * @param dataInputStream input stream
	 * @param int indexBufferLength index buffer length
	 * @param int[] sectionArray section array 
	 * @return OperatorInfo operator information object
	 */
	private static OperatorInfo readSection(DataInputStream dataInputStream, int indexBufferLength, int[] sectionArray) {

		XmlParser parser = null;		
		OperatorInfoParser operatorConfigParser = null;
		byte[] byteobject = null;
		// A missing section, as reported by findSection returning null, yields no operator info.
		if (sectionArray == null) {
			return null;
		}
		try {
			// The skip is relative to the stream's current position after the lmcfg read; see the
			// worked offsets in load.
			dataInputStream.skip(sectionArray[0] - indexBufferLength);
			byteobject = new byte[sectionArray[1]];
			dataInputStream.read(byteobject, 0, sectionArray[1]);
			byte[] fr = DataDecompress.decompress(byteobject);
			
			ByteArrayInputStream lmcfgInputStream = new ByteArrayInputStream(fr);
			InputStreamReader iStrReader = new InputStreamReader(lmcfgInputStream);
			parser = new XmlParser(iStrReader);
			operatorConfigParser = new OperatorInfoParser(parser);
			operatorConfigParser.parseOperatorInfo();
			// An IOException yields null, while runtime exceptions from decompressing or parsing
			// propagate to load's outer catch.
			return operatorConfigParser.operatorConfig;			
		} catch (IOException e) {
			
		}
		return null;
	}

}
