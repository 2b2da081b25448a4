package com.ixlerel.dev467279.app727491;

import android.widget.Toast;

final class Audioplayer_1588900435_d0ee1548ce_UnableToGetInfoRunnable implements Runnable
{
  final Audioplayer_1588900435_d0ee1548ce this$0;

  Audioplayer_1588900435_d0ee1548ce_UnableToGetInfoRunnable(Audioplayer_1588900435_d0ee1548ce player)
  {
    this$0 = player;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
