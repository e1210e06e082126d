/*
 * When the dialog is cancelled, this interrupts any running trackInfoTask, forgets it and the
 * pending item, and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class LoadTaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio121153 activity;

	LoadTaskCancelListener(Audio121153 audio121153) {
		this.activity = audio121153;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// The cancel has no effect once the task field is null.
		if (this.activity.trackInfoTask != null) {
			this.activity.trackInfoTask.cancel(true);
			this.activity.trackInfoTask = null;
			this.activity.pendingTrackInfoItem = null;
			this.activity.removeDialog(3);
		}
	}
}
