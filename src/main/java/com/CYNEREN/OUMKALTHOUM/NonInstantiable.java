/*
 * Declares an empty final class whose private constructor blocks outside instantiation.
 */
package com.CYNEREN.OUMKALTHOUM;

public final class NonInstantiable {
    private NonInstantiable() {
    }
}
