import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * Cycles a progress value between startValue and endValue, repainting the canvas on every tick.
 */
public class GaugeTimerTask extends TimerTask {
    int startValue = 0;
    int endValue = 100;
    /**
     * Starts at 0 whatever startValue is, so the first cycle counts up from 0 and startValue is
     * only taken up after the first reset.
     */
    int currentValue = 0;
    int step = 5;
    Canvas canvas = null;

    public GaugeTimerTask(LMGFlow flow, Canvas canvas, int startValue, int endValue, int step) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.step = step;
        this.canvas = canvas;
    }

    public void run() {
        this.currentValue += this.step;
        // Only an exact hit resets, so endValue - startValue must be a multiple of step or the
        // value grows without bound; the reset to startValue keeps the value on the step grid.
        if (this.currentValue == this.endValue) {
            this.currentValue = this.startValue;
        }
        // repaint only queues a paint, so getValue may already have moved on by the time the
        // canvas draws.
        this.canvas.repaint();
    }

    public int getValue() {
        return this.currentValue;
    }
}
