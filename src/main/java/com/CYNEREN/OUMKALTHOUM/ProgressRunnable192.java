/*
 * Shows the player's position in seconds on the progress bar and as time text, then reposts itself
 * every second while the player reports playing.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressRunnable192 implements Runnable {
	final Audio121192 audio;
	
	ProgressRunnable192(Audio121192 audio) {
		this.audio = audio;
	}
	
    @Override
    public final void run() {
    	if (audio.audioService != null) {
    		if (audio.progressBar != null) {
	    		int secs = audio.audioService.getPosition();
	            // A position of -1 still goes to the bar, but the text shows 0:00 instead of a
	            // formatted -1.
	            if (secs != -1) {
	                audio.progressBar.setProgress(secs);
	                audio.setTimeText(Audio121192.formatTime(secs));
	            } else {
	                audio.progressBar.setProgress(secs);
	                audio.setTimeText("0:00");
	            }
	            
	            // Repost after 1 second if still playing
	            if (audio.audioService.isPlaying()) {
		            // The activity's progressUpdater field is reposted, not this object, so the
		            // chain follows whatever runnable that field holds.
		            audio.progressBar.postDelayed(audio.progressUpdater, 1000);
	            }
    		} else {
    			// Without a progress bar it refreshes player state and does not repost.
    			Audio121192.refreshPlayerState();
    		}
    	}
    }
}
