/*
 * Copies the playback position from the service into the seek bar and time label, and while
 * playing reposts progressUpdater one second later.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable9 implements Runnable {
    
    final Audio121116 mActivity;
    
    ProgressUpdateRunnable9(Audio121116 activity) {
        mActivity = activity;
    }
    
    @Override
    public final void run() {
        if (mActivity.audioService != null) {
            if (mActivity.seekBar != null) {
                int position = mActivity.audioService.getPosition();
                
                // A position of -1 is still handed to the bar, but the label shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    mActivity.seekBar.setProgress(position);
                    
                    String formattedTime = TimeFormatter.format(position);
                    mActivity.setCurrentTime(formattedTime);
                } else {
                    mActivity.seekBar.setProgress(position);
                    mActivity.setCurrentTime("0:00");
                }
                
                if (mActivity.audioService.isPlaying()) {
                    mActivity.seekBar.postDelayed(mActivity.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar only updateSeekBar runs, and nothing is reposted.
                mActivity.updateSeekBar();
            }
        }
    }
}
