package com.CYNEREN.OUMKALTHOUM;

// Ordinal lookup tables used by switch statements over these enums.
final class EnumSwitchMap2 {
    /**
     * Sized from values().length so that every ordinal is a valid index.
     */
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$OperationError;
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState;
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode;

    static {
        // NoSuchFieldError is swallowed so the tables still load if a named constant no longer
        // exists in its enum at run time. That constant's slot then stays 0.
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Each array is created just before it is filled, in the same static block.
        $SwitchMap$com$MDA$OUMKALTHOUM$OperationError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$OperationError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$OperationError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$OperationError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }

    EnumSwitchMap2() {
    }
}
