/*
 * When its dialog is cancelled while a metadataLoader exists, calls cancel(true) on it, clears it
 * and pendingItem, and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class AudioActivity119CancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio121119 audio;

	AudioActivity119CancelTaskListener(final Audio121119 activity) {
		audio = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (audio.metadataLoader != null) {
			audio.metadataLoader.cancel(true);
			audio.metadataLoader = null;
			audio.pendingItem = null;
			audio.removeDialog(3);
		}			
	}
}
