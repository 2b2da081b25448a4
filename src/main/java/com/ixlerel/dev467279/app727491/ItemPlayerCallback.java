/*
 * Hands track info for its item to the activity, and stores an error message only for codes -3 and
 * -1; any other code is ignored.
 */
package com.ixlerel.dev467279.app727491;

final class ItemPlayerCallback
  implements ItemResolver.PlayerCallback
{
  final Audioplayer_1605198502_927e0dacae outer;
  final AudioItem item;

  ItemPlayerCallback(Audioplayer_1605198502_927e0dacae activity, AudioItem item)
  {
    outer = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    outer.showTrackInfo(item, trackInfo);
  }

  @Override
  public final void onError(String message, int code) {
    if ((code == -3) || (code == -1))
      outer.errorMessage = message;
  }
}
