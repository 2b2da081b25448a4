/*
 * Resolver callback for the 1605266501 screen, one per AudioItem. Errors with code -3 or -1 keep
 * their message, and track info goes on to the screen.
 */
package com.ixlerel.dev467279.app727491;

/**
 * Player callback bound to one AudioItem. Track info is handed to showTrackInfo together with that
 * item.
 */
final class Audioplayer_1605266501_81a9c6a9ab_ItemPlayerCallback implements ItemResolver.PlayerCallback {
    final Audioplayer_1605266501_81a9c6a9ab outer;
    final AudioItem item;

    Audioplayer_1605266501_81a9c6a9ab_ItemPlayerCallback(Audioplayer_1605266501_81a9c6a9ab audioActivity, AudioItem audioItem) {
        this.outer = audioActivity;
        this.item = audioItem;
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message in lastErrorMessage. Any other code leaves it
        // unchanged.
        if (code == -3 || code == -1) {
            outer.lastErrorMessage = message;
        }
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // The item captured at construction travels with the info, so showTrackInfo learns which
        // item it belongs to.
        outer.showTrackInfo(item, info);
    }
}
