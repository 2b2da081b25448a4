/*
 * Repeats a blink step supplied by the caller on the main looper every 500 ms. start posts the
 * first tick after one interval, and each tick reposts itself while running is true. stop clears
 * the flag and removes the pending tick.
 */
package com.ixlerel.dev467279.app727491;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the given blink step on the main thread every half second from start until stop.
 */
public class BlinkHelper {
    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blink;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The check ends the loop if running was cleared before this tick ran.
            if (running) {
                blink.run();
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public BlinkHelper(Runnable blink) {
        this.blink = blink;
    }

    /**
     * A second start while running changes nothing, so the rhythm stays even.
     */
    public void start() {
        if (!running) {
            running = true;
            // The first blink comes one interval after start, not immediately.
            handler.postDelayed(tick, INTERVAL_MS);
        }
    }

    public void stop() {
        running = false;
        // Removing the pending tick means a quick stop then start gives one tick chain, not two
        // blinking at double rate.
        handler.removeCallbacks(tick);
    }
}
