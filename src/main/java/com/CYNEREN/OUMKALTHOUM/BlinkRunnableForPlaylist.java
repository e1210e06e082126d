/*
 * Each run flips the owner's current-time view between visible and invisible, so posting it
 * repeatedly makes the label blink; blinkVisible carries the state between runs.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnableForPlaylist implements Runnable {
    final Audio121174 activity;

    BlinkRunnableForPlaylist(Audio121174 owner) { activity = owner; }

    @Override
    public final void run() {
        if (activity.timeCurrent != null) {
            if (activity.blinkVisible) {
                activity.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            }
            // Flipped after use, so the next run applies the opposite visibility; a null view
            // leaves the flag untouched.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
