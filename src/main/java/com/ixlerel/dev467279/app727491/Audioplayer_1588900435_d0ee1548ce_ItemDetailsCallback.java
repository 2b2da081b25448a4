/*
 * Handles loaded details for one AudioItem on the 1588900435 player. It closes dialog 3 and ends
 * the fetch, then copies the item's title and location and the tags from details into the player's
 * info fields. Finally it renders those fields and opens dialog 2, scrolled to the top.
 */
package com.ixlerel.dev467279.app727491;

/**
 * Fills the player's info fields for the captured item from loaded details, then shows dialog 2.
 */
final class Audioplayer_1588900435_d0ee1548ce_ItemDetailsCallback implements DetailsCallback
{
  /**
   * Player whose info fields and dialogs this callback writes; it is set once by the constructor.
   */
  final Audioplayer_1588900435_d0ee1548ce outer;
  final AudioItem item;

  Audioplayer_1588900435_d0ee1548ce_ItemDetailsCallback(Audioplayer_1588900435_d0ee1548ce player, AudioItem item)
  {
    this.outer = player;
    this.item = item;
  }

  @Override
  public final void onDetails(MediaDetails details)
  {
    // Dialog 3 is removed before dialog 2 is shown.
    outer.removeDialog(3);
    outer.endTrackInfoFetch();
    // The title always comes from the item, so even a null details still gives a titled dialog.
    outer.infoTitle = item.title;
    // Null details leave artist, album and genre empty. The comment is always empty.
    if (details != null)
    {
      outer.infoArtist = details.artist;
      outer.infoAlbum = details.album;
      outer.infoGenre = details.genre;
    }
    else
    {
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoGenre = "";
    }
    outer.infoComment = "";
    // The path is the item's location whether or not details arrived.
    outer.infoPath = item.location;
    outer.showInfoFields();
    // The pending flag is set before dialog 2 is shown.
    outer.infoDialogPending = true;
    outer.scrollTrackInfoToTop();
    outer.showDialog(2);
  }
}
