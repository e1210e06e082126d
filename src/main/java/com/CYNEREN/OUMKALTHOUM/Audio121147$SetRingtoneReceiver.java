/*
 * Receives the two broadcasts of SetRingtoneService, the ringtone-set action and the error action,
 * and tells them apart by comparing the intent action with its two constants.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} to receive state broadcasts from the
 * 	{@link SetRingtoneService}.
 */
public class Audio121147$SetRingtoneReceiver extends BroadcastReceiver {
	private static final String RINGTONE_SET_BROADCAST =
			"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET";
	private static final String ERROR_BROADCAST = "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR";

	final Audio121147 activity;

	/**
	 * Keeps the activity that registers this receiver in onStart and unregisters it in onStop.
	 */
	public Audio121147$SetRingtoneReceiver(Audio121147 audioPlaylist) {
		this.activity = audioPlaylist;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (RINGTONE_SET_BROADCAST.equals(action)) {
		} else if (ERROR_BROADCAST.equals(action)) {
		}
	}
}
