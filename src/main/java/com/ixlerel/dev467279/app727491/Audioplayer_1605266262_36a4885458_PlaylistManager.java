/*
 * Runs playlist load, save and expand jobs one intent at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. A static current playlist links the jobs: a
 * successful load or expand replaces it, while save and expand read it, so they only work after a
 * load or setCurrentPlaylist has filled it. Every status change is kept in a volatile field and
 * also written to private shared preferences, which the static status queries read back from any
 * context. Cancellation arrives on the main thread through onStartCommand and reaches the running
 * job through the cancelled flag and the loader and expander fields.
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

public class Audioplayer_1605266262_36a4885458_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives each service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	public static final String ACTION_LOAD = "com.ixlerel.dev467279.app727491.Audioplayer_1605266262_36a4885458.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.ixlerel.dev467279.app727491.Audioplayer_1605266262_36a4885458.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.ixlerel.dev467279.app727491.Audioplayer_1605266262_36a4885458.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.ixlerel.dev467279.app727491.Audioplayer_1605266262_36a4885458.PlaylistManager.action.CANCEL";
	
	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev467279.app727491.Audioplayer_1605266262_36a4885458.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev467279.app727491.Audioplayer_1605266262_36a4885458.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev467279.app727491.Audioplayer_1605266262_36a4885458.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev467279.app727491.Audioplayer_1605266262_36a4885458.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = "com.ixlerel.dev467279.app727491.Audioplayer_1605266262_36a4885458.PlaylistManager.broadcast.ERROR";
	
	private static final String EXTRA_FILENAME = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String STATUS_TAG = "STATUS";

	/**
	 * These four fields are volatile because the worker thread writes them while onStartCommand
	 * and onDestroy read or change them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Set in onCreate, which the service lifecycle runs before any onHandleIntent, so the
	 * broadcast helpers can use it directly.
	 */
	private LocalBroadcastManager broadcaster;
	
	/**
	 * A max age of 0 accepts a playlist of any age, whereas an ACTION_LOAD intent without this
	 * extra gets the one-day default in onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1605266262_36a4885458_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null when the playlist is stale, missing, unreadable, or the loader reports
	 * cancelled or failed; in that last case no exception is thrown and the status stays LOADING.
	 * Example: with maxAge 86400000 and a timestamp 90000000 ms before now, age exceeds max, so
	 * STALE is set and null returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// Taken before open so that the time spent opening does not count toward the
				// playlist's age.
				long now = System.currentTimeMillis();
				playlistFile.open(Audioplayer_1605266262_36a4885458_PlaylistManager.this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					long playlistAge = now - playlistFile.timestamp;
					// A max age of zero or less accepts a playlist of any age.
					if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					// AudioService is notified here, before onHandleIntent sends the loaded
					// broadcast and stores the playlist as current.
					playlist = playlistFile.read(Audioplayer_1605266262_36a4885458_PlaylistManager.this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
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
	 * A null playlist, or a null or empty filename, ends in ERROR_SAVING plus an error broadcast
	 * without touching the loader field.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// Set again here because the expand path calls this method while the status is
			// EXPANDED; onDestroy leaves the loader running while the status is SAVING.
			setStatus(PlaylistStatus.SAVING);
			// Replaces any loader left from an earlier job, so a CANCEL now marks this save's
			// loader.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) {
				return;
			} else {
				try {
					playlistFile.save(Audioplayer_1605266262_36a4885458_PlaylistManager.this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Writing both copies lets other components see each transition through getStatus; commit
	 * writes synchronously on the calling thread.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_TAG, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * The status extra is read from the field, so callers set the failing status first; filename
	 * and playlist id are attached only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}
	
	private void saveStatus(String tag, PlaylistStatus status) {
		// This preferences name must match the one read in getStatus.
		SharedPreferences prefs = Audioplayer_1605266262_36a4885458_PlaylistManager.this.getSharedPreferences("com.ixlerel.dev467279.app727491.Audioplayer_1605266262_36a4885458.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(tag, status.name());
				editor.commit();
			}
		}
	}
	
	public Audioplayer_1605266262_36a4885458_PlaylistManager() {
		super("Audioplayer_1605266262_36a4885458_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null)
					playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				if (expander != null)
					expander.cancel();
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// One day in milliseconds applies when the extra is absent.
			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// The load counts as cancelled if the service flag, the loader or an expander from
				// an earlier expand reports cancellation; CANCELLED_LOADING then overwrites
				// whatever status loadPlaylist set.
				if (!cancelled && ((playlistFile == null) || !playlistFile.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
					// The status extra tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or
					// LOADING when the loader failed without throwing.
					if (playlist == null) {
						Intent intentBroadcast = new Intent();
						intentBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						intentBroadcast.putExtra(EXTRA_STATUS, status.name());
						intentBroadcast.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(intentBroadcast);
					} else {
						if (playlist != null) {
							Intent intentBroadcast = new Intent();
							intentBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist changes only on an uncancelled, successful
							// load; receivers get the id, not the playlist itself.
							currentPlaylist = playlist;
							intentBroadcast.putExtra(EXTRA_FILENAME, filename);
							intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(intentBroadcast);
						}
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			// Saves whatever playlist is current at the moment this job runs, under the filename
			// from the intent.
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			Playlist playlist = currentPlaylist;
			savePlaylist(playlist, filename);
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			int filesResId, titlesResId, descriptionsResId,
				trackTypesResId;
			Playlist playlist = currentPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistId = playlist.id;
			// Each missing resource-id extra falls back to 0.
			filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename turns saving off, but a null filename still allows it and then
			// ends in ERROR_SAVING inside savePlaylist.
			boolean saveAfterExpanding = "".equals(filename) ? false :  intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			Playlist expanded = null;
			// Checked before any resources are read so a cancel that arrived earlier skips the
			// expansion.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else if (playlist != null) {
				Resources res = getResources();
				if (res != null) {
					// Kept in the field so that CANCEL and onDestroy can stop expand or build.
					// The metadata copied below carries over to the expanded playlist.
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
					if (expander != null) {
						String[] filenames = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descriptionsResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);
						expander.creator = playlist.creator;
						expander.info = playlist.info;
						expander.annotation = playlist.annotation;
						expander.image = playlist.image;
						expanded = expander.expand(filenames, titles, descriptions, trackTypes).build();
					}
				}
			}
			// A cancel seen after build wins over a non-null result, so a cancelled expansion is
			// never published or saved.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else if (expanded != null) {
				// Success order: status, AudioService, current playlist, broadcast, then an
				// optional save that moves the status on to SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expanded);
				if (expanded != null) {
					Intent intentBroadcast = new Intent();
					intentBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
					intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expanded;
					intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
					broadcaster.sendBroadcast(intentBroadcast);
				}
				if (saveAfterExpanding) {
					savePlaylist(expanded, filename);
				}
			} else {
				// Reached when nothing was built without a cancel, for example when getResources
				// returned null.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		if ((status != PlaylistStatus.SAVING)
			&& (playlistFile != null)
			&& (playlistFile.isReading() || playlistFile.isWriting())) {
			playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null && (expander.isStarted() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Returns UNKNOWN when no job has ever stored a status; otherwise the last stored name is
	 * turned back into the enum.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev467279.app727491.Audioplayer_1605266262_36a4885458.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_TAG)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_TAG, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * These checks use the persisted status, so they reflect the last job step written, even from
	 * a context outside this service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Every ACTION_ and BROADCAST_ constant starts with this prefix, but the EXTRA_ keys do not.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev467279.app727491.Audioplayer_1605266262_36a4885458.PlaylistManager.";
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Lets callers provide the playlist that later SAVE and EXPAND jobs operate on without a load.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
