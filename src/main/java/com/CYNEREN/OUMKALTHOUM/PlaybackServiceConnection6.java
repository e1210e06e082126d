/*
 * On connect, stores the playback service, marks it bound, syncs the seek bar and buttons, and
 * reconciles playlists between activity and service; disconnect only clears serviceBound.
 */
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
        mActivity.audioService = (AudioService) ((ServiceBinder) service).getService();
        mActivity.serviceBound = true;
        mActivity.updateSeekBar();
        
        // For a paused service the buttons are updated and the progress timer is started right
        // away.
        if (mActivity.audioService.getState() == PlayerState.Paused) {
            mActivity.updatePlayPauseButtons(false);
            mActivity.startProgressTimer();
        }
        
        if (mActivity.playlist != null && mActivity.audioService != null) {
            Playlist newPlaylist = mActivity.audioService.getPlaylist();
            
            // A service with no tracks adopts this activity's playlist and auto play is switched off.
            if (newPlaylist == null || newPlaylist.size() == 0) {
                mActivity.audioService.setPlaylist(mActivity.playlist);
                mActivity.audioService.refresh();
                mActivity.audioService.setAutoPlay(false);
            } else if (mActivity.playlist.isSamePlaylist(newPlaylist)) {
                mActivity.playlist = newPlaylist;
                mActivity.audioService.refresh();
                mActivity.audioService.setAutoPlay(false);

                PlaylistAdapter adapter = (PlaylistAdapter) mActivity.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(newPlaylist);
                }
            }

            // A refresh asked for before the bind runs now, and the flag is cleared.
            if (mActivity.refreshPending) {
                mActivity.applyListAdapter(mActivity.getListView());
                mActivity.refreshPending = false;
            }
        }

        // Called again now that the playlist and adapter are settled.
        mActivity.updateSeekBar();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its reference here; only the flag changes.
        mActivity.serviceBound = false;
    }
}
