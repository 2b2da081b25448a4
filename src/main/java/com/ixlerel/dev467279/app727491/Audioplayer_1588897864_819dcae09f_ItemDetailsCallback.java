/*
 * Handles the media details found for one item by swapping dialog 3 for dialog 2. It ends the
 * fetch, copies the item's title and location and the details' tags into the screen's fields, and
 * shows them.
 */
package com.ixlerel.dev467279.app727491;

final class Audioplayer_1588897864_819dcae09f_ItemDetailsCallback implements DetailsCallback {
	
	Audioplayer_1588897864_819dcae09f_ItemDetailsCallback(Audioplayer_1588897864_819dcae09f outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onDetails(MediaDetails details)
	{
		// Closes dialog 3, fills the info fields and only then shows dialog 2.
		outer.removeDialog(3);
		outer.endTrackInfoFetch();
		outer.title = item.title;
		// Missing details become empty strings, so these fields are never left null here.
		if (details != null)
		{
			outer.album = details.album;
			outer.artist = details.artist;
			outer.track = details.track;
		}
		else
		{
			outer.album = "";
			outer.artist = "";
			outer.track = "";
		}
		// Cleared even when details exist, so no earlier track's text stays in the dialog.
		outer.info = "";
		outer.path = item.location;
		outer.showInfoFields();
		// Set before showDialog(2).
		outer.showingDetails = true;
		outer.scrollTrackInfoToTop();
		outer.showDialog(2);
	}
	
	final Audioplayer_1588897864_819dcae09f outer;
	
	final AudioItem item;
	
}
