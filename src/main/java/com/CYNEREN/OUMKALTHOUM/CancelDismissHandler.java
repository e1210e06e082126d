/*
 * When the dialog it is attached to is cancelled, it sets the activity's showingTrackInfo flag
 * back to false.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelDismissHandler
  implements DialogInterface.OnCancelListener
{
  final Audio121157 activity;
  
  CancelDismissHandler(Audio121157 paramAudio121157)
  {
    this.activity = paramAudio121157;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.activity.showingTrackInfo = false;
  }
}
