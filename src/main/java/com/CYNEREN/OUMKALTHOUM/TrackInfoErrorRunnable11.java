package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

/** Runnable that shows error message when track info retrieval fails */
final class TrackInfoErrorRunnable11 implements Runnable {
        final Audio121141 audio;
        
        TrackInfoErrorRunnable11(Audio121141 audio) {
            this.audio = audio;
        }
        
        /**
         * Dialog 3 is removed before the toast so the progress dialog does not linger. No retry
         * happens here.
         */
        @Override public void run() {
            // Dismiss progress dialog
            audio.removeDialog(3);
            
            // Show error message to user
            Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
