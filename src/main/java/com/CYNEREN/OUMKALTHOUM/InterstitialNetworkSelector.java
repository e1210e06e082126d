package com.CYNEREN.OUMKALTHOUM;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the interstitial networks in turn, starting again after the last one.
 */
final class InterstitialNetworkSelector {
    final List<InterstitialHelperBase> networks = new ArrayList<InterstitialHelperBase>();
    private int next;

    InterstitialNetworkSelector() {
        networks.add(new InterstitialAdController());
    }

    /**
     * Null when there is no network.
     */
    InterstitialHelperBase selectNext() {
        if (networks.isEmpty()) {
            return null;
        }
        return networks.get(next++ % networks.size());
    }

    void release() {
        next = 0;
    }
}
