/*
 * Clears Audio121190's infoDialogShowing on any button click, whatever which is;
 * DialogCancelListener6 covers cancel.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogConfirmListener implements android.content.DialogInterface.OnClickListener {

	final Audio121190 activity;

	public final void onClick(DialogInterface dialog, int which) {
		activity.infoDialogShowing = false;
	}

	DialogConfirmListener(Audio121190 audio) {
		activity = audio;
	}
}
