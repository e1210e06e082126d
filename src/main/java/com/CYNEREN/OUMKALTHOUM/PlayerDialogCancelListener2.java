/*
 * On dialog cancel, cancels Audio121116's pending track info task with interruption, then forgets
 * the task and pendingItem and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class PlayerDialogCancelListener2 implements DialogInterface.OnCancelListener {
    
    final Audio121116 mActivity;
    
    PlayerDialogCancelListener2(Audio121116 activity) {
        mActivity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no task is pending, nothing happens.
        if (mActivity.trackInfoTask != null) {
            mActivity.trackInfoTask.cancel(true);
            mActivity.trackInfoTask = null;
            mActivity.pendingItem = null;
            mActivity.removeDialog(3);
        }
    }
}
