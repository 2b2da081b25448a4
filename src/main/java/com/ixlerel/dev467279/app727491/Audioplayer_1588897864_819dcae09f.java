/*
 * Configures one player screen on top of the shared player base. Its playlist hooks point at this
 * screen's own manager class, and it names its own playlist file, cache file and asset folder and
 * supplies its resource ids. It also creates the track-info callbacks. Those callbacks hold this
 * activity and write the title, artist, album, genre slot, info and path into the fields below,
 * then call showInfoFields, which hands them to showDetails, and then set showingDetails. The
 * fields are state shared with the callbacks, and every lookup overwrites them.
 */
package com.ixlerel.dev467279.app727491;

import android.content.Intent;

/**
 * Player screen. Its track-info callbacks fill the fields below and show them in the
 * inherited info dialog.
 */
public class Audioplayer_1588897864_819dcae09f extends Audioplayer_1588900126_56b6878a33 {
	
	/**
	 * Written only by this screen's player callback, and only for error codes -3 and -1; other
	 * codes leave the previous message in place.
	 */
	String trackInfoError;
	
	/**
	 * Set from the item's title by both the details callback and the no-details runnable.
	 */
	String title;
	
	/**
	 * Album and artist come from the media details, or are empty strings when the details are null
	 * or absent.
	 */
	String album;
	
	String artist;
	
	// The genre slot of the info dialog.
	String track;
	
	/**
	 * Both dialog-filling callbacks always set this to an empty string.
	 */
	String info;
	
	/**
	 * The item's location, passed last to showDetails.
	 */
	String path;
	
	/**
	 * Set to true right before dialog 2 is shown; no code in these files resets it.
	 */
	boolean showingDetails;
	
	@Override
	void showInfoFields()
	{
		// The arguments put artist before album, unlike the field order; swapping them would put
		// each value in the other's slot.
		showDetails(this.title, this.artist, this.album, this.track, this.info, this.path);
	}

	// This screen's own playlist manager, files, asset folder, track arrays and title.
	@Override Class<?> getPlaylistManagerClass() { return Audioplayer_1588897864_819dcae09f_PlaylistManager.class; }
	@Override String getPlaylistManagerPrefix() { return Audioplayer_1588897864_819dcae09f_PlaylistManager.getActionPrefix(); }
	@Override PlaylistStatus getPlaylistStatus() { return Audioplayer_1588897864_819dcae09f_PlaylistManager.getStatus(this); }
	@Override boolean isPlaylistExpanding() { return Audioplayer_1588897864_819dcae09f_PlaylistManager.isExpanding(this); }
	@Override boolean isPlaylistLoadingOrExpanding() { return Audioplayer_1588897864_819dcae09f_PlaylistManager.isLoading(this); }
	/**
	 * These hooks forward to differently named manager methods, isLoading and isBusy; the pairing,
	 * not the names, decides what the base class receives.
	 */
	@Override boolean isPlaylistSavingOrExpanding() { return Audioplayer_1588897864_819dcae09f_PlaylistManager.isBusy(this); }
	@Override Playlist getManagerPlaylist() { return Audioplayer_1588897864_819dcae09f_PlaylistManager.getSharedPlaylist(); }
	@Override void setManagerPlaylist(Playlist playlist) { Audioplayer_1588897864_819dcae09f_PlaylistManager.setSharedPlaylist(playlist); }
	/**
	 * Built from getPlaylistFileName, so the load intent and the file name cannot drift apart.
	 */
	@Override Intent createPlaylistLoadIntent() { return Audioplayer_1588897864_819dcae09f_PlaylistManager.createLoadIntent(this, getPlaylistFileName()); }
	@Override String getPlaylistFileName() { return "Audioplayer_1588897864_819dcae09f_playlist.json"; }
	@Override String getCacheFileName() { return "Audioplayer_1588897864_819dcae09f_cache.dat"; }
	@Override String getPlaylistFolder() { return "Audioplayer_1588897864_819dcae09f/playlist_1"; }
	@Override int getTrackFilesId() { return R.array.Audioplayer_1588897864_819dcae09f_track_files; }
	@Override int getTrackTitlesId() { return R.array.Audioplayer_1588897864_819dcae09f_track_titles; }
	@Override int getTrackDescriptionsId() { return R.array.Audioplayer_1588897864_819dcae09f_track_descriptions; }
	@Override int getTrackTypesId() { return R.array.Audioplayer_1588897864_819dcae09f_track_types; }
	@Override int getTitleId() { return R.string.Audioplayer_1588897864_819dcae09f_activity_title; }
	// Its own track-info callbacks.
	@Override ItemResolver.PlayerCallback createTrackInfoCallback(AudioItem item) { return new Audioplayer_1588897864_819dcae09f_ItemPlayerCallback(this, item); }
	@Override DetailsCallback createDetailsCallback(AudioItem item) { return new Audioplayer_1588897864_819dcae09f_ItemDetailsCallback(this, item); }
	@Override Runnable createNoDetailsRunnable(AudioItem item) { return new Audioplayer_1588897864_819dcae09f_ItemDialogRunnable(this, item); }
	@Override Runnable createNoItemRunnable() { return new Audioplayer_1588897864_819dcae09f_UnableToGetInfoRunnable(this); }
}
