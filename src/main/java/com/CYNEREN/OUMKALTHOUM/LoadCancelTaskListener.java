/*
 * When the dialog is cancelled, cancels any running track-info task, forgets the task and its
 * item, and removes dialog 3. If no task is set, it does nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class LoadCancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    LoadCancelTaskListener(Audio121164 audio121164)
    {
        audio = audio121164;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.trackInfoItem = null;
            audio.removeDialog(3);
        }
    }

    final Audio121164 audio;
}
