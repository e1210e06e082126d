package com.CYNEREN.OUMKALTHOUM;

/** Audio121175's blink tick while paused: each run shows or hides the elapsed-time label. */
final class ControlsListener implements Runnable {
    final Audio121175 activity;
    private boolean visible;

    ControlsListener(Audio121175 audio1175) {
        activity = audio1175;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setVisibility(visible ? 0 : 4);
            visible = !visible;
        }
    }
}
