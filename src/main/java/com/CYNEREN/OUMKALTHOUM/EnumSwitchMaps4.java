/*
 * Holds four lookup tables, one per enum, indexed by ordinal() and holding case numbers that start
 * at 1. Because the tables are filled at run time, a switch on the number keeps working if the
 * enum's constants are reordered.
 */
package com.CYNEREN.OUMKALTHOUM;

// Maps enum constants to the case indices used in switch statements.
final class EnumSwitchMaps4 {
    /**
     * The array is sized by values().length, so every ordinal has a slot; any constant not listed
     * below keeps the default 0.
     */
    static final int[] PLAY_ORDER = new int[PlayOrder.values().length];
    static final int[] PLAYLIST_ERROR;
    static final int[] PLAYER_STATE;
    static final int[] REPEAT_MODE;

    static {
        // Each store has its own try block, so a constant missing from the enum at run time throws
        // NoSuchFieldError only for that entry. The error is swallowed, the slot stays 0 and the
        // other stores still run.
        try { PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1; } catch (NoSuchFieldError e) { }
        try { PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2; } catch (NoSuchFieldError e) { }
        PLAYLIST_ERROR = new int[PlaylistError.values().length];
        try { PLAYLIST_ERROR[PlaylistError.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError e) { }
        try { PLAYLIST_ERROR[PlaylistError.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError e) { }
        try { PLAYLIST_ERROR[PlaylistError.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError e) { }
        PLAYER_STATE = new int[PlayerState.values().length];
        try { PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError e) { }
        try { PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError e) { }
        try { PLAYER_STATE[PlayerState.Playing.ordinal()] = 3; } catch (NoSuchFieldError e) { }
        try { PLAYER_STATE[PlayerState.Paused.ordinal()] = 4; } catch (NoSuchFieldError e) { }
        REPEAT_MODE = new int[RepeatMode.values().length];
        try { REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError e) { }
        try { REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError e) { }
        try { REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError e) { }
    }
}
