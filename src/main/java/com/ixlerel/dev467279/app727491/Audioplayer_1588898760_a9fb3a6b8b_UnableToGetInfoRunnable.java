/*
 * Covers a lookup with no usable item: dialog 3 is closed and a long toast with the
 * unable-to-get-track-info text is shown in its place.
 */
package com.ixlerel.dev467279.app727491;

import android.widget.Toast;

final class Audioplayer_1588898760_a9fb3a6b8b_UnableToGetInfoRunnable
        implements Runnable {
    final Audioplayer_1588898760_a9fb3a6b8b outer;

    Audioplayer_1588898760_a9fb3a6b8b_UnableToGetInfoRunnable(Audioplayer_1588898760_a9fb3a6b8b activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
