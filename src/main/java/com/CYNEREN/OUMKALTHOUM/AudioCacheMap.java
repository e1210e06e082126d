package com.CYNEREN.OUMKALTHOUM;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;

/**
 * The AudioCache held in memory. It goes to AudioCacheSaver and comes back from AudioCacheLoader
 * as a Parcelable; its entries are kept in the cache files as a serialized map. The screens' cache
 * tasks call it off the UI thread, so its methods are synchronized.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    final HashMap<String, CacheItem> items;
    private CacheCallback listener;

    public AudioCacheMap() {
        this(new HashMap<String, CacheItem>());
    }

    AudioCacheMap(HashMap<String, CacheItem> items) {
        this.items = items;
    }

    /** The entry for uri; a setter on an unknown uri adds it. */
    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    /** The app's cache folder on external storage, the one Context.getExternalCacheDir names. */
    @Override
    public String getCacheDirPath() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.CYNEREN.OUMKALTHOUM/cache").getPath();
    }

    @Override
    public synchronized void setListener(CacheCallback listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setLength(String uri, int length) {
        entry(uri).length = length;
    }

    @Override
    public synchronized void setLengthAndStatus(String uri, int length, CacheState status) {
        entry(uri).length = length;
        setStatus(uri, status);
    }

    @Override
    public synchronized void setStatus(String uri, CacheState status) {
        entry(uri).state = status;
        if (listener != null)
            listener.onStatusChange(uri, status);
    }

    @Override
    public synchronized void setPath(String uri, String path) {
        entry(uri).path = path;
    }

    @Override
    public synchronized void setCached(String uri, boolean cached) {
        entry(uri).cached = cached;
    }

    @Override
    public synchronized boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized boolean isCached(String uri) {
        return getItem(uri).cached;
    }

    @Override
    public synchronized CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    @Override
    public synchronized String getPath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public synchronized String getFileName(String uri) {
        return new File(getPath(uri)).getName();
    }

    /**
     * A path in the cache folder that no file holds yet, named after the uri's hash, so that a
     * reload never writes over the file being played.
     */
    @Override
    public String generatePath(String uri) {
        String name = Integer.toHexString(uri.hashCode());
        File file = new File(getCacheDirPath(), name);
        for (int n = 1; file.exists(); n++)
            file = new File(getCacheDirPath(), name + "-" + n);
        return file.getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(items);
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @SuppressWarnings("unchecked")
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            return new AudioCacheMap((HashMap<String, CacheItem>) in.readSerializable());
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
