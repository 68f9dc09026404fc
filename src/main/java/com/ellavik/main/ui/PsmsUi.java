/*
 * Builds the premium SMS screens: a confirmation form showing app name, price, license type and
 * payment method, a prompt for a single message, and one for message n of total. Commands on these
 * forms go to the Payment passed in, while this class handles the agreement hyperlink and the
 * agreement checkbox. When the app config has an agreement URL, Confirm appears only while the
 * checkbox is ticked. dispConfirmUI must run before itemStateChanged or removeSelect, since it
 * creates the form and commands they use.
 */
package com.ellavik.main.ui;

import com.ellavik.PurchaseItem;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.PayMode;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;
import com.ellavik.main.Payment;
import com.ellavik.main.PaymentManager;
import com.ellavik.ui.LmChoiceGroup;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmGauge;
import com.ellavik.ui.LmItem;
import com.ellavik.ui.LmStringItem;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.CurrencyFormatter;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;

public class PsmsUi implements ItemCommandListener,ItemStateListener {
    
    private Payment payment;
    private LmForm agreementForm;
    private Command viewAgreementCommand;
    private Command agreeCommand;
    public static Timer timer = null;
    
    public PsmsUi(Payment payment) {
        this.payment = payment;
    }

    public void dispConfirmUI() 
    {
        LmDataAccessIntf lmDataAccess = LmController.getLicenseManager();
        agreementForm = new LmForm(lmDataAccess.getAppName());
        agreeCommand = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_confo), Command.OK, 0);
        
        CurrencyFormatter fmtCurr = new CurrencyFormatter();
        
        LmStringItem appName            = new LmStringItem("", lmDataAccess.getAppName() + "\n");
        LmStringItem priceChargedText   = new LmStringItem("", I18nSupport.getMessage(MessageConstants.qtn_lbl_price, new String[] { fmtCurr.fmttCurrWithOutConv(payment.getPayMode().getPrice(),null) }, null) + "\n");
        LmStringItem priceChargedDetail = new LmStringItem("", I18nSupport.getMessage(MessageConstants.qtn_lbl_lic_type, new String[] { payment.getLicenseType().toString(false) }, null) + "\n");
        LmStringItem operaterName       = new LmStringItem("", I18nSupport.getMessage(MessageConstants.qtn_lbl_payment, new String[] { I18nSupport.getMessage(MessageConstants.qtn_lbl_psms) }, null) + "\n");
 
        agreementForm.append(appName);
        agreementForm.append(priceChargedText);
        // License type id 3 gets no license-type line on the confirmation form.
        if(payment.getLicenseType().getId() != 3) {            
            agreementForm.append(priceChargedDetail);
        }
        agreementForm.append(operaterName);
        agreementForm.append(" \n");
        agreementForm.append(" \n");

        LmChoiceGroup agreementCG = new LmChoiceGroup("",LmChoiceGroup.MULTIPLE, new String[] { I18nSupport.getMessage(MessageConstants.qtn_lbl_agree) });
        agreementCG.setIdString("agrch");        
        // ITEM-type default command for the hyperlink, so activating the link calls
        // commandAction(Command, Item) here rather than the form's listener.
        viewAgreementCommand = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_select), Command.ITEM, 1);
		LmStringItem agreementURL = new LmStringItem("", I18nSupport.getMessage(MessageConstants.qtn_lbl_terms_msg), LmStringItem.HYPERLINK);
		agreementURL.setDefaultCommand(viewAgreementCommand);
		agreementURL.setItemCommandListener(this);
		agreementURL.setIdString("hlink");
        LmStringItem notetext= new LmStringItem("",I18nSupport.getMessage(MessageConstants.qtn_lbl_incld_msg) + "\n");
		Command back = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_back),
                Command.BACK, 1);
        Command cancel = new Command(I18nSupport
                .getMessage(MessageConstants.qtn_lbl_exit), Command.EXIT, 0);
        
		PayMode[] payModeLst = lmDataAccess.getAppConfig().getLicenseTypes() [PaymentManager.getSelectedLicType()].getPayModes();
		PurchaseItem[] purchaseItms = lmDataAccess.getAppConfig().getPurchaseItems();
              
        // Back is offered when an earlier choice exists, meaning more than one purchase item or
        // more than one pay mode for the selected license type; otherwise Exit.
        if(purchaseItms.length > 1) {
            agreementForm.addCommand(back);
        }
        else if(payModeLst.length > 1) {
            agreementForm.addCommand(back);
        } else {
            agreementForm.addCommand(cancel);
        }

		LmAppConfigIntf configIntf = lmDataAccess.getAppConfig();	
		// A null or blank agreement URL leaves nothing to accept, so Confirm is added at once.
		// Otherwise the link, note and checkbox are shown, and Confirm waits for itemStateChanged.
		if ((configIntf.getAgreementUrl() == null) || 
		        "".equals(configIntf.getAgreementUrl().trim())) {
		    agreementForm.addCommand(agreeCommand);
		} else {
		    agreementForm.append(agreementURL);
		    agreementForm.append("\n");
		    agreementForm.append(notetext);
		    agreementForm.append(" \n");
		    agreementForm.append(agreementCG);
		    agreementForm.setItemStateListener(this);
		}
		
		// Payment receives every form-level command, including Confirm, Back and Exit.
		agreementForm.setCommandListener(payment);
		agreementForm.setIdString("agrfrm");		
        MicroUi.setDisplay(agreementForm); 
	}
    
    
    public void dispSingleSMSUi() 
    {
        LmDataAccessIntf lmDataAccess = LmController.getLicenseManager();
        LmForm sendMsgFrm = new LmForm(lmDataAccess.getAppName());
        sendMsgFrm.append(new LmStringItem("", I18nSupport.getMessage(MessageConstants.qtn_psms_sendmsg)));        
        // Non-interactive gauge with a maximum of 30 and a start value of 0.
        sendMsgFrm.append(new LmGauge(null, false, 30, 0));
        sendMsgFrm.append("\n");
        sendMsgFrm.append( new LmStringItem("", I18nSupport.getMessage(MessageConstants.qtn_psms_acpt_msg)));
        sendMsgFrm.append("\n");
        sendMsgFrm.append( new LmStringItem("", I18nSupport.getMessage(MessageConstants.qtn_psms_sndmsg_qmark)));
        sendMsgFrm.setIdString("smsg");
        addBackAndCancelCommands(sendMsgFrm);
        sendMsgFrm.setCommandListener(payment);
        MicroUi.setDisplay(sendMsgFrm);
    }
    
    /**
     * Adds a Cancel command of type CANCEL and an accept command of type OK. Payment receives both
     * through the form's command listener, which callers set afterwards.
     */
    private static void addBackAndCancelCommands(LmForm sendMsgFrm) {
        Command back = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_cancel),
                Command.CANCEL, 0);
        Command cancel = new Command(I18nSupport.getMessage(MessageConstants.qtn_psms_accept_lbl),
                Command.OK, 1);
        sendMsgFrm.addCommand(back);
        sendMsgFrm.addCommand(cancel);
    }
    
    /**
     * Example: currMs 2 and total 3 feed "2" and "3" into the count and question messages, and "3"
     * into the acceptance message.
     */
    public void displMultiSMSUi(int currMs, int total) 
    {
        LmDataAccessIntf lmDataAccess = LmController.getLicenseManager();
        LmForm sendMsgFrm   = new LmForm(lmDataAccess.getAppName());
        
        String line1Params[] = new String[] { String.valueOf(currMs),
                String.valueOf(total) };
        LmStringItem currTime = new LmStringItem(null, I18nSupport.getMessage(MessageConstants.qtn_psms_numof_sndmsg, line1Params, null));
        
        sendMsgFrm.setIdString("mmsg");
        sendMsgFrm.append(currTime);
        sendMsgFrm.append( new LmGauge(null, false, 30, 0));        
        sendMsgFrm.append("\n\r");
        String line2Params[] = new String[] { String.valueOf(total) };
        sendMsgFrm.append(new LmStringItem(null,
                I18nSupport.getMessage(MessageConstants.qtn_psms_acpt_num_msgs, line2Params, null)));
        
        sendMsgFrm.append("\n\r");
        sendMsgFrm.append("\n");
        String line3Params[] = new String[] { String.valueOf(currMs),
                String.valueOf(total) };
        sendMsgFrm.append(new LmStringItem(null,
                I18nSupport.getMessage(MessageConstants.qtn_psms_numof_sndmsg_qmark, line3Params, null)));        
        addBackAndCancelCommands(sendMsgFrm);       
        sendMsgFrm.setCommandListener(payment);               
        MicroUi.setDisplay(sendMsgFrm);
    }
    
    /**
     * The agreement checkbox has a single option, so a one-element flags array is enough. Ticking
     * adds Confirm and unticking removes it again.
     */
    public void itemStateChanged(Item item) {
    	boolean selectValues[] = new boolean[1];    	
    	LmChoiceGroup agreeCg =(LmChoiceGroup)item;
    	if("agrch".equals(((LmItem)item).getIdString())) {
    		agreeCg.getSelectedFlags(selectValues);
    		if(selectValues[0]) {
    			agreementForm.addCommand(agreeCommand);
    		} else {
    			agreementForm.removeCommand(agreeCommand);		
    		}
    	}
    }

    public void commandAction(Command command, Item item) {
		LmStringItem hLink = (LmStringItem) item;
		if (hLink.getIdString().equals("hlink")) {
			try {
				LmDataAccessIntf lmDataAccess = LmController.getLicenseManager();
				String url = lmDataAccess.getAppConfig().getAgreementUrl() ;
				if(!url.startsWith("http://") && !url.startsWith("https://")){
					url = "http://" + url ;
				}
				MicroUi.lmMidlet.platformRequest(url);
			} catch (Exception e) {
				//Ignored
			}
		}
	}

	/**
	 * Expects the item at form position 9 to be an LmChoiceGroup, or the cast throws. It ticks the
	 * first option and swaps viewAgreementCommand for Confirm directly, without going through
	 * itemStateChanged.
	 */
	public void removeSelect(LmForm agreeFrom){
		LmChoiceGroup agreeCg = (LmChoiceGroup) agreeFrom.get(9);
		 agreeCg.setSelectedIndex(0,true);
		 
		 agreeFrom.removeCommand(viewAgreementCommand);		 
		 agreeFrom.addCommand(agreeCommand);
	}
}
