package com.ellavik.conf;

import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;
import com.ellavik.util.CurrencyFormatter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A way to pay for a license type: premium SMS (3), card (4), OxiCash (20, 21) and the like,
 * with its price.
 */
public class PayMode {

    private int id;
    /**
     * The display order, used to sort the payment modes.
     */
    private int dispOrder;
    private boolean selected;
    /**
     * The operator's price category, for the modes paid by SMS; 0 when there is none.
     */
    private int priceCategory;
    /**
     * A price in the base currency, converted for display.
     */
    private String basePrice = "";
    /**
     * A price in the country's currency, which wins over the base price.
     */
    private String fixedPrice = "";
    private int itemId;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setDispOrder(int dispOrder) {
        this.dispOrder = dispOrder;
    }

    public int getDispOrder() {
        return dispOrder;
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setPriceCategory(int priceCategory) {
        this.priceCategory = priceCategory;
    }

    public int getPriceCategory() {
        return priceCategory;
    }

    /**
     * A null here breaks getPrice and toDataStream, which call length() and writeUTF on it; pass
     * "" for no price.
     */
    public void setBasePrice(String basePrice) {
        this.basePrice = basePrice;
    }

    public void setFixedPrice(String fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    /**
     * @return true when the price is the base price, which needs the currency conversion
     */
    public boolean isBasePrice() {
        // A fixed price hides the base price, so this is false whenever fixedPrice is set, even if
        // basePrice is set too.
        return fixedPrice.length() == 0 && basePrice.length() > 0;
    }

    /**
     * The fixed price, else the base price, else the price of the operator's price category.
     *
     * @return the price in minor units, or "" when there is none
     */
    public String getPrice() {
        if (fixedPrice.length() > 0) {
            return fixedPrice;
        }
        if (basePrice.length() > 0) {
            return basePrice;
        }
        LmDataAccessIntf lmApi = LmController.getLicenseManager();
        // Without operator info no category is looked up, and a mode with neither price then gives
        // "".
        if (priceCategory != 0 && lmApi.getOprInfo() != null) {
            PriceCategory category = lmApi.getPriceCategory(priceCategory);
            if (category != null) {
                // The category's price is the sum over its short codes: two SMS at 150 give "300".
                return category.getPrice();
            }
        }
        return "";
    }

    /**
     * @return the price with the currency's symbol and separator, converted when it is the base
     * price
     */
    public String getFormattedPrice() {
        CurrencyFormatter formatter = new CurrencyFormatter();
        if (isBasePrice()) {
            // Only the base price goes through the currency conversion; the other prices are
            // formatted as they are.
            return formatter.formatCurrency(getPrice(), null, null);
        }
        return formatter.fmttCurrWithOutConv(getPrice(), null);
    }

    /**
     * creates PayMode object from the input DataStream.
     *
     * @param input - DataInputStream
     * @return - PayMode object
     */
    public static PayMode fromDataStream(DataInputStream input) throws IOException {
        // The read order must match toDataStream field for field.
        PayMode payMode = new PayMode();
        payMode.id = input.readInt();
        payMode.dispOrder = input.readInt();
        payMode.selected = input.readBoolean();
        payMode.priceCategory = input.readInt();
        // readUTF never gives null, so both prices stay non-null after a read, which isBasePrice
        // and getPrice rely on.
        payMode.basePrice = input.readUTF();
        payMode.fixedPrice = input.readUTF();
        payMode.itemId = input.readInt();
        return payMode;
    }

    /**
     * writes PayMode object to the input DataStream.
     *
     * @param output - DataOutputStream
     */
    public void toDataStream(DataOutputStream output) throws IOException {
        output.writeInt(id);
        output.writeInt(dispOrder);
        output.writeBoolean(selected);
        output.writeInt(priceCategory);
        // writeUTF throws on a null String, so both prices must be non-null when written.
        output.writeUTF(basePrice);
        output.writeUTF(fixedPrice);
        output.writeInt(itemId);
    }
}
