package com.CYNEREN.OUMKALTHOUM;

/** The state of a PlaylistStore or PlaylistExpander task. Another thread may set CANCELLED. */
public enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
