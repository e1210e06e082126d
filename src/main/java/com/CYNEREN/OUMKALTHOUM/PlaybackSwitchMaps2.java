package com.CYNEREN.OUMKALTHOUM;

/**
 * Companion of Audio121195 for its switches over enums.
 */
final class PlaybackSwitchMaps2 {
}
