/*
 * On every global layout pass while c() holds, keeps the popup from f() in step with the chooser's
 * visibility: it is dismissed when the view is not shown and shown otherwise. In the shown case a,
 * when set, also gets subUiVisibilityChanged(true).
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooserView;

    ChooserLayoutListener(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.chooserView.c()) {
            if (!this.chooserView.isShown()) {
                this.chooserView.f().dismiss();
            } else {
                this.chooserView.f().show();
                if (this.chooserView.a != null) {
                    this.chooserView.a.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
