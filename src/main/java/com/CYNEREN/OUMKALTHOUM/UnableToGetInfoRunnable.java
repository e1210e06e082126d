/*
 * When run, removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * changing no fields.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable
{
    final Audio121185 audio;
    
    UnableToGetInfoRunnable(Audio121185 audio1)
    {
        this.audio = audio1;
    }
    
    @Override
	public final void run()
    {
    	audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
