package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogClickListener4
  implements DialogInterface.OnClickListener
{
  final Audio121130 activity;

  DialogClickListener4(Audio121130 audio)
  {
    this.activity = audio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Any button clears showingTrackInfo; the which argument is ignored.
    activity.showingTrackInfo = false;
  }
}
