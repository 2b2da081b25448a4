/*
 * Configures another player screen on the same base. Its playlist hooks forward to this screen's
 * own manager class, and it names its own playlist file, cache file and asset folder, supplies its
 * resource ids and creates its track-info callbacks. The callbacks fill the dialog fields below,
 * call showInfoFields, which passes the fields to showDetails in declaration order, and then mark
 * showingDetails. Each callback holds this activity and one item, so the fields are state shared
 * between them and are overwritten on every lookup.
 */
package com.ixlerel.dev467279.app727491;

import android.content.Intent;

/**
 * Player screen. Its track-info callbacks fill the fields below and show them in the
 * inherited info dialog.
 */
public class Audioplayer_1588898760_a9fb3a6b8b extends Audioplayer_1588900126_56b6878a33 {
    /**
     * Written by this screen's player callback only for error codes -3 and -1.
     */
    String lastErrorMessage;
    /**
     * The six dialog fields match the six showDetails slots in order; both dialog-filling
     * callbacks always set all six, with the comment always empty.
     */
    String dialogTitle;
    String dialogArtist;
    String dialogAlbum;
    String dialogGenre;
    String dialogComment;
    String dialogLocation;
    /**
     * Becomes true just before dialog 2 is shown.
     */
    boolean showingDetails;

    @Override
    void showInfoFields() {
        // Order matters: each argument fills the showDetails slot in the same position.
        showDetails(dialogTitle, dialogArtist, dialogAlbum, dialogGenre, dialogComment, dialogLocation);
    }

    // This screen's own playlist manager, files, asset folder, track arrays and title.
    @Override Class<?> getPlaylistManagerClass() { return Audioplayer_1588898760_a9fb3a6b8b_PlaylistManager.class; }
    /**
     * The manager's method names differ from the hooks, such as getPrefix, readStatus and
     * getLoadedPlaylist; the forwarding pairs, not the names, define what the base class gets.
     */
    @Override String getPlaylistManagerPrefix() { return Audioplayer_1588898760_a9fb3a6b8b_PlaylistManager.getPrefix(); }
    @Override PlaylistStatus getPlaylistStatus() { return Audioplayer_1588898760_a9fb3a6b8b_PlaylistManager.readStatus(this); }
    @Override boolean isPlaylistExpanding() { return Audioplayer_1588898760_a9fb3a6b8b_PlaylistManager.isExpanding(this); }
    @Override boolean isPlaylistLoadingOrExpanding() { return Audioplayer_1588898760_a9fb3a6b8b_PlaylistManager.isLoadingOrExpanding(this); }
    @Override boolean isPlaylistSavingOrExpanding() { return Audioplayer_1588898760_a9fb3a6b8b_PlaylistManager.isSavingOrExpanding(this); }
    @Override Playlist getManagerPlaylist() { return Audioplayer_1588898760_a9fb3a6b8b_PlaylistManager.getLoadedPlaylist(); }
    @Override void setManagerPlaylist(Playlist playlist) { Audioplayer_1588898760_a9fb3a6b8b_PlaylistManager.setLoadedPlaylist(playlist); }
    /**
     * Uses getPlaylistFileName, so the intent and the declared file name stay in step.
     */
    @Override Intent createPlaylistLoadIntent() { return Audioplayer_1588898760_a9fb3a6b8b_PlaylistManager.createLoadIntent(this, getPlaylistFileName()); }
    @Override String getPlaylistFileName() { return "Audioplayer_1588898760_a9fb3a6b8b_playlist.json"; }
    @Override String getCacheFileName() { return "Audioplayer_1588898760_a9fb3a6b8b_cache.dat"; }
    @Override String getPlaylistFolder() { return "Audioplayer_1588898760_a9fb3a6b8b/playlist_1"; }
    @Override int getTrackFilesId() { return R.array.Audioplayer_1588898760_a9fb3a6b8b_track_files; }
    @Override int getTrackTitlesId() { return R.array.Audioplayer_1588898760_a9fb3a6b8b_track_titles; }
    @Override int getTrackDescriptionsId() { return R.array.Audioplayer_1588898760_a9fb3a6b8b_track_descriptions; }
    @Override int getTrackTypesId() { return R.array.Audioplayer_1588898760_a9fb3a6b8b_track_types; }
    @Override int getTitleId() { return R.string.Audioplayer_1588898760_a9fb3a6b8b_activity_title; }
    // Its own track-info callbacks.
    @Override ItemResolver.PlayerCallback createTrackInfoCallback(AudioItem item) { return new Audioplayer_1588898760_a9fb3a6b8b_ItemPlayerCallback(this, item); }
    @Override DetailsCallback createDetailsCallback(AudioItem item) { return new Audioplayer_1588898760_a9fb3a6b8b_ItemDetailsCallback(this, item); }
    @Override Runnable createNoDetailsRunnable(AudioItem item) { return new Audioplayer_1588898760_a9fb3a6b8b_ItemDialogRunnable(this, item); }
    @Override Runnable createNoItemRunnable() { return new Audioplayer_1588898760_a9fb3a6b8b_UnableToGetInfoRunnable(this); }
}
