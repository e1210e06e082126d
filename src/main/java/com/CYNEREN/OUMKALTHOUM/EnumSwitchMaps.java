/*
 * Builds four static int arrays, one per enum, each sized to its enum's constant count and indexed
 * by ordinal. Every listed constant gets a case number counting up from 1 in listing order, and a
 * constant that is not listed keeps 0.
 */
package com.CYNEREN.OUMKALTHOUM;

// Lookup tables mapping enum ordinals to switch case numbers
final class EnumSwitchMaps
{
    /**
     * This field initializer runs before the static block, so PLAY_ORDER is sized before its
     * entries are set; the other three arrays are sized inside the block.
     */
    static final int[] PLAY_ORDER = new int[PlayOrder.values().length];
    static final int[] PLAYLIST_ERROR;
    static final int[] PLAYER_STATE;
    static final int[] REPEAT_MODE;

    static
    {
        // Each assignment has its own try, so a constant missing at run time (NoSuchFieldError)
        // leaves only its own slot 0 and the remaining entries are still filled.
        try
        {
            PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        PLAYLIST_ERROR = new int[PlaylistError.values().length];
        try
        {
            PLAYLIST_ERROR[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            PLAYLIST_ERROR[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            PLAYLIST_ERROR[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        // For example, Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4, and any
        // other PlayerState constant reads 0.
        PLAYER_STATE = new int[PlayerState.values().length];
        try
        {
            PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }
        REPEAT_MODE = new int[RepeatMode.values().length];
        try
        {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }
}
