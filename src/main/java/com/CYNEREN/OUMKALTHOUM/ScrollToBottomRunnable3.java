/*
 * Scrolls the held ScrollView to x 0 and the activity's scrollPosition, taking the value at run
 * time, not at construction.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToBottomRunnable3
  implements Runnable
{
  final Audio121156 activity;
  final ScrollView scrollView;
  
  ScrollToBottomRunnable3(Audio121156 paramAudio121156, ScrollView paramScrollView)
  {
    this.activity = paramAudio121156;
    this.scrollView = paramScrollView;
  }
  
  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.activity.scrollPosition);
  }
}
