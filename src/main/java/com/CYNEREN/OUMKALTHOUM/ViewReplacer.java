/*
 * Replaces a view with a newly inflated layout at the same position in its parent, and returns the
 * new view.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
    /**
     * Returns null without changing anything when the view, the inflater or the parent is missing.
     * A parent that is not a ViewGroup makes the cast throw.
     */
    public static View replaceView(View view, int i) {
        if (view == null) {
            return null;
        }
        LayoutInflater layoutInflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) {
            return null;
        }
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup == null) {
            return null;
        }
        int indexOfChild = viewGroup.indexOfChild(view);
        viewGroup.removeView(view);
        // Inflating with attachToRoot set to false takes layout params from the parent, and
        // addView at the saved index keeps the order of the siblings.
        View inflate = layoutInflater.inflate(i, viewGroup, false);
        viewGroup.addView(inflate, indexOfChild);
        return inflate;
    }
}
