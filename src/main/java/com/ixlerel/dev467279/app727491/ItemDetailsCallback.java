/*
 * Fills the activity's track detail fields from a MediaDetails result, using empty strings when
 * none arrives, then shows dialog 2 after removing dialog 3 and ending the fetch.
 */
package com.ixlerel.dev467279.app727491;

final class ItemDetailsCallback
  implements DetailsCallback
{
  final Audioplayer_1605198502_927e0dacae outer;
  final AudioItem item;

  ItemDetailsCallback(Audioplayer_1605198502_927e0dacae activity, AudioItem item)
  {
    outer = activity;
    this.item = item;
  }

  @Override
  public final void onDetails(MediaDetails details) {
    outer.removeDialog(3);
    outer.endTrackInfoFetch();

    outer.detailsTitle = item.title;

    if (details != null) {
      outer.detailsArtist = details.artist;
      outer.detailsAlbum = details.album;
      outer.detailsGenre = details.genre;
    } else {
      outer.detailsArtist = "";
      outer.detailsAlbum = "";
      outer.detailsGenre = "";
    }
    outer.detailsComment = "";
    outer.detailsLocation = item.location;
    outer.showInfoFields();
    // detailsReady is set after the fields are filled and before dialog 2 is shown.
    outer.detailsReady = true;
    outer.scrollTrackInfoToTop();
    outer.showDialog(2);
  }
}
