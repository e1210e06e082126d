/*
 * Holds one shared Util instance, created once when the class loads.
 */
package com.CYNEREN.OUMKALTHOUM;

final class Constants
{  
	public static final Util DEFAULT     = new Util((byte) 0);
}
