package com.CYNEREN.OUMKALTHOUM;

/**
 * The kind of a track; the AudioN_track_types arrays hold these names. ASSET: a file in the playlist's
 * asset folder. REMOTE: a file on the track server. STREAM: a live stream on the track server.
 * EXPANDABLE: a playlist file (M3U) on the track server, expanded into its tracks.
 */
public enum StreamType {
	ASSET, REMOTE, STREAM, EXPANDABLE;

	public boolean isLive() {
		return this == STREAM;
	}
}
