/*
 * Any button click on the dialog it serves, whatever the button index, resets the activity's
 * showingTrackInfo flag to false.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ClickDismissHandler
  implements DialogInterface.OnClickListener
{
  final Audio121157 activity;
  
  ClickDismissHandler(Audio121157 paramAudio121157)
  {
    this.activity = paramAudio121157;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.showingTrackInfo = false;
  }
}
