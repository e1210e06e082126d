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
        // Acts only while a task is held; cancel(true) allows the running thread to be
        // interrupted.
        if (audio.infoTask != null)
        {
            audio.infoTask.cancel(true);
            audio.hideInfoProgress();
            audio.clearInfoTask();
            audio.removeDialog(3);
        }
    }
}
