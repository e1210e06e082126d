package com.CYNEREN.OUMKALTHOUM;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one Runnable once a second on the main thread, from start() until stop(). The screens hand
 * it the Runnable that blinks the current-time view.
 */
public class ProgressTimer implements Runnable {
    private static final long PERIOD_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private boolean running;

    public ProgressTimer(Runnable task) {
        this.task = task;
    }

    /** Starts the ticks; the first run comes one period later. A running timer is restarted. */
    public void start() {
        handler.removeCallbacks(this);
        running = true;
        handler.postDelayed(this, PERIOD_MILLIS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (running) {
            task.run();
            handler.postDelayed(this, PERIOD_MILLIS);
        }
    }
}
