package com.CYNEREN.OUMKALTHOUM;

/** Where a playlist comes from: AUTOMATIC when a screen builds it from its own track arrays. */
public enum PlaylistSource {
	AUTOMATIC
}
