package com.CYNEREN.OUMKALTHOUM;

/** How a playlist repeats: not at all, the current track, or the whole list. Stored by name(). */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
