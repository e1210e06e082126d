package com.CYNEREN.OUMKALTHOUM;

/**
 * Receives what StreamInfoTask read from a live stream's status page, on the main thread.
 */
interface PlaybackListener3 {
    /**
     * Called with the stream's status when the page was read.
     */
    void onMetadata(StreamMetadata metadata);

    /**
     * Called instead of onMetadata with the stream's URI and one of StreamInfoTask's ERROR_ codes.
     */
    void onError(String uri, int code);
}
