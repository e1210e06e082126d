/*
 * Has no fields or methods; instances come only from its two constructors, one of which takes a
 * byte it ignores.
 */
package com.CYNEREN.OUMKALTHOUM;

public final class Util {
    private Util() {
    }

    Util(byte b) {
        this();
    }
}
