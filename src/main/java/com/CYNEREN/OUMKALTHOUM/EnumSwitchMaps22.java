/*
 * Builds four lookup tables, one each for PlayOrder, PlaylistError, PlayerState and RepeatMode.
 * Each table is indexed by a constant's ordinal and holds a 1-based case number, so code can
 * switch on a plain int. The tables are filled once, in the static initializer, when the class is
 * first used.
 */
package com.CYNEREN.OUMKALTHOUM;

final class EnumSwitchMaps22 {
    static final int[] PLAY_ORDER;
    static final int[] PLAYLIST_ERROR;
    static final int[] PLAYER_STATE;
    static final int[] REPEAT_MODE;
    
    static {
        // Sized from values().length so that every ordinal is a valid index. Any constant not
        // listed below keeps 0. Example: PlayerState.Playing maps to 3 whatever its ordinal is.
        PLAY_ORDER = new int[PlayOrder.values().length];
        // Each store sits in its own try. A NoSuchFieldError for an absent constant then leaves
        // only that entry at 0, and the rest of the table still fills.
        try {
            EnumSwitchMaps22.PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            EnumSwitchMaps22.PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        PLAYLIST_ERROR = new int[PlaylistError.values().length];
        try {
            EnumSwitchMaps22.PLAYLIST_ERROR[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
        try {
            EnumSwitchMaps22.PLAYLIST_ERROR[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError4) {}
        try {
            EnumSwitchMaps22.PLAYLIST_ERROR[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError5) {}
        PLAYER_STATE = new int[PlayerState.values().length];
        try {
            EnumSwitchMaps22.PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError6) {}
        try {
            EnumSwitchMaps22.PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError7) {}
        try {
            EnumSwitchMaps22.PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError8) {}
        try {
            EnumSwitchMaps22.PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError9) {}
        REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            EnumSwitchMaps22.REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError10) {}
        try {
            EnumSwitchMaps22.REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError11) {}
        try {
            EnumSwitchMaps22.REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError12) {}
    }
}
