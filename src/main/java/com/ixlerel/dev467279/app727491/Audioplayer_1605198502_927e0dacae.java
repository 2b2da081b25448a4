/*
 * Player screen that ties the shared base class to its own playlist manager, file names, asset
 * folder and resource arrays. Each override returns a fixed value or delegates to a static of
 * Audioplayer_1605198502_927e0dacae_PlaylistManager. The four track-info factories each build a
 * new object holding this screen and, where one exists, the item. showInfoFields forwards the
 * details fields to showDetails in the order title, artist, album, genre, comment, location.
 */
package com.ixlerel.dev467279.app727491;

import android.content.Intent;

/**
 * Player screen. Its track-info callbacks (ItemPlayerCallback, ItemDetailsCallback,
 * ItemDialogRunnable, UnableToGetInfoRunnable) fill the fields below and show them in the inherited
 * info dialog.
 */
public class Audioplayer_1605198502_927e0dacae extends Audioplayer_1588900126_56b6878a33
{
  /**
   * Six values shown in the info dialog; they must all be assigned before showInfoFields runs,
   * since it reads them directly.
   */
  String detailsTitle;
  String detailsArtist;
  String detailsAlbum;
  String detailsGenre;
  String detailsComment;
  /**
   * Passed last to showDetails.
   */
  String detailsLocation;
  /**
   * Readiness flag for the details fields; it is declared here, and nothing in this file sets it.
   */
  boolean detailsReady;

  @Override
  void showInfoFields()
  {
    // The argument order matches the other screens here: title, artist, album, genre, comment,
    // location.
    showDetails(detailsTitle, detailsArtist, detailsAlbum, detailsGenre, detailsComment, detailsLocation);
  }

  // This screen's own playlist manager, files, asset folder, track arrays and title.
  @Override Class<?> getPlaylistManagerClass() { return Audioplayer_1605198502_927e0dacae_PlaylistManager.class; }
  @Override String getPlaylistManagerPrefix() { return Audioplayer_1605198502_927e0dacae_PlaylistManager.getActionPrefix(); }
  @Override PlaylistStatus getPlaylistStatus() { return Audioplayer_1605198502_927e0dacae_PlaylistManager.readStatus(this); }
  @Override boolean isPlaylistExpanding() { return Audioplayer_1605198502_927e0dacae_PlaylistManager.isExpanding(this); }
  @Override boolean isPlaylistLoadingOrExpanding() { return Audioplayer_1605198502_927e0dacae_PlaylistManager.isLoading(this); }
  @Override boolean isPlaylistSavingOrExpanding() { return Audioplayer_1605198502_927e0dacae_PlaylistManager.isSaving(this); }
  @Override Playlist getManagerPlaylist() { return Audioplayer_1605198502_927e0dacae_PlaylistManager.getCurrentPlaylist(); }
  @Override void setManagerPlaylist(Playlist playlist) { Audioplayer_1605198502_927e0dacae_PlaylistManager.setCurrentPlaylist(playlist); }
  @Override Intent createPlaylistLoadIntent() { return Audioplayer_1605198502_927e0dacae_PlaylistManager.createLoadIntent(this, getPlaylistFileName()); }
  /**
   * Each name carries this screen's identifier, which differs between the screens shown, so files
   * and folders are not shared.
   */
  @Override String getPlaylistFileName() { return "Audioplayer_1605198502_927e0dacae_playlist.json"; }
  @Override String getCacheFileName() { return "Audioplayer_1605198502_927e0dacae_cache.dat"; }
  @Override String getPlaylistFolder() { return "Audioplayer_1605198502_927e0dacae/playlist_1"; }
  @Override int getTrackFilesId() { return R.array.Audioplayer_1605198502_927e0dacae_track_files; }
  @Override int getTrackTitlesId() { return R.array.Audioplayer_1605198502_927e0dacae_track_titles; }
  @Override int getTrackDescriptionsId() { return R.array.Audioplayer_1605198502_927e0dacae_track_descriptions; }
  @Override int getTrackTypesId() { return R.array.Audioplayer_1605198502_927e0dacae_track_types; }
  @Override int getTitleId() { return R.string.Audioplayer_1605198502_927e0dacae_activity_title; }
  // Its own track-info callbacks.
  @Override ItemResolver.PlayerCallback createTrackInfoCallback(AudioItem item) { return new ItemPlayerCallback(this, item); }
  @Override DetailsCallback createDetailsCallback(AudioItem item) { return new ItemDetailsCallback(this, item); }
  @Override Runnable createNoDetailsRunnable(AudioItem item) { return new ItemDialogRunnable(this, item); }
  @Override Runnable createNoItemRunnable() { return new UnableToGetInfoRunnable(this); }
}
