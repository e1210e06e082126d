package com.CYNEREN.OUMKALTHOUM;

import android.content.Context;

/**
 * The screens' playback preferences, read again on every start.
 */
final class PodcastPreferences {
    /**
     * The kind of playback a screen starts with. The app has no settings screen to choose another,
     * so this is always STREAM, the value the screens' fields start with.
     */
    static StreamType getStreamType(Context context) {
        return StreamType.STREAM;
    }
}
