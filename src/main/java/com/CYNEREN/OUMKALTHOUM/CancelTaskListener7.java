/*
 * When the dialog is cancelled while a load task exists, it cancels the task with interruption,
 * clears the track-info item and the task reference, and then removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskListener7 implements DialogInterface.OnCancelListener
{
    final Audio121185 audio;
    
    CancelTaskListener7(Audio121185 audio1)
    {
        this.audio = audio1;
    }
    
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no load task, cancelling the dialog changes nothing.
        if (audio.loadTask != null)
        {
            audio.loadTask.cancel(true);
            Audio121185.clearTrackInfoItem(audio);
            Audio121185.clearLoadTask(audio);
            audio.removeDialog(3);
        }
    }
}
