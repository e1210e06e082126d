/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * activity as context.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorToast4
    implements Runnable
{

    TrackInfoErrorToast4(Audio121164 audio121164)
    {
        audio = audio121164;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio121164 audio;
}
