package com.ixlerel.dev467279.app727491;

/**
 * Fills the info fields for one AudioItem from the fetched details, then shows dialog 2.
 */
final class Audioplayer_1605266501_81a9c6a9ab_ItemDetailsCallback implements DetailsCallback {
    final Audioplayer_1605266501_81a9c6a9ab this$0;
    final AudioItem val$a;

    Audioplayer_1605266501_81a9c6a9ab_ItemDetailsCallback(Audioplayer_1605266501_81a9c6a9ab audioActivity, AudioItem audioItem) {
        this$0 = audioActivity;
        val$a = audioItem;
    }

    @Override
    public final void onDetails(MediaDetails details) {
        this$0.removeDialog(3);
        Audioplayer_1605266501_81a9c6a9ab.access$5300(this$0);
        this$0.infoTitle = val$a.title;
        // Null details blank album, artist and genre, so the previous track's values never remain.
        // Title and location always come from the item.
        if (details != null) {
            this$0.infoAlbum = details.album;
            this$0.infoArtist = details.artist;
            this$0.infoGenre = details.genre;
        } else {
            this$0.infoAlbum = "";
            this$0.infoArtist = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoLocation = val$a.location;
        Audioplayer_1605266501_81a9c6a9ab.access$5100(this$0);
        // Set after access$5100 and before access$5500 and showDialog(2).
        this$0.trackInfoLoaded = true;
        Audioplayer_1605266501_81a9c6a9ab.access$5500(this$0);
        this$0.showDialog(2);
    }
}
