/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, for
 * example with the back key.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogCancelListener8
  implements DialogInterface.OnCancelListener
{
  final Audio121130 activity;

  DialogCancelListener8(Audio121130 audio)
  {
    this.activity = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    activity.showingTrackInfo = false;
  }
}
