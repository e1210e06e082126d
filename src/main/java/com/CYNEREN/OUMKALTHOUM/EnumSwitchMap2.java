/*
 * Each array maps an enum constant's ordinal to a case number starting at 1, one array per enum;
 * for example, PLAYER_STATE[PlayerState.Paused.ordinal()] is 4. Arrays are sized from
 * values().length, so any constant not listed keeps 0, which matches no case.
 */
package com.CYNEREN.OUMKALTHOUM;

// Ordinal lookup tables used by switch statements over these enums.
final class EnumSwitchMap2 {
    static final int[] PLAY_ORDER = new int[PlayOrder.values().length];
    static final int[] PLAYLIST_ERROR;
    static final int[] PLAYER_STATE;
    static final int[] REPEAT_MODE;

    static {
        // Each store sits in its own try block. A constant missing from the enum at run time
        // throws NoSuchFieldError only for that entry, which stays 0, instead of failing
        // initialisation of the whole class.
        try {
            PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // The later arrays are allocated inside the static block, in order; PLAY_ORDER is already
        // allocated at its declaration.
        PLAYLIST_ERROR = new int[PlaylistError.values().length];
        try {
            PLAYLIST_ERROR[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYLIST_ERROR[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYLIST_ERROR[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        PLAYER_STATE = new int[PlayerState.values().length];
        try {
            PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }

    EnumSwitchMap2() {
    }
}
