package com.CYNEREN.OUMKALTHOUM;

/** Callback for track info display after track info is fetched */
    final class TrackInfoCallbackImpl implements TrackInfoListener3 {
        final Audio121141 audio;
        final AudioItem item;

        TrackInfoCallbackImpl(Audio121141 audio, AudioItem item) {
            this.audio = audio;
            this.item = item;
        }
        
        /**
         * Title and description come from the item. Artist, album and year come from info, or become
         * empty strings when info is null, so values from an earlier track never remain.
         */
        @Override public void onTrackInfo(TrackInfo info) {
            // Dismiss progress dialog before showing track info
            audio.removeDialog(3);
            audio.trackInfoTask = null;
            
            // Update trackInfo fields with fetched info
            audio.trackInfoTitle = item.getTitle();
            if (info != null) {
                audio.trackInfoArtist = info.getArtist();
                audio.trackInfoAlbum = info.getAlbum();
                audio.trackInfoYear = info.getYear();
            } else {
                audio.trackInfoArtist = "";
                audio.trackInfoAlbum = "";
                audio.trackInfoYear = "";
            }
            audio.trackInfoShoutcast = "";  // Reset shoutcast
            audio.trackInfoDescription = item.getDescription();
            
            // All fields are set before dialog 2 is shown.
            audio.trackInfoScrollY = 0;
            audio.showingTrackInfo = true;
            audio.trackInfoItem = null;
            audio.showDialog(2);
        }
    }
