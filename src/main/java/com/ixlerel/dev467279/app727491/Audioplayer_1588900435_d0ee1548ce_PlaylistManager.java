/*
 * Runs playlist loading, saving and expansion on the IntentService worker thread, and reports each
 * outcome to in-process receivers through local broadcasts. Callers start it with a LOAD, SAVE,
 * EXPAND or CANCEL intent. onStartCommand acts on CANCEL at once, while onHandleIntent dispatches
 * the other actions one at a time. The loader and expander in use are kept in fields so
 * cancellation and onDestroy can reach them. The playlist that SAVE and EXPAND work on is the
 * static current playlist, shared across service instances. Every step records a status in shared
 * preferences, which other components read through the static status helpers.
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

public class Audioplayer_1588900435_d0ee1548ce_PlaylistManager extends IntentService {
    public static final String ACTION_PREFIX = "com.ixlerel.dev467279.app727491.Audioplayer_1588900435_d0ee1548ce.PlaylistManager.";

    /**
     * prefix of the extra parameter names
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev467279.app727491.PlaylistManager.";

    /**
     * action that will be used to load a playlist from file
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    /**
     * action that will be used to save the current playlist to file
     */
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    /**
     * action that will be used to cancel the intended load/save operation
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * action that will be used to expand the loaded playlist
     */
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    /**
     * parameter name - filename of playlist file
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    /**
     * parameter name - max age
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    /**
     * parameter name - id of parsed files string array resource
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

    /**
     * parameter name - id of parsed titles string array resource
     */
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

    /**
     * parameter name - id of parsed descriptions string array resource
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    /**
     * parameter name - id of parsed track type string array resource
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    /**
     * name of extra parameter which indicates the id of the expanded playlist
     */
    public final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    /**
     * name of extra parameter which indicates whether the expanded playlist should be saved
     */
    public final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * action which indicates that we have successfully saved a playlist to disk
     */
    final public static String BROADCAST_ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * action which indicates that we have successfully loaded a playlist from disk
     */
    final public static String BROADCAST_ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    /**
     * action which indicates that we have not loaded a playlist from disk
     */
    final public static String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * action which indicates that we have successfully expanded a playlist
     */
    final public static String BROADCAST_ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    /**
     * action which indicates that an operation has failed or has been cancelled
     */
    final public static String BROADCAST_ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * parameter name - error status
     */
    final public static String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * Set in onCreate; every result goes through it, so only receivers in this process get the
     * broadcasts.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Volatile because the worker thread assigns it in loadPlaylist or savePlaylist, while
     * onStartCommand and onDestroy read it on the main thread to cancel it.
     */
    private volatile Playlist.PlaylistLoader store;

    /**
     * Volatile for the same reason as store: the EXPAND branch assigns it on the worker thread,
     * and cancellation reads it on the main thread.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * In-memory copy of the last status passed to setStatus; the broadcasts put its name in
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Once a cancel arrives it stays true for the rest of this service instance, so later LOAD and
     * EXPAND requests handled by the same instance end as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * the current playlist
     */
    private static Playlist currentPlaylist;

    /**
     * name used for common playlist manager prefs
     */
    private static final String PREFS_NAME = "com.ixlerel.dev467279.app727491.Audioplayer_1588900435_d0ee1548ce.PlaylistManager";

    /**
     * pref key for the playlist status
     */
    private static final String STATUS = "STATUS";

    public Audioplayer_1588900435_d0ee1548ce_PlaylistManager() {
        // The name passed to IntentService is used for its worker thread.
        super(Audioplayer_1588900435_d0ee1548ce_PlaylistManager.class.getSimpleName());
    }

    /**
     * create intent that can be used to load the specified playlist file
     *
     * @return the created intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588900435_d0ee1548ce_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the age check in loadPlaylist, so a playlist loaded through
        // this intent is never treated as stale.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here rather than in onHandleIntent, because that method runs queued
        // intents one after another and would only see the cancel after the current work ended.
        // The intent is still passed to super and queued, but onHandleIntent has no branch for it
        // and ignores it.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (store != null) {
                store.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the limit is 1000 * 60 * 60 * 24 = 86,400,000 ms, which is
                // one day.
                long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (long) 1000 * 60 * 60 * 24);
                if ((null == filename) || "".equals(filename)) {
                    // filename is not specified
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeInMillis);
                    // Cancellation is checked only after loading ends, so a playlist loaded in the
                    // meantime is dropped and reported as cancelled. By then loadPlaylist may
                    // already have passed that playlist to AudioService.
                    if (cancelled
                            || ((store != null) && store.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else if (null != playlist) {
                        broadcaster.sendBroadcast(createPlaylistLoadedIntent(playlist, filename));
                    } else {
                        // Reached when loadPlaylist returned null without a cancel. The status is
                        // then the one loadPlaylist set (STALE, NOT_FOUND or ERROR_LOADING), or
                        // still LOADING if the loader reported failure after open.
                        Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // add error status
                        localIntent.putExtra(EXTRA_STATUS, status.name());

                        // add filename to intent
                        localIntent.putExtra(EXTRA_FILENAME, filename);

                        // fire broadcast
                        broadcaster.sendBroadcast(localIntent);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves the static current playlist; if none is set, savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist = currentPlaylist;

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist;

                Playlist originalPlaylist = currentPlaylist;
                if (null == originalPlaylist) {
                    // there is no playlist that could be expanded
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                String playlistId = originalPlaylist.id;

                // Each of the four string-array resource ids defaults to 0 when absent, and all
                // four are read below, so callers must supply every id.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns off the save after expanding. A null filename is not
                // caught here; savePlaylist reports it as an error.
                if ("".equals(filename)) {
                    saveAfterExpanding = false;
                }

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, originalPlaylist.id);
                    return;
                } else if (null == originalPlaylist) {
                    playlist = null;
                } else {
                    Resources res = getResources();
                    if (null == res) {
                        playlist = null;
                    } else {
                        expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
                        if (null == expander) {
                            playlist = null;
                        } else {
                            final String[] newFiles = res.getStringArray(filesResId);
                            final String[] newTitles = res.getStringArray(titlesResId);
                            final String[] newDescriptions = res.getStringArray(descriptionsResId);
                            final String[] newTrackTypes = res.getStringArray(trackTypesResId);
                            // The storage mode, access token, sounds URI and format are copied
                            // from the original so the expanded playlist keeps them.
                            Playlist.PlaylistExpander newExpander = expander;
                            newExpander.soundStorageMode = originalPlaylist.soundStorageMode;
                            newExpander.accessToken = originalPlaylist.accessToken;
                            newExpander.soundsUri = originalPlaylist.soundsUri;
                            newExpander.format = originalPlaylist.format;
                            playlist = newExpander.expand(newFiles, newTitles, newDescriptions, newTrackTypes).build();
                        }
                    }
                }

                // As with loading, a cancel is checked only after expand finishes, and a playlist
                // built meanwhile is dropped.
                if ((null != expander) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                } else {
                    if (null != playlist) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is told first, and createPlaylistExpandedIntent then makes
                        // the expanded playlist current before the broadcast goes out.
                        AudioService.onPlaylistExpanded(playlist);

                        broadcaster.sendBroadcast(createPlaylistExpandedIntent(playlist));

                        if (saveAfterExpanding) {
                            // Saving runs on this same worker thread, so the status passes from
                            // EXPANDED through SAVING to SAVED or ERROR_SAVING before the next
                            // queued intent starts.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left alone so that destroying the service does not stop the
        // write partway. In any other status, a loader still reading or writing is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((null != store) && (store.isReading() || store.isWriting())) {
                store.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if ((null != expander) && (expander.isRunning() || expander.isStarted())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * The field feeds this instance's broadcasts, and the stored preference lets readStatus see
     * the status from other components and later instances.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(STATUS, status);
    }

    /**
     * Returns UNKNOWN when no status has been stored. valueOf would throw on a string that is not
     * an enum name, but writeStatus only ever stores names.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    private void writeStatus(String name, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                // commit writes synchronously, so a status read through readStatus after setStatus
                // returns already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * These helpers read the stored status rather than a live service, so they answer even when no
     * service instance exists.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Assigning the loader to the field is what lets onStartCommand and onDestroy cancel it. The
     * start time is taken before open, so the time spent opening does not count toward the age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        Playlist playlist = null;
        store = new Playlist.PlaylistLoader();
        if (null != store) {
            try {
                long start = System.currentTimeMillis();
                store.open(this, filename);
                if (store.isCancelled() || store.isFailed()) {
                    // nothing loaded
                } else {
                    long age = start - store.timestamp;
                    // The age check applies only when the limit is positive. For example, with an
                    // 86,400,000 ms limit and a file stamped 90,000,000 ms before start, age
                    // exceeds the limit and the result is STALE. A timestamp later than start
                    // gives a negative age and is also STALE.
                    if ((maxAgeInMillis > 0) && ((age < 0) || (age > maxAgeInMillis))) {
                        // file too old: return null as playlist
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.read(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is notified here, before onHandleIntent checks for a
                        // cancel.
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

    /**
     * A null playlist, or a null or empty filename, ends in ERROR_SAVING and an error broadcast.
     * Otherwise the loader field is replaced by one that wraps the playlist, and the outcome is
     * reported as SAVED or ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            store = new Playlist.PlaylistLoader(playlist);
            if (null == store) {
                return;
            } else {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendSavedBroadcast(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    sendErrorBroadcast(filename, null);
                }
            }
        }
    }

    /**
     * Building this intent also makes the loaded playlist current. This happens before the
     * broadcast is sent, so receivers that call getCurrentPlaylist see the new playlist.
     */
    private Intent createPlaylistLoadedIntent(Playlist playlist, String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        currentPlaylist = playlist;

        // add filename
        intent.putExtra(EXTRA_FILENAME, filename);

        // add playlist id to intent
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        return intent;
    }

    private void sendSavedBroadcast(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // add filename
        localIntent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(localIntent);
    }

    private Intent createPlaylistExpandedIntent(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        currentPlaylist = playlist;

        // add playlist id to intent
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        return intent;
    }

    /**
     * The status sent is the one in the field, so callers call setStatus before this. The filename
     * and playlist id extras are left out when null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ACTION_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // add status to intent
        localIntent.putExtra(EXTRA_STATUS, status.name());

        // add filename
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }

        // add playlist id to intent
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * The static current playlist is shared by every instance and caller, and it is the input to
     * both SAVE and EXPAND.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

}
