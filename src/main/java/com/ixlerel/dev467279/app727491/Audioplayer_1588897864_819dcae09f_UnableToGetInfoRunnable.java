package com.ixlerel.dev467279.app727491;

import android.widget.Toast;

final class Audioplayer_1588897864_819dcae09f_UnableToGetInfoRunnable implements Runnable {
	
	Audioplayer_1588897864_819dcae09f_UnableToGetInfoRunnable(Audioplayer_1588897864_819dcae09f outer) {
		super();
		this.this$0 = outer;
	}
	
	@Override
	public final void run()
	{
		this.this$0.removeDialog(3);
		// The 1 is Toast.LENGTH_LONG; dialog 3 is closed before the toast shows.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
		return;
	}
	
	final Audioplayer_1588897864_819dcae09f this$0;
	
}
