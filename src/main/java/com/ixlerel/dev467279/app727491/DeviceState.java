/*
 * Two static availability checks: external storage mounted, and network, the latter delegated to
 * NetworkUtils.
 */
package com.ixlerel.dev467279.app727491;

import android.os.Environment;

public class DeviceState {

    /**
     * True when the external storage that holds the audio cache is mounted for writing.
     */
    static boolean isStorageAvailable() {
        // Only MEDIA_MOUNTED counts; a read-only mount or any other state returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static boolean isNetworkAvailable() {
        return NetworkUtils.isAvailable();
    }
}
