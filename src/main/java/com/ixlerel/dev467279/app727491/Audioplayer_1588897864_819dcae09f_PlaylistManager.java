/*
 * Loads, expands and saves playlists one request at a time on the IntentService worker thread, and
 * reports each result as a local broadcast. Progress is kept as a PlaylistStatus in a volatile
 * field and also in a private preferences file, so other components can read it through the static
 * getStatus helpers. onHandleIntent dispatches on the intent action, and the static sharedPlaylist
 * carries the playlist that LOAD or EXPAND produced on to later EXPAND and SAVE requests. CANCEL
 * is acted on in onStartCommand on the main thread, which marks the live loader and expander
 * cancelled so the worker's checks can stop.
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

public class Audioplayer_1588897864_819dcae09f_PlaylistManager extends IntentService {

    // Actions
    private static final String ACTION_PREFIX = "com.ixlerel.dev467279.app727491.Audioplayer_1588897864_819dcae09f.PlaylistManager.";

    /**
     * Broadcast actions are this prefix plus "broadcast.PLAYLIST_LOADED", "broadcast.ERROR" and so
     * on, so receivers build their filters from it.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // Extras
    private static final String EXTRA_PREFIX = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * A value of zero or below turns off the staleness check in loadPlaylist; when the extra is
     * absent, onHandleIntent uses one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * Ids of string-array resources passed to the expander; missing extras read as 0.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Ignored when the file name extra is the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // Name of the preferences file holding the status
    private static final String PREFERENCES_NAME = "com.ixlerel.dev467279.app727491.Audioplayer_1588897864_819dcae09f.PlaylistManager";

    /**
     * Mirrors the last value written by setStatus; broadcasts read it for EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and touch these while
     * the worker uses them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by CANCEL and never cleared in this class, so later LOAD or EXPAND requests handled
     * by the same instance also end as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;

    /**
     * Static, so it outlives a single service instance and is read by getSharedPlaylist callers
     * without going through the service.
     */
    private static Playlist sharedPlaylist;

    public Audioplayer_1588897864_819dcae09f_PlaylistManager() {
        super(Audioplayer_1588897864_819dcae09f_PlaylistManager.class.getSimpleName());
    }

    /**
     * Max age 0 skips the staleness check, so the file is read whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String internalId) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588897864_819dcae09f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, internalId);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when the loader opens, is neither cancelled nor already reading, and
     * the data is fresh enough; the cancelled and busy branches return null and leave the status
     * at LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliseconds) {
        Playlist playlist = null;
        // Stored in the field first so a CANCEL or onDestroy on the main thread can mark this
        // loader cancelled.
        if ((loader = new Playlist.PlaylistLoader()) != null) {
            try {
                long start = System.currentTimeMillis();
                loader.open(this, fileName);
                if (loader.isCancelled()) {
                    // The load has been cancelled
                } else if (loader.isReading()) {
                    // Already busy loading
                } else {
                    // Example: start 10,000, timestamp 4,000 gives age 6,000; with max age 5,000
                    // the status becomes STALE and nothing is read. A negative age, from a
                    // timestamp later than now, is also treated as stale.
                    long age = start - loader.timestamp;
                    if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist before onHandleIntent sends the
                        // PLAYLIST_LOADED broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    // Determine if the playlist manager is expanding the currently loaded playlist
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, so the answer reflects the last setStatus even when no
        // service instance is running.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    // Determine if the playlist manager is loading (or expanding) a playlist
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    // Determine if the playlist manager is busy (saving or expanding) a playlist
    static boolean isBusy(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    // Get current playlist status from shared preferences
    static PlaylistStatus getStatus(ContextWrapper context) {
        // PlaylistStatus.valueOf throws IllegalArgumentException if the stored string is not a
        // constant name.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Lets callers set the playlist that the next EXPAND or SAVE request works on.
     */
    static void setSharedPlaylist(Playlist p) {
        sharedPlaylist = p;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All broadcasts go through this instance, so they only work after onCreate.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; a read or write is cancelled only when the status
        // is not SAVING.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isReading() || loader.isWriting()) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            // The expander is cancelled whatever the status.
            if (expander.isRunning() || expander.isStarted()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // onStartCommand runs before the intent is queued, so a cancel takes effect while an
            // earlier request is still running instead of waiting behind it.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stop this manager right away
                stopSelf();
            }
        }
        // The cancel intent is still queued and reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME);

                /**
                 * Max age in milliseconds, one day by default
                 */
                long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                Playlist playlist = null;

                // A null or empty file name never reaches the loader and is reported as
                // ERROR_LOADING.
                if (fileName != null && !"".equals(fileName)) {
                    playlist = loadPlaylist(fileName, maxAgeMilliseconds);
                    // Catches a CANCEL that arrived during the load, even if the read returned a
                    // playlist.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        // Loading was cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent intent_ = new Intent();
                            intent_.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                            intent_.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers calling getSharedPlaylist see
                            // the new playlist.
                            sharedPlaylist = playlist;
                            // On success, PLAYLIST_LOADED event is broadcasted
                            intent_.putExtra(EXTRA_FILENAME, fileName);
                            intent_.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(intent_);
                        }
                    } else {
                        // On failure, PLAYLIST_NOT_LOADED event is broadcasted
                        Intent intent_ = new Intent();
                        intent_.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                        intent_.addCategory(Intent.CATEGORY_DEFAULT);
                        // Tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when
                        // the loader was busy or cancelled.
                        intent_.putExtra(EXTRA_STATUS, status.name());
                        intent_.putExtra(EXTRA_FILENAME, fileName);
                        broadcaster.sendBroadcast(intent_);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Expansion always starts from the current shared playlist; with none, the request
                // ends as ERROR_EXPANDING with no ids in the error broadcast.
                Playlist source = sharedPlaylist;
                if (source != null) {
                    String playlistId = source.id;

                    Playlist playlist = null;
                    // Resources.getStringArray throws for an id that is not a string array, so all
                    // four ids need to be supplied.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes this check because "".equals(null) is false;
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Handles a CANCEL that was received before expansion began.
                    if (cancelled) {
                        // Expanding was cancelled before it started
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    } else if (source != null) {
                        Resources resources = getResources();
                        if (resources != null && (expander = new Playlist.PlaylistExpander(source.id, source.name)) != null) {
                            String[] filesArray = resources.getStringArray(filesResId);
                            String[] titlesArray = resources.getStringArray(titlesResId);
                            String[] descriptionsArray = resources.getStringArray(descriptionsResId);
                            String[] trackTypesArray = resources.getStringArray(trackTypesResId);
                            // The expanded playlist keeps the source's folder, filter, sort and
                            // tag settings.
                            expander.folder = source.folder;
                            expander.filter = source.filter;
                            expander.sort = source.sort;
                            expander.tag = source.tag;
                            playlist = expander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
                        }
                    }
                    // Handles a cancel that arrived while expand was running.
                    if (expander != null && expander.isCancelled()) {
                        // Expanding was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (playlist != null) {

                        // Order matters: status, AudioService, broadcast, then an optional save
                        // that moves the status on to SAVING and then SAVED or ERROR_SAVING, with
                        // a second broadcast.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Notify AudioService
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            Intent intent_ = new Intent();
                            intent_.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                            intent_.addCategory(Intent.CATEGORY_DEFAULT);
                            // On success, PLAYLIST_EXPANDED event is broadcasted
                            sharedPlaylist = playlist;
                            intent_.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(intent_);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(playlist, fileName);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);

                // Saves whatever the shared playlist currently is; if it is null the save ends as
                // ERROR_SAVING.
                Playlist source = sharedPlaylist;
                String fileName = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(source, fileName);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Only the successful save returns early; every other path, including invalid arguments and
     * IOException, falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so onDestroy can see it, though it skips cancelling while the
            // status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    // On success, PLAYLIST_SAVED event is broadcasted
                    broadcastSaved(fileName);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * The field feeds broadcasts from this instance and the preference feeds the static queries
     * from other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * EXTRA_STATUS carries the status at the time of the error; the file name and playlist id are
     * added only when non-null.
     */
    private void broadcastError(String fileName, String originalPlaylistId) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (originalPlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, originalPlaylistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so getStatus sees the new value before any
                // broadcast that follows.
                editor.commit();
            }
        }
    }

}
