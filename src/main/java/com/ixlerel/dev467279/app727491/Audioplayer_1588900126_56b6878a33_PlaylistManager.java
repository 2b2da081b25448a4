/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus in the
 * instance field and in private shared preferences, so the static query methods can read progress
 * from any context without a service instance. A load reads a file through a PlaylistLoader. An
 * expand builds a new playlist from string-array resources on top of the static current playlist,
 * and a save writes the current or freshly expanded playlist. A CANCEL action is caught in
 * onStartCommand on the main thread, where it sets the cancelled flag and stops any running loader
 * or expander.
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

public class Audioplayer_1588900126_56b6878a33_PlaylistManager extends IntentService
{
  /**
   * Static, so it outlives this service instance. It is replaced only after a successful load or
   * expand, or by setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Replaced by each load and save on the worker thread, while onStartCommand and onDestroy on the
   * main thread mark it cancelled, so it is volatile.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set by CANCEL and never reset, so every later load or expand handled by this instance ends as
   * cancelled.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Mirrors the last status written to preferences; broadcastError and the not-loaded broadcast
   * send its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1588900126_56b6878a33_PlaylistManager()
  {
    super("Audioplayer_1588900126_56b6878a33_PlaylistManager");
  }

  /**
   * Builds a LOAD request with a maximum age of 0, so loadPlaylist accepts the file whatever its
   * timestamp; without this extra, onHandleIntent would use its one-day default of 86400000 ms.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.ixlerel.dev467279.app727491.Audioplayer_1588900126_56b6878a33.PlaylistManager.action.LOAD", null, context, Audioplayer_1588900126_56b6878a33_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Opens, age-checks and reads the file. It returns null for a stale, missing or unreadable file,
   * and also when the loader reports cancelled or failed after open; in that last case the status
   * stays at LOADING.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    loader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader currentLoader = loader;
    Playlist playlist = null;
    if (currentLoader != null)
    {
      PlaylistStatus failure;
      try
      {
        // The clock is read before open, so time spent opening is not counted in the age.
        long now = System.currentTimeMillis();
        loader.open(this, fileName);
        if (!loader.isCancelled() && !loader.isFailed())
        {
          // Example: with maxAgeMillis 86400000 and a file stamped 90000000 ms before now, the age
          // exceeds the limit and the result is STALE; a negative age, meaning a timestamp in the
          // future, is stale as well.
          long age = now - loader.timestamp;
          // a maximum age of zero or less accepts a file of any age
          if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = loader.read(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService hears of the playlist here, before onHandleIntent checks for
          // cancellation, stores it as current and broadcasts it.
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        failure = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        failure = PlaylistStatus.ERROR_LOADING;
      }
      // Reached only from the two catch blocks, since every path through the try block returns.
      setStatus(failure);
    }
    return playlist;
  }

  /**
   * Reads the status from preferences rather than from an instance, so callers see the last value
   * the service committed; with nothing stored, the answer is UNKNOWN.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = wrapper.getSharedPreferences("com.ixlerel.dev467279.app727491.Audioplayer_1588900126_56b6878a33.PlaylistManager", Context.MODE_PRIVATE);
    return preferences != null && preferences.contains("STATUS")
        ? PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())) : defaultStatus;
  }

  public static String getPrefix()
  {
    return "com.ixlerel.dev467279.app727491.Audioplayer_1588900126_56b6878a33.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist, a null or empty file name, or an IOException all end as ERROR_SAVING with an
   * error broadcast carrying the file name; success sends PLAYLIST_SAVED.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if (playlist != null && fileName != null && !"".equals(fileName))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replacing the field lets a CANCEL in onStartCommand reach this saving loader, while
      // onDestroy leaves it alone because the status is SAVING.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null)
        return;
      try
      {
        loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }

  /**
   * Commits to preferences synchronously, so the static query methods see the new status as soon
   * as this returns.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    putStatus("STATUS", newStatus);
  }

  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev467279.app727491.Audioplayer_1588900126_56b6878a33.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME", fileName);
    broadcastManager.sendBroadcast(intent);
  }

  private void putStatus(String key, PlaylistStatus value)
  {
    SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev467279.app727491.Audioplayer_1588900126_56b6878a33.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }

  /**
   * File name and playlist id are added only when non-null, so receivers of ERROR must treat both
   * as optional.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev467279.app727491.Audioplayer_1588900126_56b6878a33.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null)
      intent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME", fileName);
    if (playlistId != null)
      intent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * This check and the two below read preferences, so they reflect the last committed status even
   * when no service instance is running.
   */
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast helper uses this manager, and intents reach onHandleIntent only after
    // onCreate has run.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A loader is marked cancelled only while reading or writing and only when the status is not
    // SAVING, so a save in progress is left to run.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting()))
      loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    if (expander != null && (expander.isStarted() || expander.isRunning()))
      expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.ixlerel.dev467279.app727491.Audioplayer_1588900126_56b6878a33.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is recorded before the file name is checked, so even a rejected request passes
        // through this status.
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME");
        long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if (fileName != null && !"".equals(fileName))
        {
          Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
          // The result counts as cancelled if CANCEL arrived, if the loader was cancelled, or if
          // an expander left from an earlier EXPAND on this instance is cancelled.
          if (!cancelled && (loader == null || !loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled()))
          {
            if (playlist != null)
            {
              if (playlist != null)
              {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.ixlerel.dev467279.app727491.Audioplayer_1588900126_56b6878a33.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory("android.intent.category.DEFAULT");
                // The playlist is stored before the broadcast, so receivers calling getCurrentPlaylist
                // see it.
                currentPlaylist = playlist;
                loadedIntent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME", fileName);
                loadedIntent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcastManager.sendBroadcast(loadedIntent);
              }
              return;
            }
            // The playlist is null here, so the status already holds STALE, NOT_FOUND or
            // ERROR_LOADING, or still LOADING when the loader failed without throwing.
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("com.ixlerel.dev467279.app727491.Audioplayer_1588900126_56b6878a33.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory("android.intent.category.DEFAULT");
            notLoadedIntent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.STATUS", status.name());
            notLoadedIntent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME", fileName);
            broadcastManager.sendBroadcast(notLoadedIntent);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }
        // A null or empty file name ends as ERROR_LOADING without creating a loader.
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if ("com.ixlerel.dev467279.app727491.Audioplayer_1588900126_56b6878a33.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion builds on the static current playlist, so a successful LOAD or a call to
        // setCurrentPlaylist must come first; otherwise it ends as ERROR_EXPANDING with no id.
        Playlist source = currentPlaylist;
        if (source != null)
        {
          String playlistId = source.id;
          boolean saveAfterExpanding = false;
          int filesResId = intent.getIntExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME");
          // Saving afterwards needs both the SAVE_AFTER_EXPANDING extra and a name that is not
          // empty; a null name passes this test and is then turned down by savePlaylist.
          if (!"".equals(fileName) && intent.getBooleanExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
            saveAfterExpanding = true;
          Playlist playlist;
          // A CANCEL received before this point stops the expand before any resources are read.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, source.id);
            return;
          }
          else if (source != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // The expander takes the source's id and name here, and its four source fields are
              // copied below, before expand builds the new playlist.
              this.expander = new Playlist.PlaylistExpander(source.id, source.name);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                Playlist.PlaylistExpander currentExpander = this.expander;
                currentExpander.sourceFile = source.sourceFile;
                currentExpander.sourceDir = source.sourceDir;
                currentExpander.sourceType = source.sourceType;
                currentExpander.sourceLength = source.sourceLength;
                playlist = currentExpander.expand(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                playlist = null;
              }
            }
            else
            {
              playlist = null;
            }
          }
          else
          {
            playlist = null;
          }
          // Checked after expand returns, so a CANCEL that arrives mid-expand discards even a
          // playlist that was built.
          if (this.expander != null && this.expander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (playlist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService gets the expanded playlist, before currentPlaylist is replaced.
            AudioService.onPlaylistExpanded(playlist);
            if (playlist != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction("com.ixlerel.dev467279.app727491.Audioplayer_1588900126_56b6878a33.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory("android.intent.category.DEFAULT");
              // Stored before the broadcast, as for a load, so receivers calling
              // getCurrentPlaylist see the expanded playlist.
              currentPlaylist = playlist;
              expandedIntent.putExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              broadcastManager.sendBroadcast(expandedIntent);
            }
            if (saveAfterExpanding)
            {
              // The save moves the status on from EXPANDED to SAVING and then to SAVED or
              // ERROR_SAVING.
              savePlaylist(playlist, fileName);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.ixlerel.dev467279.app727491.Audioplayer_1588900126_56b6878a33.PlaylistManager.action.SAVE".equals(action))
      {
        // Saves whatever playlist is current; with none, savePlaylist reports ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME"));
        return;
      }
      // cancelling is handled in onStartCommand
      "com.ixlerel.dev467279.app727491.Audioplayer_1588900126_56b6878a33.PlaylistManager.action.CANCEL".equals(action);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread when the intent arrives instead of waiting in the queue behind a
    // running load or expand, which is how cancellation reaches work already in progress.
    if (intent != null
        && "com.ixlerel.dev467279.app727491.Audioplayer_1588900126_56b6878a33.PlaylistManager.action.CANCEL".equals(intent.getAction()))
    {
      cancelled = true;
      if (loader != null)
        loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      if (expander != null)
        expander.cancel();
      // Stopping the service leads to onDestroy, which cancels the loader or expander again if
      // still active.
      stopSelf();
    }
    // The CANCEL intent is still passed to the superclass, which queues it for onHandleIntent,
    // where it has no effect.
    return super.onStartCommand(intent, flags, startId);
  }
}
