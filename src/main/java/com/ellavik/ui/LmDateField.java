/*
 * DateField that also holds an id string through the LmItem accessors; the id stays null until
 * setIdString is called.
 */
package com.ellavik.ui;

import javax.microedition.lcdui.DateField;

/** 
 * AppInfra - 
 * Extension to midp DateField which implements LmItem.
 */

public class LmDateField extends DateField implements LmItem {

    private String idString;

    public LmDateField(String label, int mode) {
        super(label, mode);
    }


    public void setIdString(String idString) {
        this.idString = idString;
    }

    public String getIdString() {
        return idString;
    }
}
