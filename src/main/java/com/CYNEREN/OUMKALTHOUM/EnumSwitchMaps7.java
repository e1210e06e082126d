/*
 * Builds lookup tables that map each constant of four enums to a fixed case number starting at 1,
 * indexed by the constant's ordinal, so switch code gets stable numbers even if an enum is
 * reordered. Each table is sized from its enum's values() length, and any constant not listed
 * keeps 0.
 */
package com.CYNEREN.OUMKALTHOUM;

final class EnumSwitchMaps7 {
	static final int PLAY_ORDER[] = new int[PlayOrder.values().length];
	static final int PLAYLIST_ERROR[];
	static final int PLAYER_STATE[];
	static final int REPEAT_MODE[];
	static {
		// Each store sits in its own try so a constant missing at run time throws NoSuchFieldError
		// for that entry only, leaving its slot at 0 while the rest of the table is still filled.
		try {
			PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		
		try {
			PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		
		PLAYLIST_ERROR = new int[PlaylistError.values().length];
		
		try {
			PLAYLIST_ERROR[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		
		try {
			PLAYLIST_ERROR[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		
		try {
			PLAYLIST_ERROR[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		
		// For example, if Paused had ordinal 0, PLAYER_STATE[0] would hold 4, since the stored
		// number depends only on the constant.
		PLAYER_STATE = new int[PlayerState.values().length];
		
		try {
			PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		
		try {
			PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		
		try {
			PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		
		try {
			PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
		}
		
		REPEAT_MODE = new int[RepeatMode.values().length];
		
		try {
			REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		
		try {
			REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		
		try {
			REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
	}
}
