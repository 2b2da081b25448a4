/*
 * Details callback for one AudioItem of the 1605266501 screen. It ends the fetch and writes the
 * inherited info fields from the item and the tags. It then renders them with showInfoFields, sets
 * trackInfoLoaded and opens dialog 2 scrolled to the top.
 */
package com.ixlerel.dev467279.app727491;

/**
 * Fills the info fields for one AudioItem from the fetched details, then shows dialog 2.
 */
final class Audioplayer_1605266501_81a9c6a9ab_ItemDetailsCallback implements DetailsCallback {
    /**
     * The screen this callback writes to, set once by the constructor.
     */
    final Audioplayer_1605266501_81a9c6a9ab outer;
    final AudioItem item;

    Audioplayer_1605266501_81a9c6a9ab_ItemDetailsCallback(Audioplayer_1605266501_81a9c6a9ab audioActivity, AudioItem audioItem) {
        this.outer = audioActivity;
        this.item = audioItem;
    }

    @Override
    public final void onDetails(MediaDetails details) {
        outer.removeDialog(3);
        outer.endTrackInfoFetch();
        outer.infoTitle = item.title;
        // Null details blank album, artist and genre, so the previous track's values never remain.
        // Title and location always come from the item.
        if (details != null) {
            outer.infoAlbum = details.album;
            outer.infoArtist = details.artist;
            outer.infoGenre = details.genre;
        } else {
            outer.infoAlbum = "";
            outer.infoArtist = "";
            outer.infoGenre = "";
        }
        // The comment is always blank on this path.
        outer.infoComment = "";
        outer.infoLocation = item.location;
        outer.showInfoFields();
        // Set after showInfoFields and before scrollTrackInfoToTop and showDialog(2).
        outer.trackInfoLoaded = true;
        outer.scrollTrackInfoToTop();
        outer.showDialog(2);
    }
}
