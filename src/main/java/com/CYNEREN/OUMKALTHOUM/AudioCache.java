package com.CYNEREN.OUMKALTHOUM;

/**
 * The cache of downloaded tracks, keyed by each track's URI. AudioCacheMap holds it and
 * AudioCacheService forwards to one.
 */
public interface AudioCache {
    CacheItem getItem(String uri);

    String getCacheDirPath();

    void setListener(CacheCallback listener);

    void setLength(String uri, int length);

    void setLengthAndStatus(String uri, int length, CacheState status);

    void setStatus(String uri, CacheState status);

    void setPath(String uri, String path);

    void setCached(String uri, boolean cached);

    boolean hasItem(String uri);

    boolean isCached(String uri);

    CacheState getStatus(String uri);

    String getPath(String uri);

    String getFileName(String uri);

    String generatePath(String uri);
}
