/*
 * Failure runnable for the 1605197327 screen, built from the owner alone with no item.
 */
package com.ixlerel.dev467279.app727491;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a failure toast. endTrackInfoFetch is not called on this path.
 */
final class Audioplayer_1605197327_c00b520f85_UnableToGetInfoRunnable implements Runnable {
  final Audioplayer_1605197327_c00b520f85 owner;

  Audioplayer_1605197327_c00b520f85_UnableToGetInfoRunnable(Audioplayer_1605197327_c00b520f85 owner) {
    this.owner = owner;
  }
  
  @Override
  public final void run() {
    this.owner.removeDialog(3);
    // The owner activity serves as the Context of the long toast.
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
