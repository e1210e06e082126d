package com.CYNEREN.OUMKALTHOUM;

/**
 * State of one cache entry: its download (QUEUED to READY) and, set by the screens' cache tasks,
 * the player's use of its track (PLAYING to STOPPED).
 */
public enum CacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    READY,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
