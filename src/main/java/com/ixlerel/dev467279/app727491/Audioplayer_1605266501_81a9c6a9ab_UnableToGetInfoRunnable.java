package com.ixlerel.dev467279.app727491;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports failure, leaving the info fields and trackInfoLoaded untouched.
 */
final class Audioplayer_1605266501_81a9c6a9ab_UnableToGetInfoRunnable implements Runnable {
    final Audioplayer_1605266501_81a9c6a9ab this$0;

    Audioplayer_1605266501_81a9c6a9ab_UnableToGetInfoRunnable(Audioplayer_1605266501_81a9c6a9ab audioActivity) {
        this$0 = audioActivity;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
