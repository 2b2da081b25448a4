package com.ixlerel.dev467279.app727491;

/**
 * Callback for resolving one item. The resolved track is handed to the outer player together with
 * that item.
 */
final class Audioplayer_1588900126_56b6878a33_ItemPlayerCallback implements ItemResolver.PlayerCallback { final Audioplayer_1588900126_56b6878a33 this$0; final AudioItem val$item;
Audioplayer_1588900126_56b6878a33_ItemPlayerCallback(Audioplayer_1588900126_56b6878a33 paramAudioplayer_1588900126_56b6878a33, AudioItem paramAudioItem) {
this.this$0 = paramAudioplayer_1588900126_56b6878a33; this.val$item = paramAudioItem; }


@Override
public final void onTrackInfo(TrackInfo trackInfo) {
Audioplayer_1588900126_56b6878a33.access$3300(this.this$0, this.val$item, trackInfo);
}

@Override
public final void onError(String error, int code) {
// Only codes -3 and -1 store the message in errorMessage. All other codes are ignored.
if (code == -3 || code == -1)
this.this$0.errorMessage = error;
}
}
