/*
 * Binds one AudioItem to a resolver callback. Track info reaches the 1588900435 player paired with
 * the item it was made for, and some error messages are kept.
 */
package com.ixlerel.dev467279.app727491;

/**
 * Receives track info or an error for the captured item and passes it to the player.
 */
final class Audioplayer_1588900435_d0ee1548ce_ItemPlayerCallback implements ItemResolver.PlayerCallback
{
  final Audioplayer_1588900435_d0ee1548ce outer;
  final AudioItem item;

  Audioplayer_1588900435_d0ee1548ce_ItemPlayerCallback(Audioplayer_1588900435_d0ee1548ce player, AudioItem item)
  {
    this.outer = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // The item captured at construction is passed along, so each result stays tied to the item
    // this callback was built for.
    outer.showTrackInfo(item, trackInfo);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 record the message. Other codes are dropped.
    if ((code == -3) || (code == -1))
      outer.lastErrorMessage = message;
  }
}
