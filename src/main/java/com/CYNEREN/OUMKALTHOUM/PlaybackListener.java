/*
 * Receives playback callbacks for one item. Error codes -3 and -1 record the failing location in
 * the activity's lastBadHtml, and metadata is forwarded with the item to playTrackRunnablePost.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaybackListener implements PlaybackListener3 {
        
        final Audio121173 activity;
        final AudioItem item;
        
        PlaybackListener(Audio121173 activity, AudioItem item) {
                this.activity = activity;
                this.item = item;
        }

        @Override
        public final void onError(String location, int what) {
                switch (what) {
                        // Only these two codes are recorded, and any other code is ignored. A
                        // later recorded error overwrites the earlier location.
                        case -3:
                        case -1:
                                this.activity.lastBadHtml = location;
                                break;
                        default:
                                break;
                }
        }

        @Override
        public final void onMetadata(StreamMetadata trackLookup) {
                this.activity.playTrackRunnablePost(this.item, trackLookup);
        }
        
}
