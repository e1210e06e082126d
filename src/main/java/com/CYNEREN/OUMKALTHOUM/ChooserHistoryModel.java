/*
 * Holds, per history file name, one shared list of activities that can handle an intent, sorted
 * with the help of a capped list of past choices. getInstance returns the registered model and
 * queues a history read; an accepted choice or a new default appends a weighted record, prunes the
 * oldest, queues a write and re-sorts. Sorting goes to mActivitySorter and ends in notifyChanged,
 * so DataSetObservers see each new order. The locked methods synchronize on mInstanceLock,
 * getInstance also on sLock, and reads and writes share one single-thread executor, so they run
 * one at a time in queue order.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ChooserHistoryModel extends DataSetObservable {

    static final String TAG = ChooserHistoryModel.class.getSimpleName();
    private static final Object sLock = new Object();
    /**
     * Keyed by the name as passed to getInstance, before any .xml suffix.
     */
    private static final Map sDataModelRegistry = new HashMap<String, ChooserHistoryModel>();
    private static final Executor sSerialExecutor = Executors.newSingleThreadExecutor();
    final Object mInstanceLock = new Object();
    private final List mActivities = new ArrayList();
    final List mHistoricalRecords = new ArrayList();
    private Intent mIntent;
    private BooleanCondition mOnChooseActivityListener;
    final Context mContext;
    final String mHistoryFileName;
    private PlaylistDiffListener mActivitySorter = new PackageRanker(this, (byte) 0);
    /**
     * Cap enforced by pruneHistory.
     */
    private int mHistoryMaxSize = 50;
    /**
     * Together with mHistoryChanged this gates reads in getInstance; both start true so the first
     * call reads.
     */
    private boolean mCanReadHistory = true;
    /**
     * Set once a read is scheduled; addHistoricalRecord throws without it.
     */
    private boolean mReadShareHistoryCalled = false;
    boolean mHistoryChanged = true;
    /**
     * Handler() binds to the looper of the thread that constructs the model.
     */
    final Handler mHandler = new Handler();

    public static ChooserHistoryModel getInstance(Context context, String historyFileName) {
        synchronized (sLock) {
            ChooserHistoryModel dataModel = (ChooserHistoryModel) sDataModelRegistry.get(historyFileName);

            if (dataModel == null) {
                dataModel = new ChooserHistoryModel(context, historyFileName);
                sDataModelRegistry.put(historyFileName, dataModel);
            }

            // Read the history in the background
            synchronized (dataModel.mInstanceLock) {
                if (dataModel.mCanReadHistory && dataModel.mHistoryChanged) {
                    // Cleared so further calls queue no read until a write reopens it;
                    // mReadShareHistoryCalled is set even when the name is empty and nothing is
                    // read.
                    dataModel.mCanReadHistory = false;
                    dataModel.mReadShareHistoryCalled = true;

                    if (!TextUtils.isEmpty(dataModel.mHistoryFileName)) {
                        sSerialExecutor.execute(new HistoryReader(dataModel, (byte) 0));
                    }
                }
            }

            return dataModel;
        }
    }

    private ChooserHistoryModel(Context context, String historyFileName) {
        mContext = context.getApplicationContext();

        // Example: "share" becomes "share.xml", "a.xml" is kept, and an empty or null name is
        // stored as is.
        if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
            mHistoryFileName = historyFileName + ".xml";
        } else {
            mHistoryFileName = historyFileName;
        }
    }

    private boolean addHistoricalRecord(ComponentWeight historicalRecord) {
        synchronized (mInstanceLock) {
            boolean added = mHistoricalRecords.add(historicalRecord);

            if (added) {
                mHistoryChanged = true;
                // pruneHistory does not lock itself and relies on the mInstanceLock held here.
                pruneHistory();

                // Write the history in the background
                synchronized (mInstanceLock) {
                    if (!mReadShareHistoryCalled) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }

                    // mHistoryChanged was set above, so each added record queues a write when the
                    // name is not empty; clearing it stops getInstance rereading, while
                    // mCanReadHistory is reopened.
                    if (mHistoryChanged) {
                        mHistoryChanged = false;
                        mCanReadHistory = true;

                        if (!TextUtils.isEmpty(mHistoryFileName)) {
                            sSerialExecutor.execute(new HistoryWriter(this, (byte) 0));
                        }
                    }
                }

                sortActivities();
            }

            return added;
        }
    }

    final void sortActivities() {
        synchronized (mInstanceLock) {
            // With no sorter or no activities, observers are not notified.
            if (mActivitySorter == null || mActivities.isEmpty()) {
                return;
            }

            mActivitySorter.onPlaylistsChanged(mActivities, Collections.unmodifiableList(mHistoricalRecords));
            notifyChanged();
        }
    }

    final void pruneHistory() {
        List records = mHistoricalRecords;
        // New records go at the end, so index 0 is the oldest. Example: 53 records and a cap of 50
        // give count 3, removing index 0 three times.
        int count = records.size() - mHistoryMaxSize;

        if (count <= 0) {
            return;
        }

        mHistoryChanged = true;

        for (int i = 0; i < count; i++) {
            records.remove(0);
        }
    }

    public final int getActivityCount() {
        synchronized (mInstanceLock) {
            return mActivities.size();
        }
    }

    public final int getActivityIndex(ResolveInfo activity) {
        List activities = mActivities;
        int activityCount = activities.size();

        for (int i = 0; i < activityCount; i++) {
            WeightedResolveInfo age = (WeightedResolveInfo) activities.get(i);

            // Reference comparison: only the ResolveInfo objects stored by setIntent match;
            // otherwise -1.
            if (age.resolveInfo == activity) {
                return i;
            }
        }

        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        synchronized (mInstanceLock) {
            return ((WeightedResolveInfo) mActivities.get(index)).resolveInfo;
        }
    }

    public final void setIntent(Intent intent) {
        synchronized (mInstanceLock) {
            // The same Intent object again keeps the list and notifies no one.
            if (mIntent == intent) {
                return;
            }

            mIntent = intent;
            mActivities.clear();

            if (mIntent != null) {
                List resolveInfos = mContext.getPackageManager().queryIntentActivities(mIntent, 0);

                for (int i = 0, resolveInfoCount = resolveInfos.size(); i < resolveInfoCount; i++) {
                    ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
                    mActivities.add(new WeightedResolveInfo(this, resolveInfo));
                }

                // An empty result still notifies, since sortActivities would not.
                if (mActivities.isEmpty()) {
                    notifyChanged();
                } else {
                    sortActivities();
                }
            } else {
                notifyChanged();
            }
        }
    }

    public final void setOnChooseActivityListener(BooleanCondition listener) {
        mOnChooseActivityListener = listener;
    }

    public final Intent chooseActivity(int index) {
        WeightedResolveInfo chosenActivity = (WeightedResolveInfo) mActivities.get(index);
        ComponentName chosenName = new ComponentName(chosenActivity.resolveInfo.activityInfo.packageName,
                chosenActivity.resolveInfo.activityInfo.name);
        Intent choiceIntent = new Intent(mIntent);
        choiceIntent.setComponent(chosenName);

        // If the listener's isActive() is true, the choice is dropped: null is returned and
        // nothing is recorded.
        if (mOnChooseActivityListener != null) {
            Intent choiceIntentCopy = new Intent(choiceIntent);

            if (mOnChooseActivityListener.isActive()) {
                return null;
            }
        }

        addHistoricalRecord(new ComponentWeight(chosenName, System.currentTimeMillis(), 1.0F));
        return choiceIntent;
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized (mInstanceLock) {
            if (!mActivities.isEmpty()) {
                return ((WeightedResolveInfo) mActivities.get(0)).resolveInfo;
            }
        }

        return null;
    }

    public final void setDefaultActivity(int index) {
        WeightedResolveInfo newDefaultActivity = (WeightedResolveInfo) mActivities.get(index);
        WeightedResolveInfo oldDefaultActivity = (WeightedResolveInfo) mActivities.get(0);
        // Weight is old top weight minus new weight plus 5; e.g. old 3.0 and new 1.0 give 7.0,
        // recorded for the new default.
        float weight = oldDefaultActivity != null ?
                oldDefaultActivity.weight - newDefaultActivity.weight + 5.0F : 1.0F;
        ComponentName defaultName = new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName,
                newDefaultActivity.resolveInfo.activityInfo.name);
        addHistoricalRecord(new ComponentWeight(defaultName, System.currentTimeMillis(), weight));
    }
}
