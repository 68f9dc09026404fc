/*
 * Contract for a payment method that also handles its own screen commands; PaymentManager builds
 * one per pay mode and starts it with makePay.
 */
package com.ellavik.main;

import com.ellavik.conf.LicenseType;
import com.ellavik.conf.PayMode;

import javax.microedition.lcdui.CommandListener;

/*
 * This class provides interface to clients who process payments. 
 */
public interface Payment extends CommandListener{
	public LicenseType getLicenseType();
    public PayMode getPayMode();
    public void processPay(String cardNumber,String cvv,String expMonth,String expYear);
    public void processEmail(String email,String purId);
    public int processPay();
    public String getVersion();
    public void makePay();
    public String generatePayload(String amtString);
}
