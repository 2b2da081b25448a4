/*
 * Opens the info dialog for an item that has no media details. Only the title and location are
 * filled, and the tag fields are blanked.
 */
package com.ixlerel.dev467279.app727491;

final class Audioplayer_1588897864_819dcae09f_ItemDialogRunnable implements Runnable {
	
	Audioplayer_1588897864_819dcae09f_ItemDialogRunnable(Audioplayer_1588897864_819dcae09f outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		// Same as the details callback, but with blank tags. Here scrollTrackInfoToTop runs before
		// showInfoFields, not after it.
		outer.removeDialog(3);
		outer.endTrackInfoFetch();
		outer.scrollTrackInfoToTop();
		outer.title = item.title;
		outer.album = "";
		outer.artist = "";
		outer.track = "";
		outer.info = "";
		// Location still comes from the item, so the path slot is filled even without tags.
		outer.path = item.location;
		outer.showInfoFields();
		outer.showingDetails = true;
		outer.showDialog(2);
	}
	
	final Audioplayer_1588897864_819dcae09f outer;
	
	final AudioItem item;
	
}
