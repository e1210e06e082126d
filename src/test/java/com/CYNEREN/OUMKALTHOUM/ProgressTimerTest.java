/*
 * Runs a ProgressTimer whose task counts its own ticks, and moves Robolectric's main looper clock
 * forward by hand, so the count shows how many ticks each stretch of simulated time produced.
 */
package com.CYNEREN.OUMKALTHOUM;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The blink timer runs its Runnable once a second on the main thread from start until stop. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTimerTest {
    @Test
    public void runsEverySecondUntilStopped() {
        AtomicInteger runs = new AtomicInteger();
        ProgressTimer timer = new ProgressTimer(runs::incrementAndGet);
        timer.start();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(3, runs.get());
        // Two starts on a running timer: if each one queued its own callback, the next second
        // would add more than one tick.
        timer.start();
        timer.start();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("a restart does not double the ticks", 4, runs.get());
        timer.stop();
        // Five simulated seconds after stop add nothing.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(4, runs.get());
    }
}
