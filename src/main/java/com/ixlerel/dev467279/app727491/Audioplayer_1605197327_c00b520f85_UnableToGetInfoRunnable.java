package com.ixlerel.dev467279.app727491;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a failure toast. dismissLoading is not called on this path.
 */
final class Audioplayer_1605197327_c00b520f85_UnableToGetInfoRunnable implements Runnable {
  final Audioplayer_1605197327_c00b520f85 owner;

  Audioplayer_1605197327_c00b520f85_UnableToGetInfoRunnable(Audioplayer_1605197327_c00b520f85 owner) {
    this.owner = owner;
  }
  
  @Override
  public final void run() {
    this.owner.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
  }
}
