/*
 * Receives the outcome of resolving one item's track. On success, the captured item goes with its
 * track info to showTrackInfo; on failure, a message may be stored on the screen.
 */
package com.ixlerel.dev467279.app727491;

final class Audioplayer_1588897864_819dcae09f_ItemPlayerCallback implements ItemResolver.PlayerCallback {
	
	Audioplayer_1588897864_819dcae09f_ItemPlayerCallback(Audioplayer_1588897864_819dcae09f outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Success hands the captured item and its tags to the outer player.
		outer.showTrackInfo(item, trackInfo);
	}
	
	@Override
	public final void onError(String message, int code)
	{
		// Only codes -3 and -1 record the message; every other error code is dropped.
		if (code == -3 || code == -1)
		{
			// The newest matching error replaces any earlier one.
			outer.trackInfoError = message;
		}
	}
	
	final Audioplayer_1588897864_819dcae09f outer;
	
	final AudioItem item;
	
}
