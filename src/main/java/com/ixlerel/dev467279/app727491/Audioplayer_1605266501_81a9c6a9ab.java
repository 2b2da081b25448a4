/*
 * Player screen bound to one asset folder through
 * Audioplayer_1605266501_81a9c6a9ab_PlaylistManager statics and resource ids named after it.
 * Unlike the other screens here, it declares no info fields and does not override showInfoFields.
 * Its callbacks therefore write the inherited info fields, including infoLocation, and render them
 * through the inherited showInfoFields. It keeps only an error message and a loaded flag of its
 * own.
 */
package com.ixlerel.dev467279.app727491;

import android.content.Intent;

/**
 * Player screen. Its track-info callbacks fill the inherited info fields and show them in
 * the inherited info dialog.
 */
public class Audioplayer_1605266501_81a9c6a9ab extends Audioplayer_1588900126_56b6878a33 {
    /**
     * Message of the latest error with code -3 or -1 from this screen's ItemPlayerCallback; other
     * codes leave it unchanged.
     */
    String lastErrorMessage;
    /**
     * Set true by both fill paths right before dialog 2; these classes never reset it.
     */
    boolean trackInfoLoaded;

    // This screen's own playlist manager, files, asset folder, track arrays and title.
    @Override Class<?> getPlaylistManagerClass() { return Audioplayer_1605266501_81a9c6a9ab_PlaylistManager.class; }
    @Override String getPlaylistManagerPrefix() { return Audioplayer_1605266501_81a9c6a9ab_PlaylistManager.getActionPrefix(); }
    /**
     * Status and the expanding check use getStatus and isExpanding, while the loading and saving
     * checks use isLoading and isSaving.
     */
    @Override PlaylistStatus getPlaylistStatus() { return Audioplayer_1605266501_81a9c6a9ab_PlaylistManager.getStatus(this); }
    @Override boolean isPlaylistExpanding() { return Audioplayer_1605266501_81a9c6a9ab_PlaylistManager.isExpanding(this); }
    @Override boolean isPlaylistLoadingOrExpanding() { return Audioplayer_1605266501_81a9c6a9ab_PlaylistManager.isLoading(this); }
    @Override boolean isPlaylistSavingOrExpanding() { return Audioplayer_1605266501_81a9c6a9ab_PlaylistManager.isSaving(this); }
    @Override Playlist getManagerPlaylist() { return Audioplayer_1605266501_81a9c6a9ab_PlaylistManager.getCurrentPlaylist(); }
    @Override void setManagerPlaylist(Playlist playlist) { Audioplayer_1605266501_81a9c6a9ab_PlaylistManager.setCurrentPlaylist(playlist); }
    @Override Intent createPlaylistLoadIntent() { return Audioplayer_1605266501_81a9c6a9ab_PlaylistManager.createLoadIntent(this, getPlaylistFileName()); }
    /**
     * The names carry this screen's identifier, so they differ from those of the other screens
     * here.
     */
    @Override String getPlaylistFileName() { return "Audioplayer_1605266501_81a9c6a9ab_playlist.json"; }
    @Override String getCacheFileName() { return "Audioplayer_1605266501_81a9c6a9ab_cache.dat"; }
    @Override String getPlaylistFolder() { return "Audioplayer_1605266501_81a9c6a9ab/playlist_1"; }
    @Override int getTrackFilesId() { return R.array.Audioplayer_1605266501_81a9c6a9ab_track_files; }
    @Override int getTrackTitlesId() { return R.array.Audioplayer_1605266501_81a9c6a9ab_track_titles; }
    @Override int getTrackDescriptionsId() { return R.array.Audioplayer_1605266501_81a9c6a9ab_track_descriptions; }
    @Override int getTrackTypesId() { return R.array.Audioplayer_1605266501_81a9c6a9ab_track_types; }
    @Override int getTitleId() { return R.string.Audioplayer_1605266501_81a9c6a9ab_activity_title; }
    // Its own track-info callbacks.
    @Override ItemResolver.PlayerCallback createTrackInfoCallback(AudioItem item) { return new Audioplayer_1605266501_81a9c6a9ab_ItemPlayerCallback(this, item); }
    @Override DetailsCallback createDetailsCallback(AudioItem item) { return new Audioplayer_1605266501_81a9c6a9ab_ItemDetailsCallback(this, item); }
    @Override Runnable createNoDetailsRunnable(AudioItem item) { return new Audioplayer_1605266501_81a9c6a9ab_ItemDialogRunnable(this, item); }
    @Override Runnable createNoItemRunnable() { return new Audioplayer_1605266501_81a9c6a9ab_UnableToGetInfoRunnable(this); }
}
