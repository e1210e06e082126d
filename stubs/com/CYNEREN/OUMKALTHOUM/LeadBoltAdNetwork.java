package com.CYNEREN.OUMKALTHOUM;

/**
 * Stand-in (README, Stand-ins) for the LeadBolt banner network: it never has an ad.
 */
final class LeadBoltAdNetwork extends AdHelper {
}
