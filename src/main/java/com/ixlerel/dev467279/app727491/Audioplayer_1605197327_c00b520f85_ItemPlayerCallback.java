/*
 * Resolver callback for the 1605197327 screen. Track info goes to the owner's showTrackInfo with
 * the captured item, and some error messages are kept in trackInfoError.
 */
package com.ixlerel.dev467279.app727491;

/**
 * Track-info callback bound to one owner and item. Results are forwarded to the owner.
 */
final class Audioplayer_1605197327_c00b520f85_ItemPlayerCallback implements ItemResolver.PlayerCallback {
  final Audioplayer_1605197327_c00b520f85 owner;
  final AudioItem item;

  Audioplayer_1605197327_c00b520f85_ItemPlayerCallback(Audioplayer_1605197327_c00b520f85 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // Passes the item captured at construction, so each result is tied to the item this callback
    // was created for.
    this.owner.showTrackInfo(this.item, trackInfo);
  }
  
  @Override
  public final void onError(String message, int code) {
    // Only codes -3 and -1 record a message for the owner. All other error codes are dropped.
    if (code == -3 || code == -1)
      this.owner.trackInfoError = message; 
  }
}
