/*
 * Builds four lookup arrays, one per enum, that turn a constant's ordinal into a small case number
 * starting at 1, so a switch can branch on an int instead of the enum. Each array is sized from
 * values(), which gives every ordinal a slot. Any constant not listed here keeps the default 0,
 * which matches no numbered case.
 */
package com.CYNEREN.OUMKALTHOUM;

/** Enum switch-map holder mirroring javac's synthetic $SwitchMap class. */
final class AudioEnumSwitchMaps {
    /**
     * PLAY_ORDER is sized in its own initializer, which runs before the static block below. The
     * other three arrays are created inside the block, just before they are filled.
     */
    static final int[] PLAY_ORDER = new int[PlayOrder.values().length];
    static final int[] PLAYLIST_STATUS;
    static final int[] PLAYER_STATE;
    static final int[] REPEAT_MODE;

    static {
        // Each assignment has its own try so that a NoSuchFieldError for one constant leaves only
        // that slot at 0, and the remaining mappings are still filled.
        try {
            PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        PLAYER_STATE = new int[PlayerState.values().length];
        try {
            PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
