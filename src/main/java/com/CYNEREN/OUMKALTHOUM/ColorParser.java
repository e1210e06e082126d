package com.CYNEREN.OUMKALTHOUM;

import android.graphics.Color;

/**
 * Parses the colours the screens give as text, such as the list title colour "#bebebe".
 */
final class ColorParser {
    /**
     * Returns the colour of a "#rrggbb" or "#aarrggbb" string or a colour name; throws
     * IllegalArgumentException for text that is no colour, which the callers catch.
     */
    static int parse(String color) {
        return Color.parseColor(color);
    }
}
