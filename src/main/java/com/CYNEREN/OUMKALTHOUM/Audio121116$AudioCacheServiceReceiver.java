/*
 * Declares a broadcast receiver with an activity field; its onReceive takes no action on any
 * intent.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121116$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	    Audio121116 activity;
	    
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
