/*
 * Runs on the worker thread inherited through AudioCacheUpdater and uses its
 * localBroadcastManager, cacheTask and isForeground fields. Each request looks up the registered
 * map by name, saves it under a CacheCancelToken, and then leaves the foreground state.
 */
package com.ixlerel.dev467279.app727491;

import android.content.Intent;

import java.io.IOException;

/**
 * IntentService that writes the AudioCacheMap registered with AudioCacheService under the
 * request's FILENAME to that file, then reports the outcome as a local SAVED, CANCELLED or ERROR
 * broadcast carrying FILENAME. It is started as a foreground service: the notification channel,
 * the saving notification and the stop on destroy are the updater's.
 */
public class AudioCacheSaver extends AudioCacheUpdater {

	/**
	 * Only FILENAME is sent, unlike the loader's broadcasts, which also carry MERGE_AND_DELETE.
	 */
	private void sendBroadcast(String action, String cacheFilename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(action);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, cacheFilename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String cacheFilename = intent.getStringExtra(EXTRA_FILENAME);
			AudioCacheMap audioCacheMap = AudioCacheService.findCache(cacheFilename);
			if (audioCacheMap == null) {
				// ERROR is also reported when no map was ever registered under this name, for
				// example because no load finished.
				sendBroadcast(ACTION_BROADCAST_ERROR, cacheFilename);
			} else {
				CacheCancelToken token = new CacheCancelToken();
				// The running save's token is kept in the inherited field, where the updater can
				// reach it.
				cacheTask = token;
				try {
					audioCacheMap.saveToFile(AudioCacheSaver.this, cacheFilename, token);
					// After a cancel, saveToFile has returned before opening the file, so
					// CANCELLED means the saved file is unchanged.
					sendBroadcast(token.isCancelled() ? ACTION_BROADCAST_CANCELLED : ACTION_BROADCAST_SAVED, cacheFilename);
				} catch (IOException ex) {
					ex.printStackTrace();
					sendBroadcast(ACTION_BROADCAST_ERROR, cacheFilename);
				}
				cacheTask = null;
			}
		}
		// Runs after every request, including a null intent and an error, so the foreground
		// notification is removed each time.
		if (isForeground) {
			stopForeground(true);
			isForeground = false;
		}
	}

	private static final String ACTION_BROADCAST_SAVED = "com.ixlerel.dev467279.app727491.AudioCacheSaver.broadcast.SAVED";
	private static final String ACTION_BROADCAST_CANCELLED = "com.ixlerel.dev467279.app727491.AudioCacheSaver.broadcast.CANCELLED";
	private static final String ACTION_BROADCAST_ERROR = "com.ixlerel.dev467279.app727491.AudioCacheSaver.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.ixlerel.dev467279.app727491.extra.FILENAME";
}
