package com.ellavik.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/** 
 * AppInfra- Extension of javax.microedition.lcdui.List. 
 */
public class LmList extends List {

    /**
     * Holds one value per appended row, in row order, so it lines up with list indexes.
     */
    private Vector items = null;

    /**
     * creates the list
     * @param label
     * @param listType
     */
    public LmList(String label, int listType) {
        super(label, listType);
        super.setFitPolicy (List.TEXT_WRAP_ON);
        // Starts with room for 5 values and grows by 3.
        items = new Vector(5, 3);   // Initial, increment
    }

    /**
     * appends the string with value and image to list
     * @param value
     * @param img
     */
    public void append(String text, String value, Image img) {
        // Adding the value first keeps items and rows aligned; rows appended through the inherited
        // append have no value and break that alignment.
        items.addElement (value);            // One for values...
        // Now call the parent class method to print the string to screen
        super.append(text, img);
    }

    /**
     * returns the selected value
     * @return String
     */
    public String selectedValue() {
        // Throws when nothing is selected (index -1) or when the row has no stored value.
        return (String)items.elementAt (super.getSelectedIndex());
    }

}
