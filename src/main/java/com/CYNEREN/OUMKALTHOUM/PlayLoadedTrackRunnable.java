/*
 * Swaps dialog 3 for dialog 2 showing trackItem's loaded metadata. The info is stored through
 * setTrackInfo, trackInfoScrollY is reset to 0 and showingTrackInfo is set before showDialog(2) is
 * called. After that, hasNewHtml is called with the item's URI.
 */
package com.CYNEREN.OUMKALTHOUM;

    final class PlayLoadedTrackRunnable implements Runnable {
        final Audio121153 activity;
        final StreamMetadata trackInfo;
        final AudioItem trackItem;

        PlayLoadedTrackRunnable(Audio121153 activity, AudioItem trackItem, StreamMetadata trackInfo) {
            this.activity = activity;
            this.trackItem = trackItem;
            this.trackInfo = trackInfo;
        }

        @Override
        public void run() {
            activity.removeDialog(3);
            activity.setTrackInfo(trackItem, trackInfo);
            activity.trackInfoScrollY = 0;
            activity.showingTrackInfo = true;
            activity.showDialog(2);
            activity.hasNewHtml(trackItem.getUri());
        }
    }
