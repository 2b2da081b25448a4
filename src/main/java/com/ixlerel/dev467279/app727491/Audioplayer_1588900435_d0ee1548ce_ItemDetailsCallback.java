package com.ixlerel.dev467279.app727491;

/**
 * Fills the player's info fields for the captured item from loaded details, then shows dialog 2.
 */
final class Audioplayer_1588900435_d0ee1548ce_ItemDetailsCallback implements DetailsCallback
{
  final Audioplayer_1588900435_d0ee1548ce this$0;
  final AudioItem val$item;

  Audioplayer_1588900435_d0ee1548ce_ItemDetailsCallback(Audioplayer_1588900435_d0ee1548ce player, AudioItem item)
  {
    this$0 = player;
    val$item = item;
  }

  @Override
  public final void onDetails(MediaDetails details)
  {
    // Dialog 3 is removed before dialog 2 is shown.
    this$0.removeDialog(3);
    Audioplayer_1588900435_d0ee1548ce.access$5300(this$0);
    this$0.infoTitle = val$item.title;
    // Null details leave artist, album and genre empty. The comment is always empty.
    if (details != null)
    {
      this$0.infoArtist = details.artist;
      this$0.infoAlbum = details.album;
      this$0.infoGenre = details.genre;
    }
    else
    {
      this$0.infoArtist = "";
      this$0.infoAlbum = "";
      this$0.infoGenre = "";
    }
    this$0.infoComment = "";
    this$0.infoPath = val$item.location;
    Audioplayer_1588900435_d0ee1548ce.access$5100(this$0);
    // The pending flag is set before dialog 2 is shown.
    this$0.infoDialogPending = true;
    Audioplayer_1588900435_d0ee1548ce.access$5500(this$0);
    this$0.showDialog(2);
  }
}
