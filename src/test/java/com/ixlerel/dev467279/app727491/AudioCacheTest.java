/*
 * Exercises the cache service and its helper services end to end. Each test queues or commands
 * work on the service bound in setUp, and runs the started intents through AppHost or a hand-built
 * FileDownloader. It then checks the local broadcasts collected in received, the cache items and
 * the files on disk. Two latches coordinate with the server's handler threads so a download can be
 * caught mid-transfer: requested opens when a body is half sent, and release lets a slow body
 * finish.
 */
package com.ixlerel.dev467279.app727491;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The audio cache service with its downloader, loader, saver and updater, against an HTTP server
 * on 127.0.0.1 that serves an audio file, a slow audio file and an HTML page.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    private static final String P = "com.ixlerel.dev467279.app727491.";

    /**
     * Opens once the first answer of any context has sent half its body, so a test knows a
     * download is under way.
     */
    private final CountDownLatch requested = new CountDownLatch(1);
    /**
     * Holds back the second half of slow.mp3 for up to 10 seconds; tearDown opens it so no handler
     * thread is left waiting.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Filled on the main thread as LocalBroadcastManager delivers, which happens only when the
     * main looper is idled.
     */
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };
    /**
     * Runs the server's handlers on several threads, so a held slow answer does not block the
     * other contexts.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private HttpServer server;
    private String base;
    private Application app;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // Port 0 lets the system pick a free port, which is then read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.mp3", x -> answer(x, "audio/mpeg", 3000000, false));
        server.createContext("/slow.mp3", x -> answer(x, "audio/mpeg", 5000, true));
        server.createContext("/page.html", x -> answer(x, "text/html; charset=utf-8", 100, false));
        server.setExecutor(pool);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        // Each cache file name used below starts with null registered, so no map from an earlier
        // test is found under it.
        for (String file : new String[]{"c.dat", "other.dat", "old.dat", "audio_cache.dat"}) {
            AudioCacheService.registerCache(file, null);
        }
        // AsyncTasks run synchronously on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        IntentFilter filter = new IntentFilter();
        // One filter covers every broadcast the tests inspect, from the cache, the downloader and
        // the updater.
        for (String action : new String[]{"STATUS_CHANGE", "ALREADY_IN_CACHE", "DOWNLOADED", "ERROR", "DELETED"}) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        filter.addAction(P + "FileDownloader.broadcast.PROGRESS");
        filter.addAction(P + "FileDownloader.broadcast.CANCELLED");
        filter.addAction(P + "AudioCacheUpdater.broadcast.SAVED");
        filter.addAction(P + "AudioCacheUpdater.broadcast.CANCELLED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        service = AppHost.bind(AudioCacheService.class);
        // The service works on c.dat unless a test selects another file. runStartedServices
        // handles what the selection starts, and the broadcasts from setup are then cleared.
        service.selectFile("c.dat");
        AppHost.runStartedServices();
        received.clear();
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        service.onDestroy();
        // Opens the latch before stopping the server, so a handler still held in answer can
        // finish.
        release.countDown();
        server.stop(0);
        pool.shutdownNow();
    }

    /** Sends the headers and the first part; a slow answer waits for release before the rest. */
    private void answer(HttpExchange exchange, String type, int length, boolean slow) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The full length is declared up front; a body of 5000 bytes goes out as 2500 bytes, a
        // pause for slow, then the other 2500.
        exchange.sendResponseHeaders(200, length);
        OutputStream out = exchange.getResponseBody();
        out.write(new byte[length / 2]);
        out.flush();
        requested.countDown();
        try {
            // If release is not opened within 10 seconds, the rest is sent anyway.
            if (slow) release.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        out.write(new byte[length - length / 2]);
        out.close();
    }

    private List<String> seen(String action, String extra) {
        List<String> values = new ArrayList<>();
        for (Intent intent : received) {
            if (intent.getAction().equals(P + action)) {
                // String.valueOf turns a missing extra into the text null, and values keep the
                // order in which the broadcasts arrived.
                values.add(String.valueOf(intent.getExtras().get(P + "extra." + extra)));
            }
        }
        return values;
    }

    private static Intent command(String action, String extra, String value) {
        return new Intent(P + "AudioCache.action." + action).putExtra(P + "extra." + extra, value);
    }

    private String saved(String file) throws IOException {
        // Reads a file from the app's private files folder as UTF-8 text.
        return new String(Files.readAllBytes(app.getFileStreamPath(file).toPath()), "UTF-8");
    }

    @Test
    public void downloadFetchesWithProgressSavesAndAutoplays() throws IOException {
        String uri = base + "/a.mp3";
        // The caller's PendingIntent, which the service is expected to fire once the download is
        // done.
        PendingIntent autoplay = PendingIntent.getBroadcast(app, 0, new Intent("autoplay"), PendingIntent.FLAG_IMMUTABLE);
        Intent download = command("DOWNLOAD", "FROM_URI", uri).putExtra(P + "extra.AUTOPLAY", true)
                .putExtra(P + "extra.AUTOPLAY_INTENT", autoplay);
        service.onStartCommand(download, 0, 1);
        // Runs the downloader and then the services it starts, idling between them so every
        // broadcast is received.
        AppHost.runStartedServices();

        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), seen("AudioCache.broadcast.STATUS_CHANGE", "STATUS"));
        // Progress is reported at 2097152 bytes, which is 2 MiB, and again at the end; each report
        // carries the declared total of 3000000.
        assertEquals(Arrays.asList("2097152", "3000000"), seen("FileDownloader.broadcast.PROGRESS", "PROGRESS_BYTES"));
        assertEquals(Arrays.asList("3000000", "3000000"), seen("FileDownloader.broadcast.PROGRESS", "TOTAL_BYTES"));
        CacheItem item = service.getCacheItem(uri);
        assertTrue(item.cached);
        assertEquals(3000000, new File(service.getCacheFilePath(item.fileName)).length());
        // The autoplay intent is the first broadcast sent through the app context.
        assertEquals("autoplay", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The foreground state taken for the download has ended.
        assertTrue(shadowOf(service).isForegroundStopped());
        // The cache was saved to c.dat with the file name of the new item.
        assertTrue(saved("c.dat").contains("\"fileName\":\"" + item.fileName + "\""));
    }

    @Test
    public void fileOnDiskIsAlreadyInCache() {
        String uri = base + "/a.mp3";
        // The first request downloads the file, so it is on disk before the second request.
        service.queueDownload(uri);
        AppHost.runStartedServices();
        received.clear();

        // A request for a file already on disk still returns true but queues nothing.
        assertTrue(service.queueDownload(uri));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(uri), seen("AudioCache.broadcast.ALREADY_IN_CACHE", "FROM_URI"));
        assertEquals(CacheItem.Status.READY, service.getCacheItem(uri).status);
        assertNull(shadowOf(app).getNextStartedService());
        // no foreground start for a download that does not run
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void htmlAndMissingAnswersAreRefusedAsErrors() {
        String uri = base + "/page.html";
        String missing = base + "/missing.mp3";
        service.queueDownload(uri);
        // page.html is refused for its text/html type, and missing.mp3 gets the server's 404,
        // since no context serves it.
        service.queueDownload(missing);
        AppHost.runStartedServices();

        assertEquals(CacheItem.Status.ERROR, service.getCacheItem(uri).status);
        assertEquals(CacheItem.Status.ERROR, service.getCacheItem(missing).status);
        List<String> messages = seen("AudioCache.broadcast.ERROR", "ERROR_MESSAGE");
        assertTrue(messages.get(0).contains("text/html"));
        assertTrue(messages.get(1).contains("404"));
        // The errors come in the order the downloads were queued, and no partial file is left
        // behind.
        assertEquals(Arrays.asList(uri, missing), seen("AudioCache.broadcast.ERROR", "FILE"));
        assertFalse(new File(service.getItemPath(uri)).exists());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aPendingDownloadIsRequestedAndCountedOnce() {
        String uri = base + "/a.mp3";
        assertTrue(service.queueDownload(uri));
        // A second request for the same pending uri adds no second start.
        assertTrue(service.queueDownload(uri));
        Intent download = shadowOf(app).getNextStartedService();
        assertNull(shadowOf(app).peekNextStartedService());

        // Handling the one intent directly completes the download.
        Robolectric.buildIntentService(FileDownloader.class, download).create().handleIntent();
        AppHost.runStartedServices();
        assertTrue(service.getCacheItem(uri).cached);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void cancelStopsOneDownloadAndLeavesTheOtherRunning() throws Exception {
        String uri = base + "/slow.mp3", other = base + "/a.mp3";
        service.queueDownload(uri);
        service.queueDownload(other);
        // the downloader runs both downloads in turn on its own worker thread
        IntentServiceController<FileDownloader> downloader = Robolectric.buildIntentService(FileDownloader.class).create();
        downloader.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        downloader.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // Waits until the server has sent half of the slow answer.
        assertTrue(requested.await(10, TimeUnit.SECONDS));

        // cancelDownload starts one more intent, which is handed to the same downloader as start
        // 3.
        service.cancelDownload(uri);
        downloader.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        // a service that stops itself is destroyed, as on a device
        if (shadowOf(downloader.get()).isStoppedBySelf()) {
            downloader.destroy();
        }
        // Lets the slow answer finish, so the worker can move on to a.mp3.
        release.countDown();
        // Polls up to 200 times at 50 ms, about 10 seconds in all, idling the main looper so
        // results posted by the worker are applied.
        for (int i = 0; i < 200 && !service.getCacheItem(other).cached; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(CacheItem.Status.CANCELLED, service.getCacheItem(uri).status);
        assertFalse(new File(service.getItemPath(uri)).exists());
        // Exactly one CANCELLED broadcast is sent.
        assertEquals(1, seen("FileDownloader.broadcast.CANCELLED", "FROM_URI").size());
        // the waiting download still ran
        assertTrue(service.getCacheItem(other).cached);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /** The player screen on this cache service and a player, its playlist holding slow.mp3 and a.mp3. */
    private Audioplayer_1588900126_56b6878a33 screen() {
        // The cache service is already bound from setUp; the player is bound here so the screen's
        // binds find both.
        AppHost.bind(AudioService.class);
        Audioplayer_1588900126_56b6878a33 screen = Robolectric.buildActivity(Audioplayer_1588900126_56b6878a33.class).setup().get();
        AppHost.runStartedServices();
        AudioCacheScreenTest.load(new String[]{base + "/slow.mp3", base + "/a.mp3"}, "remote", "remote");
        AppHost.runStartedServices();
        return screen;
    }

    /** Picks the item of a context menu group on a row of the screen. */
    private static void pick(Audioplayer_1588900126_56b6878a33 screen, int row, int group) {
        // The row is passed as the item id, and the group selects the action.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
    }

    @Test
    public void downloadAndPlayPlaysTheCachedFile() {
        String uri = base + "/a.mp3";
        List<DataSource> sources = new ArrayList<>();
        // Records every data source handed to MediaPlayer while still reporting 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // Group 11 on row 1 asks for a.mp3 to be downloaded and played.
        pick(screen(), 1, 11);
        AppHost.runStartedServices();

        // The only source played is the cached file's path, not the URL.
        assertEquals(Arrays.asList(DataSource.toDataSource(service.getItemPath(uri))), sources);
        AudioService player = AppHost.bind(AudioService.class);
        assertTrue(player.isPlaying());
        assertFalse(player.isStreaming());
    }

    @Test
    public void cancelOfAWaitingDownloadSkipsIt() throws Exception {
        String slow = base + "/slow.mp3", uri = base + "/a.mp3";
        Audioplayer_1588900126_56b6878a33 screen = screen();
        // Group 12 on rows 0 and 1 queues slow.mp3 and then a.mp3.
        pick(screen, 0, 12);
        pick(screen, 1, 12);
        IntentServiceController<FileDownloader> downloader = Robolectric.buildIntentService(FileDownloader.class).create();
        downloader.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        downloader.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        // Group 13 on row 1 cancels a.mp3 while it is still waiting behind slow.mp3.
        pick(screen, 1, 13);
        downloader.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        release.countDown();
        // The worker's looper is private to IntentService, so reflection fetches it in order to
        // idle it.
        Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        // the downloader's worker handles all three intents
        shadowOf((Looper) looper.get(downloader.get())).idle();
        AppHost.runStartedServices();

        assertEquals(Arrays.asList(uri), seen("FileDownloader.broadcast.CANCELLED", "FROM_URI"));
        assertEquals(CacheItem.Status.CANCELLED, service.getCacheItem(uri).status);
        assertFalse(new File(service.getItemPath(uri)).exists());
        // slow.mp3 finished, and a.mp3's row offers the same groups as a remote track that was
        // never downloaded.
        assertTrue(service.getCacheItem(slow).cached);
        assertEquals("[11, 12, 14]", AudioCacheScreenTest.groups(screen, 1));
    }

    @Test
    public void deleteRemovesTheDownloadedFile() {
        String uri = base + "/a.mp3";
        service.queueDownload(uri);
        AppHost.runStartedServices();
        String path = service.getItemPath(uri);

        // A DELETE command for the uri, sent as start 2.
        service.onStartCommand(command("DELETE", "FROM_URI", uri), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(path).exists());
        // The broadcast carries the path of the deleted file.
        assertEquals(Arrays.asList(path), seen("AudioCache.broadcast.DELETED", "TO_PATH"));
        assertFalse(service.getCacheItem(uri).cached);
        // The item stays in the cache with status READY and no cached flag.
        assertEquals(CacheItem.Status.READY, service.getCacheItem(uri).status);
    }

    @Test
    public void saveCacheAndLoadCacheGoThroughTheFile() {
        service.setStatus("u", CacheItem.Status.QUEUED);
        service.setPlaybackPosition("u", 1500);
        // The save is written before the service is destroyed and its registration reset to null,
        // so the new service can learn these values only from the file.
        service.onStartCommand(command("SAVE_CACHE", "FILENAME", "c.dat"), 0, 2);
        AppHost.runStartedServices();
        service.onDestroy();
        AudioCacheService.registerCache("c.dat", null);

        // Also assigned to service, so tearDown destroys this one.
        AudioCacheService other = service = Robolectric.buildService(AudioCacheService.class).create().get();
        other.onStartCommand(command("LOAD_CACHE", "FILENAME", "c.dat"), 0, 1);
        AppHost.runStartedServices();
        // Selecting the file that is already loaded starts nothing more.
        other.selectFile("c.dat");
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(CacheItem.Status.QUEUED, other.getCacheItem("u").status);
        assertEquals(1500, other.getCacheItem("u").position);
    }

    @Test
    public void olderCacheFileIsMergedIntoTheCurrentOne() throws IOException {
        AudioCacheMap old = new AudioCacheMap();
        old.setPath("old", "/x/old.mp3");
        // In the old file, old is cached at /x/old.mp3 and both has status ERROR.
        old.setFlag("old", true);
        old.setStatus("both", CacheItem.Status.ERROR);
        old.saveToFile(app, "old.dat", new CacheCancelToken());
        service.setStatus("new", CacheItem.Status.QUEUED);
        // The current map has new as QUEUED and both as DOWNLOADED.
        service.setStatus("both", CacheItem.Status.DOWNLOADED);

        service.loadCacheFile("old.dat");
        AppHost.runStartedServices();
        assertTrue(service.getCacheItem("old").cached);
        assertEquals(CacheItem.Status.QUEUED, service.getCacheItem("new").status);
        // the current file's entry wins
        assertEquals(CacheItem.Status.DOWNLOADED, service.getCacheItem("both").status);
        // The old file is deleted after the merge, so loading it again starts nothing.
        assertFalse(app.getFileStreamPath("old.dat").exists());
        service.loadCacheFile("old.dat");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void updaterRecordsADownloadInItsOwnCacheFile() throws IOException {
        String uri = base + "/a.mp3";
        // other.dat is selected when the download is queued, so the download belongs to it.
        service.selectFile("other.dat");
        AppHost.runStartedServices();
        service.queueDownload(uri);
        Intent download = shadowOf(app).getNextStartedService();
        // The service switches to c.dat before the download runs, yet the result must still go to
        // other.dat.
        service.selectFile("c.dat");
        AppHost.runStartedServices();
        Robolectric.buildIntentService(FileDownloader.class, download).create().handleIntent();
        AppHost.runStartedServices();

        AudioCacheMap other = new AudioCacheMap();
        // Reads other.dat from disk to see what the updater wrote there.
        other.loadFromFile(app, "other.dat", new CacheCancelToken());
        assertTrue(other.hasFile(uri));
        assertEquals(CacheItem.Status.DOWNLOADED, other.getStatus(uri));
        assertTrue(new File(other.getPath(uri)).exists());
        // The current c.dat map never gets the uri.
        assertFalse(service.contains(uri));
        assertEquals(Arrays.asList(uri), seen("AudioCache.broadcast.DOWNLOADED", "FROM_URI"));
    }

    /** An updater that gets a CANCEL, and is destroyed, while it opens its cache file to read (0) or write (1). */
    public static class CancelledUpdater extends AudioCacheUpdater {
        /**
         * A value of 0 cancels before the cache file is read and 1 before it is written; the test
         * sets it before each run.
         */
        static int at;

        @Override
        public FileInputStream openFileInput(String name) throws FileNotFoundException {
            if (at == 0) cancel();
            return super.openFileInput(name);
        }

        @Override
        public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
            if (at == 1) cancel();
            return super.openFileOutput(name, mode);
        }

        /**
         * Sends CANCEL and destroys the service from inside onHandleIntent, so the running update
         * sees both before its file stream opens.
         */
        private void cancel() {
            onStartCommand(new Intent(P + "AudioCacheUpdater.action.CANCEL"), 0, 2);
            onDestroy();
        }
    }

    @Test
    public void updaterCancelledWhileLoadingOrSavingReportsCancelled() throws IOException {
        // An empty other.dat exists, so the read in step 0 has a file to open.
        new AudioCacheMap().saveToFile(app, "other.dat", new CacheCancelToken());
        // Asks the updater to record u as downloaded at /x/u.mp3 in other.dat.
        Intent update = new Intent(P + "AudioCacheUpdater.action.SET_DOWNLOADED")
                .putExtra(P + "extra.AUDIO_CACHE_FILENAME", "other.dat")
                .putExtra(P + "extra.KEY", "u").putExtra(P + "extra.PATH", "/x/u.mp3");
        for (CancelledUpdater.at = 0; CancelledUpdater.at < 2; CancelledUpdater.at++) {
            received.clear();
            Robolectric.buildIntentService(CancelledUpdater.class, update).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
            // Each run ends with one CANCELLED for u and no SAVED.
            assertEquals(Arrays.asList("u"), seen("AudioCacheUpdater.broadcast.CANCELLED", "KEY"));
            assertEquals(0, seen("AudioCacheUpdater.broadcast.SAVED", "KEY").size());
        }
    }

    @Test
    public void pastTheCacheSizeTheOldestDownloadIsDeleted() throws IOException {
        // plain is a READY item with no file; it is added first and so is the oldest.
        service.setStatus("plain", CacheItem.Status.READY);
        File[] files = new File[2];
        for (int i = 0; i < 2; i++) {
            files[i] = new File(service.getCacheDirectory(), "f" + i);
            files[i].getParentFile().mkdirs();
            assertTrue(files[i].createNewFile());
            // d0 and then d1 each get an empty file in the cache directory and the cached flag,
            // with d0 the older download.
            AudioCacheService.findCache("c.dat").setPath("d" + i, files[i].getPath());
            service.setCached("d" + i, true);
        }
        // The loop starts at 3 because plain, d0 and d1 already fill three places, so afterwards
        // the map holds exactly the default size; with a size of 10 that is plain, d0, d1 and e3
        // to e9.
        for (int i = 3; i < AudioCacheService.getDefaultCacheSize(); i++) {
            service.setStatus("e" + i, CacheItem.Status.READY);
        }
        assertTrue(files[0].exists());

        // One more item goes past the size: the oldest download, d0, loses its file and its entry,
        // while plain, though older, is kept because it has no download.
        service.setStatus("last", CacheItem.Status.QUEUED);
        // The deletion and its broadcast are applied when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(files[0].exists());
        assertTrue(files[1].exists());
        assertFalse(service.contains("d0"));
        assertTrue(service.contains("plain"));
        assertEquals(Arrays.asList("d0"), seen("AudioCache.broadcast.DELETED", "FROM_URI"));
    }
}
