package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the default ringtone, notification or alarm sound: copies it into the public
 * Ringtones, Notifications or Alarms folder of external storage through the media store and makes
 * the copy RingtoneManager's default, then broadcasts RINGTONE_SET, or ERROR when a step fails.
 */
public class SetRingtoneService extends IntentService {
    static final String AUDIO_ITEM = "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM";
    static final String AUDIO_FOLDER = "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER";
    static final String RINGTONE_TYPE = "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE";
    static final String RINGTONE_SET = "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET";
    static final String ERROR = "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String action = ERROR;
        try {
            setSound(item, folder, type);
            action = RINGTONE_SET;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent(action));
    }

    /**
     * Copies the asset folder/uri, or the remote file at the item's URL, keeping the URI's file
     * name, registers it as a sound of the given type and makes it that type's default.
     */
    private void setSound(AudioItem item, String folder, int type) throws IOException {
        String uri = item.getUri();
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        String kind = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        InputStream in = item.isAsset()
                ? getAssets().open(folder != null && !"".equals(folder) ? folder + "/" + uri : uri)
                : new URL(uri).openStream();
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            File file = null;
            if (Build.VERSION.SDK_INT >= 29) {
                // Scoped storage: the media store places the file and hands out its stream.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, kind);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(kind);
                dir.mkdirs();
                file = new File(dir, name);
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            }
            Uri sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (sound == null) {
                throw new IOException("the media store refused " + name);
            }
            OutputStream out = file != null ? new FileOutputStream(file) : getContentResolver().openOutputStream(sound);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        } finally {
            in.close();
        }
    }
}
