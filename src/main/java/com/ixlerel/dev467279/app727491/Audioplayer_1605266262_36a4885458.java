/*
 * Player screen bound to one asset folder through
 * Audioplayer_1605266262_36a4885458_PlaylistManager statics and resource ids named after it. Its
 * four callback factories each build an object holding this screen. Those objects fill the
 * trackInfo fields here, set trackInfoReady and open the dialog, or they record an error message
 * or show a failure toast. showInfoFields passes the six trackInfo strings to showDetails.
 */
package com.ixlerel.dev467279.app727491;

import android.content.Intent;

/**
 * Player screen. Its track-info callbacks fill the fields below and show them in the
 * inherited info dialog.
 */
public class Audioplayer_1605266262_36a4885458 extends Audioplayer_1588900126_56b6878a33
{
    /**
     * Message of the latest error with code -3 or -1; other codes leave the previous value.
     */
    String trackInfoError;
    /**
     * Filled by the details callback and the no-details runnable, then read by showInfoFields;
     * artist, album, genre and comment become empty strings when no tags are known.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoGenre;
    String trackInfoComment;
    String trackInfoLocation;
    /**
     * Set true on both fill paths before dialog 2 appears; these callbacks never clear it.
     */
    boolean trackInfoReady;

    @Override
    void showInfoFields()
    {
        showDetails(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoLocation);
    }

    // This screen's own playlist manager, files, asset folder, track arrays and title.
    @Override Class<?> getPlaylistManagerClass() { return Audioplayer_1605266262_36a4885458_PlaylistManager.class; }
    @Override String getPlaylistManagerPrefix() { return Audioplayer_1605266262_36a4885458_PlaylistManager.getActionPrefix(); }
    /**
     * This manager exposes getStatus, isLoadingOrExpanding and isSavingOrExpanding, whose names
     * match the overridden checks one to one.
     */
    @Override PlaylistStatus getPlaylistStatus() { return Audioplayer_1605266262_36a4885458_PlaylistManager.getStatus(this); }
    @Override boolean isPlaylistExpanding() { return Audioplayer_1605266262_36a4885458_PlaylistManager.isExpanding(this); }
    @Override boolean isPlaylistLoadingOrExpanding() { return Audioplayer_1605266262_36a4885458_PlaylistManager.isLoadingOrExpanding(this); }
    @Override boolean isPlaylistSavingOrExpanding() { return Audioplayer_1605266262_36a4885458_PlaylistManager.isSavingOrExpanding(this); }
    @Override Playlist getManagerPlaylist() { return Audioplayer_1605266262_36a4885458_PlaylistManager.getCurrentPlaylist(); }
    @Override void setManagerPlaylist(Playlist playlist) { Audioplayer_1605266262_36a4885458_PlaylistManager.setCurrentPlaylist(playlist); }
    @Override Intent createPlaylistLoadIntent() { return Audioplayer_1605266262_36a4885458_PlaylistManager.createLoadIntent(this, getPlaylistFileName()); }
    /**
     * The file and folder names carry this screen's identifier, so they differ from those of the
     * other screens here.
     */
    @Override String getPlaylistFileName() { return "Audioplayer_1605266262_36a4885458_playlist.json"; }
    @Override String getCacheFileName() { return "Audioplayer_1605266262_36a4885458_cache.dat"; }
    @Override String getPlaylistFolder() { return "Audioplayer_1605266262_36a4885458/playlist_1"; }
    @Override int getTrackFilesId() { return R.array.Audioplayer_1605266262_36a4885458_track_files; }
    @Override int getTrackTitlesId() { return R.array.Audioplayer_1605266262_36a4885458_track_titles; }
    @Override int getTrackDescriptionsId() { return R.array.Audioplayer_1605266262_36a4885458_track_descriptions; }
    @Override int getTrackTypesId() { return R.array.Audioplayer_1605266262_36a4885458_track_types; }
    @Override int getTitleId() { return R.string.Audioplayer_1605266262_36a4885458_activity_title; }
    // Its own track-info callbacks.
    @Override ItemResolver.PlayerCallback createTrackInfoCallback(AudioItem item) { return new Audioplayer_1605266262_36a4885458_ItemPlayerCallback(this, item); }
    @Override DetailsCallback createDetailsCallback(AudioItem item) { return new Audioplayer_1605266262_36a4885458_ItemDetailsCallback(this, item); }
    @Override Runnable createNoDetailsRunnable(AudioItem item) { return new Audioplayer_1605266262_36a4885458_ItemDialogRunnable(this, item); }
    @Override Runnable createNoItemRunnable() { return new Audioplayer_1605266262_36a4885458_UnableToGetInfoRunnable(this); }
}
