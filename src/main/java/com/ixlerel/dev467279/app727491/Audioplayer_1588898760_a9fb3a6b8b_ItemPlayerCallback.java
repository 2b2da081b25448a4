/*
 * Delivers the result of resolving one item's track: success goes to showTrackInfo with the
 * captured item, and an error may leave its message in lastErrorMessage.
 */
package com.ixlerel.dev467279.app727491;

final class Audioplayer_1588898760_a9fb3a6b8b_ItemPlayerCallback
        implements ItemResolver.PlayerCallback {
    final Audioplayer_1588898760_a9fb3a6b8b outer;
    final AudioItem item;

    Audioplayer_1588898760_a9fb3a6b8b_ItemPlayerCallback(Audioplayer_1588898760_a9fb3a6b8b activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The item passed on is the one captured when this callback was created.
        outer.showTrackInfo(item, trackInfo);
    }

    @Override
    public final void onError(String msg, int code) {
        // Only codes -3 and -1 record the message; other failure codes are dropped.
        if (code == -3 ||
                code == -1) {
            outer.lastErrorMessage = msg;
        }
    }
}
