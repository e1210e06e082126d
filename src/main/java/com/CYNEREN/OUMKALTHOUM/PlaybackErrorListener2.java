/*
 * For a single item, passes stream metadata to the activity's showTrackInfo and, on error codes -1
 * or -3, stores the failing URL in trackInfoHtml.
 */
package com.CYNEREN.OUMKALTHOUM;

/** Playback listener that forwards stream metadata and records the URL of a failed stream */
    final class PlaybackErrorListener2 implements PlaybackListener3 {
        final Audio121141 audio;
        final AudioItem item;

        PlaybackErrorListener2(Audio121141 audio, AudioItem item) {
            this.audio = audio;
            this.item = item;
        }

        @Override
        public void onMetadata(StreamMetadata metadata) {
            audio.showTrackInfo(item, metadata);
        }

        @Override
        public void onError(String url, int errorCode) {
            // Both handled codes store the same URL. Any other code is ignored, and trackInfoHtml
            // keeps its previous value.
            switch (errorCode) {
                case -1:
                    audio.trackInfoHtml = url;
                    break;
                case -3:
                    audio.trackInfoHtml = url;
                    break;
            }
        }
    }
