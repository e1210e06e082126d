/*
 * Receives SetRingtoneService results for Audio121162, which registers it in onStart for the
 * RINGTONE_SET and ERROR actions and unregisters it in onStop. onReceive sorts the action into
 * success and error flags that stay local to the call.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121162$SetRingtoneReceiver extends
		BroadcastReceiver {
	final Audio121162 activity;

	public Audio121162$SetRingtoneReceiver(final Audio121162 activity) {
		super();
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The two flags are mutually exclusive; any other action leaves both false.
		final String action = intent.getAction();
		final boolean success = "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET"
				.equals(action);
		final boolean error = "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action);
	}
}
