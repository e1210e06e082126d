/*
 * Removes dialog 3 and applies the item and stream metadata through applyTrackInfo. It then resets
 * the scroll offset, marks the info as showing and shows dialog 2. Last, it calls isNewHtml with
 * the item's URI.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackStartRunnable118 implements Runnable {
    final Audio121118 audio;
    final StreamMetadata callback;
    final AudioItem item;

    TrackStartRunnable118(Audio121118 audio, AudioItem item, StreamMetadata callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio121118.applyTrackInfo(audio, item, callback);
        // Setting the offset to 0 drops any offset left by a previous item before the dialog is
        // shown.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio121118.isNewHtml(audio, item.getUri());
    }
}
