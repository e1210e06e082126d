package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;

/**
 * Decides once whether the Home button in the Action Bar acts as Up.
 */
public final class HomeUpHelper {
    /**
     * Computed on the first call and reused. Later calls with another activity or pref return the
     * first answer.
     */
    private boolean upEnabled;
    private boolean initialized;

    /**
     * For controlling whether Home button or Up button is displayed on menu.
     * @param activity Calling activity.
     * @param pref name of default preference to be used.
     * @return true if the preference is not "none" or a parent activity has been found.
     */
    public final boolean shouldUseHomeAsUp( final Activity activity
                                            , final String pref
                                            ) {
        if( !initialized ) {
            // Up is on unless pref is "none", in which case a parent activity name is needed. A
            // null pref counts as not "none".
            upEnabled = !"none".equals( pref )
                                || ActionBarHelper.getParentActivityName( activity ) != null;
                                    
    
            initialized = true;
        }

        return upEnabled;
    }
}
