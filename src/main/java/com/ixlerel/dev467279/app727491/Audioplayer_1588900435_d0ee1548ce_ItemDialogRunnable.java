/*
 * Fallback for one AudioItem when no details exist. It fills the 1588900435 player's info fields
 * from the item alone, blanks artist, album, genre and comment, and opens dialog 2.
 */
package com.ixlerel.dev467279.app727491;

final class Audioplayer_1588900435_d0ee1548ce_ItemDialogRunnable implements Runnable
{
  final Audioplayer_1588900435_d0ee1548ce outer;
  final AudioItem item;

  Audioplayer_1588900435_d0ee1548ce_ItemDialogRunnable(Audioplayer_1588900435_d0ee1548ce player, AudioItem item)
  {
    this.outer = player;
    this.item = item;
  }

  @Override
  public final void run()
  {
    outer.removeDialog(3);
    outer.endTrackInfoFetch();
    // This path scrolls before the fields change, whereas the details callback scrolls after
    // showInfoFields.
    outer.scrollTrackInfoToTop();
    outer.infoTitle = item.title;
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoGenre = "";
    outer.infoComment = "";
    outer.infoPath = item.location;
    outer.showInfoFields();
    // The pending flag must be set before showDialog(2).
    outer.infoDialogPending = true;
    outer.showDialog(2);
  }
}
