/*
 * Turns user drags on the seek bar into seeks on the playback service and keeps the time label in
 * step.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekProgressListener3 implements SeekBar.OnSeekBarChangeListener {
   final Audio121164 owner;

   SeekProgressListener3(Audio121164 owner) {
      this.owner = owner;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // fromUser filters out progress set by code, so programmatic setProgress calls never become
      // seeks.
      if(fromUser && this.owner.audioService != null) {
         if(this.owner.isPlayingPlaylist()) {
            this.owner.audioService.seekTo(progress);
         }

         // The label follows the drag even when this playlist is not the one playing; only the
         // seek is skipped.
         this.owner.setTimeCurrent(TimeFormatter.format(progress));
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
