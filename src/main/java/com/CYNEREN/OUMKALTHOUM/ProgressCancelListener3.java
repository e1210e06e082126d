package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ProgressCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio121117 audio;

    ProgressCancelListener3(Audio121117 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Without a running task nothing happens. Otherwise the task is cancelled with
        // interruption and the track-info state reset before dialog 3 is removed.
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            Audio121117.updateTrackInfoViews(this.audio);
            Audio121117.resetTrackInfoState(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
