package com.CYNEREN.OUMKALTHOUM;

/** A playlist manager's status, kept by name() in its preferences (key STATUS) and sent in broadcasts. */
public enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, CANCELLED_EXPANDING, ERROR_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}
