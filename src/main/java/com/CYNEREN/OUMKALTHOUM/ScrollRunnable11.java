/*
 * Scrolls the given view to the activity's trackInfoScrollY with a horizontal offset of zero; the
 * offset is read when the runnable runs, not when it is built.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollRunnable11 implements Runnable {
  final Audio121130 activity;
  final ScrollView scrollView;

  ScrollRunnable11(Audio121130 activity_, ScrollView scrollView_) {
    activity = activity_;
    scrollView = scrollView_;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
