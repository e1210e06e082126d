package com.CYNEREN.OUMKALTHOUM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screen layout links with the app's resources: the list, and the controls behind the stub. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void screenLayoutInflatesListAndControls() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setContentView(R.layout.audio_list);
        assertTrue(activity.findViewById(android.R.id.list) instanceof ListView);
        ViewStub stub = (ViewStub) activity.findViewById(R.id.music_controls);
        stub.setLayoutResource(R.layout.music_controls);
        stub.inflate();
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(activity.getString(R.string.no_track),
                ((android.widget.TextView) activity.findViewById(R.id.track_title)).getText().toString());
    }
}
