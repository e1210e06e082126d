package com.CYNEREN.OUMKALTHOUM;

/**
 * Told by an AudioCache whenever an entry's state is set.
 */
public interface CacheCallback {
    void onStatusChange(String uri, CacheState status);
}
