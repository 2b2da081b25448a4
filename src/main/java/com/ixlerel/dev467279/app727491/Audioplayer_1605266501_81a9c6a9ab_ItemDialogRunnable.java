/*
 * Runnable for one AudioItem of the 1605266501 screen, used when no details are fetched. It closes
 * dialog 3, ends the fetch, fills the inherited info fields from the item and opens dialog 2.
 */
package com.ixlerel.dev467279.app727491;

/**
 * Fills the info fields from the item alone, with every detail field blank.
 */
final class Audioplayer_1605266501_81a9c6a9ab_ItemDialogRunnable implements Runnable {
    final Audioplayer_1605266501_81a9c6a9ab outer;
    final AudioItem item;

    Audioplayer_1605266501_81a9c6a9ab_ItemDialogRunnable(Audioplayer_1605266501_81a9c6a9ab audioActivity, AudioItem audioItem) {
        this.outer = audioActivity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.endTrackInfoFetch();
        // Unlike the details callback, scrollTrackInfoToTop runs here before the fields are filled.
        outer.scrollTrackInfoToTop();
        outer.infoTitle = item.title;
        outer.infoAlbum = "";
        outer.infoArtist = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoLocation = item.location;
        outer.showInfoFields();
        // Set even though the tags are blank, just as in the details callback.
        outer.trackInfoLoaded = true;
        outer.showDialog(2);
    }
}
