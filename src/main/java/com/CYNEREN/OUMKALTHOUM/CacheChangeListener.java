package com.CYNEREN.OUMKALTHOUM;

/**
 * Sends each state change of AudioCacheService's cache out as its STATUS_CHANGE broadcast.
 */
class CacheChangeListener implements CacheCallback {
    private final AudioCacheService service;

    CacheChangeListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChange(String uri, CacheState status) {
        service.broadcastStatusChange(uri, status);
    }
}
