package com.CYNEREN.OUMKALTHOUM;

final class ShowTrackInfoRunnable5 implements Runnable {
    final Audio121117 audio;
    final StreamMetadata callback;
    final AudioItem item;

    ShowTrackInfoRunnable5(Audio121117 audio, AudioItem item, StreamMetadata callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before the fields are filled, so dialog 2 opens with this item's
        // info; playback starts last.
        audio.removeDialog(3);
        audio.fillTrackInfo(item, callback);
        Audio121117.updateTrackInfoDialog(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.playTrack(item.getId());
    }
}
