/*
 * When the attached dialog is cancelled, it sets the activity's showingTrackInfo flag back to
 * false.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissCancelListener6
  implements DialogInterface.OnCancelListener
{
  final Audio121168 activity;
  
  DismissCancelListener6(Audio121168 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.activity.showingTrackInfo = false;
  }
}
