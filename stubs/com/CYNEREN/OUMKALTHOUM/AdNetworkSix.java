package com.CYNEREN.OUMKALTHOUM;

/**
 * Stand-in (README, Stand-ins) for an outside banner network: it never has an ad.
 */
final class AdNetworkSix extends AdHelper {
}
