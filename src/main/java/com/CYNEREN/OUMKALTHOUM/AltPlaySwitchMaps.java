package com.CYNEREN.OUMKALTHOUM;

// Ordinal lookup tables for switches over the player's enums
final class AltPlaySwitchMaps {

    /**
     * Maps each enum constant's ordinal to a case number starting at 1. A slot left at 0 matches
     * no case.
     */
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError;
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState;
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode;

    static {
        // Each assignment has its own guard. A constant absent from the enum at run time leaves
        // its slot at 0 rather than failing class initialization.
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Tables are sized from values().length, so added constants keep every ordinal in bounds.
        $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
