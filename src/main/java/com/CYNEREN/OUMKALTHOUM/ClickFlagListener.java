/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog is clicked; which
 * button does not matter.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
    
    final Audio121116 mActivity;
    
    ClickFlagListener(Audio121116 activity) {
        mActivity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        mActivity.showingTrackInfo = false;
    }
}
