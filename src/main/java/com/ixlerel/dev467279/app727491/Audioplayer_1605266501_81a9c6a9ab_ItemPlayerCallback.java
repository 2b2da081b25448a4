package com.ixlerel.dev467279.app727491;

/**
 * Player callback bound to one AudioItem. Track info is handed to access$3300 together with that
 * item.
 */
final class Audioplayer_1605266501_81a9c6a9ab_ItemPlayerCallback implements ItemResolver.PlayerCallback {
    final Audioplayer_1605266501_81a9c6a9ab this$0;
    final AudioItem val$a;

    Audioplayer_1605266501_81a9c6a9ab_ItemPlayerCallback(Audioplayer_1605266501_81a9c6a9ab audioActivity, AudioItem audioItem) {
        this$0 = audioActivity;
        val$a = audioItem;
    }

    @Override
    public final void onError(String callingMethod, int result) {
        // Only results -3 and -1 record the calling method in lastFailedCall. Any other result
        // leaves it unchanged.
        if (result == -3 || result == -1) {
            this$0.lastFailedCall = callingMethod;
        }
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        Audioplayer_1605266501_81a9c6a9ab.access$3300(this$0, val$a, info);
    }
}
