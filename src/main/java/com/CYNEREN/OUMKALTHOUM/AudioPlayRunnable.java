/*
 * Swaps dialog 3 for dialog 2 on the activity, using the item and the metadata captured at
 * construction, and resets the saved scroll offset first.
 */
package com.CYNEREN.OUMKALTHOUM;

/** Runnable that shows the track info dialog with the fetched metadata */
final class AudioPlayRunnable implements Runnable {
        final Audio121142 audio;
        final AudioItem item;
        final StreamMetadata result;
        
        AudioPlayRunnable(Audio121142 audio, AudioItem item, StreamMetadata result) {
            this.audio = audio;
            this.item = item;
            this.result = result;
        }
        
        @Override
        public void run() {
            // Dialog 3 is removed before applyTrackInfo runs. Zeroing trackInfoScrollY before
            // showDialog(2) makes the new info open at its top.
            audio.removeDialog(3);
            audio.applyTrackInfo(item, result);
            audio.trackInfoScrollY = 0;
            audio.showingTrackInfo = true;
            audio.showDialog(2);
            audio.isCached(item.getUri());
        }
    }
