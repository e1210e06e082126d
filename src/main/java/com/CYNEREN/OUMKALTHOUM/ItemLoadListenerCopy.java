/*
 * Passes stream metadata for trackItem to Audio121153's own showTrackInfo. On error, the HTML is
 * stored in lastHtml only for reason codes -3 and -1; any other reason leaves it unchanged.
 */
package com.CYNEREN.OUMKALTHOUM;

    final class ItemLoadListenerCopy implements PlaybackListener3 {
        final Audio121153 activity;

        final AudioItem trackItem;

        ItemLoadListenerCopy(Audio121153 activity, AudioItem trackItem) {
            this.activity = activity;
            this.trackItem = trackItem;
        }

        @Override
        public void onMetadata(StreamMetadata info) {
            activity.showTrackInfo(trackItem, info);
        }

        @Override
        public void onError(String html, int reason) {
            switch (reason) {
                case -3:
                case -1:
                    activity.lastHtml = html;
                    break;
            }
        }
    }
