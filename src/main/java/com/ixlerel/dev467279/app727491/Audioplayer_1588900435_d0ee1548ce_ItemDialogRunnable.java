package com.ixlerel.dev467279.app727491;

final class Audioplayer_1588900435_d0ee1548ce_ItemDialogRunnable implements Runnable
{
  final Audioplayer_1588900435_d0ee1548ce this$0;
  final AudioItem val$item;

  Audioplayer_1588900435_d0ee1548ce_ItemDialogRunnable(Audioplayer_1588900435_d0ee1548ce player, AudioItem item)
  {
    this$0 = player;
    val$item = item;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Audioplayer_1588900435_d0ee1548ce.access$5300(this$0);
    Audioplayer_1588900435_d0ee1548ce.access$5500(this$0);
    this$0.infoTitle = val$item.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoGenre = "";
    this$0.infoComment = "";
    this$0.infoPath = val$item.location;
    Audioplayer_1588900435_d0ee1548ce.access$5100(this$0);
    // The pending flag must be set before showDialog(2).
    this$0.infoDialogPending = true;
    this$0.showDialog(2);
  }
}
