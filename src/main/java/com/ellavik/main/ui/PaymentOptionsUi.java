/*
 * Shows the pay modes of a chosen license type as a list and routes the choice into
 * PaymentManager. displayPayModes filters modes by device and operator capability and labels each
 * with its name and price. It pays at once, with no list, when there is no pay-mode array, or, for
 * license types other than id 3, when at most one mode exists or just one survives filtering. A
 * mode with id 21 leads to the Oxi Cash choice list from showOxiCash instead of straight to
 * payment. PaymentManager's selected license type index must already be set, since commandAction
 * and showOxiCash both look it up.
 */
package com.ellavik.main.ui;

import com.ellavik.PurchaseItem;
import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LmOprInfoIntf;
import com.ellavik.conf.PayMode;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;
import com.ellavik.main.PaymentManager;
import com.ellavik.ui.LmList;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.CurrencyFormatter;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class PaymentOptionsUi implements CommandListener {

    /**
     * licTypeIndex indexes the app config's license types array. The same index is expected to
     * match PaymentManager's selected license type, which the list's listeners read later.
     */
    public void displayPayModes(int licTypeIndex) {
        LmDataAccessIntf lmDataAcess = LmController.getLicenseManager();
        LmOprInfoIntf lmOprIntf = lmDataAcess.getOprInfo();
        LicenseType licType = lmDataAcess.getAppConfig().getLicenseTypes()[licTypeIndex];
        PayMode[] payModeLst = licType.getPayModes();
        
        if (payModeLst!=null) {
            DeviceCapabilityIntf devCapDetectorIntf = DeviceAdapterFactory
                    .getDeviceCapabilityDetector();                  
            LmList payModeList = new LmList(lmDataAcess.getAppName(), LmList.IMPLICIT);
            int count = 0;
            
            // License type id 3 always takes this branch and gets a list, even with a single mode.
            if (payModeLst.length > 1 || licType.getId()==3) {
                int selIndex = 0;         
                CurrencyFormatter fmtCurr = new CurrencyFormatter();
                // label and labelIdx run parallel to payModeLst. A null label marks a mode that
                // was filtered out or whose label threw, and that mode is not listed.
                String[] label = new String[payModeLst.length];
                int[] labelIdx = new int[payModeLst.length];      
                for(int i=0; i<payModeLst.length; i++) {
                    // Any exception while building one mode's label leaves that label null, so
                    // only that mode is dropped and the loop carries on.
                    try{
                        // Mode id 3 is listed only with WMA support, and never when the license
                        // type is id 0 and a subscription.
                        if(payModeLst[i].getId() == 3) {
                            if(devCapDetectorIntf.hasWMA() &&
                                    (licType.getId() != 0  ||
                                            (licType.getId() == 0 && !licType.isSubscription())   )) { 
                                label[i] = new StringBuffer().
                                    append(
                                            I18nSupport.getMessage(String.valueOf(payModeLst[i].getId()))).
                                            append("\n").
                                            append(
                                                    I18nSupport.getMessage(MessageConstants.qtn_lbl_price, new String[] { fmtCurr.fmttCurrWithOutConv(payModeLst[i].getPrice(),null) }, null)
                                                          ).
                                            append("\n").
                                            toString();
                                labelIdx[i] = i;  
                                if(payModeLst[i].isSelected()) {
                                    selIndex = i;
                                }
                            }
                        }
                        else if(payModeLst[i].getId() == 21 || payModeLst[i].getId() == 20) {      
                            if(devCapDetectorIntf.hasWMA() && (lmDataAcess.getOprInfo() != null && lmOprIntf.isOxiEnable())) {
                                label[i] = new StringBuffer().
                                append(
                                        I18nSupport.getMessage(String.valueOf(payModeLst[i].getId()))).
                                        append("\n").
                                        append(I18nSupport.getMessage(MessageConstants.qtn_lbl_price,
                                                new String[] {fmtCurr.formatCurrency
                                                (payModeLst[i].getPrice(),null,null)},
                                                null)).append("\n").toString();
                                labelIdx[i] = i;
                                if(payModeLst[i].isSelected()) {
                                    selIndex = i;
                                }
                            }
                        } else if(payModeLst[i].getId() == 4 && payModeLst[i].isBasePrice()) {
                            label[i] = new StringBuffer().
                                        append(
                                                I18nSupport.getMessage(String.valueOf(payModeLst[i].getId()))).
                                                append("\n").
                                                append(I18nSupport.getMessage(MessageConstants.qtn_lbl_price,
                                                		new String[] { fmtCurr.formatCurrency
                                                		(payModeLst[i].getPrice(), null, null) }, null)
                                                      ).
                                                append("\n").
                                                toString();
                            labelIdx[i] = i;
                            if(payModeLst[i].isSelected()) {
                                selIndex = i;
                            }
                        } else {
                            label[i] = new StringBuffer().
                                        append(
                                                I18nSupport.getMessage(String.valueOf(payModeLst[i].getId()))).
                                                append("\n").
                                                append(I18nSupport.getMessage(MessageConstants.qtn_lbl_price, new String[] { fmtCurr.fmttCurrWithOutConv(payModeLst[i].getPrice(),null) }, null)
                                                      ).
                                                append("\n").
                                                toString();
                            labelIdx[i] = i;           
                            if(payModeLst[i].isSelected()) {
                                selIndex = i;
                            }
                        }
                    }   catch(Exception ex) {
                        //DO NOTHING IF ANY EXCEPTION OCCURRES
                    }
                }
                int payModeID = -1;
                // Appends the surviving labels in order, each keyed by its original pay-mode index
                // as a string, which commandAction parses back. payModeID ends as the last listed
                // index.
                for(int j=0; j<label.length; j++) {
                    if(label[j]!=null) {
                        payModeList.append(label[j], String.valueOf(labelIdx[j]), null);
                        if(selIndex == j) {
                            payModeList.setSelectedIndex(selIndex,true);
                        }
                        payModeID = labelIdx[j];
                        count++;
                    }
                }
                
                // Example: modes [id 3, id 7] on a device without WMA leave only index 1 listed,
                // so count is 1 and payModeID is 1. For a license type other than id 3, payment
                // then starts with mode 1 and no list is shown.
                if(count == 1 && payModeID!=-1 && licType.getId()!=3) { 
                    PaymentManager.setSelectedPayMode(payModeID);
                    PaymentManager.setDispPayModeCount(count);
                    PaymentManager.makePayment();
                    return;
                }
                
                Command back = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_back),
                        Command.BACK, 1);
                Command next = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_select),
                        Command.OK, 2);
                Command cancel = new Command(I18nSupport
                        .getMessage(MessageConstants.qtn_lbl_exit), Command.EXIT, 0);
                
                PurchaseItem[] purchaseItms;
                // Back appears only when more than one purchase item exists; otherwise Exit. The
                // select command carries the localized select label that commandAction matches.
                if ((purchaseItms = lmDataAcess.getAppConfig()
                        .getPurchaseItems()).length > 1) {
                	payModeList.addCommand(back);
                } else {
                	payModeList.addCommand(cancel);
                }
                payModeList.setSelectCommand(next);
                PaymentManager.setDispPayModeCount(count);
            } else { 
                // With at most one mode, an Oxi-enabled operator and a first mode with id 21, mode
                // 0 is selected and the Oxi Cash choice list is shown in place of a pay-mode list.
                if(lmDataAcess.getOprInfo()!=null && lmOprIntf.isOxiEnable() && (payModeLst.length > 0 && payModeLst[0].getId() == 21)) {
                    PaymentManager.setSelectedPayMode(0);     
                    showOxiCash();
                    return ;
                }
            	
            	// Otherwise mode 0 is selected and payment starts directly.
            	if(licType.getId()!=3) {
                    PaymentManager.setSelectedPayMode(0);
                	PaymentManager.makePayment();
            		return;
            	}
            }
            // Reached only from the list-building branch, since each path of the single-mode
            // branch above returns.
            payModeList.setCommandListener(this);
            MicroUi.setDisplay(payModeList);
        } else {
            // No pay-mode array: mode index 0 is selected and payment starts with no list shown.
            PaymentManager.setSelectedPayMode(0);
            PaymentManager.makePayment();
        }
    }

    /**
     * The selected list value is the original index into the license type's pay modes, set when
     * displayPayModes appended the label. Id 21 routes to the Oxi Cash list and any other id goes
     * straight to payment. Back returns to the license options, and Exit shuts down on a separate
     * thread.
     */
    public void commandAction(Command c, Displayable d) 
    {
    	LmDataAccessIntf lmDataAccess = null;
    	LicenseType licenseType = null;
        if(I18nSupport.getMessage(MessageConstants.qtn_lbl_select).equals(c.getLabel())
        		|| c.getCommandType() == Command.SCREEN
                ) { 
        	
        	lmDataAccess = LmController.getLicenseManager();
        	licenseType = lmDataAccess.getAppConfig().getLicenseTypes() [PaymentManager.getSelectedLicType()];
        	
        	if (licenseType.getPayModes (Integer.parseInt( ( (LmList) d).selectedValue())).getId() == 21) {
        		PaymentManager.setSelectedPayMode(Integer.parseInt(((LmList)d).selectedValue()));
        		showOxiCash();
        	}
        	else {
        		PaymentManager.setSelectedPayMode(Integer.parseInt(((LmList)d).selectedValue()));    
        		PaymentManager.makePayment();        	
           }
        }
        else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_back).equals(c.getLabel()) ) {
                            PaymentManager.displayLicOptions();
        }
        else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_exit).equals(c.getLabel())) {
            new PaymentOptionsDestroyThread(this).start();
        }        
    }
        
    /**
     * Back appears when there was an earlier choice to return to, that is more than one purchase
     * item or more than one pay mode; otherwise Exit. Commands go to a
     * PaymentOptionsCommandListener bound to this instance, so its Back can redisplay the pay
     * modes.
     */
    public void showOxiCash() {
        LmList oxyEwalletUI = OxiCashUi.oxyEwalletUI();
        Command next = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_select),
                Command.OK, 1);
        LmDataAccessIntf lmDataAccess = LmController.getLicenseManager();
        PurchaseItem[] purchaseItms = lmDataAccess.getAppConfig().getPurchaseItems();
        PayMode[] payModes = lmDataAccess.getAppConfig().getLicenseTypes() [PaymentManager.getSelectedLicType()].getPayModes();
        
        if (purchaseItms.length > 1 || payModes.length>1) {
            oxyEwalletUI.addCommand(new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_back), 
                    Command.BACK, 0));
        } else {
            oxyEwalletUI.addCommand(new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_exit), 
            		Command.EXIT, 0));            
        }
        
        oxyEwalletUI.setSelectCommand(next);        
        oxyEwalletUI.setCommandListener(new PaymentOptionsCommandListener(this));
        MicroUi.setDisplay(oxyEwalletUI);        
    }
}
