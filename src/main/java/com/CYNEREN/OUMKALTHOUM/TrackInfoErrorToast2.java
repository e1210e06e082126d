/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast; Toast needs a
 * thread with a Looper.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {
	final Audio121191 audio;
	
	TrackInfoErrorToast2(Audio121191 audio) {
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
