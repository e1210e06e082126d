/*
 * Copies the playback position into the seek bar and time label, and reposts owner.progressUpdater
 * every 1000 ms while the service reports playing.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable20 implements Runnable {
   final Audio121163 owner;

   ProgressUpdateRunnable20(Audio121163 owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      if(this.owner.audioService != null) {
         if(this.owner.seekBar != null) {
            int position = this.owner.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of a
            // formatted time.
            if(position != -1) {
               this.owner.seekBar.setProgress(position);
               this.owner.setCurrentTime(TimeFormatter.format(position));
            } else {
               this.owner.seekBar.setProgress(position);
               this.owner.setCurrentTime("0:00");
            }

            // Once isPlaying is false nothing is posted, so the polling chain stops here.
            if(this.owner.audioService.isPlaying()) {
               this.owner.seekBar.postDelayed(this.owner.progressUpdater, 1000L);
            }
         } else {
            Audio121163 activity = this.owner;
         }
      }

   }
}
