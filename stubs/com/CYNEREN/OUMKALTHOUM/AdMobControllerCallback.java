package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;

/**
 * Stand-in (README, Stand-ins) for the AdMob controller's callback: the controller never has an
 * ad, so it never calls back.
 */
final class AdMobControllerCallback {
    AdMobControllerCallback(Activity activity) {
    }
}
