package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;

/**
 * Picks the banner network: the first available one of its list, in order. Until one is picked,
 * and when none is available, there is no banner helper.
 */
final class BannerAdProvider {
    private final AdHelper[] networks = { new AdNetworkOne(), new AdNetworkTwo(), new AdNetworkThree() };
    private AdHelper selected;

    void prepare() {
        for (int i = 0; selected == null && i < networks.length; i++) {
            if (networks[i].isAvailable()) {
                selected = networks[i];
            }
        }
    }

    AdHelper getBannerHelper() {
        return selected;
    }

    void release() {
        selected = null;
    }

    /**
     * A started screen picks again, so a network that became available is used.
     */
    void onStart() {
        prepare();
    }

    void onStop() {
    }

    void onResume(Activity activity) {
        if (selected != null) {
            selected.resume(activity);
        }
    }

    void onPause(Activity activity) {
        if (selected != null) {
            selected.pause(activity);
        }
    }

    void onDestroy(Activity activity) {
        if (selected != null) {
            selected.destroy(activity);
        }
    }
}
