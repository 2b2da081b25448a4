/*
 * Handles the media details for one item on the base player itself. Dialog 3 is closed, the fetch
 * ends and the inherited info fields are filled from the item and the details. Dialog 2 is shown
 * after the info view scrolls to the top.
 */
package com.ixlerel.dev467279.app727491;

final class Audioplayer_1588900126_56b6878a33_ItemDetailsCallback implements DetailsCallback {
	final Audioplayer_1588900126_56b6878a33 outer;
	final AudioItem item;

	Audioplayer_1588900126_56b6878a33_ItemDetailsCallback(Audioplayer_1588900126_56b6878a33 activity, AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	@Override
	public final void onDetails(MediaDetails trackDetails) {
		// Swaps dialog 3 for dialog 2, filled in from the item and its metadata.
		outer.removeDialog(3);
		outer.endTrackInfoFetch();
		outer.infoTitle = item.title;
		// Null details give empty strings, never null, for artist, album and genre.
		if (trackDetails != null) {
			outer.infoArtist = trackDetails.artist;
			outer.infoAlbum = trackDetails.album;
			outer.infoGenre = trackDetails.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		// Comment is always cleared, whatever the metadata holds.
		outer.infoComment = "";
		// Location comes from the item in both branches.
		outer.infoLocation = item.location;
		outer.showInfoFields();
		// Marked before showDialog(2), so the flag is already set by the time dialog 2 is
		// requested.
		outer.showingInfoDialog = true;
		outer.scrollTrackInfoToTop();
		outer.showDialog(2);
	}
}
