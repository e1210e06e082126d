package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio121175's binding to AudioService: on connect the screen and the service agree on one
 * playlist, and a pending autoplay runs.
 */
final class AudioServiceConnection175 implements ServiceConnection {
    final Audio121175 activity;

    AudioServiceConnection175(Audio121175 audio1175) {
        activity = audio1175;
    }

    @Override
    public final void onServiceConnected(ComponentName classname, IBinder ibinder) {
        activity.service = (AudioService) ((ServiceBinder) ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.service.getState() == PlayerState.Paused) {
            activity.updatePlayPauseButtons(false);
        }
        // A service with the same tracks lends the screen its playlist; an empty one takes the
        // screen's.
        if (activity.playlist != null) {
            Playlist servicePlaylist = activity.service.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.service.refresh();
                    activity.service.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                activity.service.setPlaylist(activity.playlist);
                activity.service.refresh();
                activity.service.setAutoPlay(false);
            }
            if (activity.needsSelectionRefresh) {
                activity.refreshList(activity.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName classname) {
        activity.serviceBound = false;
    }
}
