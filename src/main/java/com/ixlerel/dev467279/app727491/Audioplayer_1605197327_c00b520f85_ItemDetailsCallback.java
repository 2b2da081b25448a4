/*
 * Details callback for one AudioItem on the 1605197327 screen. After a fetch it writes the item's
 * title and location and the tags into the owner, marks the info available and opens dialog 2.
 */
package com.ixlerel.dev467279.app727491;

/**
 * Fills the owner's info fields from media details, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1605197327_c00b520f85_ItemDetailsCallback implements DetailsCallback {
  final Audioplayer_1605197327_c00b520f85 owner;
  final AudioItem item;

  Audioplayer_1605197327_c00b520f85_ItemDetailsCallback(Audioplayer_1605197327_c00b520f85 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void onDetails(MediaDetails details) {
    this.owner.removeDialog(3);
    this.owner.endTrackInfoFetch();
    // The title always comes from the item, so a null details still yields a titled dialog.
    this.owner.infoTitle = this.item.title;
    // Without details, the fields are reset to empty strings so values from an earlier track are
    // not shown.
    if (details != null) {
      this.owner.infoArtist = details.artist;
      this.owner.infoAlbum = details.album;
      this.owner.infoGenre = details.genre;
    } else {
      this.owner.infoGenre = "";
      this.owner.infoAlbum = "";
      this.owner.infoArtist = "";
    } 
    this.owner.infoComment = "";
    // The item's location goes into infoUrl, which showInfoFields passes to showDetails.
    this.owner.infoUrl = this.item.location;
    this.owner.showInfoFields();
    // Set after showInfoFields and before scrollTrackInfoToTop.
    this.owner.infoAvailable = true;
    this.owner.scrollTrackInfoToTop();
    this.owner.showDialog(2);
  }
}
