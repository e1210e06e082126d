package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection6 implements ServiceConnection {
    
    final Audio121116 mActivity;
    
    PlaybackServiceConnection6(Audio121116 activity) {
        mActivity = activity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException.
        mActivity.audioService = (AudioService) ((ServiceBinder) service).getService();
        mActivity.serviceBound = true;
        mActivity.updateSeekBar();
        Audio121116.getLogTag();
        
        if (mActivity.audioService.getState() == PlayerState.Paused) {
            mActivity.restoreButtonState();
        }
        
        if (mActivity.playlist != null && mActivity.audioService != null) {
            Playlist newPlaylist = mActivity.audioService.getPlaylist();
            
            // A service with no tracks adopts this activity's playlist and takes the session name.
            if (newPlaylist == null || newPlaylist.size() == 0) {
                mActivity.audioService.setPlaylist(mActivity.playlist);
                mActivity.audioService.refresh();
                mActivity.audioService.setSessionName(Audio121116.getSessionName());
            } else if (mActivity.playlist.hasSameTracks(newPlaylist)) {
                mActivity.playlist = newPlaylist;
                mActivity.audioService.refresh();
                mActivity.audioService.setSessionName(Audio121116.getSessionName());
                Audio121116.getSessionName();

                PlaylistAdapter adapter = (PlaylistAdapter) mActivity.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(newPlaylist);
                }
            }

            Audio121116.getSessionName();

            // A pending refresh first stops any running refresh tasks, so they are not started
            // twice.
            if (mActivity.refreshPending) {
                mActivity.stopRefreshTasks();
                mActivity.startRefreshTasks();
            }
        }

        mActivity.syncCachePosition();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        mActivity.serviceBound = false;
    }
}
