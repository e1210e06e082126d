/*
 * Holds the activity passed to its constructor; onReceive compares the action with the
 * ringtone-set and error actions and changes no state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121185$SetRingtoneReceiver extends BroadcastReceiver {

		final Audio121185 activity;

		public Audio121185$SetRingtoneReceiver(Audio121185 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
