package com.CYNEREN.OUMKALTHOUM;

/** Moves Audio121175's seek bar and time label, once a second while the service plays. */
final class ProgressUpdater175 implements Runnable {
    final Audio121175 activity;

    ProgressUpdater175(Audio121175 audio1175) {
        activity = audio1175;
    }

    @Override
    public final void run() {
        if (activity.service != null && activity.seekBar != null) {
            int position = activity.service.getPosition();
            activity.seekBar.setProgress(position);
            activity.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (activity.service.isPlaying()) {
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
        }
    }
}
