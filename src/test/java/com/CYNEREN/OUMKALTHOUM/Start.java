/*
 * Resolves the package's launch intent to its activity class, which must extend Audio121107, and
 * brings that screen up under Robolectric with setup(). After the main looper drains, it prints
 * the album name, each track in the list adapter with its title and description, the now-playing
 * labels, and whether play or pause is showing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * README's start command (mvn -B -q test -Dtest=Start): opens the app's launcher screen under
 * Robolectric, as the launcher would, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.CYNEREN.OUMKALTHOUM");
        // asSubclass throws ClassCastException if the launcher activity is not an Audio121107,
        // since the rest of the method reads that type's fields and views.
        Class<? extends Audio121107> screenClass = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Audio121107.class);
        Audio121107 screen = Robolectric.buildActivity(screenClass, launch).setup().get();
        // Runs the work the screen posted during startup, so the printed list and labels reflect
        // it.
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + screenClass.getSimpleName() + ", album "
                + ActionBarHelper.getAppName(screen, screen.themeIndex));
        ListAdapter tracks = screen.getListAdapter();
        for (int i = 0; i < tracks.getCount(); i++) {
            AudioItem item = (AudioItem) tracks.getItem(i);
            System.out.println("  " + (i + 1) + ". " + item.getTitle() + " - " + item.getDescription());
        }
        System.out.println("Now playing: " + text(screen, R.id.track_title) + "  "
                + text(screen, R.id.time_current) + " / " + text(screen, R.id.time_total));
        // The play button is visible only while playback is stopped, so its visibility decides
        // which label is printed.
        System.out.println("Buttons: prev, " + (screen.findViewById(R.id.play).getVisibility() == View.VISIBLE
                ? "play" : "pause") + ", next; shuffle and repeat indicators");
    }

    private static String text(Audio121107 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
