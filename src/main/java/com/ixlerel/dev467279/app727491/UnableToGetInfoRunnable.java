/*
 * Removes dialog 3 and then shows a long toast saying that track info could not be fetched.
 */
package com.ixlerel.dev467279.app727491;

import android.widget.Toast;

final class UnableToGetInfoRunnable
  implements Runnable
{
  final Audioplayer_1605198502_927e0dacae outer;

  UnableToGetInfoRunnable(Audioplayer_1605198502_927e0dacae activity)
  {
    outer = activity; }

  @Override
  public final void run() {
    outer.removeDialog(3);
    // Dialog 3 is removed first.
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
