package com.ixlerel.dev467279.app727491;

/**
 * Fills the info fields from the item alone, with every detail field blank.
 */
final class Audioplayer_1605266501_81a9c6a9ab_ItemDialogRunnable implements Runnable {
    final Audioplayer_1605266501_81a9c6a9ab this$0;
    final AudioItem val$a;

    Audioplayer_1605266501_81a9c6a9ab_ItemDialogRunnable(Audioplayer_1605266501_81a9c6a9ab audioActivity, AudioItem audioItem) {
        this$0 = audioActivity;
        val$a = audioItem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1605266501_81a9c6a9ab.access$5300(this$0);
        // Unlike the details callback, access$5500 runs here before the fields are filled.
        Audioplayer_1605266501_81a9c6a9ab.access$5500(this$0);
        this$0.infoTitle = val$a.title;
        this$0.infoAlbum = "";
        this$0.infoArtist = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoLocation = val$a.location;
        Audioplayer_1605266501_81a9c6a9ab.access$5100(this$0);
        this$0.trackInfoLoaded = true;
        this$0.showDialog(2);
    }
}
