/*
 * Holds ordinal-to-case-number tables with the same numbering as ModeSwitchMap, so both classes
 * give equal results for each constant. Each array is sized from its enum's values() and filled in
 * the static block. Constants that are not listed keep the default 0, and a constant missing at
 * run time is skipped rather than stopping initialization.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ModeSwitchMap2 {
   // Switch tables for PlayOrder, PlaylistError, PlayerState and RepeatMode.
   static final int [] PLAY_ORDER =
      new int [ PlayOrder.values().length ];
   /**
    * Assigned once below, right before its stores, so it is sized by PlaylistError rather than by
    * PlayOrder.
    */
   static final int [] PLAYLIST_ERROR;
   static final int [] PLAYER_STATE;
   static final int [] REPEAT_MODE;

   static {
      // A NoSuchFieldError caught here affects only this slot; the following stores still execute.
      try {
         PLAY_ORDER[
            PlayOrder.SEQUENTIAL.ordinal() ] =
         1;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      // Example: with SEQUENTIAL at ordinal 0 and SHUFFLE at ordinal 1, the table reads {1, 2}.
      try {
         PLAY_ORDER[
            PlayOrder.SHUFFLE.ordinal() ] =
         2;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      PLAYLIST_ERROR =
         new int [ PlaylistError.values().length ];
      try {
         PLAYLIST_ERROR[
            PlaylistError.ERROR_SAVING.ordinal() ] =
         1;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      try {
         PLAYLIST_ERROR[
            PlaylistError.ERROR_LOADING.ordinal() ] =
         2;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      try {
         PLAYLIST_ERROR[
            PlaylistError.ERROR_EXPANDING.ordinal() ] =
         3;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      // Preparing 1, Stopped 2, Playing 3, Paused 4, the same as in ModeSwitchMap.
      PLAYER_STATE =
         new int [ PlayerState.values().length ];
      try {
         PLAYER_STATE[
            PlayerState.Preparing.ordinal() ] =
         1;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      try {
         PLAYER_STATE[
            PlayerState.Stopped.ordinal() ] =
         2;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      try {
         PLAYER_STATE[
            PlayerState.Playing.ordinal() ] =
         3;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      try {
         PLAYER_STATE[
            PlayerState.Paused.ordinal() ] =
         4;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      // OFF 1, ONE_TRACK 2, ALL_TRACKS 3; an unlisted RepeatMode reads 0.
      REPEAT_MODE =
         new int [ RepeatMode.values().length ];
      try {
         REPEAT_MODE[
            RepeatMode.OFF.ordinal() ] =
         1;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      try {
         REPEAT_MODE[
            RepeatMode.ONE_TRACK.ordinal() ] =
         2;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
      try {
         REPEAT_MODE[
            RepeatMode.ALL_TRACKS.ordinal() ] =
         3;
      } catch ( final NoSuchFieldError _ex ) {
        /* Do nothing. */
      }
   }
}
