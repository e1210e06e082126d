/*
 * Runs SetRingtoneService's handler directly for one asset track under each of the three
 * RingtoneManager types. For each type it checks the broadcast sent and the sound the platform now
 * reports as default, comparing its byte count with the asset's. A track missing from the folder
 * must end in the ERROR broadcast instead.
 */
package com.CYNEREN.OUMKALTHOUM;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An asset track becomes the default ringtone, notification or alarm sound; a missing one an ERROR. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String FOLDER = "Audio121107/playlist_578173_608504_121107";

    /**
     * Builds the service's intent from an ASSET item, the asset folder it lives in and a ringtone
     * type; onHandleIntent then runs synchronously on the test thread.
     */
    private void set(String uri, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetRingtoneService.class);
        intent.putExtra(SetRingtoneService.AUDIO_ITEM, new AudioItem(uri, "Tone", "", StreamType.ASSET));
        intent.putExtra(SetRingtoneService.AUDIO_FOLDER, FOLDER);
        intent.putExtra(SetRingtoneService.RINGTONE_TYPE, type);
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, because earlier passes of the loop leave theirs in
        // the list.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void setsEachKindOfSoundOrReportsAnError() throws Exception {
        // Robolectric's type map starts empty; a device knows ogg.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("ogg", "audio/ogg");
        Context context = RuntimeEnvironment.getApplication();
        // The asset stream's available() gives its length here, which is used as the expected size
        // of the stored sound.
        int toneLength = context.getAssets().open(FOLDER + "/track1.ogg").available();
        for (int type : new int[] { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM }) {
            set("track1.ogg", type);
            assertEquals(SetRingtoneService.RINGTONE_SET, lastBroadcast());
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(context, type);
            // The new default uri must open to content of the same length, which shows the track's
            // bytes were stored and not just a uri.
            assertEquals(toneLength, context.getContentResolver().openInputStream(sound).available());
        }
        set("missing.ogg", RingtoneManager.TYPE_ALARM);
        assertEquals(SetRingtoneService.ERROR, lastBroadcast());
    }
}
