/*
 * Clears mShowingTrackInfo when the dialog this listener is attached to is cancelled, so the
 * activity stops treating it as shown.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogCancelListener10 implements android.content.DialogInterface.OnCancelListener {
  final Audio121155 activity;

  DialogCancelListener10(Audio121155 audio1155) {
    activity = audio1155;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface) {
    activity.mShowingTrackInfo = false;
  }
}
