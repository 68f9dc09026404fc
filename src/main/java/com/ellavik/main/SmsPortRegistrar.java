package com.ellavik.main;

import com.ellavik.ui.MicroUi;

import javax.microedition.io.PushRegistry;

/**
 * Registers and unregisters push SMS ports for the application.
 */
final class SmsPortRegistrar {

    public SmsPortRegistrar(String smsScNumber) {
    }

    /**
     * Registers the push SMS connection on the first free port from 50000 up to 50025.
     * Returns 0 when no port could be registered and 1 on a NullPointerException.
     */
    public final int allocatePort() {
        int availablePort = 50000;
        return registerPort(availablePort);
    }

    /**
     * Any other exception moves on to the next port by recursion. If port 50025 also fails, 0 is
     * returned, so 26 ports are tried at most.
     */
    private int registerPort(int currentPort) {
        int smsPort = currentPort;
        String port = "sms://:" + smsPort;

        try {
            PushRegistry.registerConnection(port, MicroUi.lmMidlet.getClass().getName(), "*");
        } catch (SecurityException securityE) {
            return 0;
        } catch (NullPointerException businessE) {
            // 1 marks a NullPointerException, which keeps it distinct from 0 and from any port
            // number.
            return 1;
        } catch (Exception ex) {
            if (smsPort >= (50000 + 25)) {
                return 0;
            }
            smsPort++;
            smsPort = registerPort(smsPort);
        }
        return smsPort;
    }

    /**
     * Removes the push SMS registration for the given port, ignoring failures.
     */
    public static void unregisterPort(int port) {
        String smsPort = "sms://:" + port;
        try {
            PushRegistry.unregisterConnection(smsPort);
        } catch (Exception connEx) {
        }
    }
}
