package com.ixlerel.dev467279.app727491;

final class ItemDetailsCallback
  implements DetailsCallback
{
  final Audioplayer_1605198502_927e0dacae outer;
  final AudioItem item;

  ItemDetailsCallback(Audioplayer_1605198502_927e0dacae paramActivity, AudioItem paramAudioItem)
  {
    outer = paramActivity;
    item = paramAudioItem;
  }

  @Override
  public final void onDetails(MediaDetails paramMediaDetails) {
    // Dialog 3 is removed before dialog 2 is shown with the collected details.
    outer.removeDialog(3);
    Audioplayer_1605198502_927e0dacae.access$5300(outer);

    outer.detailsTitle = item.title;

    if (paramMediaDetails != null) {
      outer.detailsArtist = paramMediaDetails.artist;
      outer.detailsAlbum = paramMediaDetails.album;
      outer.detailsGenre = paramMediaDetails.genre;
    } else {
      // With no details the fields are blanked, so values from a previously shown item do not
      // remain.
      outer.detailsArtist = "";
      outer.detailsAlbum = "";
      outer.detailsGenre = "";
    }
    outer.detailsComment = "";
    outer.detailsLocation = item.location;
    Audioplayer_1605198502_927e0dacae.access$5100(outer);
    // detailsReady is set before dialog 2 is shown.
    outer.detailsReady = true;
    Audioplayer_1605198502_927e0dacae.access$5500(outer);
    outer.showDialog(2);
  }
}
