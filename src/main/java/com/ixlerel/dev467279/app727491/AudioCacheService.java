/*
 * Runs an Android service that keeps one in-memory map of audio items (status, path, size,
 * playback position and downloaded flag) for one named cache file at a time, and hands the slow
 * work to helper services: FileDownloader fetches audio, AudioCacheLoader and AudioCacheSaver read
 * and write cache files, and AudioCacheUpdater records downloads made for a cache that is no
 * longer active. Requests arrive as start intents in onStartCommand or as direct calls through the
 * binder. Results come back as local broadcasts to four inner receivers registered in onCreate,
 * which update the map and send AudioCache broadcasts to the rest of the app. savingFileName,
 * loadingFileName and pendingDownloads stop duplicate work from starting, activeDownloads decides
 * when the foreground notification goes away, and lastChangeTime compared with lastSaveTime
 * decides whether a save is due.
 */
package com.ixlerel.dev467279.app727491;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements AudioCacheApi both through the binder returned by onBind and through intent actions;
 * each public method works on whatever map is in cache when it is called.
 */
public class AudioCacheService extends Service implements AudioCacheApi {

    /**
     * Built lazily by getNotificationBuilder and then reused, so every progress update changes the
     * same builder and notification instead of creating new ones.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Each receiver field stays null until onCreate registers it and is set back to null in
     * onDestroy; the null checks in both methods depend on this.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Stamped with the current time on every item status change, on playback position updates and
     * when a cache is loaded or merged; isSaveNeeded compares it with lastSaveTime.
     */
    private long lastChangeTime;
    /**
     * Set only when AudioCacheSaver reports SAVED for the name in savingFileName, so a cancelled
     * or failed save leaves the cache counted as unsaved.
     */
    private long lastSaveTime;
    /**
     * Name of the cache file whose save is in flight, or empty. startSaver drops a second save of
     * the same name, and the saver receiver ignores results for any other name.
     */
    private String savingFileName;
    /**
     * Name of the cache file AudioCacheLoader is loading, or empty. loadCache drops a repeat
     * request for it, and the loader receiver's CANCELLED and ERROR branches only react to this
     * name.
     */
    private String loadingFileName;
    /**
     * Raised by one for each foreground notification started in download and lowered by one when a
     * download this instance owns finishes, is cancelled or fails. At zero the service saves if
     * needed and leaves the foreground; it is clamped so it never goes below zero.
     */
    private int activeDownloads;

    /**
     * Name of the cache file that the map in cache belongs to. It is empty until selectFile picks
     * a file. It travels with each download request so that result broadcasts can be matched
     * against it.
     */
    private String currentFileName = "";
    /**
     * Cache file to load once the save in flight ends. The saver receiver loads it after SAVED,
     * CANCELLED or ERROR, and loadCache clears it when it starts that load itself.
     */
    private String pendingFileName = "";

    /**
     * Static registry of maps keyed by cache file name, shared by every instance of this class and
     * reachable through findCache. It is created on the first registerCache call.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    /**
     * URIs handed to FileDownloader whose result has not arrived yet; download treats a URI in
     * this set as already requested. The set is replaced by null whenever it becomes empty.
     */
    private Set<String> pendingDownloads;

    /**
     * Broadcaster for local broadcasts
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * Given to every map this service builds or adopts. It turns a map's own deletion result into
     * a DELETED broadcast, or into an ERROR broadcast whose message is the unable_to_delete_file
     * text filled with the path.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public void onDeleteResult(String file, String path, boolean result) {
            if (result) {
                broadcastDeleted(file, path);
            } else {
                broadcastErrorMessage(file, getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * Built while the object is constructed, so calls made before onCreate still find a map;
     * onCreate replaces it only if it is null or the shared EMPTY_CACHE.
     */
    private AudioCacheMap cache = new AudioCacheMap(
            getDefaultCacheSize(), deleteListener);

    /**
     * Size argument passed to every AudioCacheMap this service creates, fixed at 1024.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    /**
     * When not null, it is told of each status change after the local STATUS_CHANGE broadcast has
     * gone out.
     */
    private AudioCacheApi.StatusListener externalListener;

    /**
     * Attached to the active map. Each status change marks the cache as changed by stamping
     * lastChangeTime, then broadcasts STATUS_CHANGE with the status enum's name and the item key.
     */
    private AudioCacheApi.StatusListener statusListener = new AudioCacheApi.StatusListener() {
        @Override
        public void onStatusChanged(String file, CacheItem.Status status) {
            lastChangeTime = System.currentTimeMillis();
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.ixlerel.dev467279.app727491.AudioCache.broadcast.STATUS_CHANGE");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.ixlerel.dev467279.app727491.extra.STATUS", status.name());
            broadcastIntent.putExtra("com.ixlerel.dev467279.app727491.extra.FILE", file);
            localBroadcastManager.sendBroadcast(broadcastIntent);
            if (externalListener != null) {
                externalListener.onStatusChanged(file, status);
            }
        }
    };

    /**
     * This setter and the three below it forward to the active map and do nothing when cache is
     * null, which is the state after onDestroy.
     */
    public void setItemSize(String file, int size) {
        if (cache != null) {
            cache.setSize(file, size);
        }
    }

    /**
     * Sets size and status in one map call rather than two separate updates.
     */
    public void setItemStatusWithSize(String file, int size, CacheItem.Status status) {
        if (cache != null) {
            cache.setStatusWithSize(file, size, status);
        }
    }

    public void setStatus(String file, CacheItem.Status status) {
        if (cache != null) {
            cache.setStatus(file, status);
        }
    }

    public void setCached(String file, boolean flag) {
        if (cache != null) {
            cache.setFlag(file, flag);
        }
    }

    /**
     * Counts one more active download before entering the foreground, so each call has to be
     * matched by one decrement in a receiver. Every call uses the same notification id, so a later
     * call replaces the notification already shown.
     */
    private void startForegroundNotification(Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Adds a map under a cache file name, or removes the entry when cache is null; null or empty
     * names are ignored. ConcurrentHashMap rejects null values, so a null cache has to go through
     * remove.
     */
    public static void registerCache(String file, AudioCacheMap cache) {
        if (file == null || file.length() <= 0) return;
        if (cacheMaps == null) {
            cacheMaps = new ConcurrentHashMap<>();
        }
        if (cacheMaps != null) {
            if (cache != null) {
                cacheMaps.put(file, cache);
            } else {
                cacheMaps.remove(file);
            }
        }
    }

    /**
     * Returns the registered map for a name, or null for a null or empty name, an unknown name, or
     * when nothing has been registered yet.
     */
    public static AudioCacheMap findCache(String file) {
        if (file == null || file.length() <= 0) return null;
        if (cacheMaps != null) {
            return cacheMaps.get(file);
        } else {
            return null;
        }
    }

    /**
     * Stores a notfound_ flag in the private AudioCacheService preferences. loadCacheFile reads
     * the same key and returns before starting a loader. For example, file "a.cache" is stored as
     * notfound_a.cache = true.
     */
    private static void markNotFound(Context context, String file) {
        if (file == null || file.length() <= 0) return;
        SharedPreferences sp = context.getSharedPreferences(
                "AudioCacheService", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putBoolean("notfound_" + file, true);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a later read in this process sees the flag right away.
                editor.apply();
            }
        }
    }

    /**
     * Hands a map to AudioCacheSaver by registering it under the file name and putting only the
     * name in the intent. A second request for the file already being saved is dropped. A request
     * for a different file replaces savingFileName, and the saver receiver then ignores results
     * for the earlier file.
     */
    private void startSaver(String file, AudioCacheMap cacheMap) {
        if (file == null || file.length() <= 0) return;
        if (cacheMap == null) return;
        if (file.equals(savingFileName)) return;
        Intent intent = new Intent(this, AudioCacheSaver.class);
        registerCache(file, cacheMap);
        intent.putExtra("com.ixlerel.dev467279.app727491.extra.FILENAME", file);
        savingFileName = file;
        // A service started through startForegroundService must call startForeground soon after it
        // starts on Android 8 and later; the platform enforces this.
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Makes the map for file the active one. If no map is registered for it, a fresh empty map
     * with this service's status listener is registered, a load from disk starts, and the loaded
     * entries arrive later through the loader receiver. If a map is registered, it takes over this
     * service's listeners and, when mergeWithCurrent is set, first absorbs the entries of the map
     * it replaces.
     */
    private void switchToFile(String file, boolean mergeWithCurrent) {
        AudioCacheMap cacheMap = findCache(file);
        if (cacheMap == null) {
            cache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
            cache.statusListener = statusListener;
            registerCache(file, cache);
            loadCache(file);
        } else {
            cacheMap.deleteListener = deleteListener;
            cacheMap.statusListener = statusListener;
            // The identity check keeps a map from merging into itself when the registered map
            // already is the active one.
            if (mergeWithCurrent && cache != null && cacheMap != cache) {
                cacheMap.mergeFrom(cache);
            }
            cache = cacheMap;
        }
        currentFileName = file;
    }

    /**
     * Starts a save of the active map under currentFileName, but only if something changed since
     * the last save reported as successful.
     */
    private void saveIfChanged() {
        if (isSaveNeeded()) {
            System.currentTimeMillis();
            startSaver(currentFileName, cache);
        }
    }

    /**
     * This helper and the ones after it send LocalBroadcastManager intents with category DEFAULT,
     * which only reach receivers inside this app's process.
     */
    final void broadcastLoaded(String file) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev467279.app727491.AudioCache.broadcast.LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev467279.app727491.extra.FILENAME", file);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sent by download when an item already has a file on disk and overwrite is false, so no new
     * download starts.
     */
    private void broadcastAlreadyInCache(String uri, String path) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev467279.app727491.AudioCache.broadcast.ALREADY_IN_CACHE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI", uri);
        broadcastIntent.putExtra("com.ixlerel.dev467279.app727491.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    final void broadcastDownloaded(String uri, String path) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev467279.app727491.AudioCache.broadcast.DOWNLOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI", uri);
        broadcastIntent.putExtra("com.ixlerel.dev467279.app727491.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sends ERROR with an empty FILE extra and no message, for failures that are not tied to one
     * item.
     */
    final void broadcastError() {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev467279.app727491.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev467279.app727491.extra.FILE", "");
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Carries both the item or file name and a readable message, unlike broadcastError.
     */
    final void broadcastErrorMessage(String file, String errorMessage) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev467279.app727491.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev467279.app727491.extra.ERROR_MESSAGE", errorMessage);
        broadcastIntent.putExtra("com.ixlerel.dev467279.app727491.extra.FILE", file);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sent when a save or load of a cache file is cancelled; the extra names the cache file, not
     * an item.
     */
    final void broadcastCancelled(String file) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev467279.app727491.AudioCache.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev467279.app727491.extra.FILENAME", file);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sent after a cached item's file is removed, either from deleteCached or from a map's own
     * delete listener.
     */
    final void broadcastDeleted(String uri, String path) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev467279.app727491.AudioCache.broadcast.DELETED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI", uri);
        broadcastIntent.putExtra("com.ixlerel.dev467279.app727491.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Both values are milliseconds. A change at 1000 after a save at 900 means a save is due. A
     * save reported at 1200 makes it false until the next change. A change and a save in the same
     * millisecond compare equal and count as saved.
     */
    private boolean isSaveNeeded() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Creates the builder once on the audio_cache channel made in onCreate: ongoing, alerting only
     * once and showing no time, so repeated progress updates replace the notification quietly.
     * Callers set content text and progress on this shared builder, so those values carry over to
     * the next build unless they are set again.
     */
    private NotificationCompat.Builder getNotificationBuilder() {

        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Saves the active map under the given name; startSaver registers the active map under that
     * name, replacing whatever map was registered there.
     */
    private void saveCache(String file) {
        startSaver(file, cache);
    }

    /**
     * ArraySet holds each URI once, so adding a URI twice leaves a single entry.
     */
    private void addPendingDownload(String file) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(file);
    }

    /**
     * False for a null URI and whenever no download is pending.
     */
    final boolean isPendingDownload(String file) {
        return pendingDownloads != null && file != null && pendingDownloads.contains(file);
    }

    /**
     * START only keeps the service running. SAVE_CACHE and LOAD_CACHE use currentFileName when no
     * file name is given. SET_ITEM is accepted but does nothing here. DOWNLOAD and DELETE go to
     * the API methods. Unknown actions are ignored. START_NOT_STICKY tells the system not to
     * recreate the service after killing it unless start intents are still waiting.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.ixlerel.dev467279.app727491.AudioCache.action.START")) {
            // nothing to do, the service is running
        } else if (action.equals("com.ixlerel.dev467279.app727491.AudioCache.action.SAVE_CACHE")) {
            String file = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FILENAME");
            // A missing or empty name falls back to the active cache file; if that is empty too,
            // the empty name reaches startSaver, which ignores it.
            if (file == null || file.length() == 0) {
                if (currentFileName != null && currentFileName.length() > 0) {
                    file = currentFileName;
                }
            }
            boolean ifChanged = intent.getBooleanExtra(
                    "com.ixlerel.dev467279.app727491.extra.ONLY_IF_CHANGED", false);
            // ONLY_IF_CHANGED makes the save conditional on isSaveNeeded; without it the save
            // always starts, apart from startSaver's duplicate check.
            if (!ifChanged || isSaveNeeded()) {
                saveCache(file);
            }
        } else if (action.equals("com.ixlerel.dev467279.app727491.AudioCache.action.LOAD_CACHE")) {
            String file = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FILENAME");
            if (file == null || file.length() == 0) {
                if (currentFileName != null && currentFileName.length() > 0) {
                    file = currentFileName;
                }
            }
            // loadCache ignores a null or empty name, so a LOAD_CACHE with no name and no active
            // file does nothing.
            loadCache(file);
        } else if (action.equals("com.ixlerel.dev467279.app727491.AudioCache.action.SET_ITEM")) {
            // not handled here
        } else if (action.equals("com.ixlerel.dev467279.app727491.AudioCache.action.DOWNLOAD")) {
            String file = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev467279.app727491.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev467279.app727491.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev467279.app727491.extra.AUTOPLAY_INTENT");
            // The boolean result of download is not reported back to whoever sent the intent.
            download(file, overwrite, autoplay, autoplayIntent);
        } else if (action.equals("com.ixlerel.dev467279.app727491.AudioCache.action.DELETE")) {
            String file = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI");
            deleteCached(file);
        }
        return START_NOT_STICKY;
    }

    /**
     * Starts a download of uri into the active cache's directory. It returns true when the
     * download started, was already pending, or the file is already present, and false for no map,
     * an empty URI or no network. Order: pending check, reuse of an existing file unless overwrite
     * is set, QUEUED status, temp path, FileDownloader start, foreground notification, then the
     * URI is recorded as pending.
     */
    public boolean download(String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {

        // Checked before the null and empty tests, so a pending URI returns true even if the map
        // has since been cleared.
        if (isPendingDownload(uri)) {
            return true;
        }

        if (cache == null || uri == null || uri.length() <= 0) return false;

        // A recorded path whose file has been removed from disk falls through to a new download
        // instead of being reported as READY.
        if (!overwrite && cache.hasFile(uri)) {
            String path = cache.getPath(uri);
            File file = new File(path);
            if (file.exists()) {
                cache.setStatus(uri, CacheItem.Status.READY);
                broadcastAlreadyInCache(uri, path);
                return true;
            }
        }
        // Checked after the in-cache test so that items already on disk still resolve offline;
        // when the network is down, no status changes.
        if (!NetworkUtils.isAvailable()) return false;
        cache.setStatus(uri, CacheItem.Status.QUEUED);
        File cacheDirectory = new File(cache.getDirectory());
        // mkdirs also creates missing parent directories; its result is ignored, so an existing
        // directory is fine.
        cacheDirectory.mkdirs();
        // The item's path is switched to the temp path before the intent is built, so the TO_PATH
        // extra below reads back that same value.
        final String path = cache.getTempPath(uri);
        cache.setPath(uri, path);
        final Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI", uri);
        intent.putExtra("com.ixlerel.dev467279.app727491.extra.TO_PATH", cache.getPath(uri));
        intent.putExtra("com.ixlerel.dev467279.app727491.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.ixlerel.dev467279.app727491.extra.AUTOPLAY", autoplay);
        // The active cache file name travels with the download, so the receiver can tell whether
        // the result belongs to the map that is active when it arrives, after selectFile may have
        // switched files.
        intent.putExtra("com.ixlerel.dev467279.app727491.extra.AUDIO_CACHE_FILENAME",
                currentFileName);
        intent.putExtra("com.ixlerel.dev467279.app727491.extra.TIMESTAMP", System.currentTimeMillis());
        if (autoplayIntent != null) {
            intent.putExtra("com.ixlerel.dev467279.app727491.extra.AUTOPLAY_INTENT",
                    autoplayIntent);
        }
        // OVERWRITE always goes to FileDownloader as false; the caller's overwrite flag only
        // decides whether the existing-file shortcut above is skipped.
        intent.putExtra("com.ixlerel.dev467279.app727491.extra.OVERWRITE", false);
        ArrayList<String> mimeTypes = new ArrayList<>();
        mimeTypes.add("text/html");
        intent.putStringArrayListExtra(
                "com.ixlerel.dev467279.app727491.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
        // Enters the foreground with empty text before the downloader starts; this also raises
        // activeDownloads by one.
        startForegroundNotification(getNotificationBuilder().setContentText("").build());
        this.startService(intent);
        // Recorded after the service is started; from now on a second request for the same URI
        // returns true at the top.
        addPendingDownload(uri);
        return true;
    }

    /**
     * A plain download with no overwrite, no autoplay and no autoplay intent.
     */
    public boolean queueDownload(String uri) {
        return download(uri, false, false, null);
    }

    /**
     * Sends CANCEL to FileDownloader only while the item is QUEUED or DOWNLOADING; other statuses
     * are left alone. The status changes only later, when the downloader's CANCELLED broadcast
     * comes back.
     */
    public void cancelDownload(String file) {
        if (cache == null || file == null || file.length() <= 0) return;
        CacheItem.Status status = cache.getStatus(file);
        if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
            final Intent intent = new Intent(
                    "com.ixlerel.dev467279.app727491.FileDownloader.action.CANCEL",
                    null, getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI", file);
            intent.putExtra("com.ixlerel.dev467279.app727491.extra.TIMESTAMP", System.currentTimeMillis());
            intent.putExtra("com.ixlerel.dev467279.app727491.extra.AUDIO_CACHE_FILENAME",
                    currentFileName);
            this.startService(intent);
        }
    }

    public boolean deleteCached(final String uri) {

        // Returns false when the item has no file. Otherwise it returns true, even while the
        // deletion is still running or when no path is recorded.
        if (cache == null || uri == null
                || uri.length() <= 0 || !cache.hasFile(uri)) {
            return false;
        }

        // A null or empty path skips deletion completely but still returns true.
        final String path = cache.getPath(uri);
        if (path != null && path.length() > 0) {
            File file = new File(path);
            if (file.exists()) {
                // The file is removed on a FileDeleteTask. The callback reads the cache field when
                // the task finishes, so it updates whatever map is active at that moment. On
                // success it clears the downloaded flag, sets READY and broadcasts DELETED; on
                // failure it broadcasts an error that names the path.
                new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            cache.setFlag(uri, false);
                            cache.setStatus(uri, CacheItem.Status.READY);
                            broadcastDeleted(uri, path);
                        } else {
                            broadcastErrorMessage(uri,
                                    getString(R.string.unable_to_delete_file, path));
                        }
                    }
                }).execute(path);
            } else {
                // The file is already gone, so the entry is reset at once and no DELETED broadcast
                // is sent.
                cache.setFlag(uri, false);
                cache.setStatus(uri, CacheItem.Status.READY);
            }
        }
        return true;
    }

    /**
     * Starts AudioCacheLoader for a cache file by name; a repeat request for the file already
     * being loaded is dropped. When LOADED comes back, the loader receiver adopts the map
     * registered under that name.
     */
    final void loadCache(String file) {
        if (file == null || file.length() <= 0) return;
        if (file.equals(loadingFileName)) return;
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.ixlerel.dev467279.app727491.extra.FILENAME", file);
        loadingFileName = file;
        startService(intent);
        // Starting the load also fulfils any deferred request for the same file.
        if (file.equals(pendingFileName)) {
            pendingFileName = "";
        }
    }

    /**
     * Merges another cache file into the active cache. It starts AudioCacheLoader with
     * MERGE_AND_DELETE, and the loader receiver later merges the result, keeps it under
     * currentFileName and deletes the source file. Names flagged notfound_ and the active file
     * itself are skipped. A null file throws at the length check.
     */
    public void loadCacheFile(String file) {
        boolean notFound = false;
        if (file.length() <= 0) return;
        if (file.length() > 0) {
            SharedPreferences sp = getSharedPreferences(
                    "AudioCacheService", MODE_PRIVATE);
            if (sp != null) {
                notFound = sp.getBoolean("notfound_" + file, false);
            }
        }
        if (notFound) return;
        if (file.equals(currentFileName)) return;
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.ixlerel.dev467279.app727491.extra.FILENAME", file);
        intent.putExtra("com.ixlerel.dev467279.app727491.extra.MERGE_AND_DELETE", true);
        startService(intent);
    }

    /**
     * Switches the service to another cache file. If no file was active yet, the new name's
     * registered map (if there is one) absorbs the entries gathered so far. Otherwise the active
     * map is registered and saved under the old name first, and the switch happens without
     * merging. For example, with currentFileName "a", selectFile("b") saves "a" and then adopts or
     * loads "b". A null cache goes straight to switchToFile.
     */
    public void selectFile(String file) {
        if (file.length() <= 0) return;
        if (cache != null) {
            if (file.equals(currentFileName)) return;
            if (currentFileName == null || currentFileName.length() <= 0) {
                switchToFile(file, true);
                return;
            }
            registerCache(currentFileName, cache);
            saveCache(currentFileName);
        }
        switchToFile(file, false);
    }

    /**
     * This reader and the ones below return a neutral value (an empty item, false or an empty
     * string) when no map is active.
     */
    public CacheItem getCacheItem(String file) {
        return cache != null ? cache.getItem(file) : CacheItem.empty();
    }

    public boolean contains(String file) {
        return cache != null && cache.hasItem(file);
    }

    public boolean hasItemFile(String file) {
        return cache != null && cache.hasFile(file);
    }

    public String getItemPath(String file) {
        return cache != null ? cache.getPath(file) : "";
    }

    public String getItemName(String file) {
        return cache != null ? cache.getName(file) : "";
    }

    public String getCacheDirectory() {
        return cache != null ? cache.getDirectory() : "";
    }

    /**
     * Joins the name onto the cache directory with File, so "x.mp3" under directory "/d" gives
     * "/d/x.mp3".
     */
    public String getCacheFilePath(String fileName) {
        return cache != null ? new File(cache.getDirectory(), fileName).getPath() : "";
    }

    /**
     * Keeps the position on the item's entry, to be saved with the map.
     */
    public void setPlaybackPosition(String file, int position) {
        // Also stamps lastChangeTime, so a later conditional save includes the new position.
        if (cache != null) {
            cache.setPosition(file, position);
            lastChangeTime = System.currentTimeMillis();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder built around this service instance.
        return new LocalBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all of
        // them have unbound.
        return true;
    }

    /**
     * Runs before any intent is delivered. It gets the local broadcast manager, creates the
     * low-importance audio_cache notification channel on Android 8 and later, makes sure a usable
     * map is active, and registers the four receivers. Each receiver is created only while its
     * field is null, so each one is registered once per instance.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            // Hidden on the lock screen and with no badge, lights or vibration, which suits a
            // quiet progress notification.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // build initial cache before intents are delivered
        if (cache == null || cache == AudioCacheMap.EMPTY_CACHE) {
            cache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        }
        // Set here because the map built during construction was created before the statusListener
        // field was assigned, so it could not receive it then.
        cache.statusListener = statusListener;
        if (downloaderReceiver == null) {
            IntentFilter localDownloaderFilter = new IntentFilter(
                    "com.ixlerel.dev467279.app727491.FileDownloader.broadcast.DOWNLOADED");
            localDownloaderFilter.addAction(
                    "com.ixlerel.dev467279.app727491.FileDownloader.broadcast.DOWNLOADING");
            localDownloaderFilter.addAction(
                    "com.ixlerel.dev467279.app727491.FileDownloader.broadcast.PROGRESS");
            localDownloaderFilter.addAction(
                    "com.ixlerel.dev467279.app727491.FileDownloader.broadcast.CANCELLED");
            localDownloaderFilter.addAction(
                    "com.ixlerel.dev467279.app727491.FileDownloader.broadcast.ERROR");
            localDownloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver,
                        localDownloaderFilter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter localSavedFilter = new IntentFilter(
                    "com.ixlerel.dev467279.app727491.AudioCacheSaver.broadcast.SAVED");
            localSavedFilter.addAction(
                    "com.ixlerel.dev467279.app727491.AudioCacheSaver.broadcast.CANCELLED");
            localSavedFilter.addAction(
                    "com.ixlerel.dev467279.app727491.AudioCacheSaver.broadcast.ERROR");
            localSavedFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver,
                        localSavedFilter);
                // Registering the saver receiver also clears any leftover in-flight save name.
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter localSavedFilter = new IntentFilter(
                    "com.ixlerel.dev467279.app727491.AudioCacheLoader.broadcast.LOADED");
            localSavedFilter.addAction(
                    "com.ixlerel.dev467279.app727491.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            localSavedFilter.addAction(
                    "com.ixlerel.dev467279.app727491.AudioCacheLoader.broadcast.CANCELLED");
            localSavedFilter.addAction(
                    "com.ixlerel.dev467279.app727491.AudioCacheLoader.broadcast.ERROR");
            localSavedFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver,
                        localSavedFilter);
                loadingFileName = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter localSetDownloadedFilter = new IntentFilter(
                    "com.ixlerel.dev467279.app727491.AudioCacheUpdater.broadcast.SAVED");
            localSetDownloadedFilter.addAction(
                    "com.ixlerel.dev467279.app727491.AudioCacheUpdater.broadcast.CANCELLED");
            localSetDownloadedFilter.addAction(
                    "com.ixlerel.dev467279.app727491.AudioCacheUpdater.broadcast.ERROR");
            localSetDownloadedFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver,
                        localSetDownloadedFilter);
            }
        }
    }

    /**
     * Unregisters the receivers and clears the in-flight names, starts a final save if one is due,
     * then detaches the listeners and drops the active map so the setters become no-ops. The final
     * save starts after the saver receiver is gone, so this instance does not see its result.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();
        if (cache != null) {
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        cache = null;
        super.onDestroy();
    }

    /**
     * Both lifecycle callbacks here only call the base class.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Handles results from AudioCacheUpdater, which records downloads for cache files other than
     * the active one. The KEY extra is the item URI. On SAVED it fires the autoplay intent if one
     * was asked for and broadcasts DOWNLOADED. On SAVED, CANCELLED or ERROR for a pending URI, it
     * removes the URI from pendingDownloads and releases one active download.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev467279.app727491.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.KEY");
                if (key == null || key.length() <= 0) return;
                String path = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.PATH");
                // send the autoplay intent if requested
                boolean autoplay = intent.getBooleanExtra(
                        "com.ixlerel.dev467279.app727491.extra.AUTOPLAY", false);
                if (autoplay) {
                    PendingIntent intentAutoplay = intent.getParcelableExtra(
                            "com.ixlerel.dev467279.app727491.extra.AUTOPLAY_INTENT");
                    if (intentAutoplay != null) {
                        try {
                            // A PendingIntent that was cancelled is skipped silently; the download
                            // is still reported.
                            intentAutoplay.send();
                        } catch (PendingIntent.CanceledException e) {
                            // ignore
                        }
                    }
                }
                if (isPendingDownload(key)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    broadcastDownloaded(key, path);
                    // Each download this instance owns lowers the count as it ends; at zero the
                    // map is saved if it changed and the notification is removed. For example, two
                    // downloads start (count 2), one ends (1, the notification stays), then the
                    // other ends (0, save and stop).
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                } else {
                    // A key that is not pending here is still announced as downloaded, but it does
                    // not touch the foreground count.
                    broadcastDownloaded(key, path);
                }
            } else if ("com.ixlerel.dev467279.app727491.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                // CANCELLED and ERROR only release the pending entry and the foreground count;
                // neither sends a broadcast from here.
                String key = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.KEY");
                if (key == null || key.length() <= 0) return;
                if (isPendingDownload(key)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            } else if ("com.ixlerel.dev467279.app727491.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.KEY");
                if (key == null || key.length() <= 0) return;
                if (isPendingDownload(key)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Tracks AudioCacheSaver results for the save in flight only; a missing name or any other name
     * is dropped. SAVED, CANCELLED and ERROR all end the save and then start any deferred load
     * from pendingFileName. Only SAVED stamps lastSaveTime and sends an AudioCache SAVED
     * broadcast.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev467279.app727491.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FILENAME");
                if (file == null || !file.equals(savingFileName)) return;
                lastSaveTime = System.currentTimeMillis();
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.ixlerel.dev467279.app727491.AudioCache.broadcast.SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.ixlerel.dev467279.app727491.extra.FILENAME", file);
                localBroadcastManager.sendBroadcast(broadcastIntent);
                savingFileName = "";
                if (pendingFileName != null && pendingFileName.length() > 0) {
                    loadCache(pendingFileName);
                    pendingFileName = "";
                }
            } else if ("com.ixlerel.dev467279.app727491.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FILENAME");
                if (file == null || !file.equals(savingFileName)) return;
                broadcastCancelled(file);
                savingFileName = "";
                if (pendingFileName != null && pendingFileName.length() > 0) {
                    loadCache(pendingFileName);
                    pendingFileName = "";
                }
            } else if ("com.ixlerel.dev467279.app727491.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FILENAME");
                if (file == null || !file.equals(savingFileName)) return;
                broadcastError();
                savingFileName = "";
                if (pendingFileName != null && pendingFileName.length() > 0) {
                    loadCache(pendingFileName);
                    pendingFileName = "";
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader results. Plain loads are taken only for the active file name.
     * MERGE_AND_DELETE loads come from loadCacheFile: the loaded map absorbs the active entries,
     * becomes active and is registered under the active name, and the source file is deleted,
     * flagged notfound_ and removed from the registry.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev467279.app727491.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FILENAME");
                if (file == null || file.length() <= 0) return;
                boolean mergeAndDelete = intent.getBooleanExtra(
                        "com.ixlerel.dev467279.app727491.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    // merge the loaded cache with the current one, keep it under the current
                    // filename and delete the loaded cache file
                    if (file.length() > 0 && !file.equals(currentFileName)) {
                        // The loaded map is looked up by the source name; if nothing is registered
                        // under it there is nothing to merge, and no broadcast is sent.
                        AudioCacheMap cacheMap = findCache(file);
                        if (cacheMap == null) return;
                        cacheMap.deleteListener = deleteListener;
                        cacheMap.statusListener = statusListener;
                        if (cacheMap != cache && cache != null) {
                            cacheMap.mergeFrom(cache);
                        }
                        cache = cacheMap;
                        registerCache(currentFileName, cache);
                        // getFileStreamPath resolves the name inside the app's private files
                        // directory; the delete result is ignored.
                        File deleteCacheFile = getFileStreamPath(file);
                        String deleteCacheFilePath = deleteCacheFile.getAbsolutePath();
                        if (deleteCacheFile.exists()) {
                            new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                @Override
                                public void onResult(boolean result) {

                                }
                            }).execute(deleteCacheFilePath);
                        }
                        // Flagged whether or not the delete succeeds, so later loadCacheFile calls
                        // for this name return before starting a loader.
                        markNotFound(AudioCacheService.this, file);
                        if (file.length() > 0) {
                            if (cacheMaps != null) {
                                cacheMaps.remove(file);
                            }
                        }
                        // The merged map differs from what was last saved under the active name,
                        // so it is marked as changed for the next conditional save.
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(file);
                    }
                } else {
                    // Only a load for the active file is taken; a load for a name that was
                    // switched away from in the meantime is ignored.
                    if (file.equals(currentFileName)) {
                        // switchToFile finds the loaded map in the registry and merges into it the
                        // entries gathered while loading.
                        switchToFile(file, true);
                        if (file.equals(pendingFileName)) {
                            pendingFileName = "";
                        }
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(file);
                        loadingFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev467279.app727491.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FILENAME");
                if (file == null || !file.equals(loadingFileName)) return;
                broadcastCancelled(file);
                loadingFileName = "";
            } else if ("com.ixlerel.dev467279.app727491.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra(
                        "com.ixlerel.dev467279.app727491.extra.MERGE_AND_DELETE", false);
                // A merge source that does not exist is flagged so loadCacheFile stops asking for
                // it; for plain loads an error is reported only for the name being loaded.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, file);
                } else {
                    if (file == null || !file.equals(loadingFileName)) return;
                    broadcastError();
                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev467279.app727491.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra(
                        "com.ixlerel.dev467279.app727491.extra.MERGE_AND_DELETE", false);
                // Errors on merge loads are dropped without a broadcast or a notfound_ flag, so a
                // later loadCacheFile can try the same name again.
                if (mergeAndDelete) {
                    return;
                }
                if (file == null || !file.equals(loadingFileName)) return;
                broadcastError();
                loadingFileName = "";
            }
        }
    }

    /**
     * Handles FileDownloader broadcasts. Each carries the cache file name that was active when the
     * download was requested. A result is applied to the active map when that name is still
     * current or the map already has the URI, and is otherwise dropped. The exception is
     * DOWNLOADED for another cache, which goes to AudioCacheUpdater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String file = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.AUDIO_CACHE_FILENAME");
            // A missing cache name never matches, so such broadcasts are treated as belonging to
            // another cache.
            boolean isCurrentCache = file != null && file.equals(currentFileName);
            if ("com.ixlerel.dev467279.app727491.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI");
                if (uri == null || uri.length() <= 0) {
                    return;
                }
                // Accepted when the download was made for the active cache or the active map
                // already has an entry for the URI.
                if (!isCurrentCache && !cache.hasItem(uri)) return;
                String path = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.TO_PATH");
                cache.setStatus(uri, CacheItem.Status.DOWNLOADING);
                // Adding the URI here also covers downloads this instance did not start, so later
                // download calls for it return true.
                addPendingDownload(uri);
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.ixlerel.dev467279.app727491.AudioCache.broadcast.DOWNLOADING");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI", uri);
                broadcastIntent.putExtra("com.ixlerel.dev467279.app727491.extra.TO_PATH", path);
                localBroadcastManager.sendBroadcast(broadcastIntent);
            }
            if ("com.ixlerel.dev467279.app727491.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI");
                if (uri == null || uri.length() <= 0) {
                    return;
                }
                // The downloaded flag is set and the status moves to DOWNLOADED before the
                // autoplay intent fires or any broadcast goes out.
                if (isCurrentCache || cache.hasItem(uri)) {
                    String path = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.TO_PATH");
                    cache.setFlag(uri, true);
                    cache.setStatus(uri, CacheItem.Status.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra(
                            "com.ixlerel.dev467279.app727491.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent intentAutoplay = intent.getParcelableExtra(
                                "com.ixlerel.dev467279.app727491.extra.AUTOPLAY_INTENT");
                        if (intentAutoplay != null) {
                            try {
                                intentAutoplay.send();
                            } catch (PendingIntent.CanceledException e) {
                                // ignore
                            }
                        }
                    }
                    // Read before the URI is removed below, because removal would make
                    // isPendingDownload return false.
                    boolean ownDownload = isCurrentCache || isPendingDownload(uri);
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    broadcastDownloaded(uri, path);
                    // Only downloads counted as this instance's own release a foreground slot.
                    if (ownDownload) {
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
                // if not the current cache, let the updater record it in its own cache file
                if (!isCurrentCache) {
                    String path = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.TO_PATH");
                    // All three names must be present. The updater gets the downloader's extras
                    // plus the cache file name, KEY and PATH, the extra names the updater receiver
                    // above reads from AudioCacheUpdater's results.
                    if (file != null && !file.isEmpty() &&
                            uri != null && !uri.isEmpty() &&
                            path != null && !path.isEmpty()) {
                        Intent keyIntent = new Intent(
                                "com.ixlerel.dev467279.app727491.AudioCacheUpdater.action.SET_DOWNLOADED",
                                null, getApplicationContext(), AudioCacheUpdater.class);
                        if (intent != null) {
                            keyIntent.putExtras(intent.getExtras());
                        }
                        keyIntent.putExtra("com.ixlerel.dev467279.app727491.extra.AUDIO_CACHE_FILENAME",
                                file);
                        keyIntent.putExtra("com.ixlerel.dev467279.app727491.extra.KEY",
                                uri);
                        keyIntent.putExtra("com.ixlerel.dev467279.app727491.extra.PATH",
                                path);
                        // Started as a foreground service, so on Android 8 and later the updater
                        // has to call startForeground soon after starting.
                        ContextCompat.startForegroundService(AudioCacheService.this, keyIntent);
                    }
                }
            } else if ("com.ixlerel.dev467279.app727491.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI");
                if (uri == null || uri.length() <= 0) {
                    return;
                }
                if (!isCurrentCache && !cache.hasItem(uri)) return;
                // Missing byte counts default to 0 and are passed to setProgress as the maximum
                // and the current value.
                long progressBytes = intent.getLongExtra(
                        "com.ixlerel.dev467279.app727491.extra.PROGRESS_BYTES", 0L);
                long totalBytes = intent.getLongExtra(
                        "com.ixlerel.dev467279.app727491.extra.TOTAL_BYTES", 0L);
                String path = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.TO_PATH");
                if (path != null) {
                    // show only the file name: after the last '/', or else after the last '\'
                    int lastSlash = path.lastIndexOf('/');
                    if (lastSlash < 0) {
                        lastSlash = path.lastIndexOf('\\');
                    }
                    // For example, "/data/cache/song.mp3" shows as "song.mp3"; a path with no
                    // separator is shown whole.
                    if (lastSlash >= 0) {
                        path = path.substring(lastSlash + 1);
                    }
                } else {
                    path = "";
                }
                Notification notification = getNotificationBuilder().setContentText(path)
                        .setProgress((int) totalBytes, (int) progressBytes, false)
                        .build();
                // notify with the foreground notification's id replaces that notification in place
                // rather than adding a second one.
                notificationManager.notify(R.id.audio_download_notification, notification);
            } else if ("com.ixlerel.dev467279.app727491.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI");
                if (uri == null || uri.length() <= 0) {
                    return;
                }
                if (!isCurrentCache && !cache.hasItem(uri)) return;
                // CANCELLED is recorded even for a URI from another cache that the active map
                // happens to have.
                cache.setStatus(uri, CacheItem.Status.CANCELLED);
                if (isCurrentCache || isPendingDownload(uri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            } else if ("com.ixlerel.dev467279.app727491.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI");
                if (uri == null || uri.length() <= 0) {
                    return;
                }
                if (!isCurrentCache && !cache.hasItem(uri)) return;
                cache.setStatus(uri, CacheItem.Status.ERROR);
                final String detailedError = intent.getStringExtra(
                        "com.ixlerel.dev467279.app727491.extra.ERROR_MESSAGE");
                // A non-empty message from the downloader is passed on with the URI; otherwise the
                // generic ERROR broadcast without a message is sent.
                if (detailedError != null && detailedError.length() > 0) {
                    broadcastErrorMessage(uri, detailedError);
                } else {
                    broadcastError();
                }
                if (isCurrentCache || isPendingDownload(uri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

}
