package com.ellavik.conf;

import com.ellavik.PurchaseItem;
import com.ellavik.conn.ConnUtility;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.util.CurrencyFormatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/*
*
* Contains information related to different types of purchase Options
*/
public class LicenseType implements PurchaseItem {

    private int contentId;


    private int licenseId;

    private boolean subscription;
    /**
    * The display order, used to sort the payment modes. Note
    * that this number does not have to be contiguous or unique, since it is
    * used for relative ordering only
    */
    private int dispOrder;
    private boolean selected;

    /**
    * The license length
    */
    private int licLength;

    /**
    * The period type
    */
    private int periodType;

    /**
    * The URL used for unsubscription
    */
    private String unsubsUrl = "";

    private PayMode[] payModes;
    private int itemId;

    /**
     * Once set, this flag stops sortPayModes from running again. fromDataStream restores it from
     * the stream.
     */
    private boolean payModesSorted = false;

    private boolean serverBased = false;

    private boolean autoClient = false;

    public LicenseType() {
    }

    /**
    *
    * @param licenseId    - Unique License Id used to purchase a license
    * @param subscription - tells if the license type is for subscription
    * @param dispOrder    - used for displaying the licenses in optimal order
    * @param isSelected   - tells us if the license is selected in the UI
    * @param licLength    - period length of the license
    * @param periodType   - type of the period
    * @param contentId    - id of the content
    * @param unsubsUrl    - url used for unsubscription
    * @param payModes     - Array of PayModes available for this LicenseType
    */
    public LicenseType(int licenseId, boolean subscription,
        int dispOrder, boolean isSelected,
        int licLength,    int periodType,  int contentId, String unsubsUrl,
        PayMode[] payModes
    ) {
        this.licenseId = licenseId;
        this.subscription = subscription;
        this.dispOrder = dispOrder;
        this.selected = isSelected;
        this.licLength = licLength;
        this.periodType = periodType;
        this.contentId = contentId;
        this.payModes = payModes;
        this.unsubsUrl = unsubsUrl;
    }

    public boolean isAutoClient() {
        return this.autoClient;
    }

    public void setAutoClient(boolean autoClient) {
        this.autoClient = autoClient;
    }

    public boolean isServerBased() {
        return this.serverBased;
    }

    public void setServerBased(boolean serverBased) {
        this.serverBased = serverBased;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setDispOrder(int dispOrder) {
        this.dispOrder = dispOrder;
    }

    public void setIsSubscrb(boolean subscription) {
        this.subscription = subscription;
    }

    public void setIsselect(boolean isSelected) {
        this.selected = isSelected;
    }

    public void setLicLength(int licLength) {
        this.licLength = licLength;
    }

    public void setLicenseId(int licenseId) {
        this.licenseId = licenseId;
    }

    public void setPayModes(PayMode[] payModes) {
        this.payModes = payModes;
    }

    public void setPeriodType(int periodType) {
        this.periodType = periodType;
    }

    public void setUnsubsUrl(String unsubsUrl) {
        this.unsubsUrl = unsubsUrl;
    }

    /**
    * @return - tells if the license type is for subscription
    */
    public boolean isSubscription() {
        return this.subscription;
    }

    /**
    * @return - displayed order, used to display in optimal order.
    */
    public int getDispOrder() {
        return this.dispOrder;
    }

    /**
    * @return licenseID.
    */
    public int getId() {
        return this.licenseId;
    }

    /**
    * @return period type of licence.
    */
    public int getPeriodType() {
        return this.periodType;
    }

    /**
    * Returns the sorted list of PayModes for this LicenseType that have a price.
    * @return - array of PayModes for this LicenseType
    */
    public PayMode[] getPayModes() {
        // The pay modes are sorted by dispOrder on first access. The sort reorders the array
        // passed in to the constructor or to setPayModes.
        PayMode[] filteredPayModes = null;
        if(!payModesSorted)
            sortPayModes();
        Vector v = new Vector();
        String price;
        // A null payModes array throws NullPointerException here, and so does a pay mode whose
        // price is null.
        for(int i = 0; i < payModes.length; i ++) {
            if(!(price = payModes[i].getPrice()).equals("")) {
                v.addElement(payModes[i]);
            }
        }
        filteredPayModes = new PayMode[v.size()];
        v.copyInto(filteredPayModes);
        return filteredPayModes;
    }


    /**
    * Returns the PayMode at specified index of getPayModes() for this LicenseType. If here are
    * no payModes it returns null.
    * @param index - Index of the PayMode
    * @return - PayMode at index index.
    */
    public PayMode getPayModes(int index) {
        // An index outside 0 to length-1 throws ArrayIndexOutOfBoundsException. Null comes back
        // only when the array is empty. getPayModes() sorts the pay modes first.
        PayMode[] pricedPayModes = getPayModes();
        if(pricedPayModes.length >= 1) {
            return pricedPayModes[index];
        }
        return null;
    }

    /**
    * Gets the PayMode for a given PayMode Id, returns null if not found
    *
    * @param payModeId
    * @return - PayMode for the payModeId or null if not found.
    */
    public PayMode getPayModeById(int payModeId) {
        // This is a linear search over the array in its current order. It returns the first pay
        // mode with the id, or null if there is none.
        PayMode payModeForId = null;
        int i = 0;
        for (; i < payModes.length; i++) {
            payModeForId = payModes[i];
            if (payModeForId.getId() == payModeId) {
                break;
            }
            payModeForId = null;
        }

        return payModeForId;
    }

    /**
    * @return - length of the license
    */
    public int getLicLength() {
        return this.licLength;
    }

    /**
    * @return - seleccted status of the license type
    */
    public boolean isSelected() {
        return this.selected;
    }

     public String getLowestPrice() {
            int lowestPrice = 0, payModeId = 0;
            String price;
            int payModeIndex = 0, payModePrice;
            // An empty price counts as 0, and 0 means "no price", so it never wins unless every
            // price is 0. For prices "", "50" and "30", the result comes from 30.
            if(!payModesSorted) // if payModes sorted once no need to sort again
                sortPayModes();
            int lowestIndex = 0;
            if (payModes.length> 0) {
                price = (payModes[0]).getPrice();
                   // Pay mode id 4 with a base price is converted before comparing, so its
                   // converted value competes with the others. For the first pay mode, a price
                   // that is not a number throws NumberFormatException. For later pay modes it is
                   // treated as 0.
                   if(payModes[0].getId() == 4 && payModes[0].isBasePrice())
                   {
                          price = CurrencyFormatter.convertionRate(price);
                   }
                lowestPrice = "".equals(price) ? 0 : Integer.parseInt(price);
                payModeId = payModes[0].getId();
                payModeIndex = 0;
                for (int j = 1; j < payModes.length; j++) {
                          try {
                          price = payModes[j].getPrice();
                                   if(payModes[j].getId() == 4 && payModes[j].isBasePrice())
                                   {
                                          price = CurrencyFormatter.convertionRate(price);
                                   }
                payModePrice = "".equals(price)?0: Integer.parseInt(price) ;
                          }catch (Exception ex) {
                                payModePrice = 0;
                          }
                                // While no nonzero price has been found, the current pay mode is
                                // taken, even if its own price is 0.
                                if (lowestPrice== 0) {
                                          lowestPrice = payModePrice;
                                          lowestIndex = j;
                                          payModeId = payModes[j].getId();
                                }
                                if( (payModePrice != 0) && (payModePrice < lowestPrice) ){
                                          lowestPrice = payModePrice;
                                          lowestIndex = j;
                                          payModeId = payModes[j].getId();
                                }
                    }
            }
            // Returns "0" when there are no pay modes or every price came out as 0.
            if(lowestPrice!= 0) {
                if(payModeId != 3) {
                               // The winning id-4 base-price pay mode is formatted from its raw
                               // price, so that step does the conversion. Other winners are
                               // formatted from the already-numeric lowest price.
                               if(payModeId==4&&payModes[lowestIndex].isBasePrice())
                                   return new CurrencyFormatter().formatCurrency(""+payModes[lowestIndex].getPrice(),null,null);
                    return new CurrencyFormatter().fmttCurrWithOutConv(String.valueOf(lowestPrice), null);
                }else{
                    return new CurrencyFormatter().fmttCurrWithOutConv(lowestPrice+"", null);
                }
            }
        return "0";
    }



    /**
    * reads a LicenseType object from the input byte array stream; the result is discarded.
    *
    * @param input byte array of data which has been read.
    */
    public static void fromByteArray(byte[] input)throws IOException  {
        ByteArrayInputStream bais = new ByteArrayInputStream(input);
        DataInputStream dis = new DataInputStream(bais);

        LicenseType.fromDataStream(dis);
        ConnUtility connUtility = new ConnUtility();
        connUtility.closeInputStream(dis);
        connUtility.closeInputStream(bais);
    }

    /**
    * converts LicenseType object to byte array
    *
    * @return byte array corresponding to this object.
    */
    public byte[] toByteArray()throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        this.toDataStream(dos);
        byte[] byteRr = baos.toByteArray();
        ConnUtility connUtility = new ConnUtility();
        connUtility.closeOutputStream(dos);
        connUtility.closeOutputStream(baos);
        return byteRr;
    }

    /**
    * creates LicenseType object from the input DataStream...
    *
    * @param input - DataInputStream
    * @return - LicenseType object
    */
    public static LicenseType fromDataStream(DataInputStream input)throws IOException  {
        // The read order must match toDataStream field for field. licenseId, dispOrder and
        // periodType are single bytes, so values outside -128 to 127 do not survive a round trip.
        boolean isPayModeSorted = input.readBoolean();
        int itemId = input.readInt();
        int licenseId = input.readByte();
        boolean subscription = input.readBoolean();
        int dispOrd = input.readByte();
        boolean selected = input.readBoolean();
        boolean serverBasedCts = input.readBoolean();
        boolean autoClient = input.readBoolean();
        int licLen = input.readInt();
        int periodType = input.readByte();
        int contentId = input.readInt();
        String unSubsUrl = input.readUTF();

        PayMode [] payModes = null;

        // A pay-mode count is followed by that many pay-mode records. A negative count throws
        // NegativeArraySizeException.
        int len = input.readInt();
        payModes = new PayMode[len];
        for(int i = 0; i < payModes.length; i ++) {
            payModes[i] = PayMode.fromDataStream(input);
        }

        LicenseType licenseTypeInst = new LicenseType(licenseId, subscription,
            dispOrd,	selected, licLen, periodType,
            contentId, unSubsUrl, payModes
        );
        licenseTypeInst.setItemId(itemId);
        licenseTypeInst.setServerBased(serverBasedCts);
        licenseTypeInst.setAutoClient(autoClient);
        // The stored sorted flag is restored, so pay modes that were written sorted are not sorted
        // again.
        licenseTypeInst.setIsPayMdSorted(isPayModeSorted);
        return licenseTypeInst;
    }

    /**
    * writes LicenseType object to the input DataStream...
    *
    * @param output - DataOutputStream
    */
    public void toDataStream(DataOutputStream output)throws IOException {
          // Pay modes are sorted before writing, so the flag written is always true and the stream
          // holds them in display order.
          if(!payModesSorted)
                sortPayModes();
          output.writeBoolean(payModesSorted);
        output.writeInt(itemId);
        output.writeByte(licenseId);
        output.writeBoolean(subscription);
        output.writeByte(dispOrder);
        output.writeBoolean(selected);
        output.writeBoolean(serverBased);
        output.writeBoolean(autoClient);
        output.writeInt(licLength);
        output.writeByte(periodType);
        output.writeInt(contentId);
        output.writeUTF(unsubsUrl);
        // A null payModes array throws NullPointerException here.
        int len = payModes.length;
        output.writeInt(len);
        for(int i = 0; i < len; i ++) {
            payModes[i].toDataStream(output);
        }
    }

    public String toString(boolean isNewVrsn) {
        StringBuffer licStr = new StringBuffer();
        // The text depends on licenseId. Ids not listed get no prefix and only the period text.
        switch(licenseId){
        case 0:
                if(subscription){
                 licStr.append(I18nSupport.getMessage(MessageConstants.qtn_subs_continue));
                }
                break;
        case 2:
            if(isNewVrsn)
                 licStr.append(I18nSupport.getMessage(MessageConstants.qtn_lbl_buy_full_lic));
            else
                 licStr.append(I18nSupport.getMessage(MessageConstants.qtn_lbl_full_license));
            break;
        case 3:
                 licStr.append(I18nSupport.getMessage(MessageConstants.qtn_serv_fee_title));
                break;
        case 4:
                if(isNewVrsn){
                      licStr.append(I18nSupport.getMessage(MessageConstants.qtn_lbl_try_free));
                      licStr.append("\n");
                }
                break;
        case 100:
                 licStr.append(I18nSupport.getMessage(MessageConstants.qtn_lbl_enter_lic_code));
            break;
        default:
            break;
        }
        // License id 4 ends its prefix with a newline instead of a space.
        if(licStr.length() > 0 && licenseId != 4) {
            licStr.append(" ");
        }
        // No period is appended for subscriptions
        if(licenseId != 0 || !(subscription)){
            licStr.append(periodToString(isNewVrsn));
        }
        return licStr.toString();
    }

    /**
    * Get the period value in string format.
    */
    public String periodToString(boolean isNewVrsn) {
        StringBuffer periodStr = new StringBuffer();

        String tempStr = null;
        // For license id 4 with day periods, licLength counts hours. 48 gives 2 days through
        // message 371, 24 to 47 gives message 367, and 2 to 23 gives an hours message.
        if(periodType == 1){ // Day
            if(licLength > 1){
                if(licenseId == 4) {
					// Whole days only: 50 hours become 2 days, and the remaining 2 hours are
					// dropped.
					if(licLength >= 24 ) {
						int numOfDays = licLength / 24;
						if(numOfDays > 1) {
							periodStr.append(I18nSupport.getMessage(MessageConstants.str_n_days_left, null, new int[]{numOfDays}));
						}else {
							periodStr.append(I18nSupport.getMessage(MessageConstants.str_1_day_left));
						}
                    } else {
                        periodStr.append(I18nSupport.getMessage(MessageConstants.str_n_hours_left, null, new int[]{licLength}));					  
                    }
				}
				else {
                    periodStr.append(I18nSupport.getMessage(MessageConstants.qtn_lbl_n_hours, new String[]{String.valueOf(licLength)}, null));
                }
            } else {
				if (licenseId == 4) {
                         periodStr.append(I18nSupport.getMessage(MessageConstants.str_1_hour_left));
                } else {
                         periodStr.append(I18nSupport.getMessage(MessageConstants.qtn_lbl_1_hour));
                }
            }
        } else if(periodType == 2){ // Month
            if(licLength > 1){
				if(licenseId == 4) {
					periodStr.append(I18nSupport.getMessage(MessageConstants.str_n_minutes_left, null, new int[]{licLength}));
				}
				else {
                    periodStr.append(I18nSupport.getMessage(MessageConstants.qtn_lbl_n_minutes, new String[]{String.valueOf(licLength)}, null));
				}
            } else {
				if (licenseId == 4) {
                         periodStr.append(I18nSupport.getMessage(MessageConstants.str_1_minute_left));
                } else {
                         periodStr.append(I18nSupport.getMessage(MessageConstants.qtn_lbl_1_minute));
                }

            }
        } else if (periodType ==3) {
            tempStr = getPeriodicLicStr(licLength, isNewVrsn);
            periodStr.append(tempStr);
        }
        return periodStr.toString();
    }

    /**
    * Returns the itemId
    * @return itemId
    */
    public int getItemId() {
        return itemId;
    }

    /**
    * Returns the price string
    * @return - the price string
    */
    public String getItemPrice() {
        String price = getLowestPrice();
        String itemPrice = null;
        // License ids 4 and 100 carry no price string.
        if(!(licenseId == 100 || licenseId == 4)) {
            if(licenseId == 0 && isSubscription()) {
                itemPrice = I18nSupport.getMessage(MessageConstants.qtn_lbl_per_msg, new String[]{price, periodToString(false)}, null);
            } else {
                itemPrice = I18nSupport.getMessage(MessageConstants.qtn_lbl_price, new String[]{price}, null);
            }
        } else {
            itemPrice = "";
        }
        return itemPrice;
    }

    public String getItemDescription(){
        return toString(true);
    }

    /**
    * sets the itemId
    */
    public void setItemId(int itemId) {
            this.itemId = itemId;
    }

    /**
    * retrieves the ID of the content
    *
    * @return
    */
    public int getContentId() {
        return contentId;
    }

    /**
    * sort payModes in right order using selection sort.
    */
    private void sortPayModes() {
        // This is a selection-style swap sort on dispOrder. It is not stable, so equal dispOrder
        // values may change relative order. setItemId renumbers pay modes to their new positions
        // as they move.
        PayMode tempPayMode = null;
        for(int i = 0; i < payModes.length - 1; i ++) {
            payModes[i].setItemId(i);
            for(int j = i + 1; j < payModes.length; j ++) {
                if( payModes[i].getDispOrder() > payModes[j].getDispOrder()) {
                    tempPayMode = payModes[i];
                    payModes[i] = payModes[j];
                    payModes[i].setItemId(i);
                    payModes[j] = tempPayMode;
                    payModes[j].setItemId(j);
                }
            }
        }
        payModesSorted = true;
    }

    // Marks the payModes as already sorted so they are not sorted again
    public void setIsPayMdSorted(boolean isPayModeSorted) {
        this.payModesSorted = isPayModeSorted;
    }

    /**
    * Generates the period string for a license length given in days;
    * lengths of at least 365 days are expressed in years.
    *
    * @param licLength length of the period of the license. Value should be greater
    * than 0.
    * @param whthrForPopup flag to tell whether the text is rendered for popup
    * or normal.
    */
    public static String getPeriodicLicStr(int licLength, boolean whthrForPopup) {
        StringBuffer sb = new StringBuffer();
        // A length of 0 or less gives an empty string.
        if(licLength > 0) {
            // Whole years only: 730 gives 2 years and 400 gives 1 year, with the remaining 35 days
            // dropped.
            int years = licLength / 365;
            if(years > 0) {// If more than year
                if(whthrForPopup){
                    sb.append(I18nSupport.getMessage(MessageConstants.qtn_lbl_buy_n_years_lic, new String[]{String.valueOf(years)}, null));
                } else {
                     if(years > 1){
                          sb.append(I18nSupport.getMessage(MessageConstants.qtn_lbl_years, new String[]{String.valueOf(years)}, null));
                     } else {
                           sb.append(I18nSupport.getMessage(MessageConstants.qtn_lbl_1_year));
                     }
                }
            } else {    // If 1 to 364 days
	        if(whthrForPopup) {
                    sb.append(I18nSupport.getMessage(MessageConstants.qtn_lbl_n_day_lic, new String[]{String.valueOf(licLength)}, null));

                } else {
                  if(licLength > 1){
                       sb.append(I18nSupport.getMessage(MessageConstants.qtn_lbl_days, new String[]{String.valueOf(licLength)}, null));
                  } else {
                       sb.append(I18nSupport.getMessage(MessageConstants.qtn_lbl_1_day));
                  }
                }
            }
        }
        return sb.toString();
    }
}
