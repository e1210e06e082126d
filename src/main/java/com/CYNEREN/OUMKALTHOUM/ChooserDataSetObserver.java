/*
 * Relays change and invalidation notices to the chooser view's b. Each notice first runs the base
 * DataSetObserver handling, then calls notifyDataSetChanged or notifyDataSetInvalidated on b.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.database.DataSetObserver;

final class ChooserDataSetObserver extends DataSetObserver
{
	final ActivityChooserView	chooserView;

	ChooserDataSetObserver(final ActivityChooserView activityChooserView)
	{
		chooserView  = activityChooserView;
	}

	@Override
	public final void onChanged()
	{
		super.onChanged();
		chooserView.b.notifyDataSetChanged();
	}

	@Override
	public final void onInvalidated()
	{
		super.onInvalidated();
		chooserView.b.notifyDataSetInvalidated();
	}
}
