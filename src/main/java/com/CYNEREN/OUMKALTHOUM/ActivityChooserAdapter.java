/*
 * Supplies the rows of an activity chooser list: one row per activity in the ActivityChooserModel,
 * optionally without the model's default activity, capped at maxActivityCount, plus an optional
 * footer row that shows the see-all string. getCount, getItemViewType, getItem and getView all
 * derive the row layout from the same three settings, so each setter that changes one calls
 * notifyDataSetChanged to make the list ask again. The adapter uses the owning
 * ActivityChooserView's context and its dataModelObserver, and registers that observer on a model
 * only while the view is shown.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter {
    /**
     * Owning view; supplies the context for inflation and the observer that setDataModel moves
     * between models.
     */
    final ActivityChooserView chooserView;
    private ActivityChooserModel dataModel;
    /**
     * Cap on activity rows, not counting the footer; measureContentWidth lifts it for a moment so
     * that every activity is measured.
     */
    private int maxActivityCount = 4;
    /**
     * When false and the model has a default activity, that activity is left out and every
     * position maps to the model index one higher.
     */
    private boolean showDefaultActivity = true;
    private boolean highlightDefault;
    private boolean showFooter;

    private ActivityChooserAdapter(ActivityChooserView view){
        super();
        chooserView = view;
    }

    ActivityChooserAdapter(ActivityChooserView view, byte unused){
        this(view);
    }
    /**
     * Returns the width of the widest row when measured with no constraint. Both measure specs are
     * built with size 0 and mode 0 (UNSPECIFIED), so each row reports its natural width. A single
     * view is passed back to getView as the convertView for each position, so rows are rebound
     * rather than inflated once per position.
     */
    public final int measureContentWidth(){
        int originalMaxActivityCount = this.maxActivityCount;
        int contentWidth = 0;
        View itemView = null;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        // The cap must be lifted before getCount is called, because getCount reads it; otherwise
        // only the first maxActivityCount activities would be measured.
        this.maxActivityCount = Integer.MAX_VALUE;
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int itemCount = getCount();
        int i = 0;
        while (i < itemCount){
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
            i++;
        }
        // Restored so that the list shown to the user keeps its cap after measuring.
        this.maxActivityCount = originalMaxActivityCount;
        return contentWidth;
    }
    /**
     * Notifies only on a real change, so setting the same value again causes no relayout.
     */
    public final void setMaxActivityCount(int maxActivityCount){
        if (this.maxActivityCount != maxActivityCount){
            this.maxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
    }
    public final ResolveInfo getDefaultActivity(){
        return dataModel.getDefaultActivity();
    }
    /**
     * The old model is read through chooserView.adapter, not this.dataModel. The observer is moved
     * from the old model to the new one only while the view is shown. An IllegalStateException
     * from unregistering is swallowed, so the new model is still installed.
     */
    public final void setDataModel(ActivityChooserModel dataModel){
        ActivityChooserModel oldDataModel = chooserView.adapter.dataModel;
        if (oldDataModel != null && chooserView.isShown()){
            try {
                oldDataModel.unregisterObserver(chooserView.dataModelObserver);
            } catch (IllegalStateException e) {
            }
        }
        this.dataModel = dataModel;
        if (dataModel != null && chooserView.isShown()){
            dataModel.registerObserver(chooserView.dataModelObserver);
        }
        // Called even when the new model is null; getCount and getItem read dataModel without a
        // null check.
        notifyDataSetChanged();
    }
    public final int getHistorySize(){
        return dataModel.getActivityCount();
    }
    public final int getMaxActivityCount(){
        return maxActivityCount;
    }
    public final ActivityChooserModel getDataModel(){
        return dataModel;
    }
    public final void setShowFooterView(boolean showFooterView){
        if (this.showFooter != showFooterView){
            this.showFooter = showFooterView;
            notifyDataSetChanged();
        }
    }
    @Override
    public final int getCount(){
        // Example: 6 activities with a default and showDefaultActivity false gives 5; the cap of 4
        // gives 4; a shown footer makes 5 rows.
        int activityCount = dataModel.getActivityCount();
        if (!showDefaultActivity && dataModel.getDefaultActivity() != null){
            activityCount--;
        }
        int itemCount = Math.min(activityCount, maxActivityCount);
        if (showFooter){
            itemCount++;
        }
        return itemCount;
    }
    @Override
    public final Object getItem(int position){
        Object item;
        // A footer row (type 1) has no item and returns null. With the default hidden, position 0
        // maps to model index 1, so position 2 returns activity 3.
        switch ( getItemViewType(position)) {
            case 0: 
                int index = position;
                if (!showDefaultActivity && dataModel.getDefaultActivity() != null)
                    index = position + 1;
                item = dataModel.getActivity(index);
                break;
            case 1: 
                item = null;
                break;
            default: 
                throw new IllegalArgumentException();
        }
        return item;
    }
    @Override
    public final long getItemId(int position){
        return position;
    }
    public final boolean isShowDefaultActivity(){
        return showDefaultActivity;
    }
    public final void setShowDefaultAndHighlight(boolean showDefaultActivity, boolean highlightDefault){
        if (this.showDefaultActivity != showDefaultActivity || this.highlightDefault != highlightDefault){
            this.showDefaultActivity = showDefaultActivity;
            this.highlightDefault = highlightDefault;
            notifyDataSetChanged();
        }
    }
    @Override
    public final int getItemViewType(int position){
        int itemViewType = 0;
        // Only the last row can be the footer, and only while showFooter is true; every other row
        // is an activity row (type 0).
        if (showFooter && position == getCount() - 1){
            itemViewType = 1;
        }
        return itemViewType;
    }
    @Override
    public final int getViewTypeCount(){
        return 1 + 1 + 1;
    }
    @Override
    public final View getView(int position, View convertView, ViewGroup parent){
        View itemView;
        TextView convertViewTextView;
        switch ( getItemViewType(position)) {
            case 0: 
                // A recycled view is rebound only if its id is R.id.abs__list_item. Footer views
                // carry id 1, so they are replaced here rather than reused as activity rows.
                if (convertView == null || convertView.getId() != R.id.abs__list_item)
                {
                    convertView = LayoutInflater.from(chooserView.getContext())
                        .inflate(R.layout.abs__activity_chooser_view_list_item, parent, false)
                    ;
                }
                PackageManager packageManager = chooserView.context.getPackageManager();
                ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                ResolveInfo activity = (ResolveInfo) getItem(position);
                Drawable icon = activity.loadIcon(packageManager);
                iconView.setImageDrawable(icon);
                CharSequence label = activity.loadLabel(packageManager);
                convertViewTextView = (TextView) convertView.findViewById(R.id.abs__title);
                convertViewTextView.setText(label);
                // The activated state is set only when supportsActivated is true. It is reset to
                // false on the other rows, because recycled views would otherwise keep an earlier
                // highlight.
                if (ActivityChooserView.supportsActivated){
                    // Only the top row is highlighted, and only when the default activity is shown
                    // and highlighting was asked for.
                    if (showDefaultActivity && position == 0 && highlightDefault){
                        convertView.setActivated(true);
                    } else {
                        convertView.setActivated(false);
                    }
                }
                itemView = convertView;
                break;
            case 1: 
                // Footer views are marked with id 1 so that they can be recognised when recycled.
                // The title is set only on inflation, because a recycled footer already shows it.
                if (convertView == null || convertView.getId() != 1)
                {
                    convertView = LayoutInflater.from(chooserView.getContext())
                        .inflate(R.layout.abs__activity_chooser_view_list_item, parent, false)
                    ;
                    convertView.setId(1);
                    TextView title = (TextView) convertView.findViewById(R.id.abs__title);
                    title.setText(chooserView.context
                        .getString(R.string.activity_chooser_view_see_all))
                    ;
                }
                itemView = convertView;
                break;
            default: 
                throw new IllegalArgumentException();
        }
        return itemView;
    }
}
