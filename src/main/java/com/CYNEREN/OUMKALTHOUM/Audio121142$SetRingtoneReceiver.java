/*
 * Receives the set-ringtone service's success and error broadcasts for Audio121142 and takes no
 * action on either, so setting a sound gives no feedback through this receiver.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121142$SetRingtoneReceiver extends BroadcastReceiver {
			final Audio121142 activity;

			public Audio121142$SetRingtoneReceiver(Audio121142 activity) {
				this.activity = activity;
			}

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
					// Nothing to do once the sound is set.
				} else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
					// Errors are not reported here.
				}
			}
		}
