/*
 * Binds an Audio121156 to an AudioCacheService. On connect it stores the service, marks it bound
 * and switches it to this activity's own cache file. On disconnect it clears the bound flag and
 * the cache state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection3 implements ServiceConnection {
  final Audio121156 activity;

  AltCacheServiceConnection3(Audio121156 audio1156) {
    activity = audio1156;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    // The binder must be a ServiceBinder that wraps an AudioCacheService, or these casts throw
    // ClassCastException.
    AudioCacheService audiocacheservice = (AudioCacheService)((ServiceBinder)binder).getService();
    activity.mAudioCacheService = audiocacheservice;
    activity.mCacheBound = true;
    activity.mAudioCacheService.switchCache("Audio121156_cache.dat");
    Audio121156.getSavedPlaylistPosition();
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname) {
    activity.mCacheBound = false;
    Audio121156.clearCacheState(activity);
    Audio121156.getSavedPlaylistPosition();
  }
}
