package com.ixlerel.dev467279.app727491;

final class Audioplayer_1588900126_56b6878a33_ItemDialogRunnable implements Runnable { final Audioplayer_1588900126_56b6878a33 this$0; final AudioItem val$item;
Audioplayer_1588900126_56b6878a33_ItemDialogRunnable(Audioplayer_1588900126_56b6878a33 paramAudioplayer_1588900126_56b6878a33, AudioItem paramAudioItem) {
this.this$0 = paramAudioplayer_1588900126_56b6878a33; this.val$item = paramAudioItem; }


@Override
public final void run() {
this.this$0.removeDialog(3);
Audioplayer_1588900126_56b6878a33.access$5300(this.this$0);
Audioplayer_1588900126_56b6878a33.access$5500(this.this$0);
this.this$0.infoTitle = this.val$item.title;
this.this$0.infoArtist = "";
this.this$0.infoAlbum = "";
this.this$0.infoGenre = "";
this.this$0.infoComment = "";
this.this$0.infoLocation = this.val$item.location;
Audioplayer_1588900126_56b6878a33.access$5100(this.this$0);
this.this$0.showingInfoDialog = true;
this.this$0.showDialog(2);
}
}
