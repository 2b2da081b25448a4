/*
 * Runs when no item can give track info: it closes dialog 3 and shows a long toast saying the
 * track info could not be obtained.
 */
package com.ixlerel.dev467279.app727491;

import android.widget.Toast;

final class Audioplayer_1588900126_56b6878a33_UnableToGetInfoRunnable implements Runnable {
	final Audioplayer_1588900126_56b6878a33 outer;

	Audioplayer_1588900126_56b6878a33_UnableToGetInfoRunnable(Audioplayer_1588900126_56b6878a33 activity) {
		this.outer = activity;
	}

	@Override
	public final void run() {
		// When track info cannot be fetched, dialog 3 is dropped and a long toast is shown instead of
		// dialog 2.
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
