/*
 * On cancelling the dialog it is attached to, stops the pending track info task with interruption
 * allowed, forgets the task and its item, and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/** Cancel listener: cancels the pending track info task */
final class CancelLoadListener3 implements DialogInterface.OnCancelListener {
        final Audio121141 audio;
        
        CancelLoadListener3(Audio121141 audio) {
            this.audio = audio;
        }
        
        @Override public void onCancel(DialogInterface dialog) {
            // With no pending task nothing happens, and dialog 3 is left as it is.
            if (audio.trackInfoTask != null) {
                audio.trackInfoTask.cancel(true);
                audio.trackInfoItem = null;
                audio.trackInfoTask = null;
                audio.removeDialog(3);
            }
        }
    }
