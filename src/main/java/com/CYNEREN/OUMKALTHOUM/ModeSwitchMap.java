package com.CYNEREN.OUMKALTHOUM;

/**
 * Per-enum tables mapping ordinal() to a 1-based case number, used by switch statements over these
 * enums.
 */
final class ModeSwitchMap {
   // Switch tables for PlayOrder, PlaylistError, PlayerState and RepeatMode.
   static final int [] $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder =
      new int [ PlayOrder.values().length ];
   /**
    * Sizes come from values().length, so every ordinal of the enum as loaded fits.
    */
   static final int [] $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError;
   static final int [] $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState;
   static final int [] $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode;

   static {
      // Each entry has its own try. If a constant is absent at run time, the NoSuchFieldError is
      // swallowed and only that entry stays 0.
      try {
         $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder[
            PlayOrder.SEQUENTIAL.ordinal() ] =
         1;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      try {
         $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder[
            PlayOrder.SHUFFLE.ordinal() ] =
         2;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      // Case numbers start at 1, so an entry left at 0 matches no case.
      $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError =
         new int [ PlaylistError.values().length ];
      try {
         $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[
            PlaylistError.ERROR_SAVING.ordinal() ] =
         1;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      try {
         $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[
            PlaylistError.ERROR_LOADING.ordinal() ] =
         2;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      try {
         $SwitchMap$com$MDA$OUMKALTHOUM$PlaylistError[
            PlaylistError.ERROR_EXPANDING.ordinal() ] =
         3;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      // Numbers follow this listing, not declaration order. For example, if Paused had ordinal 0,
      // entry [0] would hold 4.
      $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState =
         new int [ PlayerState.values().length ];
      try {
         $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[
            PlayerState.Preparing.ordinal() ] =
         1;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      try {
         $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[
            PlayerState.Stopped.ordinal() ] =
         2;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      try {
         $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[
            PlayerState.Playing.ordinal() ] =
         3;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      try {
         $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[
            PlayerState.Paused.ordinal() ] =
         4;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode =
         new int [ RepeatMode.values().length ];
      try {
         $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[
            RepeatMode.OFF.ordinal() ] =
         1;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      try {
         $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[
            RepeatMode.ONE_TRACK.ordinal() ] =
         2;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      try {
         $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[
            RepeatMode.ALL_TRACKS.ordinal() ] =
         3;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
   }
}
