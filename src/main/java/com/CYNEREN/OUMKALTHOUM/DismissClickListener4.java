/*
 * Clears showingTrackInfo on a click of any button in the dialog it is attached to, whatever the
 * button id.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissClickListener4 implements DialogInterface.OnClickListener {

    final Audio121148 activity;
    
    DismissClickListener4(Audio121148 activity) {
        this.activity = activity;
    }
    
    public final void onClick(DialogInterface dialog, int id) {
        activity.showingTrackInfo = false;
    }
}
