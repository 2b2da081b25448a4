/*
 * Failure path of a track-info request on the 1588900435 player. It closes dialog 3 and shows a
 * long toast, and it leaves the info fields, the pending flag and endTrackInfoFetch untouched.
 */
package com.ixlerel.dev467279.app727491;

import android.widget.Toast;

final class Audioplayer_1588900435_d0ee1548ce_UnableToGetInfoRunnable implements Runnable
{
  final Audioplayer_1588900435_d0ee1548ce outer;

  Audioplayer_1588900435_d0ee1548ce_UnableToGetInfoRunnable(Audioplayer_1588900435_d0ee1548ce player)
  {
    this.outer = player;
  }

  @Override
  public final void run()
  {
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
