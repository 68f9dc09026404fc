/*
 * Constants for the library's messages: each qtn_ and str_ field holds a decimal message key as a
 * string, and the *_CMD fields at the end hold fixed English command labels.
 * I18nSupport.getMessage parses a key with Integer.parseInt and answers fourteen keys directly
 * with a *_CMD string. It looks up every other key in the Hashtable loaded from message.properties
 * and returns "???" when that key has no entry. A new key must be a plain decimal number, because
 * any other text makes Integer.parseInt throw NumberFormatException before either lookup.
 */
package com.ellavik.i18n;

/**
 * This interface contains the message contants important to the library
 */
public interface MessageConstants {

	/**
	 * Credit card messages, mostly in the 200 to 230 range; the label key "4" and the memory key
	 * "134" sit outside that range. Keys are compared as exact strings in the properties table, so
	 * "4" and "04" would be different entries.
	 */
	final static String qtn_lbl_cc = "4";
	final static String qtn_cc_crdnum = "200";
	final static String qtn_cc_cvvnum = "201";
	final static String qtn_cc_exp_month = "202";
	final static String qtn_cc_exp_year = "203";
	final static String qtn_cc_save_details = "204";
	final static String qtn_cc_thankyou_msg = "205";
	final static String qtn_cc_name = "206";
	final static String qtn_cc_email = "207";
	final static String qtn_cc_email_ui = "208";
	final static String qtn_cc_save_name_email = "209";
	final static String qtn_cc_invalid_ccnum = "210";
	final static String qtn_cc_invalid_cvv = "211";
	final static String qtn_cc_invalid_month = "212";
	final static String qtn_cc_expired = "213";
	final static String qtn_cc_invalid_email = "214";
	final static String qtn_cc_email_failed = "215";
	final static String qtn_cc_lic_info = "216";
	final static String qtn_cc_http_error = "217";
	final static String qtn_cc_already_purchased = "218";
	final static String qtn_cc_payment_failed = "219";
	final static String qtn_cc_authorised_failed = "220";
	final static String qtn_cc_conn_please_wait = "221";
	final static String qtn_cc_invalid_year = "222";
	final static String qtn_cc_enter_name = "223";
	final static String qtn_cc_version_nosupport = "225";
	final static String qtn_cc_cvv_negative = "226";
	final static String qtn_cc_help_text1 = "227";
	final static String qtn_cc_help_text2 = "228";
	final static String qtn_cc_lic_info1 = "229";
	final static String qtn_cc_lic_info2 = "230";
	/**
	 * "134" lies between the help and exit command keys but is not one of the switch cases in
	 * getMessage, so it is still read from the properties file.
	 */
	final static String qtn_cc_clr_crd_memory = "134";

	/**
	 * All four of these keys are switch cases in getMessage, so they return SELECT_CMD, OK_CMD,
	 * CANCEL_CMD and BACK_CMD for every locale and never reach message.properties.
	 */
	final static String qtn_lbl_select = "100";
	final static String qtn_lbl_ok = "101";
	final static String qtn_lbl_cancel = "102";
	final static String qtn_lbl_back = "103";

	/**
	 * These keys, from 104 on, are not intercepted, so their text comes from the locale-specific
	 * properties file chosen at initialisation, or "???" if it is missing.
	 */
	final static String qtn_lbl_price = "104";
	final static String qtn_lbl_agree = "105";
	final static String qtn_lbl_lic_type = "106";
	final static String qtn_lbl_payment = "107";
	final static String qtn_lbl_payment_1 = "157";
	/**
	 * Count-bearing texts such as this one can be filled through getMessage(key, args, nargs): %U
	 * takes the next element of args and %N the next element of nargs. Each placeholder consumes
	 * one element, so the arrays must be at least as long as the placeholders in the stored text.
	 */
	final static String qtn_lbl_1_day = "110";
	final static String qtn_lbl_n_day_lic = "111";

	final static String qtn_lbl_1_hour = "112";
	final static String qtn_lbl_n_hours = "113";
	final static String qtn_lbl_1_minute = "114";
	final static String qtn_lbl_n_minutes = "115";
	final static String qtn_lbl_1_year = "116";
	final static String qtn_lbl_buy_n_years_lic = "117";

	final static String qtn_lbl_terms_msg = "118";
	/**
	 * "119" and "120" are intercepted by getMessage and always give YES_CMD and NO_CMD.
	 */
	final static String qtn_lbl_yes = "119";
	final static String qtn_lbl_no = "120";
	final static String qtn_lbl_full_license = "121";
	final static String qtn_lbl_info = "122";
	/**
	 * "123" is intercepted and yields CNFRM_CMD; "122" and "124" beside it still come from the
	 * properties.
	 */
	final static String qtn_lbl_confo = "123";
	final static String qtn_lbl_confo_order = "124";
	final static String qtn_lbl_incld_msg = "125";

	/**
	 * "131", "132", "133" and "135" resolve to CONTINUE_CMD, HELP_CMD, ABOUT_CMD and EXIT_CMD;
	 * "136" is a properties lookup.
	 */
	final static String qtn_lbl_continue = "131";
	final static String qtn_lbl_help = "132";
	final static String qtn_lbl_about = "133";
	final static String qtn_lbl_exit = "135";
	final static String qtn_lbl_about_text = "136";
	final static String qtn_lbl_buy_full_lic = "146";
	final static String qtn_lbl_days = "147";
	final static String qtn_lbl_years = "148";
	final static String qtn_lbl_per_msg = "149";

	final static String qtn_lbl_lic_exp = "150";
	final static String qtn_lbl_left = "151";
	final static String qtn_lbl_try_free = "152";
	final static String qtn_lbl_no_licenses = "153";
	final static String qtn_lbl_full_lic_act = "154";
	final static String qtn_lbl_periodic_lic_act = "155";
	final static String qtn_lbl_license_act = "156";

	/**
	 * Update messages; "127" is intercepted and returns UPDATE_CMD, while "126", "128", "129" and
	 * "138" are looked up.
	 */
	final static String qtn_upd_conn_msg = "126";
	final static String qtn_upd_title = "127";
	final static String qtn_upd_updating = "128";
	final static String qtn_upd_done_msg = "129";
	final static String qtn_lbl_upd_req = "138";

	/**
	 * Subscription messages, all resolved through the properties table.
	 */
	final static String qtn_subs_continue = "139";
	final static String qtn_subs_continue_exp = "141";
	final static String qtn_subs_no_canel = "142";
	final static String qtn_subs_cancel = "143";
	final static String qtn_subs_cancelled = "144";

	/**
	 * Premium SMS messages in the 300 to 317 range, plus the single-digit label key "3".
	 */
	final static String qtn_lbl_psms = "3";
	final static String qtn_psms_thanks_msg = "300";
	final static String qtn_psms_numof_sndmsg = "301";
	final static String qtn_psms_sndmsg_qmark = "302";
	final static String qtn_psms_numof_sndmsg_qmark = "303";
	final static String qtn_psms_acpt_msg = "304";
	final static String qtn_psms_acpt_num_msgs = "305";
	final static String qtn_psms_cancel_msg = "306";
	final static String qtn_psms_return_cont_msg = "307";
	/**
	 * "308" is intercepted and returns ACCEPT_CMD instead of the properties value.
	 */
	final static String qtn_psms_accept_lbl = "308";
	final static String qtn_psms_no_oprt_support = "309";
	/**
	 * "310" is intercepted and returns RESUME_CMD.
	 */
	final static String qtn_psms_resume_lbl = "310";
	final static String qtn_psms_sendmsg = "311";
	final static String qtn_psms_actvn_pending = "312";
	final static String qtn_psms_msgsend_fail = "313";
	final static String qtn_offline_msg = "315";
	final static String qtn_psms_lbl_watiting_msg = "316";
	final static String qtn_psms_not_supported = "317";

	// strings for entering licence code
	final static String qtn_lbl_enter_lic_code = "140";
	/**
	 * License code entry messages 351 to 359; "140" above is their label and is looked up like any
	 * other key.
	 */
	final static String qtn_lic_code_input_prsnl_msg_code = "351";
	final static String qtn_lic_code_rejected = "352";
	final static String qtn_lic_code_alrd_in_use = "353";
	final static String qtn_lic_code_regd_msg = "354";
	final static String qtn_lic_code_validate_msg = "355";
	final static String qtn_lic_code_process_msg = "356";
	final static String qtn_lic_code_result_sucs_msg = "357";
	final static String qtn_lic_code_exceeded = "358";
	final static String qtn_lic_code_regtn_failed = "359";

	//corporate seats exceeded error code
	final static String qtn_corporate_seats_exceeded = "360";

	//corporate sys admin email msg
	final static String qtn_corporate_sys_admin = "361";

	//license activation messages
	final static String qtn_nminute_license_activated = "362";
	/**
	 * Activation messages for each license period, keyed 362 to 365.
	 */
	final static String qtn_nhour_license_activated = "363";
	final static String qtn_nday_license_activated = "364";
	final static String qtn_nyear_license_activated = "365";

	//msg. status remaining
	final static String str_1_day_left = "367";

	/**
	 * Remaining-time status messages from 367 to 376, one key each for the single and plural forms
	 * of each unit.
	 */
	final static String str_1_hour_left = "368";

	final static String str_1_minute_left = "369";

	final static String str_1_year_left = "370";
	final static String str_n_days_left = "371";
	final static String str_n_hours_left = "372";
	final static String str_n_minutes_left = "373";
	final static String str_n_years_left = "374";
	final static String str_lcs_trial_usage_left = "375";
	final static String str_lcs_trial_usages_left = "376";
	//messages for oxygen wallet payments
	final static String qtn_serv_fee_title = "401";
	/**
	 * "20" and "21" sit far below the other wallet keys from 401 to 444, but lookup depends only
	 * on the exact key text, not on ordering.
	 */
	final static String qtn_oxy_buy_retail = "20";
	final static String qtn_oxy_buy_ewallet = "21";
	final static String qtn_oxygen_care_num = "402";
	final static String qtn_oxy_lbl_ewallet = "403";
	final static String qtn_oxy_lbl_ecashcard = "404";
	final static String qtn_oxy_lbl_passwrd = "405";
	final static String qtn_oxy_err_passwrd = "406";
	final static String qtn_oxy_invalid_oxinum = "407";
	final static String qtn_oxy_thank_you_msg = "408";
	final static String qtn_oxy_thank_you_msg_part1 = "409";
	final static String qtn_oxy_lbl_send_msg = "410";
	final static String qtn_oxy_lbl_watiting_msg = "411";
	final static String qtn_oxy_lbl_cc_num = "412";
	final static String qtn_oxy_ty_msg_details = "413";
	final static String qtn_oxy_ser_msg_details = "414";
	final static String qtn_oxy_ser_paswrd_blckd_err_msg = "415";
	final static String qtn_oxy_ser_req_not_prcsd_err_msg = "416";
	final static String qtn_oxy_ser_upd_kyc_err_msg = "417";
	final static String qtn_oxy_ser_not_engh_bal_err_msg = "418";
	final static String qtn_oxy_ser_mnt_pur_limt_exced_msg = "419";
	final static String qtn_oxy_ser_oxy_cash_not_actvd_err_msg = "420";
	final static String qtn_oxy_ser_un_auth_acnt_err_msg = "421";
	final static String qtn_oxy_ser_oxy_cash_wlt_exprd_err_msg = "422";
	final static String qtn_oxy_ser_wkly_pur_limt_exced_msg = "423";
	final static String qtn_oxy_ser_invalid_login_pswrd_msg = "424";
	final static String qtn_oxy_ser_purch_declnd_rbi_err_msg = "425";
	final static String qtn_oxy_ser_daily_pur_limt_exced_msg = "426";
	final static String qtn_oxy_ser_serv_unavilb_err_msg = "427";
	final static String qtn_oxy_ser_card_notactv_err_msg = "428";
	final static String qtn_oxy_ser_card_type_notactv_err_msg = "429";
	final static String qtn_oxy_ser_card_bard_err_msg = "430";
	final static String qtn_oxy_ser_card_bclk_err_msg = "431";
	final static String qtn_oxy_ser_oxy_cash_exprd_err_msg = "432";
	final static String qtn_oxy_ser_too_many_purch_day_err_msg = "433";
	final static String qtn_oxy_ser_too_many_purch_week_err_msg = "434";
	final static String qtn_oxy_ser_cnct_cust_care_err_msg = "435";
	final static String qtn_oxy_ser_not_avilbl_prodct_err_msg = "436";
	final static String qtn_oxy_ser_invald_cash_card_err_msg = "437";
	final static String qtn_oxy_ser_oxy_cash_card_alrdy_used_err_msg = "438";
	final static String qtn_oxy_ser_includes_mrp_msg = "439";
	final static String qtn_oxy_ser_process_req_msg = "440";
	final static String qtn_oxy_ser_phone_standard_sms_msg = "441";
	final static String qtn_oxy_ser_confirming_purchase_msg = "442";
	final static String qtn_oxycash_care_num = "443";
	/**
	 * Highest numeric key defined here; getMessage's switch handles nothing above 310, so all keys
	 * from 311 on come from message.properties.
	 */
	final static String qtn_oxy_server_err = "444";

	//message constants for strings that get reused
	public static final String SELECT_CMD = "Select";
	/**
	 * getMessage returns these label strings as they are, with no %U or %N substitution even when
	 * args are supplied.
	 */
	public static final String OK_CMD = "Ok";
	public static final String CANCEL_CMD = "Cancel";
	public static final String BACK_CMD = "Back";
	public static final String YES_CMD = "Yes";
	public static final String NO_CMD = "No";
	public static final String CNFRM_CMD = "Confirm";
	public static final String UPDATE_CMD = "Update";
	public static final String CONTINUE_CMD = "Continue";
	public static final String HELP_CMD = "Help";
	public static final String ABOUT_CMD = "About";
	public static final String EXIT_CMD = "Exit";
	public static final String ACCEPT_CMD = "Accept";
	public static final String RESUME_CMD = "Resume";
}
