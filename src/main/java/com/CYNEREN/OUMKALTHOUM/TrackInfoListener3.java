package com.CYNEREN.OUMKALTHOUM;

/**
 * Receives the tags that AssetInfoTask or RemoteInfoTask read, on the main thread.
 */
interface TrackInfoListener3 {
    /**
     * Called with the track's tags, or with null when they could not be read.
     */
    void onTrackInfo(TrackInfo info);
}
