package com.CYNEREN.OUMKALTHOUM;

/**
 * Companion of Audio121194 for its switches over enums.
 */
final class SwitchMaps4 {
}
