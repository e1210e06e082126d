package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

//Displays a toast error message when the track info could not be retrieved.
final class UnableToGetInfoToastAlt implements Runnable {
		final Audio121147 player;
		
		UnableToGetInfoToastAlt(Audio121147 audio121147) {
			player = audio121147;
		}
		
		@Override
		public final void run() {
			player.removeDialog(3);
			// Toast.makeText needs a thread with a Looper, so post this Runnable to the UI thread.
			Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
}
