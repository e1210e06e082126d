/*
 * Lookup tables that turn an enum constant's ordinal into a small case number, so code can branch
 * on PlayOrder, PlaylistStatus, PlayerState and RepeatMode values by index. Each array is sized to
 * its enum's value count, and any constant not listed keeps 0. Each assignment has its own try, so
 * a constant missing at run time (NoSuchFieldError) only leaves that slot at 0 and does not fail
 * class initialization.
 */
package com.CYNEREN.OUMKALTHOUM;

final class EnumSwitchMaps11
{
  /**
   * For example, PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] is 2, SEQUENTIAL gives 1, and any other
   * PlayOrder constant gives 0.
   */
  static final int[] PLAY_ORDER = new int[PlayOrder.values().length];
  static final int[] PLAYLIST_STATUS;
  static final int[] PLAYER_STATE;
  static final int[] REPEAT_MODE;
  
  static
  {
    try
    {
      PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
    try
    {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    // Numbers follow the assignment order: Preparing 1, Stopped 2, Playing 3, Paused 4.
    PLAYER_STATE = new int[PlayerState.values().length];
    try
    {
      PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    REPEAT_MODE = new int[RepeatMode.values().length];
    try
    {
      REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
  }
}
