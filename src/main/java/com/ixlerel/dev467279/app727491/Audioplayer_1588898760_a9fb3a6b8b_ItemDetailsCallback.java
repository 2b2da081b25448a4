package com.ixlerel.dev467279.app727491;

final class Audioplayer_1588898760_a9fb3a6b8b_ItemDetailsCallback
        implements DetailsCallback {
    final Audioplayer_1588898760_a9fb3a6b8b this$0;
    final AudioItem val$item;

    Audioplayer_1588898760_a9fb3a6b8b_ItemDetailsCallback(Audioplayer_1588898760_a9fb3a6b8b activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onDetails(MediaDetails details) {
        // Dialog 3 is removed before dialog 2 is shown. The dialog fields are all filled first, so
        // dialog 2 is built from them.
        this.this$0.removeDialog(3);
        Audioplayer_1588898760_a9fb3a6b8b.access$5300(this.this$0);
        this.this$0.dialogTitle = this.val$item.title;
        // If there are no details, artist, album and genre are blank instead of null. The comment
        // is always cleared.
        if (details != null) {
            this.this$0.dialogArtist = details.artist;
            this.this$0.dialogAlbum = details.album;
            this.this$0.dialogGenre = details.genre;
        } else {
            this.this$0.dialogArtist = "";
            this.this$0.dialogAlbum = "";
            this.this$0.dialogGenre = "";
        }
        this.this$0.dialogComment = "";
        this.this$0.dialogLocation = this.val$item.location;
        Audioplayer_1588898760_a9fb3a6b8b.access$5100(this.this$0);
        this.this$0.showingDetails = true;
        Audioplayer_1588898760_a9fb3a6b8b.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
