/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one intent at a
 * time. It reports progress two ways: a status value kept in a volatile field and persisted to
 * SharedPreferences, and local broadcasts sent on success or failure. Callers start jobs with
 * explicit intents built from the ACTION_ and EXTRA_ constants. A load or expand stores its result
 * in the static currentPlaylist, and both expand and save read that playlist, so a load has to
 * succeed first. ACTION_CANCEL is caught in onStartCommand on the main thread, so it can flag the
 * running loader or expander while the worker is still busy.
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

public class Audioplayer_1605198502_927e0dacae_PlaylistManager extends IntentService
{
	public Audioplayer_1605198502_927e0dacae_PlaylistManager()
	{
		// The superclass uses this string as the name of its worker thread.
		super("Audioplayer_1605198502_927e0dacae_PlaylistManager");
	}
	
	/**
	 * Names the preferences file that holds only the STATUS key; persistStatus and readStatus must
	 * use the same file for other components to see the status.
	 */
	static private final String PREFERENCES_NAME = "com.ixlerel.dev467279.app727491.Audioplayer_1605198502_927e0dacae.PlaylistManager";
	static private final String STATUS = "STATUS";
	
	static final String ACTION_CANCEL = "com.ixlerel.dev467279.app727491.Audioplayer_1605198502_927e0dacae.PlaylistManager.action.CANCEL";
	static final String ACTION_LOAD = "com.ixlerel.dev467279.app727491.Audioplayer_1605198502_927e0dacae.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.ixlerel.dev467279.app727491.Audioplayer_1605198502_927e0dacae.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.ixlerel.dev467279.app727491.Audioplayer_1605198502_927e0dacae.PlaylistManager.action.SAVE";
	
	static final String EXTRA_FILENAME = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.STATUS";
	
	static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev467279.app727491.Audioplayer_1605198502_927e0dacae.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev467279.app727491.Audioplayer_1605198502_927e0dacae.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev467279.app727491.Audioplayer_1605198502_927e0dacae.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev467279.app727491.Audioplayer_1605198502_927e0dacae.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.ixlerel.dev467279.app727491.Audioplayer_1605198502_927e0dacae.PlaylistManager.broadcast.ERROR";
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. It is used only when a load intent has no
	 * EXTRA_MAX_AGE_MILLISECS; createLoadIntent always sets that extra to 0.
	 */
	static private final long MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;	
	
	// status of the current worker task
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// the playlist that has been loaded or expanded
	static private Playlist currentPlaylist = null;

	
	// contains the current loading/saving operation	
	private volatile Playlist.PlaylistLoader pl = null;
	
	// contains the current expand operation
	private volatile Playlist.PlaylistExpander pe = null;
	
	// used to send broadcasts to receivers when status changes
	private LocalBroadcastManager broadcastManager = null;
	
	// set to true when a cancel intent has arrived
	private volatile boolean cancelled = false;
	
	
	/**
	 * Every ACTION_ and BROADCAST_ constant starts with this prefix, so receivers can match them
	 * by it. The EXTRA_ keys use a shorter prefix and do not match it.
	 */
	static public String getActionPrefix()
	{
		return "com.ixlerel.dev467279.app727491.Audioplayer_1605198502_927e0dacae.PlaylistManager.";
	}
	
	
	static private Intent createBaseIntent( Context context )
	{
		// Builds an explicit intent aimed at this service class, with action and data left unset
		// for the create methods to fill in.
		Intent intent = new Intent(null, null, context, Audioplayer_1605198502_927e0dacae_PlaylistManager.class);
		return intent;
	}
	
	
	static Intent createLoadIntent( Context context, String filename )
	{
		Intent intent = createBaseIntent( context );
		intent.setAction( ACTION_LOAD );
		intent.putExtra( EXTRA_FILENAME, filename );
		// 0 turns off the staleness check, because loadPlaylist compares the age only when
		// maxAgeMilliSecs > 0.
		intent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L ); // 0 = no limit
		return intent;
	}
	
	
	/**
	 * Every broadcast goes through LocalBroadcastManager, so only receivers in this process get
	 * it, and broadcastManager must already have been set in onCreate.
	 */
	private void broadcastPlaylistLoaded( String filename, String playlistId )
	{
		Intent intent = new Intent();
		intent.setAction( BROADCAST_PLAYLIST_LOADED );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( EXTRA_FILENAME, filename );
		intent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		broadcastManager.sendBroadcast( intent );
	}
	
	
	private void updateStatus( PlaylistStatus newStatus )
	{
		// The field feeds the broadcast extras and onDestroy in this instance, while the persisted
		// copy lets other components read the status through readStatus.
		status = newStatus;
		persistStatus( STATUS, newStatus );
	}
	
	
	private void persistStatus( String key, PlaylistStatus status )
	{
		SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sp == null)
			return;
		
		SharedPreferences.Editor editor = sp.edit();
		if (editor == null)
			return;
		
		editor.putString(key, status.name());
		// commit writes synchronously on the worker thread, so a readStatus call made right after
		// this returns sees the new value.
		editor.commit();
	}
	
	
	/**
	 * Returns UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if
	 * the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus( ContextWrapper context )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if (sp == null)
			return status;
		
		if (!sp.contains(STATUS))
			return status;
		
		status = PlaylistStatus.valueOf( sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()) );
		
		return status;
	}
	
	
	static boolean isLoading( ContextWrapper context )
	{
		PlaylistStatus status = readStatus( context );
		// EXPANDING makes both isLoading and isSaving return true, so during an expand a caller
		// sees both flags set.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isExpanding( ContextWrapper context )
	{
		PlaylistStatus status = readStatus( context );
		return (status == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isSaving( ContextWrapper context )
	{
		PlaylistStatus status = readStatus( context );
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}
	
	
	private void broadcastError( String filename, String playlistId )
	{
		Intent intent = new Intent();
		intent.setAction( BROADCAST_ERROR );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		// The status field was set by updateStatus just before this call, so EXTRA_STATUS carries
		// the reason, for example CANCELLED_LOADING or ERROR_SAVING.
		intent.putExtra( EXTRA_STATUS, status.name() );
		if (filename != null)
			intent.putExtra( EXTRA_FILENAME, filename );
		if (playlistId != null)
			intent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		broadcastManager.sendBroadcast( intent );
	}
	
	
	private void broadcastPlaylistNotLoaded( String filename )
	{
		//We use the status to indicate the reason why the Playlist wasn't loaded.
		Intent intent = new Intent();
		intent.setAction( Audioplayer_1605198502_927e0dacae_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		// Carries whatever loadPlaylist left: NOT_FOUND, STALE or ERROR_LOADING, or still LOADING
		// if the loader reported failure without throwing.
		intent.putExtra( EXTRA_STATUS, status.name() );
		intent.putExtra( EXTRA_FILENAME, filename );
		broadcastManager.sendBroadcast( intent );
	}
	
	
	private void broadcastPlaylistExpanded( String playlistId )
	{
		Intent intent = new Intent();
		intent.setAction( BROADCAST_PLAYLIST_EXPANDED );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		broadcastManager.sendBroadcast( intent );
	}
	
	
	private void broadcastPlaylistSaved( String filename )
	{
		Intent intent = new Intent();
		intent.setAction( BROADCAST_PLAYLIST_SAVED );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( EXTRA_FILENAME, filename );
		broadcastManager.sendBroadcast( intent );
	}
	
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	
	static void setCurrentPlaylist( Playlist p )
	{
		currentPlaylist = p;
	}
	
	
	@Override
    public void onCreate() 
	{
		super.onCreate();
    	// Must run before any broadcast method, since they all dereference broadcastManager.
    	broadcastManager = LocalBroadcastManager.getInstance( this );
	}
	
	
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		// A null intent is passed straight to the superclass.
		if (intent == null)
			return super.onStartCommand(intent,flags,startId);
		
		String action = intent.getAction();
		// Any other action goes to the superclass, which queues it for onHandleIntent on the
		// worker thread.
		if (ACTION_CANCEL.equals(action) == false)
			return super.onStartCommand(intent,flags,startId);
		
		// The cancelled flag is never cleared, so every later load or expand handled by this
		// instance reports as cancelled. Save does not check it.
		cancelled = true;
		if (pl != null)
			pl.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		if (pe != null)
			pe.cancel();
		// The cancel intent is still passed on and queued below, but onHandleIntent does nothing
		// with it.
		stopSelf();
		
		return super.onStartCommand(intent,flags,startId);
	}
	

	@Override
	protected void onHandleIntent( Intent intent )
	{
		if (intent == null)
			return;
		
		String action = intent.getAction();
		
		boolean cancel = ACTION_CANCEL.equals(action);
		
		if (ACTION_LOAD.equals(action))
		{
			updateStatus( PlaylistStatus.LOADING );
			String filename = intent.getStringExtra( EXTRA_FILENAME );
			// If the extra is missing, the 24-hour default applies, so a playlist older than a day
			// is reported STALE.
			long maxAgeMilliSecs = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS );
			if (filename == null || "".equals(filename))
			{
				updateStatus( PlaylistStatus.ERROR_LOADING );
				broadcastError( filename, null );
				return;
			}
			
			// loadPlaylist runs to the end even after a cancel, and its result is thrown away by
			// the checks that follow.
			Playlist p = loadPlaylist( filename, maxAgeMilliSecs );
			
			if (cancelled || ( (pl != null) && pl.isCancelled() ))
			{
				updateStatus( PlaylistStatus.CANCELLED_LOADING );
				broadcastError( filename, null );
				return;
			}
			else if ( (pe != null) && pe.isCancelled() )
			{
				updateStatus( PlaylistStatus.CANCELLED_LOADING );
				broadcastError( filename, null );
				return;				
			}
			
			if (p != null)
			{
				// currentPlaylist is replaced only when a playlist was actually read, so a failed
				// load keeps the previous one.
				currentPlaylist = p;
				broadcastPlaylistLoaded( filename, p.id );
			}
			else
			{
				broadcastPlaylistNotLoaded( filename );
			}
		}
		else if (ACTION_EXPAND.equals(action))
		{
			updateStatus( PlaylistStatus.EXPANDING );
			Playlist p = null;
			
			// Expand builds on the playlist loaded earlier, taking its id and metadata, so it
			// fails with ERROR_EXPANDING if nothing has been loaded.
			Playlist pp = Audioplayer_1605198502_927e0dacae_PlaylistManager.getCurrentPlaylist();
			if (pp == null)
			{
				updateStatus( PlaylistStatus.ERROR_EXPANDING );
				broadcastError( null, null );
				return;
			}
			String sourceId = pp.id;
			// A missing id defaults to 0, which is never a valid resource, so getStringArray would
			// throw Resources.NotFoundException; callers must supply all four array ids.
			int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
			int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
			int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
			int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
			String filename = intent.getStringExtra( EXTRA_FILENAME );
			// An empty filename turns off the save after expanding. A null filename with the flag
			// set still reaches savePlaylist, which reports ERROR_SAVING.
			boolean saveAfterExpanding = ("".equals(filename)) ? false : intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
			
			if (cancelled)
			{
				updateStatus( PlaylistStatus.CANCELLED_EXPANDING );
				broadcastError( null, sourceId );
				return;
			}
			else if (pp != null)
			{
				Resources r = getResources();
				if (r != null)
				{
					// The expander starts from the current playlist's id and name, and the
					// metadata copied below carries the other fields over to the expanded
					// playlist.
					pe = new Playlist.PlaylistExpander( pp.id, pp.name );
					if (pe != null)
					{
						String[] files = r.getStringArray(filesResId);
						String[] titles = r.getStringArray(titlesResId);
						String[] descriptions = r.getStringArray(descriptionsResId);
						String[] trackTypes = r.getStringArray(trackTypesResId);
						pe.description = pp.description;
						pe.author = pp.author;
						pe.category = pp.category;
						pe.artwork = pp.artwork;
						p = pe.expand( files, titles, descriptions, trackTypes ).build();
					}
				}				
			}
			
			// A cancel that arrives during expand is checked before the result is published, so a
			// cancelled expand never replaces currentPlaylist.
			if ( (pe != null) && pe.isCancelled() )
			{
				updateStatus( PlaylistStatus.CANCELLED_EXPANDING );
				broadcastError( null, sourceId );
				return;
			}			

			if (p != null)
			{
				updateStatus( PlaylistStatus.EXPANDED );
				// AudioService gets the expanded playlist before it becomes current and before the
				// broadcast.
				AudioService.onPlaylistExpanded( p );
				if (p != null)
				{
					currentPlaylist = p;
					broadcastPlaylistExpanded( p.id );
				}
				if (saveAfterExpanding)
				{
					// Saving runs on the same worker thread, so the status moves from EXPANDED to
					// SAVING, then to SAVED or ERROR_SAVING.
					savePlaylist( p, filename );
				}
			}
			else
			{
				//Invalid playlist broadcast
				updateStatus( PlaylistStatus.ERROR_EXPANDING );
				broadcastError( null, sourceId );
			}			
		}
		else if (ACTION_SAVE.equals(action))
		{
			// Saves whatever playlist is current; a null playlist or a null or empty filename ends
			// in ERROR_SAVING.
			updateStatus( PlaylistStatus.SAVING );
			Playlist p = Audioplayer_1605198502_927e0dacae_PlaylistManager.getCurrentPlaylist();
			String filename = intent.getStringExtra( EXTRA_FILENAME );
			savePlaylist( p, filename );
		}
		else if (cancel)
		{
			// cancelling is handled in onStartCommand()
		}
	}
	
	
	/**
	 * Returns null after a cancel, a loader failure, a stale file, a missing file or an I/O error.
	 * It sets FRESH only when the read succeeds.
	 */
	private Playlist loadPlaylist( String filename, long maxAgeMilliSecs )
	{
		Playlist p = null;
		
		pl = new Playlist.PlaylistLoader();
		if (pl == null)
			return null;
		
		try
		{
			// The time is taken before open, so the age does not include how long open took.
			long currentTimeMillis = System.currentTimeMillis();
			pl.open( this, filename );
			if (pl.isCancelled() || pl.isFailed())
			{
				return p;
			}
			// Example: with a timestamp 90,000,000 ms in the past and the 86,400,000 ms default,
			// the age exceeds the limit and the result is STALE. A timestamp in the future gives a
			// negative age, which is also STALE.
			long playlistAge = currentTimeMillis - pl.timestamp;
			if (maxAgeMilliSecs > 0)
			{
				if (playlistAge < 0 || playlistAge > maxAgeMilliSecs)
				{
					updateStatus( PlaylistStatus.STALE );
					return p;
				}
			}
			p = pl.read( this );
			updateStatus( PlaylistStatus.FRESH );
			AudioService.onPlaylistLoaded( p );
		}
		catch (FileNotFoundException e)
		{
			updateStatus( PlaylistStatus.NOT_FOUND );
		}
		catch (IOException e)
		{
			e.printStackTrace();
			updateStatus( PlaylistStatus.ERROR_LOADING );
		}
		
		return p;
	}
	
	
	private void savePlaylist( Playlist p, String filename )
	{
		// Bad input is reported before any loader is created, so pl keeps the previous loader.
		if (p == null || filename == null || "".equals(filename))
		{
			updateStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
			return;
		}

		updateStatus( PlaylistStatus.SAVING );
		
		// pl is replaced by the saving loader, so a cancel or destroy from now on acts on this
		// save.
		pl = new Playlist.PlaylistLoader(p);
		if (pl == null)
			return;
		
		try
		{
			pl.save( this, filename );
			updateStatus( PlaylistStatus.SAVED );
			broadcastPlaylistSaved( filename );
		}
		catch (IOException e)
		{
			e.printStackTrace();
			updateStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
		}
	}
	
	
	@Override
	public void onDestroy()
	{
		// While the status is SAVING, the loader's state is left unchanged.
		if (status != PlaylistStatus.SAVING)
		{
			if (pl != null && (pl.isReading() || pl.isWriting()))
			{
				pl.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		// Only an expander that has started or is still running is cancelled here.
		if (pe != null && (pe.isStarted() || pe.isRunning()))
		{
			pe.cancel();
		}
		super.onDestroy();
	}
	
	
}
