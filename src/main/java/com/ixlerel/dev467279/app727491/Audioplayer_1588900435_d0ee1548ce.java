package com.ixlerel.dev467279.app727491;

/**
 * Player screen. Its track-info callbacks ($16..$19) fill the inherited info fields and infoPath,
 * and show them in the inherited info dialog.
 */
public class Audioplayer_1588900435_d0ee1548ce extends Audioplayer_1588900126_56b6878a33
{
  String lastErrorMessage;
  String infoPath;
  boolean infoDialogPending;

  static void access$5100(Audioplayer_1588900435_d0ee1548ce player)
  {
    player.showDetails(player.infoTitle, player.infoArtist, player.infoAlbum, player.infoGenre, player.infoComment, player.infoPath);
  }
}
