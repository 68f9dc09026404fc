/*
 * Shared constants for the surrounding program, read either as LmConstants.NAME or directly by
 * classes that implement the interface. Every field is implicitly public, static and final. The
 * String and int values are compile-time constants, so the compiler copies them into the classes
 * that use them, and changing one means recompiling those classes. The codes are grouped only by
 * name; their values repeat across groups, so a number means something only alongside the group it
 * came from.
 */
package com.ellavik.util;

/**
 * Defines LMTS required constants
 */

public interface LmConstants
{
    String BUILD_NUM	 = "1114";

	String EQUALS		 = "=";
	String CFG_FILE_VERSION	= "2";
	String NEW_LINE 	 		= "\n";
	String NEW_LINE_RET 	 	= "\n\r";
	String EMPTY_STR	 	 = "";
	String SPACE	 	 = " ";
	String COMMA	 = ",";
	String Zero	= "0";
	String OPR_FILE_VERSION	= "1";
	String HYPHEN = "-";
	String HYPHEN_WITH_SPACE = " - ";
/** constants for purchase status value */
    int ALREADY_PURCHASED		= 1;
    /**
     * The purchase statuses run from 1 (ALREADY_PURCHASED, above) to 6. The error codes below run
     * from 12 to 22, with 14 and 15 unused.
     */
    int NOT_FOUND   		= 2;
    int PURCHASE_FAILED		= 3;
    int PURCHASE_SUCCEEDED	= 4;
	int PURCHASE_CANCELLED	= 5;
	int PENDING_ACTIVATION	= 6;

	int INVALID_LICENSE   	= 12;
    int INVALID_DEVICE  	= 13;
    int INVALID_SIM			= 16;
    int INVALID_AID			= 17;
    int INVALID_DID 		= 18;
	int INVALID_CONTENT_VERSION = 19;
	int AUTHENTICATION_FAILED_USING_RSA_SIGNATURE = 20;
	int XML_PARSING_FAILED 		= 21;
	int DECRYPTION_FAILED 		= 22;



	/**
	 * This is a charset name of the kind String.getBytes(String) and new String(byte[], String)
	 * accept.
	 */
	String CHAR_ENC			= "UTF-8";
	/*
	 * Payment images.
	 */
	String[] PAY_IMG = {
		 	"/common.jpg",
	};

	/**
	 * This is the four-letter text that String.valueOf gives for a null reference, not the null
	 * reference itself.
	 */
	String NULL_STR = "null";


	/**
	 * Payment mode ids share values with other groups; for example, 4 is both CREDIT_CARD_ID and
	 * PURCHASE_SUCCEEDED.
	 */
	int CREDIT_CARD_ID = 4; //payment mode
    int PHONE_BILLING = 3; //payment mode-phone billing
    int OXYCASH_BUY_FRM_RETAIL_ID = 20; //payment mode-oxycash buy from retail store
    int OXYCASH_ID = 21; //payment mode-oxycash

	int LIC_CODE_REG = 100;

	int  SERVICE_FEE	= 3;
	int CC_SUBS  = 1;
	int	 PAY_FAIL = -1;
	int NO_WMA_SUPPORT   = 23;

	String  MAGIC_NUM1	= "939942848";
	String  MAGIC_NUM2	= "-1151302436";

	/**
	 * These payment results reuse values from the purchase statuses; for example, 1 is both
	 * CC_EXPIRED and ALREADY_PURCHASED.
	 */
	int PAY_SUCCESS   = 0;
    int CC_EXPIRED   = 1;
    int CCN_INVALID      = 2;
	int CC_AUTH_FAILED   =	3;
    int CVN_INVALID		 = 4;
	int CC_HTTP_ERROR  = 7;
	int CC_HTTP_ERROR1  = 8;
	int ALREADY_PAID 	= 9;
	int PAY_SUCCESS_C  =10;

	/**
	 * The explicit modifiers change nothing, because every interface field already has them.
	 */
	public static final String SMS_PAYMENT_ENTRY_PREFIX = "LMP_SMS_";


	/**
	 * Arrays in an interface are not compile-time constants, so users read them at run time
	 * instead of copying them.
	 */
	String[] LANGUAGES_RIGHT = {"AR","IW", "UR", "PES"};

	String profile    = "MIDP-1.0";
	String config    = "CLDC-1.0";


    int UPD_MULT_CFG_FLS        = 64;   // updating multiple content fils
    int UPD_FMETA_DATA      = 128;  // updating menu and other #define data
    int UPD_CGF         = 132;  // updating cnt cfg file
    int UPD_RO          = 136;  // updating also RO
    int UPD_TRO         = 144;  // updating transcatn related RO also
    int UPD_ALL         = 209;  // updating everything

	int UPD_SUBS 		= 232;

    int UPD_OPT_OUT_SUBS        = 4296;   // opt-in / opt-out subscription update
    int UPD_LC_REG          = 65664;

	/*
     * Subscription options UI
     */

    int LIC_OPTS_UI     = 0x01;

	/*
     * One day in milliseconds
     */
    long    ONE_DAY_MILLISECONDS = 86400000L;

    /*
     * Protocol prefixes
     */
    String HTTP_PROTOCOL = "http://";

	String HTTPS_PROTOCOL = "https://";

	/*
	 * Version of the encryption algorithm to be used by the client.
	 */
	String ENC_VERSION_RSA_RESP_AES_CBC = "07";



	String blthVer = "1.0";
	
	/**
	 * Oxigen Wallet constants
	 */
	public static final int OXI_SYS_ERR 												= 2;
	/**
	 * The codes in this group start at 2 and leave 7, 10, 11, 14, 23 and 28 unused. UPD_KYC sits
	 * among them without the OXI prefix. The _1 variants at 31 to 33 are separate values from the
	 * limit codes at 19, 16 and 9.
	 */
	public static final int OXI_SERVICE_PROVIDER_SYS_ERR  								= 3;
	public static final int OXI_PSWRD_BLCKD  											= 4;
	public static final int OXI_REQ_NOT_PRCSD  											= 5;
	public static final int UPD_KYC  													= 6;
	public static final int OXI_NOT_ENGH_BALNCE 										= 8;
	public static final int OXI_MNTLY_PUR_LIMIT_EXCEED 									= 9;
	public static final int OXI_SERV_NOT_ACTIVATED 										= 12;
	public static final int OXI_UN_AUTH_ACNT 											= 13;
	public static final int OXI_CASH_WALT_EXPIRED 										= 15;
	public static final int OXI_WKLY_PUR_LIMIT_EXCEED  									= 16;
	public static final int OXI_INVALID_LOGIN_PASWRD  									= 17;
	public static final int OXI_PURSH_MEET_RBI  										= 18;
	public static final int OXI_DAILY_PUR_LIMIT_EXCEED  								= 19;
	public static final int OXI_SERVCE_UN_AVAILABLE  									= 20;
	public static final int OXI_CARD_NOT_ACTIVE 										= 21;
	public static final int OXI_CARD_TYPE_NOT_ACTIVE 									= 22;
	public static final int OXI_CARD_BARRED 											= 24;
	public static final int OXI_CARD_BLOCKED  											= 25;
	public static final int OXI_CASH_CARD_EXPIRED  										= 26;
	public static final int OXI_INVALID_PASWRD  										= 27;
	public static final int OXI_TOO_MANY_DAY_PURCHASE 									= 29;
	public static final int OXI_TOO_MANY_WEEK_PURCHASE  								= 30;
	public static final int OXI_DAILY_PUR_LIMIT_EXCEED_1 								= 31;
	public static final int OXI_WKLY_PUR_LIMIT_EXCEED_1   								= 32;
	public static final int OXI_MNTLY_PUR_LIMIT_EXCEED_1 								= 33;
	public static final int OXI_SERV_NOT_AVAILABLE_FOR_PROD 							= 34;
	public static final int OXI_INVALID_CASH_CARD  										= 35;
	public static final int OXI_CASH_CARD_ALREADY_USED 									= 36;
	
}
