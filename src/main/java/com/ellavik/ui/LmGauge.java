package com.ellavik.ui;

import java.util.Timer;

import javax.microedition.lcdui.Gauge;

/** AppInfra- Gauge  */
public class LmGauge extends Gauge {

    /**
     * A new Timer is made on each start because a cancelled Timer cannot schedule again.
     */
    private Timer timer;
    private boolean running;
    private GaugeTicker ticker;

    /**
     * creates a guage with given parameters
     * @param label
     * @param interactive
     * @param maxValue
     * @param initialValue
     */
    public LmGauge(String label, boolean interactive, int maxValue, int initialValue) {
        super(label, interactive, maxValue, initialValue);
    }

    /** 
     * starts guage i.e., simulate progress bar
     **/
    public void startGauge() {
        if (!running) {
            timer = new Timer();
            // Passes this gauge as both owner and target; the ticker reads the max value from the
            // owner.
            ticker = new GaugeTicker(this, this,false);
            // Advances the gauge every 300 ms, starting at once.
            timer.schedule(ticker, 0, 300);
            running = true;
        }
    }

    /** 
     * stops Guage i.e., simulates progress bar
     **/
    public void stopGauge() {
        if (running) {
            // Both are cancelled so the timer thread ends; calling stop when not running does
            // nothing.
            ticker.cancel();
            timer.cancel();
            running = false;
        }
    }
}
