/*
 * Clears showingTrackInfo when any button of its dialog is clicked; the which argument is never
 * consulted.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class AudioActivity119ClickListener implements DialogInterface.OnClickListener {
	final Audio121119 audio;

	AudioActivity119ClickListener(final Audio121119 activity) {
		audio = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;			
	}
}
