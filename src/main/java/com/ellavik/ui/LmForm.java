package com.ellavik.ui;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

/** 
 * AppInfra - Extension to javax.microedition.lcdui.Form
 */

public class LmForm extends Form {

    /**
     * Identifier for this form; null until set.
     */
    private String idString;

    /**
     * creates a form with the given title
     * @param title
     */
    public LmForm(String title) {
        super(title);
    }


    /**
     * The cast requires every LmItem implementation to also be an Item, or a ClassCastException is
     * thrown.
     */
    public void appendItem(LmItem item) {
        super.append((Item) item);
    }


    /**
     * Replaces the item at itemNum; the index must already exist in the form.
     */
    public void setItem(int itemNum, LmItem item) {
        super.set(itemNum, (Item) item);
    }


    public void setIdString(String idString) {
        this.idString = idString;
    }

    public String getIdString() {
        return idString;
    }
}
