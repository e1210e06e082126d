package com.CYNEREN.OUMKALTHOUM;

/** The failed playlist-manager operations (a subset of PlaylistStatus). */
public enum PlaylistError {
	ERROR_LOADING, ERROR_SAVING, ERROR_EXPANDING
}
