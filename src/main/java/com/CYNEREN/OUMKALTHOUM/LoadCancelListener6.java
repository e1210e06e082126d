/*
 * Cancel listener that clears the activity's showingTrackInfo flag when the dialog is cancelled
 * rather than closed by a button.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class LoadCancelListener6
    implements android.content.DialogInterface.OnCancelListener
{

    LoadCancelListener6(Audio121164 audio121164)
    {
        audio = audio121164;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    final Audio121164 audio;
}
