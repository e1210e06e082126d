/*
 * Calls expandPlaylist and then reloadPlaylist, in that order, on the activity held by the given
 * HistoryReader.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ServiceRefreshRunnable implements Runnable {
  final HistoryReader host;

  ServiceRefreshRunnable(HistoryReader historyReader) {
    this.host = historyReader;
  }

  @Override
  public final void run() {
    this.host.activity.expandPlaylist();
    this.host.activity.reloadPlaylist();
  }
}
