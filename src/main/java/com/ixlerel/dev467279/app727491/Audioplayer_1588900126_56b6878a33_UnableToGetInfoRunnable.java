package com.ixlerel.dev467279.app727491;

import android.widget.Toast;

final class Audioplayer_1588900126_56b6878a33_UnableToGetInfoRunnable implements Runnable { final Audioplayer_1588900126_56b6878a33 this$0;
Audioplayer_1588900126_56b6878a33_UnableToGetInfoRunnable(Audioplayer_1588900126_56b6878a33 paramAudioplayer_1588900126_56b6878a33) {
this.this$0 = paramAudioplayer_1588900126_56b6878a33; }


@Override
public final void run() {
// When track info cannot be fetched, dialog 3 is dropped and a long toast is shown instead of
// dialog 2.
this.this$0.removeDialog(3);
Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
}
}
