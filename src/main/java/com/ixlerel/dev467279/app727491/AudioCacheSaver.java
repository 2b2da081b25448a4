package com.ixlerel.dev467279.app727491;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * IntentService that writes the AudioCacheMap registered with AudioCacheService under the
 * request's FILENAME to that file, then reports the outcome as a local SAVED, CANCELLED or ERROR
 * broadcast carrying FILENAME. It is started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {

	private LocalBroadcastManager localBroadcastManager;
	private CacheCancelToken cacheTask;

	private static String channelId = "audio_cache";
	private static int notificationId = R.id.audio_cache_save_notification;
	private boolean isForeground;

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	private void sendBroadcast(String action, String cacheFilename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(action);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, cacheFilename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(AudioCacheSaver.this);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// On Android O and later the channel must exist before onStartCommand calls
		// startForeground with channelId.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	public void onDestroy() {
		// Stops a save still running once the service is going away.
		if (cacheTask != null) {
			cacheTask.cancel();
			cacheTask = null;
		}
		if (isForeground) {
			stopForeground(true);
			isForeground = false;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String cacheFilename = intent.getStringExtra(EXTRA_FILENAME);
			AudioCacheMap audioCacheMap = AudioCacheService.findCache(cacheFilename);
			if (audioCacheMap == null) {
				sendBroadcast(ACTION_BROADCAST_ERROR, cacheFilename);
			} else {
				CacheCancelToken token = new CacheCancelToken();
				cacheTask = token;
				try {
					audioCacheMap.saveToFile(AudioCacheSaver.this, cacheFilename, token);
					sendBroadcast(token.isCancelled() ? ACTION_BROADCAST_CANCELLED : ACTION_BROADCAST_SAVED, cacheFilename);
				} catch (IOException ex) {
					ex.printStackTrace();
					sendBroadcast(ACTION_BROADCAST_ERROR, cacheFilename);
				}
				cacheTask = null;
			}
		}
		if (isForeground) {
			stopForeground(true);
			isForeground = false;
		}
	}

	/**
	 * Started with startForegroundService, so on O and later every start posts the foreground
	 * notification before the intent is queued.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
					.setContentTitle(getString(R.string.audio_notification_saving))
					.setContentText("")
					.setCategory(NotificationCompat.CATEGORY_SERVICE)
					.setSmallIcon(R.drawable.ic_save_white_24dp)
					.setShowWhen(false)
					.build();
			isForeground = true;
			startForeground(notificationId, notification);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private static final String ACTION_BROADCAST_SAVED = "com.ixlerel.dev467279.app727491.AudioCacheSaver.broadcast.SAVED";
	private static final String ACTION_BROADCAST_CANCELLED = "com.ixlerel.dev467279.app727491.AudioCacheSaver.broadcast.CANCELLED";
	private static final String ACTION_BROADCAST_ERROR = "com.ixlerel.dev467279.app727491.AudioCacheSaver.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.ixlerel.dev467279.app727491.extra.FILENAME";
}
