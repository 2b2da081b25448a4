package com.ixlerel.dev467279.app727491;

/**
 * Same sequence as ItemDetailsCallback but without details, so only the title and location are
 * filled. Here access$5500 runs before the fields are set.
 */
final class ItemDialogRunnable
  implements Runnable
{
  final Audioplayer_1605198502_927e0dacae outer;
  final AudioItem item;

  ItemDialogRunnable(Audioplayer_1605198502_927e0dacae paramActivity, AudioItem paramAudioItem)
  {
    outer = paramActivity;
    item = paramAudioItem;
  }

  @Override
  public final void run() {
    outer.removeDialog(3);
    Audioplayer_1605198502_927e0dacae.access$5300(outer);
    Audioplayer_1605198502_927e0dacae.access$5500(outer);
    outer.detailsTitle = item.title;
    outer.detailsArtist = "";
    outer.detailsAlbum = "";
    outer.detailsGenre = "";
    outer.detailsComment = "";
    outer.detailsLocation = item.location;
    Audioplayer_1605198502_927e0dacae.access$5100(outer);
    outer.detailsReady = true;
    outer.showDialog(2);
  }
}
