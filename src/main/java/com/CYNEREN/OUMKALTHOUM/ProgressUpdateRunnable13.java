package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable13 implements Runnable {
    final Audio121144 activity;

    ProgressUpdateRunnable13(Audio121144 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int n = this.activity.audioService.getPosition();
                // A value of -1 from getPosition() means no position. The bar still receives -1, and the
                // label shows 0:00.
                if (n != -1) {
                    this.activity.seekBar.setProgress(n);
                    this.activity.setCurrentTime(TimeFormatter.format(n));
                } else {
                    this.activity.seekBar.setProgress(n);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    // Reschedules itself every second only while isPlaying() holds. Once it stops,
                    // progressUpdater must be posted again from elsewhere.
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            } else {
                // With no seek bar, nothing is rescheduled.
            }
        }
    }
}
