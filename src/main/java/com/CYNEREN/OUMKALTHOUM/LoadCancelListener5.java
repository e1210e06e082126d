/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener watches is cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class LoadCancelListener5 implements DialogInterface.OnCancelListener {
	final Audio121153 activity;

	LoadCancelListener5(Audio121153 audio121153) {
		this.activity = audio121153;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.showingTrackInfo = false;
	}
}
