/*
 * Builds four static tables that map constants of PlayOrder, PlaylistError, PlayerState and
 * RepeatMode to small numbers. Each table is sized to its enum's values() length and indexed by
 * ordinal(), so the numbers do not depend on declaration order. The listed constants get 1, 2, 3
 * or 4 in the order they are listed, and any slot not listed stays 0. The tables are filled once,
 * when the class is initialized.
 */
package com.CYNEREN.OUMKALTHOUM;

final class SwitchMapHolderCopy {
    
    /**
     * The PlayOrder table is created here; the other three are created in the static block just
     * before they are filled.
     */
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError;
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState;
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode;
    
    static {
        // Each assignment has its own try, so a constant missing at run time throws
        // NoSuchFieldError for that entry only. The error is swallowed, that slot stays 0, and
        // later entries are still set.
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError) {
        }
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError) {
        }
        $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError) {
        }
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError) {
        }
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError) {
        }
        // Example: PlayerState.Paused.ordinal() indexes a slot holding 4, whatever the ordinal
        // value is.
        $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError) {
        }
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError) {
        }
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError) {
        }
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError localNoSuchFieldError) {
        }
        $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError) {
        }
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError) {
        }
        try {
            $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError) {
        }
    }
}
