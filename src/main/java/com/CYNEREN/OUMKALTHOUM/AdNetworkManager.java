package com.CYNEREN.OUMKALTHOUM;

/**
 * The ad networks' sessions. No network library is built into the app (README, Stand-ins), so
 * there is no session to close.
 */
final class AdNetworkManager {
    void release() {
    }
}
