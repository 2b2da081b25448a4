/*
 * Loads, expands and saves a playlist on a background worker thread, one request at a time, and
 * reports each outcome through local broadcasts. Progress is kept as a PlaylistStatus in memory
 * and also written to SharedPreferences, so other components can read it through readStatus. A
 * load reads a file with Playlist.PlaylistLoader and rejects it if it is too old; a successful
 * load is stored in a static field. Expand and save requests work on that stored playlist, so a
 * load must succeed first. Cancel requests are handled on the main thread by flagging the current
 * loader and expander, and the worker checks those flags after each step.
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

public class Audioplayer_1588898760_a9fb3a6b8b_PlaylistManager extends IntentService {
    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status;
    /**
     * Replaced by each load and save, and kept in a field so the main thread can mark it CANCELLED
     * while the worker is using it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel request and never reset afterwards by this instance, so later load or
     * expand requests handled by the same instance also report cancellation.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it is shared by every instance and outlives a destroyed service for as long as
     * the process lives.
     */
    private static Playlist loadedPlaylist;

    /**
     * Also used as the SharedPreferences file name, and by getPrefix.
     */
    private static final String TAG = "com.ixlerel.dev467279.app727491.Audioplayer_1588898760_a9fb3a6b8b.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    public static final String PLAYLIST_ACTION = "com.ixlerel.dev467279.app727491.Audioplayer_1588898760_a9fb3a6b8b.PlaylistManager.action";
    public static final String BROADCAST_ACTION = "com.ixlerel.dev467279.app727491.Audioplayer_1588898760_a9fb3a6b8b.PlaylistManager.broadcast";
    public static final String ACTION_LOAD_PLAYLIST = PLAYLIST_ACTION + ".LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = PLAYLIST_ACTION + ".EXPAND";
    public static final String ACTION_SAVE_PLAYLIST = PLAYLIST_ACTION + ".SAVE";
    public static final String ACTION_CANCEL_PLAYLIST_OPERATION = PLAYLIST_ACTION + ".CANCEL";
    public static final String ACTION_PLAYLIST_LOADED = BROADCAST_ACTION + ".PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION + ".PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_ACTION + ".PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = BROADCAST_ACTION + ".PLAYLIST_SAVED";
    public static final String ACTION_ERROR = BROADCAST_ACTION + ".ERROR";
    public static final String EXTRA_LOAD_FILENAME = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_LOAD_MAX_AGE_MILLISECS = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_LOAD_PLAYLIST_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_EXPAND_TITLES_RES_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_EXPAND_DESCRIPTIONS_RES_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_EXPAND_TRACK_TYPES_RES_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_EXPAND_FILES_RES_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_EXPAND_SAVE_AFTER_EXPANDING = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_STATUS = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.STATUS";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; applied when a load intent carries no max-age
     * extra.
     */
    public static final long DEFAULT_MAX_AGE = 1000L * 60 * 60 * 24;

    /**
     * The status is persisted on every change, so readStatus in another component sees the latest
     * step.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    /**
     * Returns null when the file is stale, cancelled, failed, missing or unreadable; the status
     * records which of these happened.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before opening, so age is measured from when the request
                // started.
                long now = System.currentTimeMillis();

                loader.open(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = now - loader.timestamp;
                    // A max age of 0 or less turns the check off. With a max of 86,400,000 and a
                    // file stamped 90,000,000 ms ago, the age exceeds the limit and the result is
                    // STALE. A negative age, meaning a timestamp in the future, is also treated as
                    // stale.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        updateStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.read(this);
                    updateStatus(PlaylistStatus.FRESH);
                    // AudioService is told here, before any cancellation check; the static
                    // loadedPlaylist is set only later, in broadcastPlaylistLoaded.
                    AudioService.onPlaylistLoaded(playlist);
                }

            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Max age 0 disables the staleness check, so a file of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD_PLAYLIST, null,
                context, Audioplayer_1588898760_a9fb3a6b8b_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_LOAD_FILENAME, filename);
        loadIntent.putExtra(EXTRA_LOAD_MAX_AGE_MILLISECS, 0L);

        return loadIntent;
    }

    /**
     * Falls back to UNKNOWN when nothing has been stored. Enum.valueOf throws
     * IllegalArgumentException if the stored text names no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(TAG, MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(STATUS_KEY)) {
                status = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public static String getPrefix() {
        return TAG + ".";
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1588898760_a9fb3a6b8b_PlaylistManager() {
        super("Audioplayer_1588898760_a9fb3a6b8b_PlaylistManager");
        cancelled = false;
        status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * While a save is in progress the loader is left alone; otherwise a loader that is reading or
     * writing is marked CANCELLED. A started or running expander is cancelled in either case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isReading() || loader.isWriting())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }

        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel can reach an operation the
     * worker is still running. The cancel intent is still passed on to super, so it is queued and
     * later ignored in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL_PLAYLIST_OPERATION.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the worker thread, which handles queued intents in order.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_LOAD_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_LOAD_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);

                // Null and empty filenames are both rejected before any file access.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // The expander is not cleared after an expand, so a cancelled earlier expand also
                // makes this load report CANCELLED_LOADING. In that case a playlist that did load
                // is neither broadcast nor stored.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (playlist != null) {
                        broadcastPlaylistLoaded(playlist, filename);
                    } else {
                        // This covers the STALE, NOT_FOUND and ERROR_LOADING outcomes, which
                        // receivers tell apart through the status extra.
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getLoadedPlaylist();
                if (playlist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist.id;
                // Each resource id defaults to 0 when its extra is missing.
                final int idsResId = intent.getIntExtra(EXTRA_EXPAND_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_EXPAND_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_EXPAND_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_EXPAND_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_LOAD_FILENAME);
                // A missing filename is null, so the "" test passes and a save can still be
                // requested; savePlaylist then ends in ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_EXPAND_SAVE_AFTER_EXPANDING, false);

                // This check catches a cancel that arrived before expansion started.
                if (cancelled) {
                    handleCancellation(playlist);
                    return;
                }
                final Playlist expandedPlaylist = expandPlaylistIfLoaded(playlist, idsResId, titlesResId, descriptionsResId, trackTypesResId);
                // The expander stays null, or keeps an older instance, when resources were
                // unavailable; in that case a null result goes to ERROR_EXPANDING.
                if (expander == null || !expander.isCancelled()) {
                    if (expandedPlaylist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastPlaylistExpanded(expandedPlaylist);
                        if (saveAfterExpanding) {
                            // Saving moves the status on from EXPANDED to SAVING, then to SAVED or
                            // ERROR_SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // If no playlist has been loaded, savePlaylist reports ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getLoadedPlaylist();
                final String filename = intent.getStringExtra(EXTRA_LOAD_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL_PLAYLIST_OPERATION.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Builds a new playlist from four string-array resources. Metadata from the source playlist is
     * copied onto the expander before it builds.
     */
    private Playlist expandPlaylistIfLoaded(Playlist playlist, int idsResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        if (playlist != null) {
            Resources resources = getResources();
            if (resources == null) {
                return null;
            }

            // Stored in the field before expanding, so onStartCommand or onDestroy can cancel it
            // while expand runs.
            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
            if (expander != null) {
                // The four arrays are passed to expand in this order: ids, titles,
                // descriptions, track types.
                String[] ids = resources.getStringArray(idsResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);

                // Timestamp, expiry, description and resolution come from the source playlist; id
                // and name are passed to the constructor.
                expander.timestamp = playlist.timestamp;
                expander.expiry = playlist.expiry;
                expander.description = playlist.description;
                expander.resolution = playlist.resolution;

                return expander.expand(ids, titles, descriptions, trackTypes).build();
            }
        }

        return null;
    }

    /**
     * Always returns null; the caller ignores the result.
     */
    private Playlist handleCancellation(Playlist playlist) {
        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, (playlist != null) ? playlist.id : null);

        return null;
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (playlist != null) {
            // This is the only place where a loaded playlist becomes the shared one that expand
            // and save requests use.
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_LOAD_FILENAME, filename);
            intent.putExtra(EXTRA_LOAD_PLAYLIST_ID, playlist.id);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status left by loadPlaylist, which tells the receiver why the load failed.
        intent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
        intent.putExtra(EXTRA_LOAD_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (playlist != null) {
            // The expanded playlist replaces the loaded one, so a later save writes the expanded
            // version.
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_LOAD_PLAYLIST_ID, playlist.id);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_LOAD_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name is the only way receivers can tell which operation failed and how.
        intent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_LOAD_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_LOAD_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the value is on disk before the status changes
                // again.
                editor.commit();
            }
        }
    }

    /**
     * Every failure path, including a null playlist, an empty filename or an IOException, ends in
     * ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            // A new loader wraps the playlist; with the status set to SAVING, onDestroy leaves it
            // running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning here skips the error reporting at the end of the method.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
}
