package com.CYNEREN.OUMKALTHOUM;

import java.io.Serializable;

/**
 * One entry of an AudioCacheMap: where the track's file is kept, whether it is there, and its
 * state.
 */
public class CacheItem implements Serializable {
    private static final long serialVersionUID = 1L;

    String path = "";
    int length;
    CacheState state = CacheState.NONE;
    boolean cached;

    /** The item answered for a track the cache does not hold. */
    static CacheItem empty() {
        return new CacheItem();
    }

    public boolean isCached() {
        return cached;
    }

    public CacheState getState() {
        return state;
    }
}
