/*
 * Lookup tables that turn each of four enums (PlayOrder, PlaylistStatus, PlayerState, RepeatMode)
 * into small case numbers, indexed by ordinal() and filled once when the class initializes.
 */
package com.CYNEREN.OUMKALTHOUM;

final class SwitchMaps5 {
    
    /**
     * Each array is sized by values().length, so every constant has a slot; constants not assigned
     * below stay 0. Example: PLAYER_STATE[PlayerState.Paused.ordinal()] is 4.
     */
    static final int[] PLAY_ORDER = new int[PlayOrder.values().length];
    static final int[] PLAYLIST_STATUS;
    static final int[] PLAYER_STATE;
    static final int[] REPEAT_MODE;
    
    static {
        // Each assignment sits in its own try so a constant missing at run time, raising
        // NoSuchFieldError, leaves its slot 0 without failing class initialization or skipping the
        // others.
        try {
            SwitchMaps5.PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        
        try {
            SwitchMaps5.PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        
        // PLAY_ORDER is sized at its declaration; the other three are sized here, before their
        // first writes.
        PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
        
        try {
            SwitchMaps5.PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        
        try {
            SwitchMaps5.PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        
        try {
            SwitchMaps5.PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        
        PLAYER_STATE = new int[PlayerState.values().length];
        
        try {
            SwitchMaps5.PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        
        try {
            SwitchMaps5.PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        
        try {
            SwitchMaps5.PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        
        try {
            SwitchMaps5.PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        
        REPEAT_MODE = new int[RepeatMode.values().length];
        
        try {
            SwitchMaps5.REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        
        try {
            SwitchMaps5.REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        
        try {
            SwitchMaps5.REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
