/*
 * Runs the same two tests once for each of the eight player screens. Each screen class is loaded
 * by name and must extend the launcher activity. The first test checks the title and the rows from
 * the first expansion. It also checks that only the screen's own manager stores a status, that
 * stop writes the JSON file again, and that a later start reads an edited file. The second test
 * feeds a playlist into the screen's manager and opens the info dialog for a live track, an asset
 * and a missing asset, checking what each dialog shows.
 */
package com.ixlerel.dev467279.app727491;

import static com.ixlerel.dev467279.app727491.TrackInfoTest.FOLDER;
import static com.ixlerel.dev467279.app727491.TrackInfoTest.idle;
import static com.ixlerel.dev467279.app727491.TrackInfoTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each of the eight player screens runs its own parts: its title, its tracks from its own playlist
 * manager and files, and its own track-info callbacks.
 */
@RunWith( ParameterizedRobolectricTestRunner.class )
@Config( shadows = ShadowManagedDialogs.class )
public class ScreensTest
{
	/**
	 * Class name of the launcher screen; the tests compare against it where the launcher's manager
	 * or flag behaves differently from the other screens.
	 */
	private static final String LAUNCHER = "Audioplayer_1588900126_56b6878a33";

	/** Screen, its title, its tracks once expanded, and what its info dialog shows in the genre slot. */
	@Parameters( name = "{0}" )
	public static List<Object[]> screens()
	{
		// Only player 2 expects "7", the value given below as the track-number tag, in the genre
		// slot; the others expect the genre "Jazz".
		return Arrays.asList( new Object[][]{
				{ LAUNCHER, "Audio Player", "Tone A,Tone B,Tone C,Tone D", "Jazz" },
				{ "Audioplayer_1588897864_819dcae09f", "Audio Player 2", "Tone A 2,Tone B 2", "7" },
				{ "Audioplayer_1588898760_a9fb3a6b8b", "Audio Player 3", "Tone A 3,Tone B 3", "Jazz" },
				{ "Audioplayer_1588900435_d0ee1548ce", "Audio Player 4", "Tone A 4,Tone B 4", "Jazz" },
				{ "Audioplayer_1605197327_c00b520f85", "Audio Player 5", "Tone A 5,Tone B 5", "Jazz" },
				{ "Audioplayer_1605198502_927e0dacae", "Audio Player 6", "Tone A 6,Tone B 6", "Jazz" },
				{ "Audioplayer_1605266262_36a4885458", "Audio Player 7", "Tone A 7,Tone B 7", "Jazz" },
				{ "Audioplayer_1605266501_81a9c6a9ab", "Audio Player 8", "Tone A 8,Tone B 8", "Jazz" } } );
	}

	private final String name;
	private final String title;
	private final List<String> tracks;
	private final String genreSlot;
	private final Class<? extends Audioplayer_1588900126_56b6878a33> screen;

	public ScreensTest( String name, String title, String tracks, String genreSlot ) throws Exception
	{
		this.genreSlot = genreSlot;
		this.name = name;
		this.title = title;
		// Track titles arrive comma-separated, so no title in this table may contain a comma.
		this.tracks = Arrays.asList( tracks.split( "," ) );
		// asSubclass makes construction fail at once if a named screen does not extend the
		// launcher class.
		screen = Class.forName( "com.ixlerel.dev467279.app727491." + name ).asSubclass( Audioplayer_1588900126_56b6878a33.class );
	}

	/** The titles of the list's rows (the rows past the screen's height are not laid out). */
	private static List<String> rows( Audioplayer_1588900126_56b6878a33 screen )
	{
		// Titles are read from the adapter, because rows past the screen's height have no views;
		// the single check on child 0 ties the adapter to what is actually displayed.
		RecyclerView list = ( RecyclerView ) screen.findViewById( R.id.recycler );
		AudioListAdapter adapter = ( AudioListAdapter ) list.getAdapter();
		List<String> titles = new ArrayList<>();
		for( int i = 0; i < adapter.getItemCount(); i++ )
		{
			titles.add( adapter.getItem( i ).title );
		}
		assertEquals( titles.get( 0 ), ( ( TextView ) list.getChildAt( 0 ).findViewById( R.id.row_title ) ).getText().toString() );
		return titles;
	}

	/** The status that the screen's playlist manager stored, null when it ran no job. */
	private static String managerStatus( String screenName )
	{
		// The preferences file is named after the screen's full class name plus
		// ".PlaylistManager", opened in mode 0 (private), and "STATUS" holds the status as text.
		return AppHost.app().getSharedPreferences( "com.ixlerel.dev467279.app727491." + screenName + ".PlaylistManager", 0 ).getString( "STATUS", null );
	}

	@Test
	public void firstStartExpandsAndSavesThroughItsOwnManagerAndALaterStartLoadsTheSavedFile() throws Exception
	{
		// The file name comes from the screen's class name; the first start must already have
		// written it, since the delete below has to succeed.
		File file = new File( AppHost.app().getFilesDir(), name + "_playlist.json" );
		ActivityController<? extends Audioplayer_1588900126_56b6878a33> first = AppHost.start( screen );
		assertEquals( title, first.get().getTitle().toString() );
		assertEquals( tracks, rows( first.get() ) );
		assertEquals( "SAVED", managerStatus( name ) );
		// Other screens must not run the launcher's manager, so its status stays null; for the
		// launcher both lookups read the same file.
		assertEquals( name.equals( LAUNCHER ) ? "SAVED" : null, managerStatus( LAUNCHER ) );
		// Deleting the file first proves that the file found after stop was written on the stop
		// path, not left over from the first save.
		assertTrue( file.delete() );
		first.pause().stop();
		AppHost.runStartedServices();
		assertTrue( "onStop saves", file.exists() );
		first.destroy();

		// A title changed in the saved file shows that the list now comes from the file.
		String text = new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 );
		// Replacing the second title is enough, because the edited value "Saved" can only reach
		// the rows by reading this file back.
		Files.write( file.toPath(), text.replace( tracks.get( 1 ), "Saved" ).getBytes( StandardCharsets.UTF_8 ) );
		List<String> saved = new ArrayList<>( tracks );
		saved.set( 1, "Saved" );
		assertEquals( saved, rows( AppHost.start( screen ).get() ) );
	}

	private static void openInfo( Audioplayer_1588900126_56b6878a33 screen, int position ) throws Exception
	{
		// The item id carries the row position, and group 6 selects the track-info action in
		// onContextItemSelected.
		RoboMenuItem item = new RoboMenuItem( position );
		item.setGroupId( 6 );
		screen.onContextItemSelected( item );
		// The task is set only when a fetch started; waiting on it for up to 10 seconds and then
		// idling lets its result reach the main looper before the dialog is read.
		if( screen.trackInfoTask != null )
		{
			screen.trackInfoTask.get( 10, TimeUnit.SECONDS );
		}
		idle();
	}

	@Test
	public void trackInfoRunsThroughTheScreensOwnCallbacks() throws Exception
	{
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/7.html", exchange -> {
			// The live track's title expected below ends with "Song", the last field of this body.
			byte[] body = "3,1,9,100,2,128,Song".getBytes( "UTF-8" );
			exchange.sendResponseHeaders( 200, body.length );
			exchange.getResponseBody().write( body );
			exchange.close();
		} );
		server.start();
		Audioplayer_1588900126_56b6878a33 started = AppHost.start( screen ).get();
		// setManagerPlaylist followed by the PLAYLIST_LOADED broadcast under the screen's manager
		// prefix makes the screen show these three items. Row 0 is live on the local server, row 1
		// is an existing asset and row 2 is an asset that does not exist.
		started.setManagerPlaylist( new Playlist.PlaylistExpander( FOLDER, "Test" ).expand(
				new String[]{ "http://127.0.0.1:" + server.getAddress().getPort() + "/stream", "tone_a.wav", "missing.wav" },
				new String[]{ "Radio", "Tone A", "Missing" }, new String[]{ "", "", "" }, new String[]{ "live", "asset", "asset" } ).build() );
		LocalBroadcastManager.getInstance( started ).sendBroadcast( new Intent( started.getPlaylistManagerPrefix() + "broadcast.PLAYLIST_LOADED" ) );
		idle();

		openInfo( started, 0 );
		// The server can stop here because openInfo has already waited for the fetch to finish.
		server.stop( 0 );
		assertEquals( "Radio\n\nSong", shown( R.id.title_text ) );

		// The retriever stand-in knows the asset's file descriptor by its offset here.
		DataSource.setFileDescriptorTransform( ( fd, offset ) -> "asset@" + offset );
		AssetFileDescriptor afd = started.getAssets().openFd( FOLDER + "/tone_a.wav" );
		// The metadata is keyed by a DataSource built from the same descriptor, offset and length
		// the screen will open, so the retriever returns these tags for that asset.
		DataSource asset = DataSource.toDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
		afd.close();
		String[] tags = { "Artist", "Album", "Jazz", "7" };
		int[] keys = { MediaMetadataRetriever.METADATA_KEY_ARTIST, MediaMetadataRetriever.METADATA_KEY_ALBUM,
		               MediaMetadataRetriever.METADATA_KEY_GENRE, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER };
		for( int i = 0; i < keys.length; i++ )
		{
			ShadowMediaMetadataRetriever.addMetadata( asset, keys[ i ], tags[ i ] );
		}
		openInfo( started, 1 );
		// The description shows the genre slot, then a line with the asset path; for player 2 the
		// slot holds the track number.
		assertEquals( Arrays.asList( "Tone A", "Artist", "Album", genreSlot + "\n" + FOLDER + "/tone_a.wav" ),
				Arrays.asList( shown( R.id.title_text ), shown( R.id.artist_text ), shown( R.id.album_text ), shown( R.id.description_text ) ) );
		// The launcher's own details callback marks its own flag; every other screen's marks the screen's.
		assertEquals( name.equals( LAUNCHER ), started.showingInfoDialog );

		openInfo( started, 2 );
		// The missing asset yields no metadata, so the artist is null and the description is only
		// its path.
		assertEquals( Arrays.asList( "Missing", null, FOLDER + "/missing.wav" ),
				Arrays.asList( shown( R.id.title_text ), shown( R.id.artist_text ), shown( R.id.description_text ) ) );

		// Dialog 3 with no item to fetch closes and tells.
		started.showDialog( 3 );
		// The dialog is captured before idle, because idling lets it close and the toast appear.
		Dialog loading = ShadowDialog.getLatestDialog();
		idle();
		assertFalse( loading.isShowing() );
		assertEquals( "Unable to get the track info", ShadowToast.getTextOfLatestToast() );
	}
}
