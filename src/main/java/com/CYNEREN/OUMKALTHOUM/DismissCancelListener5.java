/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, so the activity no
 * longer treats track info as shown.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissCancelListener5 implements DialogInterface.OnCancelListener {
    
    final Audio121148 activity;
    
    DismissCancelListener5(Audio121148 activity) {
        this.activity = activity;
    }
    
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
