/*
 * Configures a player screen that reuses the base player's info fields but swaps the last dialog
 * slot: showInfoFields passes infoPath instead of an inherited location field. Its playlist hooks
 * forward to this screen's own manager class, and it names its own playlist file, cache file and
 * asset folder and supplies its resource ids. It also creates its own track-info callbacks, each
 * bound to this activity and an item. Whatever fills the dialog must set infoPath as well as the
 * inherited fields before calling showInfoFields.
 */
package com.ixlerel.dev467279.app727491;

import android.content.Intent;

/**
 * Player screen. Its track-info callbacks fill the inherited info fields and infoPath,
 * and show them in the inherited info dialog.
 */
public class Audioplayer_1588900435_d0ee1548ce extends Audioplayer_1588900126_56b6878a33
{
  String lastErrorMessage;
  /**
   * Takes the path slot in showDetails; if it is never assigned, that slot receives null.
   */
  String infoPath;
  boolean infoDialogPending;

  @Override
  void showInfoFields()
  {
    // Title, artist, album, genre and comment are inherited; only the last argument is this
    // class's own.
    showDetails(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath);
  }

  // This screen's own playlist manager, files, asset folder, track arrays and title.
  @Override Class<?> getPlaylistManagerClass() { return Audioplayer_1588900435_d0ee1548ce_PlaylistManager.class; }
  /**
   * Manager method names differ from the hooks, such as readStatus and getCurrentPlaylist; the
   * forwarding pairs, not the names, define what the base class sees.
   */
  @Override String getPlaylistManagerPrefix() { return Audioplayer_1588900435_d0ee1548ce_PlaylistManager.getActionPrefix(); }
  @Override PlaylistStatus getPlaylistStatus() { return Audioplayer_1588900435_d0ee1548ce_PlaylistManager.readStatus(this); }
  @Override boolean isPlaylistExpanding() { return Audioplayer_1588900435_d0ee1548ce_PlaylistManager.isExpanding(this); }
  @Override boolean isPlaylistLoadingOrExpanding() { return Audioplayer_1588900435_d0ee1548ce_PlaylistManager.isLoadingOrExpanding(this); }
  @Override boolean isPlaylistSavingOrExpanding() { return Audioplayer_1588900435_d0ee1548ce_PlaylistManager.isSavingOrExpanding(this); }
  @Override Playlist getManagerPlaylist() { return Audioplayer_1588900435_d0ee1548ce_PlaylistManager.getCurrentPlaylist(); }
  @Override void setManagerPlaylist(Playlist playlist) { Audioplayer_1588900435_d0ee1548ce_PlaylistManager.setCurrentPlaylist(playlist); }
  /**
   * Built from getPlaylistFileName, so the intent and the file name stay in step.
   */
  @Override Intent createPlaylistLoadIntent() { return Audioplayer_1588900435_d0ee1548ce_PlaylistManager.createLoadIntent(this, getPlaylistFileName()); }
  @Override String getPlaylistFileName() { return "Audioplayer_1588900435_d0ee1548ce_playlist.json"; }
  @Override String getCacheFileName() { return "Audioplayer_1588900435_d0ee1548ce_cache.dat"; }
  @Override String getPlaylistFolder() { return "Audioplayer_1588900435_d0ee1548ce/playlist_1"; }
  @Override int getTrackFilesId() { return R.array.Audioplayer_1588900435_d0ee1548ce_track_files; }
  @Override int getTrackTitlesId() { return R.array.Audioplayer_1588900435_d0ee1548ce_track_titles; }
  @Override int getTrackDescriptionsId() { return R.array.Audioplayer_1588900435_d0ee1548ce_track_descriptions; }
  @Override int getTrackTypesId() { return R.array.Audioplayer_1588900435_d0ee1548ce_track_types; }
  @Override int getTitleId() { return R.string.Audioplayer_1588900435_d0ee1548ce_activity_title; }
  // Its own track-info callbacks.
  @Override ItemResolver.PlayerCallback createTrackInfoCallback(AudioItem item) { return new Audioplayer_1588900435_d0ee1548ce_ItemPlayerCallback(this, item); }
  @Override DetailsCallback createDetailsCallback(AudioItem item) { return new Audioplayer_1588900435_d0ee1548ce_ItemDetailsCallback(this, item); }
  @Override Runnable createNoDetailsRunnable(AudioItem item) { return new Audioplayer_1588900435_d0ee1548ce_ItemDialogRunnable(this, item); }
  @Override Runnable createNoItemRunnable() { return new Audioplayer_1588900435_d0ee1548ce_UnableToGetInfoRunnable(this); }
}
