package com.ixlerel.dev467279.app727491;

/**
 * Player screen. Its track-info callbacks (ItemPlayerCallback, ItemDetailsCallback,
 * ItemDialogRunnable, UnableToGetInfoRunnable) fill the fields below and show them in the inherited
 * info dialog.
 */
public class Audioplayer_1605198502_927e0dacae extends Audioplayer_1588900126_56b6878a33
{
  String detailsTitle;
  String detailsArtist;
  String detailsAlbum;
  String detailsGenre;
  String detailsComment;
  String detailsLocation;
  boolean detailsReady;

  static void access$5100(Audioplayer_1605198502_927e0dacae paramActivity)
  {
    paramActivity.showDetails(paramActivity.detailsTitle, paramActivity.detailsArtist, paramActivity.detailsAlbum,
        paramActivity.detailsGenre, paramActivity.detailsComment, paramActivity.detailsLocation);
  }
}
