package com.CYNEREN.OUMKALTHOUM;

/**
 * Tables that map enum ordinals to case numbers starting at 1, so a switch stays valid when enum
 * constants are reordered. Ordinals not listed stay 0, which matches no case.
 */
final class SwitchMaps5 {
    
    /**
     * Each table is sized from values(), so every ordinal indexes in range, including constants
     * not listed here.
     */
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistStatus;
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState;
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode;
    
    static {
        // Each entry is guarded, so a constant missing from its enum leaves its slot at 0 instead
        // of failing class initialization.
        try {
            SwitchMaps5.$SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        
        try {
            SwitchMaps5.$SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        
        $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistStatus = new int[PlaylistStatus.values().length];
        
        try {
            SwitchMaps5.$SwitchMap$com$MDA$OUMKALTHOUM$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        
        try {
            SwitchMaps5.$SwitchMap$com$MDA$OUMKALTHOUM$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        
        try {
            SwitchMaps5.$SwitchMap$com$MDA$OUMKALTHOUM$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        
        $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState = new int[PlayerState.values().length];
        
        try {
            SwitchMaps5.$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        
        try {
            SwitchMaps5.$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        
        try {
            SwitchMaps5.$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        
        try {
            SwitchMaps5.$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        
        $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode = new int[RepeatMode.values().length];
        
        try {
            SwitchMaps5.$SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        
        try {
            SwitchMaps5.$SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        
        try {
            SwitchMaps5.$SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
