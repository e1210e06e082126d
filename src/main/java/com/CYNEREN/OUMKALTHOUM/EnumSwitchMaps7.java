package com.CYNEREN.OUMKALTHOUM;

/**
 * Tables from each enum constant's ordinal to a fixed case number starting at 1, so these enums
 * can be switched on by int.
 */
final class EnumSwitchMaps7 {
	static final int $SwitchMap$com$MDA$OUMKALTHOUM$PlaybackOrder[] = new int[PlayOrder.values().length];
	static final int $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[];
	static final int $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[];
	static final int $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[];
	static {
		// Each entry has its own try, so a constant missing at run time only leaves its slot at 0,
		// which matches no case, instead of failing the whole class.
		try {
			$SwitchMap$com$MDA$OUMKALTHOUM$PlaybackOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		
		try {
			$SwitchMap$com$MDA$OUMKALTHOUM$PlaybackOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		
		// Arrays are sized from values() at class load, so a new constant still fits but maps to 0
		// until it gets an entry.
		$SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError = new int[PlaylistError.values().length];
		
		try {
			$SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		
		try {
			$SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		
		try {
			$SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		
		$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState = new int[PlayerState.values().length];
		
		try {
			$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		
		try {
			$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		
		try {
			$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		
		try {
			$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
		}
		
		$SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode = new int[RepeatMode.values().length];
		
		try {
			$SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		
		try {
			$SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		
		try {
			$SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
	}
}
