/*
 * Runnable for one AudioItem of the 1605266262 screen. It ends the fetch and opens dialog 2 with
 * only the item's title and location.
 */
package com.ixlerel.dev467279.app727491;

final class Audioplayer_1605266262_36a4885458_ItemDialogRunnable implements Runnable
{

    @Override
    public final void run()
    {
        // Same outcome as the details callback with no details: only title and location come from
        // the item, and the other fields are blank.
        owner.removeDialog(3);
        owner.endTrackInfoFetch();
        // Scrolls before filling, the reverse of the details callback, which scrolls after
        // showInfoFields.
        owner.scrollTrackInfoToTop();
        owner.trackInfoTitle = item.title;
        owner.trackInfoAlbum = "";
        owner.trackInfoArtist = "";
        owner.trackInfoGenre = "";
        owner.trackInfoComment = "";
        owner.trackInfoLocation = item.location;
        owner.showInfoFields();
        // Marked ready even though the tags are blank.
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }

    final Audioplayer_1605266262_36a4885458 owner;
    final AudioItem item;

    Audioplayer_1605266262_36a4885458_ItemDialogRunnable(Audioplayer_1605266262_36a4885458 audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }
}
