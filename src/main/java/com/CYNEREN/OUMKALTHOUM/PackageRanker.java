/*
 * Scores resolved activities by how often and how recently their package appears in the weighted
 * records, then sorts the activity list by those scores. onPlaylistsChanged resets every weight to
 * zero, indexes the activities by package name in a reused map, adds each matching record's weight
 * with a factor that shrinks by 5% per match from newest to oldest, and sorts the list in place.
 */
package com.CYNEREN.OUMKALTHOUM;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class computes package popularity.
 */
final class PackageRanker implements PlaylistDiffListener {

    /**
     * Maps package name to WeightedResolveInfo and is cleared on every call. When two activities
     * share a package, the later one replaces the earlier, so only the later one collects weight.
     */
    private final Map scores;
    final ActivityChooserModel owner;
    
    private PackageRanker(ActivityChooserModel par1) {
        owner = par1;
        scores = new HashMap();
    }
    
    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    PackageRanker(ActivityChooserModel par1, byte par2) {
    	this(par1);
    }
    
	@SuppressWarnings("unchecked")
	@Override
	public final void onPlaylistsChanged(List activities, List records) {
        Map temp = scores;
        temp.clear();
        
        for (int p = 0, size = activities.size(); p < size; ++p) {
            WeightedResolveInfo info = (WeightedResolveInfo)activities.get(p);
            info.weight = 0.0F;
            String li = info.resolveInfo.activityInfo.packageName;
            temp.put(li, info);
        }
        
        float it = 1.0F;
        ComponentWeight rec;
        String cn;
        WeightedResolveInfo info;
        
        // Walk records from newest to oldest; each older record counts a little less
        for (int i = records.size() - 1; i >= 0; i--) {
            rec = (ComponentWeight) records.get(i);
            cn = rec.component.getPackageName();
            info = (WeightedResolveInfo) temp.get(cn);
            if (info != null) {
                // For example, records A(1), B(1), A(1) from oldest to newest give A 1 + 0.9025 =
                // 1.9025 and B 0.95. The factor shrinks only on a match, so records for unknown
                // packages do not lower it.
                info.weight += rec.weight * it;
                it *= 0.95F;
            }
        }
        
        // Sorts the activities in place by WeightedResolveInfo's natural ordering.
        Collections.sort(activities);
    }
}
