/*
 * Fetches a file from a URI to a path, both read from the started intent's extras, and reports
 * each stage as a local broadcast. onHandleIntent reads the extras and calls downloadFile, which
 * resolves the target file, holds a Wi-Fi lock and hands the transfer to FileFetcher with a new
 * ProgressReporter as its callback. That reporter's cancelled flag, returned from each progress
 * report, is how a cancel reaches a transfer already under way. The broadcasts go DOWNLOADING,
 * then PROGRESS repeatedly, then DOWNLOADED, CANCELLED or ERROR. onCreate must run first, because
 * every broadcast uses the manager it sets.
 */
package com.ixlerel.dev467279.app727491;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads run one intent at a time on the IntentService worker thread. CANCEL is handled in
 * onStartCommand, which runs on the main thread, so it can reach the download already running; a
 * waiting download that it names is not fetched when its turn comes but reported CANCELLED. The
 * volatile fields and the synchronized set carry state between the two threads. Broadcasts copy
 * the caller's extras so receivers can match them to their request.
 */
public class FileDownloader extends IntentService {
    /**
     * Replaced for each download in downloadFile, and reached from the main thread by
     * onStartCommand and onDestroy so that they can raise its cancelled flag.
     */
    ProgressReporter reporter;
    LocalBroadcastManager broadcastManager;
    /**
     * Raised by a matching CANCEL or by onDestroy, and cleared when each download starts;
     * onHandleIntent reads it after downloadFile returns to choose between CANCELLED and
     * DOWNLOADED.
     */
    private volatile boolean cancelled;
    /**
     * The URI and timestamp of the download that is running, or that ran last, since nothing
     * clears them; onStartCommand compares an incoming CANCEL against these.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    /**
     * Being a set, two cancels of the same waiting URI leave one entry, so only the first queued
     * download of that URI is skipped.
     */
    private final Set<String> cancelledUris = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file when the fetch succeeds or is skipped, and null when an argument is
     * null or an IOException occurs. IllegalArgumentException and other unchecked errors propagate
     * to the caller.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader,
                              Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {
        WifiManager.WifiLock wifiLock = null;
        if (fromUri != null && toPath != null) {
            File file = new File(toPath);
            if (file.isDirectory()) {
                String fileName = URLUtil.guessFileName(fromUri, null, null);
                if (fileName == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                file = new File(file, fileName);
            }
            // An existing file is returned without a fetch or a DOWNLOADING broadcast, and
            // onHandleIntent still reports it as DOWNLOADED unless a cancel arrived.
            if (!overwrite && file.exists()) {
                return file;
            }
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
            try {
                if (wifiLock != null) {
                    // Without reference counting, the single release in finally frees the lock
                    // however often it was acquired. If acquire fails, the error is logged and the
                    // download goes on without the lock.
                    wifiLock.setReferenceCounted(false);
                    try {
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                }
                String toFilePath = file.getAbsolutePath();
                Intent intent = new Intent();
                intent.setAction("com.ixlerel.dev467279.app727491.FileDownloader.broadcast.DOWNLOADING");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The caller's extras go in first, so the FROM_URI and TO_PATH written next
                // replace any values under the same keys; TO_PATH becomes the resolved absolute
                // path.
                if (originalIntent != null) {
                    intent.putExtras(originalIntent.getExtras());
                }
                intent.putExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI", fromUri);
                intent.putExtra("com.ixlerel.dev467279.app727491.extra.TO_PATH", toFilePath);
                broadcastManager.sendBroadcast(intent);
                // A fresh reporter per download starts with cancelled false, so a cancel aimed at
                // an earlier download does not stop this one.
                reporter = new ProgressReporter(fromUri, new Intent(originalIntent));
                FileFetcher.fetch(fromUri, file, acceptHeader, unacceptableMimeTypes, reporter);
                return file;
            } catch (IOException e) {
                e.printStackTrace();
                // After the ERROR broadcast the method returns null; if a cancel also arrived,
                // onHandleIntent sends CANCELLED as well.
                broadcastError(fromUri, e.getMessage(), originalIntent);
            } finally {
                // This runs on every exit path, including the successful return, so the lock is
                // never left held after the method ends.
                if (wifiLock != null &&
                        wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }
        return null;
    }

    private void broadcastCancelled(String fromUri, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev467279.app727491.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null && originalIntent.getExtras() != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev467279.app727491.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null && originalIntent.getExtras() != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev467279.app727491.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Raising both flags lets a running transfer see the cancel at its next progress report.
        cancelled = true;
        if (reporter != null) {
            reporter.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL is handled in onStartCommand alone.
        if ("com.ixlerel.dev467279.app727491.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        String uri = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI");
        // A waiting download that a CANCEL named is not fetched.
        if (cancelledUris.remove(uri)) {
            broadcastCancelled(uri, intent);
            return;
        }
        // The cancel of an earlier download does not carry over to this one.
        cancelled = false;
        fromUri = uri;
        // 0 stands for no timestamp, which turns off the age check in onStartCommand.
        timestamp = intent.getLongExtra("com.ixlerel.dev467279.app727491.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra
                ("com.ixlerel.dev467279.app727491.extra.UNACCEPTABLE_MIME_TYPES");
        boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev467279.app727491.extra.OVERWRITE", true);
        if (fromUri != null && toPath != null) {
            File downloadedFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
            // The flag is checked before the result, so a transfer that finished while a cancel
            // arrived is reported as CANCELLED, not DOWNLOADED.
            if (cancelled) {
                broadcastCancelled(fromUri, intent);
            } else if (downloadedFile != null) {
                String fromUri = this.fromUri;
                String toFilePath = downloadedFile.getAbsolutePath();
                Intent intent2 = new Intent();
                intent2.setAction("com.ixlerel.dev467279.app727491.FileDownloader.broadcast.DOWNLOADED");
                intent2.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    intent2.putExtras(intent.getExtras());
                }
                intent2.putExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI", fromUri);
                intent2.putExtra("com.ixlerel.dev467279.app727491.extra.TO_PATH", toFilePath);
                broadcastManager.sendBroadcast(intent2);
            }
        } else {
            // Either FROM_URI or TO_PATH is missing here; the field was set to the intent's URI
            // just above and may be null.
            broadcastError(this.fromUri, getString(R.string.error_invalid_parameters), intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.ixlerel.dev467279.app727491.FileDownloader.action.CANCEL")) {
                    String fromUri = intent.getStringExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI");
                    long timestamp = intent.getLongExtra("com.ixlerel.dev467279.app727491.extra.TIMESTAMP", 0);
                    // a cancel request older than the running download is ignored
                    boolean timestampOk = !(timestamp != 0 && this.timestamp != 0
                            && timestamp < this.timestamp);
                    // A null URI cancels whatever is running. A URI matching the current one with
                    // an acceptable timestamp cancels it. A different URI is remembered so that
                    // its queued download gets skipped. A matching URI with a stale timestamp
                    // falls through both branches and has no effect.
                    if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && timestampOk)) {
                        cancelled = true;
                        if (reporter != null) {
                            reporter.cancelled = true;
                        }
                    } else if (!fromUri.equals(this.fromUri)) {
                        cancelledUris.add(fromUri);
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * FileFetcher's callback for a single download: it receives the total size, asks for a buffer
     * size and reports bytes received.
     */
    final class ProgressReporter implements FileFetcher.FetchCallback {

        volatile boolean cancelled;
        private String fromUri;
        private Intent originalIntent;
        private long totalBytes;

        ProgressReporter(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public final int getBufferSize() {
            // Returns 5% of the total or 2 MiB, whichever is larger. For 100,000,000 bytes it
            // gives 5,000,000; for 10,000,000 bytes, or an unknown total of 0, it gives 2,097,152.
            return Math.max((int) (totalBytes * 0.05), 2048 * 1024);
        }

        @Override
        public final boolean reportProgress(long progressBytes) {
            if (!cancelled) {
                Intent intent = new Intent();
                intent.setAction("com.ixlerel.dev467279.app727491.FileDownloader.broadcast.PROGRESS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (originalIntent != null) {
                    intent.putExtras(originalIntent.getExtras());
                }
                intent.putExtra("com.ixlerel.dev467279.app727491.extra.FROM_URI", fromUri);
                intent.putExtra("com.ixlerel.dev467279.app727491.extra.PROGRESS_BYTES", progressBytes);
                intent.putExtra("com.ixlerel.dev467279.app727491.extra.TOTAL_BYTES", totalBytes);
                broadcastManager.sendBroadcast(intent);
            }
            // Returns the flag to FileFetcher, so a cancel raised between reports takes effect at
            // the next report; no PROGRESS is sent once it is raised.
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }
    }
}
