package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the entries of the AudioCacheMap it is given to a file of the app's private files, then broadcasts
 * SAVED, or ERROR, with the file's name.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.CYNEREN.OUMKALTHOUM.extra.AUDIO_CACHE");
        String result = "SAVED";
        try {
            ObjectOutputStream out = new ObjectOutputStream(openFileOutput(filename, MODE_PRIVATE));
            try {
                out.writeObject(cache.items);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            result = "ERROR";
        }
        Intent response = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCacheSaver.broadcast." + result);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME", filename);
        sendBroadcast(response);
    }
}
