/*
 * When the loading dialog is cancelled while a track info task exists, cancels that task, drops
 * the pending item and task, and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

// Cancel listener for loading dialog
final class LoadCancelListener3 implements DialogInterface.OnCancelListener {
	final Audio121193 audio;

	LoadCancelListener3(Audio121193 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			Audio121193.clearTrackInfoItem(audio);
			Audio121193.clearTrackInfoTask(audio);
			audio.removeDialog(3);
		}
	}
}
