package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;

/**
 * Applies the user interface tweaks that the preferences request, once per screen in onCreate.
 */
final class ScreenHelper {
    /**
     * The app has no settings screen, so no tweak is ever requested and the screen is left as its
     * layout made it.
     */
    static void apply(Activity activity) {
    }
}
