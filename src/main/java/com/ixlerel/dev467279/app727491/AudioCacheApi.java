/*
 * Declares the listener through which the cache reports status changes.
 */
package com.ixlerel.dev467279.app727491;

/**
 * The audio cache as seen by its users.
 */
public interface AudioCacheApi {

    interface StatusListener {
        void onStatusChanged(String file, CacheItem.Status status);
    }
}
