/*
 * Details callback for one AudioItem of the 1605266262 screen. When a fetch ends it copies the
 * item's title and location and the tags into the owner's trackInfo fields. It then renders them,
 * marks them ready, scrolls to the top and opens dialog 2.
 */
package com.ixlerel.dev467279.app727491;

final class Audioplayer_1605266262_36a4885458_ItemDetailsCallback implements DetailsCallback
{
    @Override
    public final void onDetails(MediaDetails mediadetails)
    {
        // Dialog 3 is removed before the fields are filled. A null details object leaves artist,
        // album and genre empty rather than stale.
        owner.removeDialog(3);
        owner.endTrackInfoFetch();
        // The title comes from the item even when details is null.
        owner.trackInfoTitle = item.title;
        if (mediadetails != null)
        {
            owner.trackInfoArtist = mediadetails.artist;
            owner.trackInfoAlbum = mediadetails.album;
            owner.trackInfoGenre = mediadetails.genre;
        } else
        {
            owner.trackInfoGenre = "";
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
        }
        // The comment is always blanked; no source for it is read.
        owner.trackInfoComment = "";
        owner.trackInfoLocation = item.location;
        owner.showInfoFields();
        // trackInfoReady is set before dialog 2 is shown, so the dialog sees complete fields.
        owner.trackInfoReady = true;
        owner.scrollTrackInfoToTop();
        owner.showDialog(2);
    }

    /**
     * Screen and item captured by the constructor and used when onDetails later runs.
     */
    final Audioplayer_1605266262_36a4885458 owner;
    final AudioItem item;

    Audioplayer_1605266262_36a4885458_ItemDetailsCallback(Audioplayer_1605266262_36a4885458 audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }
}
