/*
 * Mutable record per track with public fields. empty returns an item with status NONE, an empty
 * fileName and zero size and position.
 */
package com.ixlerel.dev467279.app727491;

/**
 * One entry of an AudioCacheMap: the state of one track's download and of its playback.
 */
public class CacheItem {

    public enum Status {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
    }

    /**
     * True once the file is downloaded; it is then found under fileName in the cache directory.
     */
    public boolean cached;
    public Status status = Status.NONE;
    public String fileName = "";
    public int size;
    /**
     * Playback position in milliseconds.
     */
    public int position;

    /**
     * Always a new instance, so callers may change it freely.
     */
    static CacheItem empty() {
        return new CacheItem();
    }
}
