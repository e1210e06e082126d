/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked, whatever the button
 * index.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
    final Audio121185 audio;
    
    DialogClickListener(Audio121185 audio1)
    {
        this.audio = audio1;
    }
    
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }
}
