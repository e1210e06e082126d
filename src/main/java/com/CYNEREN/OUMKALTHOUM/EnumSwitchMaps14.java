/*
 * Declares an empty final class with no members or behaviour.
 */
package com.CYNEREN.OUMKALTHOUM;

final class EnumSwitchMaps14
{
}
