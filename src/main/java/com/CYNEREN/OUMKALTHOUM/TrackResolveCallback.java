/*
 * A playback listener for one AudioItem. Metadata is handed to showTrackMetadata together with the
 * item. Error codes -3 and -1 record the failing URL in lastBadHtml, and other codes change
 * nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackResolveCallback implements PlaybackListener3 {

    final Audio121148 activity;
    final AudioItem item;

    TrackResolveCallback(Audio121148 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public void onMetadata (StreamMetadata meta) {
        activity.showTrackMetadata(item, meta);
    }
    
    public void onError (String url, int error) {
        StringBuilder mBuilder = new StringBuilder()
            .append("onError: ")
            .append(error)
            .append(" for: ")
            .append(url);
        switch (error) {
            // Example: onError(url, -1) sets lastBadHtml to url, while onError(url, -2) leaves it
            // as it was.
            case -3:
            case -1:
                activity.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
