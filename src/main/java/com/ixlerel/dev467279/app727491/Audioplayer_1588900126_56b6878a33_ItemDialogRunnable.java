/*
 * Shows the base player's info dialog for an item with no media details, keeping only its title
 * and location.
 */
package com.ixlerel.dev467279.app727491;

final class Audioplayer_1588900126_56b6878a33_ItemDialogRunnable implements Runnable {
	final Audioplayer_1588900126_56b6878a33 outer;
	final AudioItem item;

	Audioplayer_1588900126_56b6878a33_ItemDialogRunnable(Audioplayer_1588900126_56b6878a33 activity, AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.endTrackInfoFetch();
		// Scrolls before filling the fields, the reverse order of the details callback.
		outer.scrollTrackInfoToTop();
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoLocation = item.location;
		outer.showInfoFields();
		outer.showingInfoDialog = true;
		outer.showDialog(2);
	}
}
