/*
 * Handles the media details found for one item. It closes dialog 3, ends the fetch and fills the
 * screen's six dialog fields from the item and the details. It then marks showingDetails, scrolls
 * the info view to the top and shows dialog 2.
 */
package com.ixlerel.dev467279.app727491;

final class Audioplayer_1588898760_a9fb3a6b8b_ItemDetailsCallback
        implements DetailsCallback {
    final Audioplayer_1588898760_a9fb3a6b8b outer;
    final AudioItem item;

    /**
     * Keeps the activity and the item for the later callback; the item supplies the title and
     * location.
     */
    Audioplayer_1588898760_a9fb3a6b8b_ItemDetailsCallback(Audioplayer_1588898760_a9fb3a6b8b activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onDetails(MediaDetails details) {
        // Dialog 3 is removed before dialog 2 is shown. The dialog fields are all filled first, so
        // dialog 2 is built from them.
        outer.removeDialog(3);
        outer.endTrackInfoFetch();
        outer.dialogTitle = item.title;
        // If there are no details, artist, album and genre are blank instead of null. The comment
        // is always cleared.
        if (details != null) {
            outer.dialogArtist = details.artist;
            outer.dialogAlbum = details.album;
            outer.dialogGenre = details.genre;
        } else {
            outer.dialogArtist = "";
            outer.dialogAlbum = "";
            outer.dialogGenre = "";
        }
        outer.dialogComment = "";
        // The location always comes from the item, whether or not details arrived.
        outer.dialogLocation = item.location;
        outer.showInfoFields();
        outer.showingDetails = true;
        outer.scrollTrackInfoToTop();
        outer.showDialog(2);
    }
}
