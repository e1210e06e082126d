/*
 * Scrolls the given ScrollView to mTrackInfoScrollY, reading the offset when the runnable runs
 * rather than when it is created.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollRunnable14 implements Runnable {
  final Audio121155 activity;
  final ScrollView scrollView;

  ScrollRunnable14(Audio121155 audio1155, ScrollView scrollview) {
    activity = audio1155;
    scrollView = scrollview;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, activity.mTrackInfoScrollY);
  }
}
