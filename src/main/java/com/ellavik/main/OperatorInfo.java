package com.ellavik.main;

import com.ellavik.conf.LmOprInfoIntf;
import com.ellavik.conf.PriceCategory;
import com.ellavik.conn.ConnUtility;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * List of operators and the corresponding pricelists is available
 * by this class.
 *
 */
final class OperatorInfo implements LmOprInfoIntf {
	/** Mobile country code of operator */
	private int mcc;
	/** Short Message Service center */
	private String smsc;
	/** Mobile Network code of operator */
	private int mnc;
	/** Pricelist object */
	private PriceCategory[] priceCategories;
	/** UI MO enable or not */
	private boolean oxiEnabled = false;
	/** Default No. if UI MO enable */
	private String oxiNum = "null";
	/** Default Keyword if UI MO enable */
	private String oxiKeyWord = "null";

	/**
	 * Operator Info Object
	 *
	 * @param mcc
	 * @param smsc
	 * @param mnc
	 * @param priceCategories
	 */
	OperatorInfo(int mcc, String smsc, int mnc, PriceCategory[] priceCategories,
			boolean isUIMOEnb, String oxiNum, String oxiKWord) {
		super();
		this.mcc = mcc;
		this.smsc = smsc;
		this.mnc = mnc;
		this.priceCategories = priceCategories;
		this.oxiEnabled = isUIMOEnb;
		this.oxiNum = oxiNum;
		this.oxiKeyWord = oxiKWord;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ellavik.conf.LmOprInfoIntf#getMCC()
	 */
	public final int getMCC() {
		return mcc;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ellavik.conf.LmOprInfoIntf#getMNC()
	 */
	public final int getMNC() {
		return mnc;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ellavik.conf.LmOprInfoIntf#getSMSC()
	 */
	public final String getSMSC() {
		return smsc;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ellavik.conf.LmOprInfoIntf#getPriceCatgrObj(int)
	 */
	public final PriceCategory getPriceCatgrObj(int prcCatId) {
		// Returns the first category whose id matches, or null when none does. Later duplicates
		// with the same id are never reached.
		PriceCategory prcCatObj = null;
		for (int index = 0; index < priceCategories.length; index++) {
			if (prcCatId == priceCategories[index].getPriceCatgId()) {
				prcCatObj = priceCategories[index];
				break;
			}
		}

		return prcCatObj;
	}

	public final boolean isOxiEnable() {
		return oxiEnabled;
	}

	public final String getOxiKeyWord() {
		return oxiKeyWord;
	}

	public final String getOxiNum() {
		return oxiNum;
	}

	/**
	 * The bytes are captured before either stream is closed. If writeTo throws, neither stream is
	 * closed.
	 */
	public final byte[] serialize() throws IOException {
		byte[] biteArray;

		ByteArrayOutputStream bArrOPS = new ByteArrayOutputStream();
		DataOutputStream dOPS = new DataOutputStream(bArrOPS);

		writeTo(dOPS);
		biteArray = bArrOPS.toByteArray();

		ConnUtility connUtility = new ConnUtility();
		connUtility.closeOutputStream(dOPS);
		connUtility.closeOutputStream(bArrOPS);

		return biteArray;
	}

	/**
	 * This field order is the serialized layout: mcc, smsc, mnc, the category count, each
	 * category, then the three oxi fields. Any reader depends on this order. writeUTF throws
	 * NullPointerException if smsc, oxiNum or oxiKeyWord is null.
	 */
	private void writeTo(DataOutputStream dstream) throws IOException {
		dstream.writeInt(mcc);
		dstream.writeUTF(smsc);
		dstream.writeInt(mnc);

		dstream.writeInt(priceCategories.length);
		for (int i = 0; i < priceCategories.length; i++) {
			priceCategories[i].toDataStream(dstream);
		}

		dstream.writeBoolean(oxiEnabled);
		dstream.writeUTF(oxiNum);
		dstream.writeUTF(oxiKeyWord);
	}
}
