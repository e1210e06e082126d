package com.CYNEREN.OUMKALTHOUM;

import android.util.Log;

/**
 * Tells whether the app's debug logging is switched on.
 */
final class AudioLogger {
    static final String TAG = "OUMKALTHOUM";

    /**
     * True when debug logging is enabled for the app's tag, e.g. by "adb shell setprop
     * log.tag.OUMKALTHOUM DEBUG".
     */
    static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
