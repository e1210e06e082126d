/*
 * Receives two raw lists, one of added entries and one of removed entries.
 */
package com.CYNEREN.OUMKALTHOUM;

import java.util.List;

public interface PlaylistDiffListener {
    void onPlaylistsChanged(List added, List removed);
}
