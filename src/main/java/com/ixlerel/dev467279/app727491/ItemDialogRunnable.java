package com.ixlerel.dev467279.app727491;

/**
 * Same sequence as ItemDetailsCallback but without details, so only the title and location are
 * filled. Here scrollTrackInfoToTop runs before the fields are set.
 */
final class ItemDialogRunnable
  implements Runnable
{
  final Audioplayer_1605198502_927e0dacae outer;
  final AudioItem item;

  ItemDialogRunnable(Audioplayer_1605198502_927e0dacae activity, AudioItem item)
  {
    outer = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    outer.removeDialog(3);
    outer.endTrackInfoFetch();
    outer.scrollTrackInfoToTop();
    outer.detailsTitle = item.title;
    outer.detailsArtist = "";
    outer.detailsAlbum = "";
    outer.detailsGenre = "";
    outer.detailsComment = "";
    outer.detailsLocation = item.location;
    outer.showInfoFields();
    outer.detailsReady = true;
    outer.showDialog(2);
  }
}
