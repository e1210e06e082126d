package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ActivityCancelListener implements DialogInterface.OnCancelListener {
	final Audio121154 activity;

	ActivityCancelListener(Audio121154 audio121154) {
		this.activity = audio121154;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling the dialog clears the flag, just as its button does.
		this.activity.showingTrackInfo = false;
	}
}
