/*
 * Clears mShowingTrackInfo when any button of its dialog is clicked, whatever the button index i.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogClickListener6 implements android.content.DialogInterface.OnClickListener {
  final Audio121155 activity;

  DialogClickListener6(Audio121155 audio1155) {
    activity = audio1155;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i) {
    activity.mShowingTrackInfo = false;
  }
}
