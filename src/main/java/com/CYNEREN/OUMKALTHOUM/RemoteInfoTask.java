package com.CYNEREN.OUMKALTHOUM;

/**
 * Reads the tags of a remote (http) or local file track by its URI; see AssetInfoTask.
 */
final class RemoteInfoTask extends AssetInfoTask {
    RemoteInfoTask(TrackInfoListener3 listener) {
        super(listener);
    }
}
