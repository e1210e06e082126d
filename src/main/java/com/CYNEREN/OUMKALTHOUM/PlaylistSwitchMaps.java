package com.CYNEREN.OUMKALTHOUM;

/** Ordinal lookup tables used by switch statements over the playback enums. */
final class PlaylistSwitchMaps {
    /**
     * Each table maps an enum ordinal to a case number starting at 1. An ordinal without an entry
     * stays 0 and goes to the default branch of any switch that uses the table.
     */
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlaybackOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError;
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState;
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode;

    static {
        // Every assignment has its own try, so a constant missing at run time fails only its own
        // slot with NoSuchFieldError. That slot stays 0 and class initialization still completes.
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlaybackOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlaybackOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Sized from values().length when this class loads, so every ordinal present then has a
        // slot, even one without an entry below.
        $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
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
}
