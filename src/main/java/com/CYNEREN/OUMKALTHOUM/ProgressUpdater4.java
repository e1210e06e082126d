/*
 * Copies the player's position in seconds to the progress bar and time text, and while playback
 * continues schedules the next update one second later.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdater4 implements Runnable {
	final Audio121191 player;
	
	ProgressUpdater4(Audio121191 audio) {
		player = audio;
	}
	
    @Override
    public final void run() {
    	if (player.audioService != null) {
    		if (player.progressBar != null) {
	    		int secs = player.audioService.getPosition();
	            // For -1 the bar still receives -1 but the label falls back to 0:00.
	            if (secs != -1) {
	                player.progressBar.setProgress(secs);
	                player.setTimeText(Audio121191.formatTime(secs));
	            } else {
	                player.progressBar.setProgress(secs);
	                player.setTimeText("0:00");
	            }
	            
	            // Repost after 1 second if still playing
	            if (player.audioService.isPlaying()) {
		            // Posts the activity's progressUpdater field rather than this, so replacing
		            // that field changes what runs next.
		            player.progressBar.postDelayed(player.progressUpdater, 1000);
	            }
    		} else {
    			// With no progress bar only player state is refreshed and the updates stop.
    			Audio121191.refreshPlayerState();
    		}
    	}
    }
}
