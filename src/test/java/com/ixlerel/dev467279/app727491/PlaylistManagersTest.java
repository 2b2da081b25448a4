/*
 * Tests each of eight playlist manager IntentServices, found by class name from its tag. Each row
 * also names the manager's three status getters and four Playlist fields that its EXPAND must
 * carry over. listen() registers a local receiver for the manager's five broadcast actions. run()
 * executes one intent, requires exactly one broadcast and returns it, and assertBroadcast checks
 * its action against the stored status. The loaded playlist is read from the manager's static
 * Playlist field. writeSource writes JSON files of a chosen age; loadSource loads one so that the
 * EXPAND and CANCEL tests start with a playlist.
 */
package com.ixlerel.dev467279.app727491;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules of each of the eight playlist managers that the screens' own starts do not reach: the
 * ages and failures of LOAD, the metadata that EXPAND keeps, the jobs that find no playlist, CANCEL
 * and the status getters.
 */
@RunWith( ParameterizedRobolectricTestRunner.class )
public class PlaylistManagersTest
{
	/**
	 * Extras use this prefix for every manager, while actions and broadcasts use the per-manager
	 * prefix.
	 */
	private static final String EXTRA = "com.ixlerel.dev467279.app727491.PlaylistManager.extra.";
	private static final String FOLDER = "Audioplayer_1588900126_56b6878a33/playlist_2";
	/**
	 * Prefix of the track array resources that EXPAND reads, such as "…_track_files" and
	 * "…_track_types".
	 */
	private static final String ARRAYS = "Audioplayer_1588900126_56b6878a33_track_";

	@ParameterizedRobolectricTestRunner.Parameters( name = "{0}" )
	public static List<Object[]> managers()
	{
		// Columns: tag, then the getters in the order loading, saving, status, then the metadata
		// fields.
		return Arrays.asList( new Object[][] {
			{ "1588897864_819dcae09f", "isLoading isBusy getStatus", "folder filter sort tag" },
			{ "1588898760_a9fb3a6b8b", "isLoadingOrExpanding isSavingOrExpanding readStatus", "timestamp expiry description resolution" },
			{ "1588900126_56b6878a33", "isLoadingOrExpanding isSavingOrExpanding getStatus", "sourceFile sourceDir sourceType sourceLength" },
			{ "1588900435_d0ee1548ce", "isLoadingOrExpanding isSavingOrExpanding readStatus", "soundStorageMode accessToken soundsUri format" },
			{ "1605197327_c00b520f85", "isLoading isSaving readStatus", "artist album artwork genre" },
			{ "1605198502_927e0dacae", "isLoading isSaving readStatus", "description author category artwork" },
			{ "1605266262_36a4885458", "isLoadingOrExpanding isSavingOrExpanding getStatus", "creator info annotation image" },
			{ "1605266501_81a9c6a9ab", "isLoading isSaving getStatus", "description author coverArt genre" } } );
	}

	private final String tag;
	private final String[] getters;
	private final String[] metadata;
	private final Class<? extends IntentService> manager;
	private final String prefix;
	private final List<Intent> broadcasts = new ArrayList<>();
	private Application app;

	@SuppressWarnings( "unchecked" )
	public PlaylistManagersTest( String tag, String getters, String metadata ) throws Exception
	{
		this.tag = tag;
		// Order matters: index 0 is read as the loading getter, 1 as the saving getter and 2 as
		// the status getter.
		this.getters = getters.split( " " );
		this.metadata = metadata.split( " " );
		manager = ( Class<? extends IntentService> ) Class.forName( "com.ixlerel.dev467279.app727491.Audioplayer_" + tag + "_PlaylistManager" );
		// Prefix of the manager's own action and broadcast names, followed by "action." or
		// "broadcast.".
		prefix = "com.ixlerel.dev467279.app727491.Audioplayer_" + tag + ".PlaylistManager.";
	}

	@Before
	public void listen()
	{
		// Screens of earlier tests, still listening to their managers, are gone.
		AppHost.prepare();
		app = RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter();
		for( String action : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR" } )
		{
			filter.addAction( prefix + "broadcast." + action );
		}
		filter.addCategory( Intent.CATEGORY_DEFAULT );
		LocalBroadcastManager.getInstance( app ).registerReceiver( new BroadcastReceiver()
		{
			@Override
			public void onReceive( Context context, Intent intent )
			{
				broadcasts.add( intent );
			}
		}, filter );
	}

	private Intent intent( String action, String fileName )
	{
		// Explicit intent for this manager; a null fileName leaves the FILENAME extra out.
		Intent intent = new Intent( prefix + "action." + action, null, app, manager );
		if( fileName != null )
		{
			intent.putExtra( EXTRA + "FILENAME", fileName );
		}
		if( action.equals( "EXPAND" ) )
		{
			for( String array : new String[] { "FILES", "TITLES", "DESCRIPTIONS", "TRACK_TYPES" } )
			{
				// "TITLES" becomes "…_track_titles", while TRACK_TYPES maps to "…_track_types".
				// getIdentifier gives 0 if the array does not exist.
				String name = ARRAYS + ( array.equals( "TRACK_TYPES" ) ? "types" : array.toLowerCase() );
				intent.putExtra( EXTRA + array + "_RES_ID", app.getResources().getIdentifier( name, "array", app.getPackageName() ) );
			}
		}
		return intent;
	}

	/** Runs the intent on the given manager (a new one when null); returns the one broadcast it sent. */
	private Intent run( IntentService service, Intent intent ) throws Exception
	{
		// Cleared so that only this intent's broadcasts are counted.
		broadcasts.clear();
		if( service == null )
		{
			// A fresh manager per intent, run through Robolectric's create and handleIntent.
			Robolectric.buildIntentService( manager, intent ).create().handleIntent();
		}
		else
		{
			// With a given instance, its protected onHandleIntent is called directly, so state
			// left by an earlier onStartCommand, such as a CANCEL, is kept.
			Method handle = manager.getDeclaredMethod( "onHandleIntent", Intent.class );
			handle.setAccessible( true );
			handle.invoke( service, intent );
		}
		// Local broadcasts reach the receiver only once the main looper runs.
		shadowOf( Looper.getMainLooper() ).idle();
		// A failure message lists every broadcast received, so a missing or extra one shows what
		// was sent.
		assertEquals( broadcasts.toString(), 1, broadcasts.size() );
		return broadcasts.get( 0 );
	}

	private void assertBroadcast( Intent broadcast, String action, PlaylistStatus status ) throws Exception
	{
		assertEquals( prefix + "broadcast." + action, broadcast.getAction() );
		// The stored status is read after the broadcast and must match it.
		assertEquals( status, statusGetter() );
		// Only ERROR and PLAYLIST_NOT_LOADED carry the STATUS extra.
		if( action.equals( "ERROR" ) || action.equals( "PLAYLIST_NOT_LOADED" ) )
		{
			assertEquals( status.name(), broadcast.getStringExtra( EXTRA + "STATUS" ) );
		}
	}

	private Object getter( String name ) throws Exception
	{
		// The getters are static and take a ContextWrapper, so they are called with a null target
		// and the app.
		Method method = manager.getDeclaredMethod( name, ContextWrapper.class );
		method.setAccessible( true );
		return method.invoke( null, app );
	}

	private PlaylistStatus statusGetter() throws Exception
	{
		return ( PlaylistStatus ) getter( getters[ 2 ] );
	}

	private Field currentField()
	{
		// The first static Playlist field in the manager is taken as the one holding the loaded
		// playlist.
		for( Field field : manager.getDeclaredFields() )
		{
			if( field.getType() == Playlist.class && Modifier.isStatic( field.getModifiers() ) )
			{
				field.setAccessible( true );
				return field;
			}
		}
		throw new AssertionError( "no shared playlist" );
	}

	private Playlist current() throws Exception
	{
		return ( Playlist ) currentField().get( null );
	}

	/** A playlist file of one track with every metadata field set, saved ageMillis ago. */
	private void writeSource( String fileName, long ageMillis ) throws Exception
	{
		JSONObject json = new JSONObject().put( "id", FOLDER ).put( "name", "Source" ).put( "folder", FOLDER )
			.put( "repeatMode", "OFF" ).put( "playMode", "SEQUENTIAL" )
			.put( "tracks", new JSONArray().put( new JSONObject().put( "uri", "old.wav" ).put( "type", "ASSET" ) ) );
		// Fills every public instance field of Playlist not set above: 77L for long fields,
		// otherwise the name plus "-value" (so "artist" becomes "artist-value"). This lets the
		// metadata check require values that are neither null nor 0.
		for( Field field : Playlist.class.getFields() )
		{
			if( !Modifier.isStatic( field.getModifiers() ) && !json.has( field.getName() ) )
			{
				json.put( field.getName(), field.getType() == long.class ? ( Object ) 77L : field.getName() + "-value" );
			}
		}
		// Set last so it overrides any filler. An age of 1000 gives now − 1000; a negative age
		// gives a timestamp in the future.
		json.put( "timestamp", System.currentTimeMillis() - ageMillis );
		write( fileName, json.toString() );
	}

	private void write( String fileName, String text ) throws Exception
	{
		// Written to the app's files directory, where the LOAD cases delete p.json again.
		OutputStream out = app.openFileOutput( fileName, Context.MODE_PRIVATE );
		out.write( text.getBytes( "UTF-8" ) );
		out.close();
	}

	private Playlist loadSource() throws Exception
	{
		writeSource( "source.json", 1000L );
		Intent intent = ( Intent ) manager.getDeclaredMethod( "createLoadIntent", Context.class, String.class ).invoke( null, app, "source.json" );
		// A file 1 s old loads FRESH under the default maximum age.
		assertBroadcast( run( null, intent ), "PLAYLIST_LOADED", PlaylistStatus.FRESH );
		return current();
	}

	@Test
	public void loadReportsFreshStaleMissingAndUnreadableFiles() throws Exception
	{
		long day = 86400000L;
		// 120000 ms exceeds a MAX_AGE of 60000, so the file is stale, and a timestamp 120000 ms
		// ahead counts as stale too. Two days old is stale without MAX_AGE, while MAX_AGE 0
		// accepts any age. An empty file name ends in ERROR, not PLAYLIST_NOT_LOADED.
		Object[][] cases = {
			// file name, age of the file (null: none, -1: not JSON), MAX_AGE extra, broadcast, status
			{ "p.json", 1000L, 60000L, "PLAYLIST_LOADED", PlaylistStatus.FRESH },
			{ "p.json", 120000L, 60000L, "PLAYLIST_NOT_LOADED", PlaylistStatus.STALE },
			{ "p.json", -120000L, 60000L, "PLAYLIST_NOT_LOADED", PlaylistStatus.STALE },
			{ "p.json", 2 * day, null, "PLAYLIST_NOT_LOADED", PlaylistStatus.STALE },
			{ "p.json", 2 * day, 0L, "PLAYLIST_LOADED", PlaylistStatus.FRESH },
			{ "none.json", null, 0L, "PLAYLIST_NOT_LOADED", PlaylistStatus.NOT_FOUND },
			{ "p.json", -1L, 0L, "PLAYLIST_NOT_LOADED", PlaylistStatus.ERROR_LOADING },
			{ "", null, 0L, "ERROR", PlaylistStatus.ERROR_LOADING } };
		for( Object[] c : cases )
		{
			// The shared playlist is cleared, so a case that fails to load must leave it null.
			currentField().set( null, null );
			if( Long.valueOf( -1L ).equals( c[ 1 ] ) )
			{
				write( "p.json", "not a playlist" );
			}
			else if( c[ 1 ] != null )
			{
				writeSource( "p.json", ( Long ) c[ 1 ] );
			}
			Intent load = intent( "LOAD", ( String ) c[ 0 ] );
			if( c[ 2 ] != null )
			{
				// The cast unboxes the value, so the extra is stored as a long.
				load.putExtra( EXTRA + "MAX_AGE_MILLISECS", ( long ) ( Long ) c[ 2 ] );
			}
			Intent broadcast = run( null, load );
			assertBroadcast( broadcast, ( String ) c[ 3 ], ( PlaylistStatus ) c[ 4 ] );
			boolean loaded = c[ 4 ] == PlaylistStatus.FRESH;
			assertEquals( loaded ? FOLDER : null, broadcast.getStringExtra( EXTRA + "PLAYLIST_ID" ) );
			// After a FRESH load, the stored playlist's first track is the file's "old.wav"; in
			// every other case it stays null.
			assertEquals( loaded ? "old.wav" : null, loaded ? current().getItem( 0 ).uri : current() );
			new File( app.getFilesDir(), "p.json" ).delete();
		}
	}

	@Test
	public void expandKeepsTheMetadataAndNeitherExpandNorSaveRunsWithoutAPlaylist() throws Exception
	{
		currentField().set( null, null );
		// With no loaded playlist, EXPAND and SAVE each end in ERROR.
		assertBroadcast( run( null, intent( "EXPAND", null ) ), "ERROR", PlaylistStatus.ERROR_EXPANDING );
		assertBroadcast( run( null, intent( "SAVE", "copy.json" ) ), "ERROR", PlaylistStatus.ERROR_SAVING );

		Playlist source = loadSource();
		// A player waiting for the fourth track of this playlist gets it from the expansion.
		shadowOf( app ).declareComponentUnbindable( new ComponentName( app, AudioCacheService.class ) );
		AudioService player = AppHost.bind( AudioService.class );
		Intent play = new Intent( "com.ixlerel.dev467279.app727491.audio.action.PLAY", null, app, AudioService.class );
		play.putExtra( "com.ixlerel.dev467279.app727491.extra.TRACK_INDEX", 3 );
		play.putExtra( "com.ixlerel.dev467279.app727491.extra.PLAYLIST_ID", FOLDER );
		play.putExtra( "com.ixlerel.dev467279.app727491.extra.PLAYLIST_LOAD_INTENT",
			PendingIntent.getService( app, 0, intent( "EXPAND", null ), PendingIntent.FLAG_IMMUTABLE ) );
		// The player is asked for track 3 of FOLDER, which it does not hold. It is handed an
		// EXPAND pending intent for loading it.
		player.onStartCommand( play, 0, 1 );
		Intent expanded = run( null, intent( "EXPAND", null ) );
		assertBroadcast( expanded, "PLAYLIST_EXPANDED", PlaylistStatus.EXPANDED );
		assertEquals( FOLDER, expanded.getStringExtra( EXTRA + "PLAYLIST_ID" ) );
		Playlist playlist = current();
		// Expansion replaces the one-track source with the four tracks from the arrays, yet keeps
		// the source's name.
		assertEquals( 4, playlist.size() );
		assertEquals( "Source", playlist.name );
		AudioItem playing = player.getCurrentItem();
		// The player is destroyed before the checks, so it is gone even when one of them fails.
		player.onDestroy();
		assertEquals( playlist.getItem( 3 ).uri, playing == null ? null : playing.uri );
		for( String name : metadata )
		{
			Field field = Playlist.class.getField( name );
			// Source values are neither null nor 0L, so a match shows a carried value rather than
			// a default.
			assertFalse( name, Arrays.asList( null, 0L ).contains( field.get( source ) ) );
			assertEquals( name, field.get( source ), field.get( playlist ) );
		}
	}

	@Test
	public void cancelEndsLaterExpandAndLoadOnceAsCancelled() throws Exception
	{
		loadSource();
		IntentService service = Robolectric.buildIntentService( manager ).create().get();
		// Passing CANCEL to onStartCommand only marks it; it reaches the two jobs that run after
		// it on this same instance.
		service.onStartCommand( intent( "CANCEL", null ), 0, 1 );
		Intent error = run( service, intent( "EXPAND", null ) );
		// The cancelled expansion still names the playlist it was working on.
		assertBroadcast( error, "ERROR", PlaylistStatus.CANCELLED_EXPANDING );
		assertEquals( FOLDER, error.getStringExtra( EXTRA + "PLAYLIST_ID" ) );
		assertBroadcast( run( service, intent( "LOAD", "source.json" ) ), "ERROR", PlaylistStatus.CANCELLED_LOADING );
	}

	@Test
	public void cancelDuringExpansionEndsItAsCancelled() throws Exception
	{
		loadSource();
		final IntentService service = Robolectric.buildIntentService( manager ).create().get();
		final Resources resources = app.getResources();
		// The CANCEL comes in while the manager reads the track arrays for its expander.
		Field base = ContextWrapper.class.getDeclaredField( "mBase" );
		base.setAccessible( true );
		base.set( service, new ContextWrapper( app )
		{
			@Override
			public Resources getResources()
			{
				return new Resources( resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration() )
				{
					@Override
					public String[] getStringArray( int id )
					{
						service.onStartCommand( intent( "CANCEL", null ), 0, 2 );
						return resources.getStringArray( id );
					}
				};
			}
		} );
		assertBroadcast( run( service, intent( "EXPAND", null ) ), "ERROR", PlaylistStatus.CANCELLED_EXPANDING );
	}

	@Test
	public void statusGettersReadTheStoredStatus() throws Exception
	{
		for( PlaylistStatus status : PlaylistStatus.values() )
		{
			// commit() writes at once, so the getters read this status right away.
			app.getSharedPreferences( "com.ixlerel.dev467279.app727491.Audioplayer_" + tag + ".PlaylistManager", 0 )
				.edit().putString( "STATUS", status.name() ).commit();
			boolean expanding = status == PlaylistStatus.EXPANDING;
			assertEquals( status, statusGetter() );
			assertEquals( expanding, getter( "isExpanding" ) );
			// EXPANDING counts as loading and as saving for every manager's getters, alongside
			// LOADING and SAVING themselves.
			assertEquals( expanding || status == PlaylistStatus.LOADING, getter( getters[ 0 ] ) );
			assertEquals( expanding || status == PlaylistStatus.SAVING, getter( getters[ 1 ] ) );
		}
	}
}
