/*
 * Starts a stored animation on a view when run, holding the view only through a weak reference so
 * a queued runnable does not keep it alive; a collected or GONE view is skipped.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
	private final WeakReference viewRef;
	private final Animation animation;
	
	public AnimationStarter(View view, Animation anim) {
		viewRef = new WeakReference<View>(view);
		animation = anim;
	}
	
	@Override
	public final void run() {
		View view = (View) viewRef.get();
		
		if (view != null && animation != null) {
			if (view.getVisibility() != View.GONE) {
				view.startAnimation(animation);
			}
		}
	}
}
