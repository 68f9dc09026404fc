/*
 * Timer task stepping a gauge once per run, wrapping past the owner's maximum back to zero.
 */
package com.ellavik.ui;

import java.util.TimerTask;

import javax.microedition.lcdui.Gauge;

/** Gauge Ticker class */
final class GaugeTicker extends TimerTask {

    private Gauge gauge;
    private boolean reverse;
    private int tick;
    private final LmGauge owner;


    public GaugeTicker(LmGauge parent, Gauge gauge, boolean reverse) {
        owner = parent;
        this.gauge = gauge;
        this.reverse = false;
    }

    public final void run() {
        tick++;
        int max = owner.getMaxValue() + 1;
        // With a maximum of 3, max is 4, so successive runs set 1, 2, 3, 0, 1.
        int value = reverse ? max - tick % max : tick % max;
        gauge.setValue(value);
    }
}
