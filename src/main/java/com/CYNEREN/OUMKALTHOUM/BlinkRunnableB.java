package com.CYNEREN.OUMKALTHOUM;

final class BlinkRunnableB implements Runnable {
    final Audio121161 owner;

    BlinkRunnableB(Audio121161 audio) {
        this.owner = audio;
    }

    /**
     * Each run flips blinkVisible and shows or hides the time view to match. Nothing happens
     * without the view.
     */
    @Override
    public final void run() {
        boolean z = false;
        if (this.owner.timeCurrentView != null) {
            if (this.owner.blinkVisible) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the view's layout space.
                this.owner.timeCurrentView.setVisibility(0);
            } else {
                this.owner.timeCurrentView.setVisibility(4);
            }
            if (!this.owner.blinkVisible) {
                z = true;
            }
            this.owner.blinkVisible = z;
        }
    }
}
