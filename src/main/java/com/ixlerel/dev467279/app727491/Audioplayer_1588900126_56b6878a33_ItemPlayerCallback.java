/*
 * Carries one item through a track lookup on the base player. On success, the item and its track
 * info go to showTrackInfo; for errors -3 and -1, the message is left in errorMessage.
 */
package com.ixlerel.dev467279.app727491;

/**
 * Callback for resolving one item. The resolved track is handed to the outer player together with
 * that item.
 */
final class Audioplayer_1588900126_56b6878a33_ItemPlayerCallback implements ItemResolver.PlayerCallback {
	final Audioplayer_1588900126_56b6878a33 outer;
	final AudioItem item;

	Audioplayer_1588900126_56b6878a33_ItemPlayerCallback(Audioplayer_1588900126_56b6878a33 activity, AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// The item is the one bound at creation.
		outer.showTrackInfo(item, trackInfo);
	}

	@Override
	public final void onError(String error, int code) {
		// Only codes -3 and -1 store the message in errorMessage. All other codes are ignored.
		if (code == -3 || code == -1)
			outer.errorMessage = error;
	}
}
