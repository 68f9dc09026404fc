package com.ellavik.ui;

import javax.microedition.lcdui.StringItem;

/** 
 * AppInfra- Extension of javax.microedition.lcdui.StringItem 
 */
public class LmStringItem extends StringItem implements LmItem {

    /**
     * Identifier set through LmItem; null until set.
     */
    private String idString;

    /**
     * creates this with given parameters
     * @param label
     * @param text
     */
    public LmStringItem(String label, String text) {
        super(label, text);
    }

    /**
     * creates this with given parameters like label, text and layout type
     * @param label
     * @param text
     * @param layoutType
     */
    public LmStringItem(String label, String text, int layoutType) {
        // The layoutType is an Item appearance mode such as PLAIN, HYPERLINK or BUTTON.
        super (label, text, layoutType);
    }

    /**
     * sets idString
     * @see LmItem#setIdString(String)
     */
    public void setIdString(String idString) {
        this.idString = idString;
    }

    /**
     * gets the idstring
     * @see LmItem#getIdString()
     */
    public String getIdString() {
        return idString;
    }
}
