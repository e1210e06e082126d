/*
 * On dialog cancel, stops Audio121114's running info task with interruption and clears it, its
 * pending item and dialog 3; with no task the cancel is a no-op.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
    
    final Audio121114 mActivity;
    
    TaskCancelListener2(Audio121114 activity) {
        mActivity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (mActivity.infoTask != null) {
            mActivity.infoTask.cancel(true);
            mActivity.infoTask = null;
            mActivity.pendingInfoItem = null;
            mActivity.removeDialog(3);
        }
    }
}
