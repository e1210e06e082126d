package com.CYNEREN.OUMKALTHOUM;

/**
 * Lookup tables indexed by enum ordinal. Each case gets a number from 1 to n, and a slot left at 0
 * matches no case.
 */
final class EnumSwitchMaps11
{
  /**
   * Tables are sized from values().length, so adding or reordering constants keeps the indexes in
   * range.
   */
  static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistStatus;
  static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState;
  static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$MusicRepeat;
  
  static
  {
    // Each entry is set on its own. A constant missing at run time leaves its slot at 0 instead of
    // failing the class's static setup.
    try
    {
      $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistStatus = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState = new int[PlayerState.values().length];
    try
    {
      $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    $SwitchMap$com$MDA$OUMKALTHOUM$MusicRepeat = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$MDA$OUMKALTHOUM$MusicRepeat[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$MDA$OUMKALTHOUM$MusicRepeat[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$MDA$OUMKALTHOUM$MusicRepeat[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
  }
}
