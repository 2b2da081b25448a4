/*
 * Runnable for one AudioItem of the 1605197327 screen. It ends the fetch, scrolls, fills the
 * owner's fields from the item, renders them and opens dialog 2.
 */
package com.ixlerel.dev467279.app727491;

/**
 * Fallback when no details are fetched. Only the title and url come from the item, and the other
 * fields are emptied.
 */
final class Audioplayer_1605197327_c00b520f85_ItemDialogRunnable implements Runnable {
  final Audioplayer_1605197327_c00b520f85 owner;
  final AudioItem item;

  Audioplayer_1605197327_c00b520f85_ItemDialogRunnable(Audioplayer_1605197327_c00b520f85 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void run() {
    // Unlike the details path, the view is refreshed here before the info fields are filled.
    this.owner.removeDialog(3);
    this.owner.endTrackInfoFetch();
    this.owner.scrollTrackInfoToTop();
    this.owner.infoTitle = this.item.title;
    this.owner.infoGenre = "";
    this.owner.infoAlbum = "";
    this.owner.infoArtist = "";
    this.owner.infoComment = "";
    this.owner.infoUrl = this.item.location;
    this.owner.showInfoFields();
    // The info is marked available even though only the title and url are known, just as on the
    // details path.
    this.owner.infoAvailable = true;
    this.owner.showDialog(2);
  }
}
