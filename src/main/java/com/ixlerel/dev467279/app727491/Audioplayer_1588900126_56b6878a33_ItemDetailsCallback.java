package com.ixlerel.dev467279.app727491;

final class Audioplayer_1588900126_56b6878a33_ItemDetailsCallback implements DetailsCallback { final Audioplayer_1588900126_56b6878a33 this$0; final AudioItem val$item;
Audioplayer_1588900126_56b6878a33_ItemDetailsCallback(Audioplayer_1588900126_56b6878a33 paramAudioplayer_1588900126_56b6878a33, AudioItem paramAudioItem) {
this.this$0 = paramAudioplayer_1588900126_56b6878a33; this.val$item = paramAudioItem; }


@Override
public final void onDetails(MediaDetails trackDetails) {
// Swaps dialog 3 for dialog 2, filled in from the item and its metadata.
this.this$0.removeDialog(3);
Audioplayer_1588900126_56b6878a33.access$5300(this.this$0);
this.this$0.infoTitle = this.val$item.title;
// Null details give empty strings, never null, for artist, album and genre.
if (trackDetails != null) {
this.this$0.infoArtist = trackDetails.artist;
this.this$0.infoAlbum = trackDetails.album;
this.this$0.infoGenre = trackDetails.genre;
}
else {
this.this$0.infoArtist = "";
this.this$0.infoAlbum = "";
this.this$0.infoGenre = "";
}
// Comment is always cleared, whatever the metadata holds.
this.this$0.infoComment = "";
this.this$0.infoLocation = this.val$item.location;
Audioplayer_1588900126_56b6878a33.access$5100(this.this$0);
this.this$0.showingInfoDialog = true;
Audioplayer_1588900126_56b6878a33.access$5500(this.this$0);
this.this$0.showDialog(2);
}
}
