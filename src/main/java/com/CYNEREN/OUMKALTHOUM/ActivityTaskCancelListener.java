package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ActivityTaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio121154 activity;

	ActivityTaskCancelListener(Audio121154 audio121154) {
		this.activity = audio121154;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Does nothing without a task. cancel(true) may interrupt the worker thread, and dialog 3
		// is removed after that.
		if (this.activity.trackInfoTask != null) {
			this.activity.trackInfoTask.cancel(true);
			Audio121154.access$5300(this.activity);
			Audio121154.access$5000(this.activity);
			this.activity.removeDialog(3);
		}
	}
}
