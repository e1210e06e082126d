/*
 * Removes dialog 3 and fills the track info from the item and stream metadata. It then resets the
 * scroll, marks the info as showing and shows dialog 2. Last, it calls checkNewHtml with the
 * item's URI.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ShowTrackInfoRunnable5 implements Runnable {
    final Audio121110 audio;
    /**
     * Holds the StreamMetadata passed on to setStreamTrackInfo.
     */
    final StreamMetadata callback;
    final AudioItem item;

    ShowTrackInfoRunnable5(Audio121110 audio, AudioItem item, StreamMetadata callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio121110.setStreamTrackInfo(audio, item, callback);
        Audio121110.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio121110.checkNewHtml(audio, item.getUri());
    }
}
