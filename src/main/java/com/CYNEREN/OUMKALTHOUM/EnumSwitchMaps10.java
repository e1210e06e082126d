/*
 * Builds four static int tables, one per playback enum, each mapping a constant's ordinal to a
 * case number that starts at 1 in the listed order.
 */
package com.CYNEREN.OUMKALTHOUM;

// Ordinal lookup tables for switches over the playback enums; no file reads them.
final class EnumSwitchMaps10 {
  /**
   * Indexed by PlayOrder ordinal: SEQUENTIAL gives 1, SHUFFLE gives 2, and any other slot stays 0.
   */
  static final int PLAY_ORDER[];
  static final int PLAYLIST_ERROR[];
  static final int PLAYER_STATE[];
  static final int REPEAT_MODE[];

  static  {
    // Each table is sized from values().length, so a constant added to the enum later gets a slot
    // holding 0 instead of an out-of-range index.
    PLAY_ORDER = new int[PlayOrder.values().length];
    // Each store has its own NoSuchFieldError catch, so a constant missing at run time leaves only
    // its own entry at 0 while the rest are still filled.
    try {
      PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError nosuchfielderror) { }
    try {
      PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError nosuchfielderror1) { }
    // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3.
    PLAYLIST_ERROR = new int[PlaylistError.values().length];
    try {
      PLAYLIST_ERROR[PlaylistError.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError nosuchfielderror2) { }
    try {
      PLAYLIST_ERROR[PlaylistError.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError nosuchfielderror3) { }
    try {
      PLAYLIST_ERROR[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError nosuchfielderror4) { }
    // Preparing, Stopped, Playing and Paused map to 1 to 4.
    PLAYER_STATE = new int[PlayerState.values().length];
    try {
      PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError nosuchfielderror5) { }
    try {
      PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError nosuchfielderror6) { }
    try {
      PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError nosuchfielderror7) { }
    try {
      PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError nosuchfielderror8) { }
    // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3, so for example
    // REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] holds 3.
    REPEAT_MODE = new int[RepeatMode.values().length];
    try {
      REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError nosuchfielderror9) { }
    try {
      REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError nosuchfielderror10) { }
    try {
      REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError nosuchfielderror11) { }
  }
}
