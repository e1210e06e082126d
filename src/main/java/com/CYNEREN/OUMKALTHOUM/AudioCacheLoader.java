package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads an AudioCacheMap from a file of the app's private files and broadcasts it with LOADED. A
 * file not written yet loads as an empty cache; one that cannot be read gives ERROR.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME");
        Intent response = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCacheLoader.broadcast.LOADED");
        AudioCacheMap cache = new AudioCacheMap();
        try {
            FileInputStream fileIn = openFileInput(filename);
            try {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                cache = new AudioCacheMap((HashMap<String, CacheItem>) in.readObject());
            } finally {
                fileIn.close();
            }
        } catch (FileNotFoundException e) {
            // Nothing saved under this name yet: the cache starts empty.
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            response.setAction("com.CYNEREN.OUMKALTHOUM.AudioCacheLoader.broadcast.ERROR");
        }
        response.addCategory(Intent.CATEGORY_DEFAULT);
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME", filename);
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUDIO_CACHE", cache);
        sendBroadcast(response);
    }
}
