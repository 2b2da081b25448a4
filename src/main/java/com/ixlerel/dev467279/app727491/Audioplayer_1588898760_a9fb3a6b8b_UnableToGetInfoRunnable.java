package com.ixlerel.dev467279.app727491;

import android.widget.Toast;

final class Audioplayer_1588898760_a9fb3a6b8b_UnableToGetInfoRunnable
        implements Runnable {
    final Audioplayer_1588898760_a9fb3a6b8b this$0;

    Audioplayer_1588898760_a9fb3a6b8b_UnableToGetInfoRunnable(Audioplayer_1588898760_a9fb3a6b8b activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG. Dialog 3 is removed first.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
