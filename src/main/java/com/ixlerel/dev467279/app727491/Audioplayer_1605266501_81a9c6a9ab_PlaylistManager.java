/*
 * Runs playlist loading, expansion and saving one request at a time on the IntentService worker
 * thread. Each step records a PlaylistStatus both in the status field and in private
 * SharedPreferences, and each outcome is reported through LocalBroadcastManager with an action
 * that starts with ACTION_PREFIX. Cancel intents are intercepted in onStartCommand on the main
 * thread. There the cancelled flag is raised, the current loader is marked CANCELLED and the
 * expander is cancelled, so the running work sees it when it checks afterwards. The static
 * currentPlaylist is set by a successful load or expand, or by setCurrentPlaylist, and is what
 * expand and save operate on, so one of those must happen first.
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

public class Audioplayer_1605266501_81a9c6a9ab_PlaylistManager extends IntentService {
    /**
     * Volatile because the worker thread replaces it on each load or save while onStartCommand and
     * onDestroy touch it from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a cancel intent and never cleared, so every later load or expand handled by this
     * same service instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Mirrors the last value passed to setStatus; broadcasts copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private final static java.lang.String ACTION_PREFIX = "com.ixlerel.dev467279.app727491.Audioplayer_1605266501_81a9c6a9ab.PlaylistManager.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String STATUS_SHARED_PREFERENCES_NAME = "com.ixlerel.dev467279.app727491.Audioplayer_1605266501_81a9c6a9ab.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Default max age used only when a load intent lacks the extra; createLoadIntent always
     * supplies 0, which turns the staleness check off.
     */
    private static final long MILLISECS_IN_DAY = 86400000L;

    /**
     * Shared by all service instances and by the static accessors, so it outlives any single
     * request.
     */
    private static Playlist currentPlaylist;

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1605266501_81a9c6a9ab_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A zero max age makes loadPlaylist read the file whatever its timestamp.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Audioplayer_1605266501_81a9c6a9ab_PlaylistManager() {
        super(Audioplayer_1605266501_81a9c6a9ab_PlaylistManager.class.getSimpleName());
    }

    /* package */ static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /* package */ static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = context.getSharedPreferences(
                STATUS_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing key gives UNKNOWN; stored values are written only by saveStatus as enum names,
        // so valueOf maps them back.
        return sharedPref != null && sharedPref.contains(STATUS_KEY)
                ? PlaylistStatus.valueOf(sharedPref.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()))
                : status;
    }

    /* package */ static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /* package */ static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /* package */ static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading as well, because an expansion can end in a save.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /* package */ static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING also counts as saving, since an expand request may save its result.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * The status is written to preferences on every change so the static getters can read progress
     * from other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is writing during SAVING is not switched to CANCELLED. Loaders that are
        // reading are.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading()
                                                   || loader.isWriting())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        // An expander that has started but is not yet running is cancelled too.
        if (expander != null && (expander.isRunning()
                || expander.isStarted())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded before the filename is checked, so a missing name moves the
                // status from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        MILLISECS_IN_DAY);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation wins over the result: even if a playlist was read, it is
                    // dropped and CANCELLED_LOADING is broadcast.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // The broadcast carries whatever status loadPlaylist left: STALE,
                        // NOT_FOUND, ERROR_LOADING, or still LOADING if the loader reported
                        // failure without throwing.
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the playlist last loaded, expanded or set, not on one named
                // in the intent.
                Playlist playlist = currentPlaylist;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                } else {
                    String playlistId = playlist.id;
                    Playlist expandedPlaylist = null;

                    // Missing extras default to 0, so all four IDs must be supplied as
                    // string-array resources for getStringArray to succeed.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String saveFilename = intent.getStringExtra(EXTRA_FILENAME);

                    // Saving needs both the flag and a non-empty filename; a null filename still
                    // reaches savePlaylist, which rejects it with ERROR_SAVING.
                    boolean saveAfterExpand = (!"".equals(saveFilename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                            false));

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        Resources res = getResources();
                        if (playlist != null && res != null) {
                            // The expander starts from the source playlist's id and name;
                            // description, author, cover art and genre are copied over below.
                            expander = new Playlist.PlaylistExpander(playlist.id,
                                    playlist.name);
                            if (expander != null) {
                                String[] inputFileNames =
                                        res.getStringArray(filesResId);
                                String[] inputTitles =
                                        res.getStringArray(titlesResId);
                                String[] inputDescriptions =
                                        res.getStringArray(descriptionsResId);
                                String[] inputTrackTypes =
                                        res.getStringArray(trackTypesResId);

                                expander.description = playlist.description;
                                expander.author =
                                        playlist.author;
                                expander.coverArt =
                                        playlist.coverArt;
                                expander.genre =
                                        playlist.genre;

                                // The four arrays are passed in parallel, one entry per track
                                // across files, titles, descriptions and types.
                                expandedPlaylist =
                                        expander.expand(inputFileNames, inputTitles,
                                                inputDescriptions,
                                                inputTrackTypes).build();
                            }
                        }
                    }

                    // A cancel that arrives during expand() is seen here and overrides any
                    // playlist that was built.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            // AudioService is told first; the broadcast then replaces
                            // currentPlaylist, so an immediate save writes the expanded playlist.
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            broadcastPlaylistExpanded(expandedPlaylist);

                            if (saveAfterExpand) {
                                savePlaylist(expandedPlaylist, saveFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);

                            broadcastError(null, playlistId);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds; a null playlist ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, saveFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // onStartCommand runs on the main thread before the intent is queued, so a cancel can
            // reach work already in progress; onHandleIntent ignores the queued cancel intent.
            if (ACTION_CANCEL.equals(action)) {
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

    private Playlist loadPlaylist(String inputFileName, long maxAge) {
        Playlist playlist = null;

        // Kept in the field rather than a local so that a cancel or onDestroy can mark it
        // CANCELLED.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long timeStart = System.currentTimeMillis();
                loader.open(this, inputFileName);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // The age is measured from a time taken before open. For example, with a
                    // one-day max age (86400000) and a file stamped two days earlier, fileAge is
                    // 172800000, so the file is marked STALE and not read; a timestamp later than
                    // timeStart also counts as stale.
                    long fileAge = timeStart - loader.timestamp;
                    // A max age of zero or less disables the staleness check
                    if (maxAge <= 0
                            || (fileAge >= 0 && fileAge <= maxAge)) {
                        playlist = loader.read(this);
                        // FRESH is recorded only after read returns; AudioService is then handed
                        // the playlist.
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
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

    private void savePlaylist(Playlist playlist, String outputFileName) {
        // A null playlist, a null name and an empty name all fail before any loader is created.
        if (playlist == null || outputFileName == null
                || "".equals(outputFileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(outputFileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // This replaces the loader field; onDestroy leaves a writing loader alone while the
            // status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, outputFileName);

                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(outputFileName);
                } catch (IOException e) {
                    e.printStackTrace();

                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(outputFileName, null);
                }
            }
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(
                    ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // Publishing a load also makes this playlist the current one for later expand and save
            // requests.
            currentPlaylist = playlist;

            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID,
                    playlist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(
                ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(
                    ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            currentPlaylist = expandedPlaylist;

            intent.putExtra(EXTRA_PLAYLIST_ID,
                    expandedPlaylist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(
                ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * All failures and cancellations share one action; receivers tell them apart by EXTRA_STATUS,
     * while the filename and playlist id are added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(
                ACTION_PREFIX + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPref = getSharedPreferences(
                STATUS_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is visible to getStatus as soon
                // as setStatus returns.
                editor.commit();
            }
        }
    }
}
