/*
 * Clears the activity's showingTrackInfo flag when any button of the watched dialog is clicked.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class LoadClickListener implements DialogInterface.OnClickListener {
	final Audio121153 activity;

	LoadClickListener(Audio121153 audio121153) {
		this.activity = audio121153;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.showingTrackInfo = false;
	}
}
