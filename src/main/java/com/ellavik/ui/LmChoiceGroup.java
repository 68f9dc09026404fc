package com.ellavik.ui;

import javax.microedition.lcdui.ChoiceGroup;

/** AppInfra- choice group which implements LmItem  */
public class LmChoiceGroup extends ChoiceGroup implements LmItem {

    /**
     * Identifier set by callers through LmItem; null until setIdString is called.
     */
    private String idString;

    /**
     * creates the choice group with given name, choice type
     * @param label
     * @param choiceType
     */
    public LmChoiceGroup(String label, int choiceType) {
        super(label, choiceType);
        // Only this constructor turns on text wrapping; the one taking elements keeps the platform
        // default fit policy.
        setFitPolicy (ChoiceGroup.TEXT_WRAP_ON);
    }

    /**
     * creates the choice group with given label, choice type, with the elements and with image as null
     * @param label
     * @param choiceType
     * @param elements
     */
    public LmChoiceGroup(String label, int choiceType, String [] elements) {
        super(label, choiceType);
        // Elements are appended in array order with no image; a null array throws
        // NullPointerException.
        for (int i=0; i < elements.length; i++)
        {
            super.append(elements[i], null);
        }
    }

    /**
     * sets the idString
     * @see LmItem#setIdString(String)
     */
    public void setIdString(String idString) {
        this.idString = idString;
    }

    /**
     * gets the idString
     * @see LmItem#getIdString()
     */
    public String getIdString() {
        return idString;
    }
}
