/*
 * Runs playlist jobs on an IntentService worker thread: loading a saved playlist from a file,
 * expanding the current playlist from four string-array resources, and saving the current
 * playlist. Each job records its progress through setStatus, which keeps an in-memory field and a
 * SharedPreferences copy in step, so the static isLoading, isSaving and isExpanding helpers can
 * answer from any ContextWrapper. Results reach listeners as local broadcasts, and the shared
 * static currentPlaylist is replaced before each success broadcast is sent. CANCEL intents are
 * acted on in onStartCommand, which sets flags and cancels the active loader and expander that
 * onHandleIntent checks once its work returns.
 */
package com.ixlerel.dev467279.app727491;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1605197327_c00b520f85_PlaylistManager extends IntentService
{
  /**
   * Static, so it is shared by every instance in the process: LOAD and EXPAND replace it on
   * success, EXPAND and SAVE read it as their input, and setCurrentPlaylist lets other code set it
   * directly.
   */
  private static Playlist currentPlaylist = null;
  /**
   * Last status set by setStatus; it is sent as the STATUS extra in error and not-loaded
   * broadcasts. volatile makes writes from the worker thread visible to onDestroy and
   * onStartCommand on the main thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Loader of the current load or save job, replaced at the start of each; onStartCommand and
   * onDestroy mark it CANCELLED.
   */
  private volatile Playlist.PlaylistLoader loader = null;
  /**
   * Expander of the last EXPAND job; it is not cleared afterwards, so later LOAD checks still see
   * its cancelled state.
   */
  private volatile Playlist.PlaylistExpander expander = null;
  /**
   * Only ever set to true, in onStartCommand; once set, every later LOAD and EXPAND handled by
   * this instance ends as cancelled.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;

  public Audioplayer_1605197327_c00b520f85_PlaylistManager() {
    super("Audioplayer_1605197327_c00b520f85_PlaylistManager");
  }

  /**
   * Passes a max age of 0, which turns off the staleness check because loadPlaylist applies it
   * only to positive values; without this extra, onHandleIntent would use its one-day default.
   */
  static Intent createLoadIntent(Context paramContext, String filename) {
    Intent localIntent = new Intent("com.ixlerel.dev467279.app727491.Audioplayer_1605197327_c00b520f85.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1605197327_c00b520f85_PlaylistManager.class);
    localIntent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME", filename);
    localIntent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  /**
   * Returns the loaded playlist, or null when the file is stale, missing, unreadable, or the
   * loader reports cancelled or failed after open. In that last case the status is left unchanged,
   * so it stays LOADING. Example: with maxAgeMillis 86400000 and a file stamped two days ago, age
   * is 172800000, which exceeds the limit, so STALE is set and null is returned.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) { Playlist playlist = null;
    loader = new Playlist.PlaylistLoader();

    if (loader != null) {
      PlaylistStatus localStatus;
      try {
        // The time is taken before open, so the age is measured from when the load began.
        long now = System.currentTimeMillis();
        loader.open(this, filename);

        if ((!loader.isCancelled()) && (!loader.isFailed())) {
          long age = now - loader.timestamp;

          // a positive max age rejects playlists saved too long ago or with a future timestamp
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis))) {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }

          // The playlist is read only after open succeeded and the age check passed; AudioService
          // is notified here, before the caller stores it in currentPlaylist and broadcasts it.
          playlist = loader.read(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        localStatus = PlaylistStatus.NOT_FOUND;
      } catch (IOException localIOException) {
        localIOException.printStackTrace();
        localStatus = PlaylistStatus.ERROR_LOADING;
      }
      // Reached only from the two catch blocks; the success and stale paths return earlier.
      setStatus(localStatus);
    }
    return playlist;
  }

  /**
   * Stores the enum name as a string, which readStatus turns back into the value with valueOf.
   */
  private void writeStatus(String key, PlaylistStatus paramStatus)
  {
    // commit() writes synchronously, so a readStatus call right after this sees the new value.
    SharedPreferences localSharedPreferences = getSharedPreferences("com.ixlerel.dev467279.app727491.Audioplayer_1605197327_c00b520f85.PlaylistManager", Context.MODE_PRIVATE);

    if (localSharedPreferences != null) {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();

      if (localEditor != null) {
        localEditor.putString(key, paramStatus.name());
        localEditor.commit();
      }
    }
  }

  static Playlist getCurrentPlaylist() { return currentPlaylist; }

  static boolean isExpanding(ContextWrapper paramContextWrapper) {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING counts as loading here and as saving in isSaving, so a running expand reports true
   * from both.
   */
  static boolean isLoading(ContextWrapper paramContextWrapper) {
    PlaylistStatus localStatus = readStatus(paramContextWrapper);
    return (localStatus == PlaylistStatus.LOADING) || (localStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper paramContextWrapper) {
    PlaylistStatus localStatus = readStatus(paramContextWrapper);
    return (localStatus == PlaylistStatus.SAVING) || (localStatus == PlaylistStatus.EXPANDING);
  }

  /**
   * The STATUS extra carries the current status name so receivers can tell the kind of failure
   * apart; the filename and playlist id extras are added only when non-null.
   */
  private void sendErrorBroadcast(String paramFilename, String paramPlaylistId)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.ixlerel.dev467279.app727491.Audioplayer_1605197327_c00b520f85.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.STATUS", status.name());

    if (paramFilename != null) {
      localIntent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME", paramFilename);
    }

    if (paramPlaylistId != null) {
      localIntent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.PLAYLIST_ID", paramPlaylistId);
    }

    broadcastManager.sendBroadcast(localIntent);
  }

  private void sendSavedBroadcast(String paramFilename) {
    Intent localIntent = new Intent();
    localIntent.setAction("com.ixlerel.dev467279.app727491.Audioplayer_1605197327_c00b520f85.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME", paramFilename);
    broadcastManager.sendBroadcast(localIntent);
  }

  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }

  /**
   * All status changes go through here so the field and the stored preference never differ after
   * it returns.
   */
  private void setStatus(PlaylistStatus paramStatus)
  {
    status = paramStatus;
    writeStatus("STATUS", paramStatus);
  }

  /**
   * The action and broadcast names in this class all start with this string; the extra keys do
   * not.
   */
  public static String getPrefix()
  {
    return "com.ixlerel.dev467279.app727491.Audioplayer_1605197327_c00b520f85.PlaylistManager.";
  }

  /**
   * Returns UNKNOWN when no status has been stored yet. The stored value is always written by
   * writeStatus as an enum name, which valueOf requires.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper) { SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.ixlerel.dev467279.app727491.Audioplayer_1605197327_c00b520f85.PlaylistManager", Context.MODE_PRIVATE);
    PlaylistStatus localStatus = PlaylistStatus.UNKNOWN;

    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      localStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localStatus;
  }

  /**
   * A null playlist, a null or empty filename, or an IOException during the save all end in
   * ERROR_SAVING and an error broadcast carrying the filename. Success sets SAVED and sends
   * PLAYLIST_SAVED. The loader field is replaced first, so a CANCEL during the save marks this
   * loader.
   */
  private void savePlaylist(Playlist paramPlaylist, String filename) {
    if ((paramPlaylist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(paramPlaylist);

      if (loader == null) {
        return;
      }
      try
      {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        sendSavedBroadcast(filename);
        return;
      } catch (IOException localIOException) {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendErrorBroadcast(filename, null);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // While a save is in progress the loader is left alone; otherwise a loader still reading or
    // writing is marked CANCELLED before the service goes away.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isReading()) || (loader.isWriting()))) {
      loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    }

    // An expander that has started or is running is cancelled as well.
    if ((expander != null) && ((expander.isStarted()) || (expander.isRunning()))) {
      expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null) {
      return;
    }
    String action = paramIntent.getAction();

    if ("com.ixlerel.dev467279.app727491.Audioplayer_1605197327_c00b520f85.PlaylistManager.action.LOAD".equals(action)) {
      setStatus(PlaylistStatus.LOADING);
      String localFilename = paramIntent.getStringExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME");
      // When the extra is absent, the default max age is 86400000 ms, one day.
      long maxAgeMillis = paramIntent.getLongExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

      // A null or empty filename fails at once, with ERROR_LOADING as the status in the broadcast.
      if ((localFilename == null) || ("".equals(localFilename))) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendErrorBroadcast(localFilename, null);
        return;
      }

      Playlist localPlaylist = loadPlaylist(localFilename, maxAgeMillis);

      // Checked after loading returns: the service flag, a cancelled loader, or a cancelled
      // expander from an earlier EXPAND in this instance each turn the result into
      // CANCELLED_LOADING, even if a playlist was read.
      if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        sendErrorBroadcast(localFilename, null);
        return;
      }

      if (localPlaylist != null) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev467279.app727491.Audioplayer_1605197327_c00b520f85.PlaylistManager.broadcast.PLAYLIST_LOADED");
        localIntent.addCategory("android.intent.category.DEFAULT");
        // currentPlaylist is replaced before the broadcast, so a receiver that calls
        // getCurrentPlaylist sees the new playlist.
        currentPlaylist = localPlaylist;
        localIntent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME", localFilename);
        localIntent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
        broadcastManager.sendBroadcast(localIntent);
        return;
      }

      // A null playlist without cancellation means stale, not found, an IO error, or a failed
      // open; the STATUS extra tells which, and it is still LOADING in the failed-open case.
      Intent localIntent = new Intent();
      localIntent.setAction("com.ixlerel.dev467279.app727491.Audioplayer_1605197327_c00b520f85.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntent.addCategory("android.intent.category.DEFAULT");
      localIntent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.STATUS", status.name());
      localIntent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME", localFilename);
      broadcastManager.sendBroadcast(localIntent);
      return;
    }

    if ("com.ixlerel.dev467279.app727491.Audioplayer_1605197327_c00b520f85.PlaylistManager.action.EXPAND".equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist localSource = currentPlaylist;

      // EXPAND needs a current playlist to copy its id, name and metadata from.
      if (localSource == null) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, null);
        return;
      }

      String localPlaylistId = localSource.id;
      // Each of the four resource ids is passed to getStringArray, so the caller must supply all
      // of them.
      int filesResId = paramIntent.getIntExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = paramIntent.getIntExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = paramIntent.getIntExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = paramIntent.getIntExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String localFilename = paramIntent.getStringExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME");
      // Only an empty string blocks the save; a null filename gives true here, and savePlaylist
      // then reports ERROR_SAVING.
      boolean saveAfterExpanding = (!"".equals(localFilename)) && (paramIntent.getBooleanExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
      Playlist localExpanded = null;

      // Cancellation is checked before any resource work starts.
      if (cancelled) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, localSource.id);
        return;
      } else {
        Resources localResources = getResources();

        if (localResources != null) {
          // The expander keeps the source id and name, and the next lines copy artist, album,
          // artwork and genre from the source before the four arrays are expanded into a new
          // playlist.
          expander = new Playlist.PlaylistExpander(localSource.id, localSource.name);

          if (expander != null) {
            String[] arrayOfFiles = localResources.getStringArray(filesResId);
            String[] arrayOfTitles = localResources.getStringArray(titlesResId);
            String[] arrayOfDescriptions = localResources.getStringArray(descriptionsResId);
            String[] arrayOfTrackTypes = localResources.getStringArray(trackTypesResId);
            Playlist.PlaylistExpander localExpander = expander;
            localExpander.artist = localSource.artist;
            localExpander.album = localSource.album;
            localExpander.artwork = localSource.artwork;
            localExpander.genre = localSource.genre;
            localExpanded = localExpander.expand(arrayOfFiles, arrayOfTitles, arrayOfDescriptions, arrayOfTrackTypes).build();
          }
        }
      }

      // A CANCEL that arrives during expand wins over a built result.
      if ((expander != null) && (expander.isCancelled())) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, localPlaylistId);
        return;
      }

      if (localExpanded != null) {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService receives the expanded playlist, which also becomes currentPlaylist.
        AudioService.onPlaylistExpanded(localExpanded);
        Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev467279.app727491.Audioplayer_1605197327_c00b520f85.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        localIntent.addCategory("android.intent.category.DEFAULT");
        currentPlaylist = localExpanded;
        localIntent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.PLAYLIST_ID", localExpanded.id);
        broadcastManager.sendBroadcast(localIntent);

        // The save runs only after PLAYLIST_EXPANDED has been sent, so receivers get that
        // broadcast before PLAYLIST_SAVED or the save error.
        if (saveAfterExpanding) {
          savePlaylist(localExpanded, localFilename);
        }
      } else {
        // Reached when resources or the expander were null, or the build returned null.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, localPlaylistId);
      }
      return;
    }

    if ("com.ixlerel.dev467279.app727491.Audioplayer_1605197327_c00b520f85.PlaylistManager.action.SAVE".equals(action)) {
      // savePlaylist sets SAVING again for valid input, or replaces it with ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME"));
      return;
    }

    if ("com.ixlerel.dev467279.app727491.Audioplayer_1605197327_c00b520f85.PlaylistManager.action.CANCEL".equals(action)) {
      // cancellation is handled in onStartCommand
    }
  }

  @Override
  public int onStartCommand(Intent paramIntent, int flags, int startId)
  {
    // onStartCommand runs on the main thread as soon as the intent arrives, while onHandleIntent
    // handles intents one by one, so CANCEL can reach a running job from here. The super call
    // still queues the CANCEL, which onHandleIntent then ignores.
    if ((paramIntent != null) && ("com.ixlerel.dev467279.app727491.Audioplayer_1605197327_c00b520f85.PlaylistManager.action.CANCEL".equals(paramIntent.getAction()))) {
      cancelled = true;

      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }

      if (expander != null) {
        expander.cancel();
      }

      stopSelf();
    }
    return super.onStartCommand(paramIntent, flags, startId);
  }
}
