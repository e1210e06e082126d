/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ActivityCancelListener implements DialogInterface.OnCancelListener {
	final Audio121171 activity;

	ActivityCancelListener(Audio121171 audio121171) {
		this.activity = audio121171;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.showingTrackInfo = false;
	}
}
