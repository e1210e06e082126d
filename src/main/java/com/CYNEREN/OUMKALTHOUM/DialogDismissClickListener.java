/*
 * Button handler that clears the activity's showingTrackInfo flag, whatever button index is
 * passed.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogDismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    DialogDismissClickListener(Audio121164 audio121164)
    {
        audio = audio121164;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which)
    {
        audio.showingTrackInfo = false;
    }

    final Audio121164 audio;
}
