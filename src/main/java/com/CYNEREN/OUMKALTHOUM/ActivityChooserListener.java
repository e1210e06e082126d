/*
 * Handles button clicks, long clicks, list item clicks and popup dismissal for an
 * ActivityChooserView, reading and writing that view's fields directly. Whether a list click
 * launches an activity or sets the default depends on selectingDefaultActivity. The expand click
 * sets that flag to false and the long click sets it to true, and both then open the popup through
 * access$2500 with initialActivityCount.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ActivityChooserListener implements View.OnClickListener, View.OnLongClickListener,
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
	final ActivityChooserView chooserView;

	private ActivityChooserListener(ActivityChooserView activitychooserview) {
		this.chooserView = activitychooserview;
	}

	/**
	 * The byte argument is ignored; this constructor only forwards to the private one.
	 */
	ActivityChooserListener(ActivityChooserView activitychooserview, byte byte0) {
		this(activitychooserview);
	}

	@Override
	public final void onClick(View view) {
		if (view == this.chooserView.defaultActivityButton) {
			this.chooserView.dismissPopup();
			// The default activity is turned into a data-model index and then into an intent; a
			// null intent launches nothing.
			Intent intent = this.chooserView.adapter.getDataModel().intentForActivity(
					this.chooserView.adapter.getDataModel().indexOfActivity(this.chooserView.adapter.getDefaultActivity()));
			if (intent != null) {
				this.chooserView.context.startActivity(intent);
			}
		} else {
			if (view == this.chooserView.expandActivityButton) {
				this.chooserView.selectingDefaultActivity = false;
				ActivityChooserView.access$2500(this.chooserView, this.chooserView.initialActivityCount);
				return;
			}
			// Clicks on any view other than the two buttons are rejected.
			throw new IllegalArgumentException();
		}
	}

	@Override
	public final void onDismiss() {
		if (this.chooserView.onDismissListener != null) {
			this.chooserView.onDismissListener.onDismiss();
		}
		if (this.chooserView.provider != null) {
			this.chooserView.provider.subUiVisibilityChanged(false);
		}
	}

	@Override
	public final void onItemClick(AdapterView adapter, View view, int i, long l) {
		// View type 0 is an activity row, and type 1 reopens the popup with Integer.MAX_VALUE as
		// the count; any other type throws.
		switch (((ActivityChooserAdapter) adapter.getAdapter()).getItemViewType(i)) {
			case 0:
				this.chooserView.dismissPopup();
				if (!this.chooserView.selectingDefaultActivity) {
					// When the adapter hides the default activity, row i stands for model index
					// i+1, so row 0 launches index 1.
					if (!this.chooserView.adapter.showsDefaultActivity())
						i++;
					Intent intent = this.chooserView.adapter.getDataModel().intentForActivity(i);
					if (intent != null) {
						this.chooserView.context.startActivity(intent);
					}
				} else if (i > 0) {
					// In selecting mode, row 0 is skipped, so only rows above 0 can become the
					// default.
					this.chooserView.adapter.getDataModel().setDefaultActivity(i);
				}
				break;
			case 1:
				ActivityChooserView.access$2500(this.chooserView, Integer.MAX_VALUE);
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public final boolean onLongClick(View view) {
		if (view != this.chooserView.defaultActivityButton) {
			throw new IllegalArgumentException();
		}
		// With no items, the long click is consumed but no popup opens.
		if (this.chooserView.adapter.getCount() <= 0) {
			return true;
		}
		this.chooserView.selectingDefaultActivity = true;
		ActivityChooserView.access$2500(this.chooserView, this.chooserView.initialActivityCount);
		return true;
	}
}
