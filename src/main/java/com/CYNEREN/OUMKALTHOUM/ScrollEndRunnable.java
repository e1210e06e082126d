/*
 * Scrolls the given ScrollView vertically to the activity's scrollPosition, reading that value
 * when run() executes, not when the runnable is built.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollEndRunnable
  implements Runnable
{
  final Audio121157 activity;
  final ScrollView scrollView;
  
  ScrollEndRunnable(Audio121157 paramAudio121157, ScrollView paramScrollView)
  {
    this.activity = paramAudio121157;
    this.scrollView = paramScrollView;
  }
  
  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.activity.scrollPosition);
  }
}
