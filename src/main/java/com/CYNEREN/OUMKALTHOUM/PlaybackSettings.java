package com.CYNEREN.OUMKALTHOUM;

import android.os.Environment;

/**
 * The app's cache settings. No screen offers a way to change them, so they are fixed: cached
 * tracks in use are kept, and queued tracks are not downloaded on their own.
 */
final class PlaybackSettings {
    /** The cache folder lives on external storage, so caching needs it mounted. */
    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static boolean isCacheEnabled() {
        return true;
    }

    static boolean isAutoCacheEnabled() {
        return false;
    }
}
