package com.ellavik.main;

/**
 * Hands received data to the payment processor on a separate thread.
 */
final class DataProcessThread extends Thread {

    private final PaymentProcessor paymentProcessor;

    private final byte[] outer;

    DataProcessThread(PaymentProcessor paymentProcess, byte[] outer) {
        this.paymentProcessor = paymentProcess;
        this.outer = outer;
    }

    /**
     * The response is handled off the calling thread, using the same array reference the
     * constructor received.
     */
    public final void run() {
        paymentProcessor.handleResponse(this.outer);
    }
}
