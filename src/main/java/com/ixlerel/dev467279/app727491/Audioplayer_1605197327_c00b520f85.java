package com.ixlerel.dev467279.app727491;

/**
 * Player screen. Its track-info callbacks ($16..$19) fill the inherited info fields and infoUrl,
 * and show them in the inherited info dialog.
 */
public class Audioplayer_1605197327_c00b520f85 extends Audioplayer_1588900126_56b6878a33 {
  String trackInfoError;
  String infoUrl;
  boolean infoAvailable;

  static void onTrackInfoLoaded(Audioplayer_1605197327_c00b520f85 owner, AudioItem item, TrackInfo trackInfo) {
    access$3300(owner, item, trackInfo);
  }

  static void dismissLoading(Audioplayer_1605197327_c00b520f85 owner) {
    access$5300(owner);
  }

  static void updateTrackDisplay(Audioplayer_1605197327_c00b520f85 owner) {
    owner.showDetails(owner.infoTitle, owner.infoArtist, owner.infoAlbum, owner.infoGenre, owner.infoComment, owner.infoUrl);
  }

  static void refreshView(Audioplayer_1605197327_c00b520f85 owner) {
    access$5500(owner);
  }
}
