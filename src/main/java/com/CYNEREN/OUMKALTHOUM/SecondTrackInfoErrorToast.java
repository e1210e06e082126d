/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast; run it on a
 * thread with a Looper, as Toast requires.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class SecondTrackInfoErrorToast implements Runnable {
	final Audio121192 audio;
	
	SecondTrackInfoErrorToast(Audio121192 audio) {
		this.audio = audio;
	}
	
    @Override
    public final void run() {
    	audio.removeDialog(3);
    	Toast.makeText(audio,
    		R.string.unable_to_get_track_info,
    		Toast.LENGTH_LONG).show();
    }
}
