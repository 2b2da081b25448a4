package com.ixlerel.dev467279.app727491;

import android.widget.Toast;

final class UnableToGetInfoRunnable
  implements Runnable
{
  final Audioplayer_1605198502_927e0dacae outer;

  UnableToGetInfoRunnable(Audioplayer_1605198502_927e0dacae paramAudioplayer_1605198502_927e0dacae)
  {
    // The only state is the activity, since no item is involved.
    outer = paramAudioplayer_1605198502_927e0dacae; }

  @Override
  public final void run() {
    outer.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first.
    Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
  }
}
