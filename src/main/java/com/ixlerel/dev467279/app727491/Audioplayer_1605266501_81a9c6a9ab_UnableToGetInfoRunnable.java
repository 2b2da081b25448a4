/*
 * Failure runnable for the 1605266501 screen. It holds no item, and it does not call
 * endTrackInfoFetch, unlike the two fill paths.
 */
package com.ixlerel.dev467279.app727491;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports failure, leaving the info fields and trackInfoLoaded untouched.
 */
final class Audioplayer_1605266501_81a9c6a9ab_UnableToGetInfoRunnable implements Runnable {
    final Audioplayer_1605266501_81a9c6a9ab outer;

    Audioplayer_1605266501_81a9c6a9ab_UnableToGetInfoRunnable(Audioplayer_1605266501_81a9c6a9ab audioActivity) {
        this.outer = audioActivity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
