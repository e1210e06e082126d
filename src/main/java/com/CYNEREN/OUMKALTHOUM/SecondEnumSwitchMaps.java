/*
 * Fills four tables that turn each enum constant into a fixed case number from 1 upward, indexed
 * by ordinal, so switch code does not depend on the enums' declared order. Each table is sized
 * from its enum's values() length; constants not listed here map to 0.
 */
package com.CYNEREN.OUMKALTHOUM;

final class SecondEnumSwitchMaps {
	static final int PLAY_ORDER[] = new int[PlayOrder.values().length];
	static final int PLAYLIST_ERROR[];
	static final int PLAYER_STATE[];
	static final int REPEAT_MODE[];
	static {
		// Separate try blocks confine a NoSuchFieldError from a constant missing at run time to
		// its own entry, which stays 0 while the remaining entries are still set.
		try {
			PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e1) {
		}
		
		try {
			PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e2) {
		}
		
		PLAYLIST_ERROR = new int[PlaylistError.values().length];
		
		try {
			PLAYLIST_ERROR[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e1) {
		}
		
		try {
			PLAYLIST_ERROR[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e2) {
		}
		
		try {
			PLAYLIST_ERROR[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e3) {
		}
		
		PLAYER_STATE = new int[PlayerState.values().length];
		
		try {
			PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e1) {
		}
		
		try {
			PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e2) {
		}
		
		try {
			PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e3) {
		}
		
		try {
			PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e4) {
		}
		
		// For example, if ALL_TRACKS had ordinal 2, REPEAT_MODE[2] would be 3; a fourth constant
		// added later would read 0.
		REPEAT_MODE = new int[RepeatMode.values().length];
		
		try {
			REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e1) {
		}
		
		try {
			REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e2) {
		}
		
		try {
			REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e3) {
		}
	}
}
