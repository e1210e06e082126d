package com.CYNEREN.OUMKALTHOUM;

final class ShowTrackRunnable implements Runnable {
    final Audio121170 audio;
    final AudioItem item;
    
    ShowTrackRunnable(Audio121170 activity, AudioItem audioitem) {
        audio = activity;
        item = audioitem;
    }

    public final void run() {
        audio.removeDialog(3);
        Audio121170.access$5000(audio);
        Audio121170.access$5300(audio);
        // Shows only title and URL. Other fields are blanked so values from an earlier track never
        // carry over.
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();
        Audio121170.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
