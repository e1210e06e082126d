package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * The action bar's list of album screens. Each screen's index is its own entry in
 * R.array.album_screens; R.array.album_labels holds the entries' labels in the same order.
 */
public final class ActionBarHelper {

    /**
     * The calling screen's own entry, or -1 when it is not listed.
     */
    public static int getThemeId(Context context) {
        String[] screens = context.getResources().getStringArray(R.array.album_screens);
        return Arrays.asList(screens).indexOf(context.getClass().getSimpleName());
    }

    public static void setupActionBar(ActionBar actionBar, boolean showTitle, boolean homeAsUp) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * Shows the album list with the screen's own entry selected; choosing another entry opens its
     * screen.
     */
    public static void applyTheme(final Activity activity, ActionBar actionBar, final int index) {
        final String[] screens = activity.getResources().getStringArray(R.array.album_screens);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(actionBar.getThemedContext(),
                R.array.album_labels, R.layout.sherlock_spinner_item);
        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int position, long itemId) {
                if (position == index) {
                    return false;
                }
                ActivityLauncher.launchByName(activity, screens[position], activity.getLocalClassName());
                return true;
            }
        });
        actionBar.setSelectedNavigationItem(index);
    }

    /**
     * Selects the screen's own entry again, e.g. when the screen comes back after another one was
     * chosen in its list.
     */
    public static void updateTheme(ActionBar actionBar, int index) {
        actionBar.setSelectedNavigationItem(index);
    }

    public static String getAppName(Context context, int index) {
        return context.getResources().getStringArray(R.array.album_labels)[index];
    }

    /**
     * Home opens the first album screen; About shows dialog 0, the About dialog of every screen.
     */
    @SuppressWarnings("deprecation")
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        String parent = getParentActivityName(activity);
        if (id == android.R.id.home && parent != null) {
            ActivityLauncher.launchByName(activity, parent, activity.getLocalClassName());
            return true;
        }
        if (id == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }

    /**
     * The first album screen is the parent of every other screen; it has none itself.
     */
    public static String getParentActivityName(Activity activity) {
        return getThemeId(activity) > 0 ? activity.getResources().getStringArray(R.array.album_screens)[0] : null;
    }
}
