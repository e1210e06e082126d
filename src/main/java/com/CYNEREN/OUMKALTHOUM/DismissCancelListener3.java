/*
 * Clears showingTrackInfo when the attached dialog is cancelled, for example by the back key.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissCancelListener3 implements DialogInterface.OnCancelListener
{
    final Audio121185 audio;
    
    DismissCancelListener3(Audio121185 audio1)
    {
        this.audio = audio1;
    }
    
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }
}
