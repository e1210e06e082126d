/*
 * When its dialog is cancelled while a track info task exists, calls cancel(true) on the task,
 * clears it and the pending item, and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class AudioActivity118CancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio121118 audio;

	AudioActivity118CancelTaskListener(final Audio121118 activity) {
		audio = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.trackInfoTask = null;
			audio.pendingTrackInfoItem = null;
			audio.removeDialog(3);
		}			
	}
}
