package com.CYNEREN.OUMKALTHOUM;

// Ordinal lookup tables for switches over the playback enums; no file reads them.
final class EnumSwitchMaps10 {
  /**
   * Each array is indexed by enum ordinal and holds a case number starting at 1. Slots left at 0
   * match no case.
   */
  static final int $SwitchMap$com$MDA$OUMKALTHOUM$ShuffleMode[];
  static final int $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[];
  static final int $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[];
  static final int $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[];

  static  {
    // Sizing from values() at class load gives every constant a slot, so no ordinal is out of
    // range.
    $SwitchMap$com$MDA$OUMKALTHOUM$ShuffleMode = new int[PlayOrder.values().length];
    // NoSuchFieldError is swallowed so class initialisation still succeeds if a named constant is
    // absent from the enum at run time. That constant then just matches no case.
    try {
      $SwitchMap$com$MDA$OUMKALTHOUM$ShuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError nosuchfielderror) { }
    try {
      $SwitchMap$com$MDA$OUMKALTHOUM$ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError nosuchfielderror1) { }
    $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError = new int[PlaylistError.values().length];
    try {
      $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError nosuchfielderror2) { }
    try {
      $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError nosuchfielderror3) { }
    try {
      $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError nosuchfielderror4) { }
    // Preparing, Stopped, Playing and Paused map to 1 to 4.
    $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState = new int[PlayerState.values().length];
    try {
      $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError nosuchfielderror5) { }
    try {
      $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError nosuchfielderror6) { }
    try {
      $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError nosuchfielderror7) { }
    try {
      $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError nosuchfielderror8) { }
    $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError nosuchfielderror9) { }
    try {
      $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError nosuchfielderror10) { }
    try {
      $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError nosuchfielderror11) { }
  }
}
