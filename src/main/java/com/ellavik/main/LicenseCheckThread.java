package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.drm.LmROIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.MicroUi;

/**
 * Carries out a license action on its own thread: 1 and 2 launch the app if the license is valid
 * and otherwise show payment with true or false, and 3 renews subscribable licenses.
 */
final class LicenseCheckThread extends Thread
{
   private final LicenseGuard owner;
   private final int action;

   LicenseCheckThread(LicenseGuard owner, int action)
   {
      this.owner = owner;
      this.action = action;
   }
   
   public final void run()
   {
      // The upgrade alert is shown before the RO is read, whatever the action.
      LicenseGuard.showUpgradeAlert(owner);

      LmROIntf roInfo = owner.getVerifier().getLicenseInfo();
      
      Thread t;
      switch (action) {
      case 1:
         /* If the license is valid, notify the midlet to launch the app */
         if (roInfo != null &&
               (owner.getLicenseCheckResult() == 1)) {
            ((LicenseManagerIntf)MicroUi.lmMidlet)._notifyStatus(4);
            return;
         }
         
         /* Show payment options now */
         owner.checkPayment(true);
         return;
      case 2:
         /* If the license is valid, notify the midlet to launch the app */
         if (roInfo != null &&
               (owner.getLicenseCheckResult() == 1)) {
            ((LicenseManagerIntf)MicroUi.lmMidlet)._notifyStatus(4);
            return;
         }
         
         /* Show payment options now */
         owner.checkPayment(false);
         return;
      case 3:
         /* Start a separate thread if the app is subscribable */
         if (roInfo != null &&
               (owner.getLicenseCheckResult() == 1) &&
               roInfo.getSubscription()) {            
            t = new LicenseRenewalThread(this, roInfo);
            t.start();
            return;
         }
         
         /* Not renewable: show an alert */
         MicroUi.saveCurrDispl();
         LmAlert alert = AlertUtility.displayAlertWithOk(I18nSupport
               .getMessage(MessageConstants.qtn_upd_title), I18nSupport.getMessage(MessageConstants.qtn_subs_no_canel,
                     new String[] { LmController.getAppName() }, null));
         MicroUi.showAndWaitCommand(alert, MicroUi.OK);
         MicroUi.setPreviousDisplay();
         break;
      default:
         break;
      }
   }

   /**
    * @return the owner
    */
   static LicenseGuard getOwner(LicenseCheckThread owner) {
      return owner.owner;
   }
}
