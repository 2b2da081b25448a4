package com.ixlerel.dev467279.app727491;

/**
 * Binds resolver results to one activity and one item.
 */
final class ItemPlayerCallback
  implements ItemResolver.PlayerCallback
{
  final Audioplayer_1605198502_927e0dacae outer;
  final AudioItem item;

  ItemPlayerCallback(Audioplayer_1605198502_927e0dacae paramActivity, AudioItem paramAudioItem)
  {
    outer = paramActivity;
    item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo) {
    Audioplayer_1605198502_927e0dacae.access$3300(outer, item, paramTrackInfo);
  }

  @Override
  public final void onError(String paramString, int paramInt) {
    // Only codes -3 and -1 are kept as the error message. Other codes are ignored.
    if ((paramInt == -3) || (paramInt == -1))
      outer.errorMessage = paramString;
  }
}
