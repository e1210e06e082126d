package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class PlayerDialogCancelListener2 implements DialogInterface.OnCancelListener {
    
    final Audio121116 mActivity;
    
    PlayerDialogCancelListener2(Audio121116 activity) {
        mActivity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only while a metadata task exists. The task is cancelled with interruption, then
        // cleared, and the menu is refreshed.
        if (mActivity.metadataTask != null) {
            mActivity.metadataTask.cancel(true);
            mActivity.clearTrackInfoTask();
            mActivity.updateTrackInfoMenu();
            mActivity.removeDialog(3);
        }
    }
}
