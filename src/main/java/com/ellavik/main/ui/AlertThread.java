/*
 * Builds an OK alert from the stored title and message and hands it to MicroUi.showAndReadCommand.
 * It does both on its own thread once started.
 */
package com.ellavik.main.ui;

import com.ellavik.ui.LmAlert;
import com.ellavik.ui.MicroUi;

final class AlertThread extends Thread {
    private final String title;
    private final String message;

    AlertThread(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public final void run() {
        LmAlert alert = AlertUtility.displayAlertWithOk(title, message);
        MicroUi.showAndReadCommand(alert);
    }
}
