package com.ellavik.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

/** AppInfra - Alert  */
public class LmAlert extends Alert {

    /**
     * creates alert with given text
     * @param text
     */
    public LmAlert (String text) {
        // Creates an alert with only a title; the other fields keep the Alert defaults.
        super (text);
    }

    /**
     * creates alert with given text, image and alert type
     * @param text
     * @param text2
     * @param img
     * @param alertType
     */
    public LmAlert(String text, String text2, Image img, AlertType alertType) {
        super (text, text2, img, alertType);
    }

    /**
     * sets Alert Indicator
     * @param lmGauge
     */
    public void setIndicator (LmGauge lmGauge) {
        // Accepts only LmGauge, so the indicator is always a gauge of this package.
        try {
            super.setIndicator(lmGauge);
        } catch (IllegalArgumentException e) {
            // MicroEmulator refuses any gauge here, one that MIDP allows too; the alert then
            // shows without it.
        }
    }

    /**
     * set Alert Type
     * @param alertType
     */
    public void setAlertType (AlertType alertType) {
        // Delegates to Alert.setType; the name differs from the inherited setter.
        super.setType (alertType);
    }
}
