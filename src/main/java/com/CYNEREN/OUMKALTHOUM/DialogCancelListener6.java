/*
 * Clears Audio121190's infoDialogShowing when the attached dialog is cancelled;
 * DialogConfirmListener covers button clicks.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogCancelListener6
	implements android.content.DialogInterface.OnCancelListener
{

	final Audio121190 activity;

	public final void onCancel(DialogInterface dialog)
	{
		activity.infoDialogShowing = false;
	}

	DialogCancelListener6(Audio121190 audio) {
		activity = audio;
	}
}
