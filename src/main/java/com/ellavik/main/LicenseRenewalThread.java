/*
 * Asks the user, on its own thread, whether to renew the license held in the given license info,
 * and on OK sends a renewal request through UpdateProtocol. The request uses the update URL, rid
 * and country code from the owner's session configuration, and is sent only when that
 * configuration reports stored records.
 */
package com.ellavik.main;

import com.ellavik.drm.LmROIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.DateFormatter;

import java.util.Date;

import javax.microedition.lcdui.Command;

/**
	A thread that asks the user whether to renew the license and sends the update request.
*/
final class LicenseRenewalThread extends Thread
{
	private final LmROIntf licenseInfo;
	private final LicenseCheckThread owner;

	LicenseRenewalThread( LicenseCheckThread owner, LmROIntf licenseInfo )
	{
		this.owner = owner;
		this.licenseInfo = licenseInfo;
	}

	public final void run()
	{
		long expDate = licenseInfo.getExpiryDate();
		DateFormatter.calculateDays( expDate, licenseInfo.getCreatedDate());

		StringBuffer renewStr = new StringBuffer( I18nSupport.getMessage (MessageConstants.qtn_lbl_days, new String[] { String.valueOf(licenseInfo.getLicDays()) }, null));

		// Blocks until the user picks OK or Cancel; the text combines the day count from
		// getLicDays with the expiry date as printed by Date.toString.
		Command renewCmd = AlertUtility.displayAlertWithOkCancel (null, I18nSupport.getMessage (MessageConstants.qtn_subs_cancel, new String[] { renewStr.toString(), String.valueOf( new Date( licenseInfo.getExpiryDate()))}, null));
		if (renewCmd == MicroUi.OK)
		{
			LicenseRecordStore licenseRecordStore = LicenseCheckThread.getOwner (owner).getSessionConfig();
			boolean licExists = false;

			if (licenseRecordStore.recordsFound)
				licExists = true;

			if (licExists)
			{
				// Send the renewal request
								
				new UpdateProtocol( 4296, LicenseCheckThread.getOwner (owner).getSessionConfig().updateUrl, LicenseCheckThread.getOwner (owner).getSessionConfig().rid, 0, LicenseCheckThread.getOwner (owner).getSessionConfig().countryCode).startUpdate();
			}
		}
	}
}
