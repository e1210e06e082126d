package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * Dialog cancel listener
 */
final class PlayerDialogCancelListener3 implements
		DialogInterface.OnCancelListener {
	final Audio121124 activity;

	/**
	 * Create cancel listener
	 */
	PlayerDialogCancelListener3(Audio121124 activity) {
		this.activity = activity;
	}

	/**
	 * Reset tracking flag on cancel
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancel and button click both clear trackInfoShowing, so either exit marks the dialog
		// closed.
		activity.trackInfoShowing = false;
	}
}
