package com.CYNEREN.OUMKALTHOUM;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Sets a screen's background image.
 */
final class ImageLoader {
    /**
     * Shows the drawable resource drawableId, loaded through resources, in view.
     */
    static void load(ImageView view, Resources resources, int drawableId) {
        view.setImageDrawable(resources.getDrawable(drawableId));
    }
}
