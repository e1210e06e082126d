/*
 * Closes dialog 3, stores the item's track info on the activity and resets its scroll offset. It
 * then sets showingTrackInfo, opens dialog 2 and passes the item's URI to checkNewHtml.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlayTrackDelayedRunnable implements Runnable {
    final Audio121180 audio;
    final AudioItem item;
    final StreamMetadata trackInfo;

    PlayTrackDelayedRunnable(Audio121180 audio, AudioItem item, StreamMetadata trackInfo) {
        this.audio = audio;
        this.item = item;
        this.trackInfo = trackInfo;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio121180.setTrackInfo(this.audio, this.item, this.trackInfo);
        Audio121180.resetTrackInfoScrollY(this.audio);
        // The flag is set before showDialog(2), so it already holds when the dialog is being
        // created.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio121180.checkNewHtml(this.audio, this.item.getUri());
    }
}
