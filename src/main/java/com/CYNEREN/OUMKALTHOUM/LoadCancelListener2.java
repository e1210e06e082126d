/*
 * On cancel, stops Audio121190's pending info task with interruption, then clears it, stops the
 * loading timer and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class LoadCancelListener2
	implements android.content.DialogInterface.OnCancelListener {

	final Audio121190 activity;

	public final void onCancel(DialogInterface dialog) {
		// With no pending task, cancelling does nothing.
		if(activity.infoTask != null) {
			activity.infoTask.cancel(true);
			Audio121190.clearInfoTask(activity);
			Audio121190.stopLoadingTimer(activity);
			activity.removeDialog(3);
		}
	}

	LoadCancelListener2(Audio121190 audio) {
		activity = audio;
	}
}
