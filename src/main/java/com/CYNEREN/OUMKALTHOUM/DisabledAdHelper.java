/*
 * An AdHelper whose every hook reports nothing: layout 0, not available, and show and showBanner
 * both return false without touching the activity or views.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad helper that never shows anything.
 */
public final class DisabledAdHelper extends AdHelper {

	@Override
	protected final int getAdLayout() {
		return 0; // No layout
	}

	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	protected final boolean show(Activity activity, View container) {
		return false;
	}
	
	@Override
	public final boolean showBanner(Activity activity, ViewGroup parent, SwipeDirection direction) {
		return false;
	}
}
