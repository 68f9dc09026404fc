package com.ellavik.ui;

import javax.microedition.lcdui.TextField;

/** AppInfra - Textfiled  */

public class LmTextField extends TextField implements LmItem {

    /**
     * Identifier set through LmItem; null until set.
     */
    private String idString;

    /**
     * creates the text field with the given parameters
     * @param label
     * @param text
     * @param maxSize
     * @param constraints
     */
    public LmTextField (String label, String text, int maxSize , int constraints) {
        // Fails with IllegalArgumentException if text is longer than maxSize or does not fit the
        // constraints.
        super(label,  text,  maxSize ,  constraints);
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
