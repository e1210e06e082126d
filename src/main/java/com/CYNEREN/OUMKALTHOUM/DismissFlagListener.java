/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled rather than closed by a
 * button click.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissFlagListener implements DialogInterface.OnCancelListener {
    
    final Audio121116 mActivity;
    
    DismissFlagListener(Audio121116 activity) {
        mActivity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        mActivity.showingTrackInfo = false;
    }
}
