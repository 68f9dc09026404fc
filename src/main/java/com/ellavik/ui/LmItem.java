package com.ellavik.ui;

/** 
 * AppInfra - Interface for all items */

public interface LmItem {

    /**
     * Implemented by every Lm item so forms can find items by identifier.
     */
    public void setIdString (String idString);

    public String getIdString ();

}
