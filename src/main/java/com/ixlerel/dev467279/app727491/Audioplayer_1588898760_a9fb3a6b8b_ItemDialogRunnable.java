/*
 * Shows the info dialog for an item without media details. It fills the same fields as the details
 * callback, using the item alone.
 */
package com.ixlerel.dev467279.app727491;

final class Audioplayer_1588898760_a9fb3a6b8b_ItemDialogRunnable
        implements Runnable {
    final Audioplayer_1588898760_a9fb3a6b8b outer;
    final AudioItem item;

    Audioplayer_1588898760_a9fb3a6b8b_ItemDialogRunnable(Audioplayer_1588898760_a9fb3a6b8b activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fills the same fields as the details callback, but with all metadata blank. It keeps
        // only the item's title and location.
        outer.removeDialog(3);
        outer.endTrackInfoFetch();
        // Scrolls before the fields are filled, the reverse of the details path.
        outer.scrollTrackInfoToTop();
        outer.dialogTitle = item.title;
        outer.dialogArtist = "";
        outer.dialogAlbum = "";
        outer.dialogGenre = "";
        outer.dialogComment = "";
        outer.dialogLocation = item.location;
        outer.showInfoFields();
        // The flag is set before showDialog(2), as in the details path.
        outer.showingDetails = true;
        outer.showDialog(2);
    }
}
