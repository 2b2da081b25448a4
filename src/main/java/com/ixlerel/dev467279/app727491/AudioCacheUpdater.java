/*
 * Marks one entry of a saved audio cache map as downloaded, on the IntentService worker thread.
 * onHandleIntent loads the map from the named file, sets the key's path, flag and DOWNLOADED
 * status, and writes the map back. It reports SAVED, CANCELLED or ERROR through local broadcasts
 * that carry the request's extras. onStartCommand runs on the main thread before super queues each
 * intent; there it shows the foreground notification and, for a cancel action, trips the token the
 * worker shares through the volatile cacheTask field.
 */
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {
	
	LocalBroadcastManager localBroadcastManager;
	/**
	 * Volatile so that onStartCommand on the main thread sees the token the worker thread has just
	 * stored.
	 */
	volatile CacheCancelToken cacheTask;
	
	
	
	private static String channelId = "audio_cache";
	private static int notificationId = R.id.audio_cache_save_notification;
	/**
	 * Set whenever startForeground is called, so the other methods call stopForeground only when
	 * the service is actually in the foreground.
	 */
	boolean isForeground;
	
	public AudioCacheUpdater() {
		super("AudioCacheUpdater");
	}

	
	/**
	 * Copies the request's extras so receivers can match the broadcast to the key and file it was
	 * about.
	 */
	private void sendCancelledBroadcast(Intent intent)
	{
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_BROADCAST_CANCELLED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (intent != null) {
			broadcastIntent.putExtras(intent.getExtras());
		}
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void sendErrorBroadcast(Intent intent)
	{
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// This also runs for requests that failed validation, so extras are copied only when
		// present.
		if (intent != null && intent.getExtras() != null) {
			broadcastIntent.putExtras(intent.getExtras());
		}
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	@Override
    public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(AudioCacheUpdater.this);
		
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. This quiet channel, hidden on the lock screen, must
        // exist before onStartCommand posts the foreground notification on it.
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
		// Cancelling lets a load or save still running on the worker stop early when the service
		// is torn down.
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
		// A fully valid request leaves through break handling, so only requests missing the
		// filename, key or path reach the error broadcast below.
		handling:
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_SET_DOWNLOADED.equals(action)) {
				final String cacheFilename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
				if (cacheFilename != null && cacheFilename.length() > 0) {
					final String key = intent.getStringExtra(EXTRA_KEY);
					if (key != null && key.length() > 0) {
						final String path = intent.getStringExtra(EXTRA_PATH);
						if (path != null && path.length() > 0) {
							// ok becomes false after a cancelled load or a read error, which skips
							// both the update and the save.
							boolean ok = true;
							AudioCacheMap audioCacheMap = new AudioCacheMap();
							// The token lets onStartCommand cancel this load from the main thread
							// while the worker is blocked in it. The worker keeps its own reference,
							// as onDestroy clears the field.
							CacheCancelToken task = cacheTask = new CacheCancelToken();
							try {
								audioCacheMap.loadFromFile(AudioCacheUpdater.this, cacheFilename, task);
								// Cancellation shows up as a flag on the token after the call
								// returns, not as an exception, so it must be checked before going
								// on.
								if (task.isCancelled()) {
									sendCancelledBroadcast(intent);
									ok = false;
								}
								cacheTask = null;
							} catch (FileNotFoundException ex) {
								// no saved map yet, continue with an empty one
							} catch (IOException ex) {
								ex.printStackTrace();
								sendErrorBroadcast(intent);
								ok = false;
								cacheTask = null;
							}
							// Example: for key "k" and path "p" with no saved file yet, the map
							// ends up with one entry for "k" holding path "p", flag true and
							// status DOWNLOADED.
							if (ok) {
								audioCacheMap.setPath(key, path);
								audioCacheMap.setFlag(key, true);
								audioCacheMap.setStatus(key, CacheItem.Status.DOWNLOADED);
								if (cacheFilename != null && cacheFilename.length() > 0) {
									// The save gets a new token so that a cancel arriving now
									// targets the write, not the finished load.
									task = cacheTask = new CacheCancelToken();
									try {
										audioCacheMap.saveToFile(AudioCacheUpdater.this, cacheFilename, task);
										if (task.isCancelled()) {
											sendCancelledBroadcast(intent);
											ok = false;
										} else {
											cacheTask = null;
											final Intent broadcastIntent = new Intent();
											broadcastIntent.setAction(ACTION_BROADCAST_SAVED);
											broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
											if (intent != null) {
												broadcastIntent.putExtras(intent.getExtras());
											}
											localBroadcastManager.sendBroadcast(broadcastIntent);
										}
									} catch (IOException ex) {
										ex.printStackTrace();
										sendErrorBroadcast(intent);
									}
								}
							}
							break handling;
						}
					}
				}
				sendErrorBroadcast(intent);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
		// Runs after every intent, including CANCEL and invalid ones, so the notification shown in
		// onStartCommand comes down once the work ends.
		if (isForeground) {
        	stopForeground(true);
            isForeground = false;
        }
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
        	// Every non-null intent shows the notification on O and later, not only
        	// SET_DOWNLOADED.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
            final String action = intent.getAction();
            if (action != null) {
    			// The cancel is handled here because onHandleIntent would see it only after the
    			// current request finishes. Super still queues the CANCEL intent, and on the
    			// worker it only clears the foreground state.
    			if (ACTION_CANCEL.equals(action)) {
    				if (cacheTask != null) {
    					cacheTask.cancel();
    				}
    				stopForeground(true);
    				isForeground = false;
    				stopSelf();
    	        }
    		}
        }
        return super.onStartCommand(intent, flags, startId);
    }
	
	
	private static final String ACTION_BROADCAST_SAVED = "com.ixlerel.dev467279.app727491.AudioCacheUpdater.broadcast.SAVED";
	private static final String ACTION_BROADCAST_CANCELLED = "com.ixlerel.dev467279.app727491.AudioCacheUpdater.broadcast.CANCELLED";
	private static final String ACTION_BROADCAST_ERROR = "com.ixlerel.dev467279.app727491.AudioCacheUpdater.broadcast.ERROR";
	
	private static final String ACTION_CANCEL = "com.ixlerel.dev467279.app727491.AudioCacheUpdater.action.CANCEL";
	
	private static final String ACTION_SET_DOWNLOADED = "com.ixlerel.dev467279.app727491.AudioCacheUpdater.action.SET_DOWNLOADED";

	private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.ixlerel.dev467279.app727491.extra.AUDIO_CACHE_FILENAME";
	private static final String EXTRA_KEY = "com.ixlerel.dev467279.app727491.extra.KEY";
	private static final String EXTRA_PATH = "com.ixlerel.dev467279.app727491.extra.PATH";



}
