/*
 * Binds an Audio121155 to an AudioCacheService. On connect it stores the service, marks it bound
 * and switches it to the Audio121155 cache file. On disconnect it clears the bound flag and the
 * current track loader.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection31 implements ServiceConnection {
  final Audio121155 activity;

  CacheServiceConnection31(Audio121155 audio1155) {
    activity = audio1155;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    // The binder must be a ServiceBinder that wraps an AudioCacheService, or these casts throw
    // ClassCastException.
    AudioCacheService audiocacheservice = (AudioCacheService)((ServiceBinder)binder).getService();
    activity.mAudioCacheService = audiocacheservice;
    activity.mCacheBound = true;
    // Audio121155 and Audio121156 each pass a different file name, so each keeps a cache file of
    // its own on the shared service.
    activity.mAudioCacheService.switchCache("Audio121155_cache.dat");
    Audio121155.isVerboseEnabled();
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname) {
    activity.mCacheBound = false;
    Audio121155.clearCurrentTrackLoader(activity);
    Audio121155.isVerboseEnabled();
  }
}
