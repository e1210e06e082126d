/*
 * A click on any button of the attached dialog, whatever its index, sets the activity's
 * showingTrackInfo flag to false.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissClickListener5
  implements DialogInterface.OnClickListener
{
  final Audio121156 activity;
  
  DismissClickListener5(Audio121156 paramAudio121156)
  {
    this.activity = paramAudio121156;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.showingTrackInfo = false;
  }
}
