package com.CYNEREN.OUMKALTHOUM;

/** Why a playlist moves to its next track: the user asked (MANUAL) or the track ended (AUTOMATIC). */
public enum AdvanceReason {
	MANUAL, AUTOMATIC
}
