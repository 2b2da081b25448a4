/*
 * Resolver callback for the 1605266262 screen holding one AudioItem. Track info goes with that
 * item to showTrackInfo, and some errors store their message in trackInfoError.
 */
package com.ixlerel.dev467279.app727491;

final class Audioplayer_1605266262_36a4885458_ItemPlayerCallback implements ItemResolver.PlayerCallback
{
    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // The item comes from construction, so each result is paired with the item this callback
        // was built for.
        owner.showTrackInfo(item, trackInfo);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 record the message. Any other code is ignored.
        if (code == -3 || code == -1)
        {
            owner.trackInfoError = message;
        }
    }

    final Audioplayer_1605266262_36a4885458 owner;
    final AudioItem item;

    Audioplayer_1605266262_36a4885458_ItemPlayerCallback(Audioplayer_1605266262_36a4885458 audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }
}
