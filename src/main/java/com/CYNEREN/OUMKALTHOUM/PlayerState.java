package com.CYNEREN.OUMKALTHOUM;

/** The player's state, sent by name() in the STATE extra and stored as the "playerState" preference. */
public enum PlayerState {
	Preparing, Playing, Paused, Stopped
}
