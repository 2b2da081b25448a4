/*
 * Each request runs in turn on the IntentService's worker thread. A fresh AudioCacheMap is filled
 * from the named file under a CacheCancelToken that is also kept in cacheTask, so onDestroy can
 * stop it. Only a load that finishes uncancelled is passed to AudioCacheService before the
 * broadcast.
 */
package com.ixlerel.dev467279.app727491;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that reads a saved AudioCacheMap, registers it with AudioCacheService under its
 * file name, and reports the outcome as a local LOADED, FILE_NOT_FOUND, CANCELLED or ERROR
 * broadcast carrying the request's FILENAME and MERGE_AND_DELETE extras.
 */
public class AudioCacheLoader extends IntentService {

	/**
	 * This is set in onCreate and used for every result broadcast.
	 */
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * The token of the load in progress, or null between loads.
	 */
	private CacheCancelToken cacheTask;

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	/**
	 * Echoes the request's FILENAME, and MERGE_AND_DELETE with false when it is absent, so a
	 * receiver can match the result to its request.
	 */
	private void sendBroadcast(String action, Intent intent) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(action);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, intent.getStringExtra(EXTRA_FILENAME));
		broadcastIntent.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(AudioCacheLoader.this);
	}

	@Override
	public void onDestroy() {
		// Stops a load still running once the service is going away.
		if (cacheTask != null) {
			cacheTask.cancel();
			cacheTask = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent carries no file name, so nothing is done and nothing is broadcast.
		if (intent == null) return;
		final String cacheFilename = intent.getStringExtra(EXTRA_FILENAME);
		// A missing or empty name is reported as ERROR without opening any file.
		if (cacheFilename == null || cacheFilename.length() <= 0) {
			sendBroadcast(ACTION_BROADCAST_ERROR, intent);
			return;
		}
		// The map is built with the default cache size, so a file holding more entries keeps only
		// as many as that capacity allows.
		AudioCacheMap audioCacheMap = new AudioCacheMap();
		CacheCancelToken token = new CacheCancelToken();
		cacheTask = token;
		try {
			audioCacheMap.loadFromFile(AudioCacheLoader.this, cacheFilename, token);
			// A cancelled load may have added some entries, but the map is dropped rather than
			// registered.
			if (token.isCancelled()) {
				sendBroadcast(ACTION_BROADCAST_CANCELLED, intent);
			} else {
				// Registered before LOADED goes out, so the service finds the map by its name.
				AudioCacheService.registerCache(cacheFilename, audioCacheMap);
				sendBroadcast(ACTION_BROADCAST_LOADED, intent);
			}
		} catch (FileNotFoundException ex) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first to
			// get its own broadcast.
			sendBroadcast(ACTION_BROADCAST_FILE_NOT_FOUND, intent);
		} catch (IOException ex) {
			ex.printStackTrace();
			sendBroadcast(ACTION_BROADCAST_ERROR, intent);
		}
		// Cleared after each handled request so onDestroy does not cancel a token that is already
		// done.
		cacheTask = null;
	}

	private static final String ACTION_BROADCAST_LOADED = "com.ixlerel.dev467279.app727491.AudioCacheLoader.broadcast.LOADED";
	private static final String ACTION_BROADCAST_FILE_NOT_FOUND = "com.ixlerel.dev467279.app727491.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
	private static final String ACTION_BROADCAST_CANCELLED = "com.ixlerel.dev467279.app727491.AudioCacheLoader.broadcast.CANCELLED";
	private static final String ACTION_BROADCAST_ERROR = "com.ixlerel.dev467279.app727491.AudioCacheLoader.broadcast.ERROR";

	/**
	 * The same extra key string is used by AudioCacheSaver.
	 */
	private static final String EXTRA_FILENAME = "com.ixlerel.dev467279.app727491.extra.FILENAME";
	private static final String EXTRA_MERGE_AND_DELETE = "com.ixlerel.dev467279.app727491.extra.MERGE_AND_DELETE";
}
