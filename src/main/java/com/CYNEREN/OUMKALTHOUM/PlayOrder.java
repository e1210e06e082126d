package com.CYNEREN.OUMKALTHOUM;

/** The order a playlist plays in. Stored by name(); Playlist.shuffle() builds the order. */
public enum PlayOrder {
	SEQUENTIAL, SHUFFLE
}
