/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog is clicked, whichever
 * button it is.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ActivityClickListener implements DialogInterface.OnClickListener {
	final Audio121171 activity;

	ActivityClickListener(Audio121171 audio121171) {
		this.activity = audio121171;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.showingTrackInfo = false;
	}
}
