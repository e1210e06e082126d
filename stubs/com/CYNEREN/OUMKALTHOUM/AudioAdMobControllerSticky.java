package com.CYNEREN.OUMKALTHOUM;

/**
 * Stand-in (README, Stand-ins) for the AdMob audio-ad controller: it never has an ad, so playback
 * changes need nothing from it.
 */
final class AudioAdMobControllerSticky {
    AudioAdMobControllerSticky(AdMobControllerCallback callback) {
    }

    void onPlaybackActive() {
    }

    void onPlaybackPaused() {
    }
}
