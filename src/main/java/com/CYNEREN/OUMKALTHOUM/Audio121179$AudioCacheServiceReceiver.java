/*
 * A broadcast receiver that keeps a package-visible reference to an Audio121179 activity. It has
 * no constructor that takes the activity, so the activity field must be assigned directly.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121179$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio121179 activity;
    
    /* 
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	Audio121179 activity = this.activity;
    }
}
