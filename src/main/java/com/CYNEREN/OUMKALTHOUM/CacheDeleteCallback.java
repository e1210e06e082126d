package com.CYNEREN.OUMKALTHOUM;

/**
 * Ends AudioCacheService.deleteItem once FileDeleteTask has run. A deleted file leaves its entry
 * uncached and READY, as deleteItem does for a file already gone, and a DELETED broadcast; a file
 * that stays gets an ERROR broadcast.
 */
class CacheDeleteCallback {
    private final AudioCacheService service;
    private final String uri;
    private final String toPath;

    CacheDeleteCallback(AudioCacheService service, String uri, String toPath) {
        this.service = service;
        this.uri = uri;
        this.toPath = toPath;
    }

    void onDeleteFinished(boolean deleted) {
        if (deleted) {
            service.setCached(uri, false);
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, toPath);
        } else {
            service.broadcastErrorMessage(uri, "Unable to delete " + toPath);
        }
    }
}
