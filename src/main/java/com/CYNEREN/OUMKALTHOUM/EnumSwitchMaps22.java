package com.CYNEREN.OUMKALTHOUM;

/**
 * Lookup tables indexed by an enum constant's ordinal. Each listed constant maps to a case number
 * counting up from 1, and an entry still at 0 matches no listed constant.
 */
final class EnumSwitchMaps22 {
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlaybackOrder;
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError;
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState;
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode;
    
    static {
        // The table is sized from values() when the class loads, so every ordinal of the running
        // enum indexes in range.
        $SwitchMap$com$MDA$OUMKALTHOUM$PlaybackOrder = new int[PlayOrder.values().length];
        // Each assignment has its own try. A constant missing at run time then leaves only its own
        // entry at 0 instead of failing class initialization.
        try {
            EnumSwitchMaps22.$SwitchMap$com$MDA$OUMKALTHOUM$PlaybackOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            EnumSwitchMaps22.$SwitchMap$com$MDA$OUMKALTHOUM$PlaybackOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError = new int[PlaylistError.values().length];
        try {
            EnumSwitchMaps22.$SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
        try {
            EnumSwitchMaps22.$SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError4) {}
        try {
            EnumSwitchMaps22.$SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError5) {}
        $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState = new int[PlayerState.values().length];
        try {
            EnumSwitchMaps22.$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError6) {}
        try {
            EnumSwitchMaps22.$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError7) {}
        try {
            EnumSwitchMaps22.$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError8) {}
        try {
            EnumSwitchMaps22.$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError9) {}
        $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode = new int[RepeatMode.values().length];
        try {
            EnumSwitchMaps22.$SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError10) {}
        try {
            EnumSwitchMaps22.$SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError11) {}
        try {
            EnumSwitchMaps22.$SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError12) {}
    }
}
