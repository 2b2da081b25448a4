package com.ixlerel.dev467279.app727491;

final class Audioplayer_1588898760_a9fb3a6b8b_ItemDialogRunnable
        implements Runnable {
    final Audioplayer_1588898760_a9fb3a6b8b this$0;
    final AudioItem val$item;

    Audioplayer_1588898760_a9fb3a6b8b_ItemDialogRunnable(Audioplayer_1588898760_a9fb3a6b8b activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void run() {
        // Fills the same fields as the details callback, but with all metadata blank. It keeps
        // only the item's title and location.
        this.this$0.removeDialog(3);
        Audioplayer_1588898760_a9fb3a6b8b.access$5300(this.this$0);
        Audioplayer_1588898760_a9fb3a6b8b.access$5500(this.this$0);
        this.this$0.dialogTitle = this.val$item.title;
        this.this$0.dialogArtist = "";
        this.this$0.dialogAlbum = "";
        this.this$0.dialogGenre = "";
        this.this$0.dialogComment = "";
        this.this$0.dialogLocation = this.val$item.location;
        Audioplayer_1588898760_a9fb3a6b8b.access$5100(this.this$0);
        this.this$0.showingDetails = true;
        this.this$0.showDialog(2);
    }
}
