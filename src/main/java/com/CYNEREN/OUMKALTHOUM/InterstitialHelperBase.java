package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * One interstitial network. The statics hold playback back while an ad covers the screen: a
 * network sets playbackPending and pendingContext when it shows an ad, and autoPlayItem waits for
 * the ad to close. With resumeOnStart, the tracked screen's next start hands playback back.
 */
abstract class InterstitialHelperBase {
    static boolean resumeOnStart;
    static boolean playbackPending;
    static Context pendingContext;
    static AudioItem autoPlayItem;
    static boolean autoPlayPending;

    abstract boolean initializeInterstitial(Activity activity);

    abstract boolean isReady();

    /**
     * Shows an ad and runs dismissAction when it closes; false when no ad shows.
     */
    abstract boolean showInterstitial(Activity activity, Runnable dismissAction);

    void destroy(Activity activity) {
    }

    static void allowPlayback(Context context) {
        playbackPending = false;
    }

    /**
     * The ad is gone once the screen under it starts again: playback may go on, and a waiting
     * item is sent to AudioService.
     */
    static void onActivityStarted(Activity activity) {
        if (pendingContext != null && playbackPending) {
            allowPlayback(pendingContext);
            if (autoPlayItem != null) {
                Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.PLAY_IF_PAUSED", null,
                        activity, AudioService.class);
                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUDIO_ITEM", autoPlayItem);
                activity.startService(intent);
                autoPlayItem = null;
            } else {
                autoPlayPending = false;
            }
        }
        pendingContext = null;
    }

    /**
     * A screen stopped under a pending ad keeps the context that playback is handed back to.
     */
    static void onActivityStopped(Activity activity) {
        if (playbackPending) {
            pendingContext = activity.getApplicationContext();
        }
    }
}
