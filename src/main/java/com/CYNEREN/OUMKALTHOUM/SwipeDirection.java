/*
 * Three swipe states: NONE, or a downward or upward direction.
 */
package com.CYNEREN.OUMKALTHOUM;

public enum SwipeDirection {
   NONE,
   DOWN,
   UP
}
