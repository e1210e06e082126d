package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ActivityClickListener implements DialogInterface.OnClickListener {
	final Audio121154 activity;

	ActivityClickListener(Audio121154 audio121154) {
		this.activity = audio121154;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button clears the flag; the which argument is ignored.
		this.activity.showingTrackInfo = false;
	}
}
