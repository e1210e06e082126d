package com.CYNEREN.OUMKALTHOUM;

/**
 * The change listener of a cache that AudioCacheLoader has just loaded.
 */
class LoaderCallback extends CacheChangeListener {
    LoaderCallback(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
