/*
 * Relays each change notification from the observed data set to its ActivityChooserView by calling
 * notifyOnChanged9 after the base handling.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.database.DataSetObserver;

//Observer for the model data.
final class ActivityChooserDataObserver extends
		DataSetObserver {
	final ActivityChooserView v;
	
	ActivityChooserDataObserver(ActivityChooserView view) {
		super();
		v = view;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		v.notifyOnChanged9();
	}

}
