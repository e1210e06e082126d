/*
 * Declares a callback that is handed an activity with its view, then released.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.view.View;

public interface ActivityViewCallback {
    void attach(Activity activity, View view);

    void onRelease();
}
