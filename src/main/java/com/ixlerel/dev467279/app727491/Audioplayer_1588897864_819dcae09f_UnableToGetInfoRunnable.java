/*
 * Handles the case where no item can supply track info: dialog 3 is closed and a long toast
 * reports that track info could not be fetched, so dialog 2 is not opened from this path.
 */
package com.ixlerel.dev467279.app727491;

import android.widget.Toast;

final class Audioplayer_1588897864_819dcae09f_UnableToGetInfoRunnable implements Runnable {
	
	Audioplayer_1588897864_819dcae09f_UnableToGetInfoRunnable(Audioplayer_1588897864_819dcae09f outer) {
		this.outer = outer;
	}
	
	@Override
	public final void run()
	{
		outer.removeDialog(3);
		// Dialog 3 is closed before the toast shows.
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final Audioplayer_1588897864_819dcae09f outer;
	
}
