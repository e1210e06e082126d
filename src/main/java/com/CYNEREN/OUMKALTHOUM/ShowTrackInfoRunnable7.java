package com.CYNEREN.OUMKALTHOUM;

/** Runnable that executes on UI thread to show track info */
final class ShowTrackInfoRunnable7 implements Runnable {
        final Audio121141 audio;
        final AudioItem item;

        ShowTrackInfoRunnable7(Audio121141 audio, AudioItem item) {
            this.audio = audio;
            this.item = item;
        }

        /**
         * Shows dialog 2 from the item alone. Title and description are set and the other fields are
         * blanked, so no earlier track's values remain.
         */
        @Override
        public void run() {
            audio.removeDialog(3);
            audio.trackInfoTask = null;
            audio.trackInfoItem = null;

            // Set trackInfo fields directly from item
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
            audio.trackInfoShoutcast = "";
            audio.trackInfoDescription = item.getDescription();

            audio.trackInfoScrollY = 0;
            audio.showingTrackInfo = true;
            audio.showDialog(2);
        }
    }
