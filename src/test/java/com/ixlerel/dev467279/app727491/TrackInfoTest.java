/*
 * Tests the track info path against a local HttpServer. setUp starts the server, launches the
 * screen and gives it a two-item playlist: a live stream and a remote file, both on that server.
 * Each test then opens the info through the context menu, drains the main looper and reads the
 * sections of the resulting dialog. The fields page and hold are shared with the server thread, so
 * a test sets them to choose the reply and when it arrives.
 */
package com.ixlerel.dev467279.app727491;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Track info as the launcher screen opens it: context menu group 6, dialog 3 while the lookup runs,
 * then dialog 2. The stream server's status page is served by the test on 127.0.0.1.
 */
@RunWith( RobolectricTestRunner.class )
@Config( shadows = ShadowManagedDialogs.class )
public class TrackInfoTest
{
	static final String FOLDER = "Audioplayer_1588900126_56b6878a33/playlist_2";

	private HttpServer server;
	/**
	 * Comma-separated status fields. As the recreate test shows, 3,1,9,100,2,128 become 3
	 * listeners with 2 unique, peak 9, maximum 100 and bitrate 128, and the last field, with &amp;
	 * decoded, is the song title.
	 */
	private volatile String page = "<html><body>3,1,9,100,2,128,Band &amp; Co - Song</body></html>";
	/**
	 * A count of 0 lets the handler answer at once. A test that sets a count of 1 keeps the reply
	 * back until countDown, or for at most 10 seconds.
	 */
	private volatile CountDownLatch hold = new CountDownLatch( 0 );
	private String base;
	private ActivityController<Audioplayer_1588900126_56b6878a33> controller;
	private Audioplayer_1588900126_56b6878a33 screen;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port, which base then reads back.
		server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/7.html", exchange -> {
			try
			{
				hold.await( 10, TimeUnit.SECONDS );
			}
			catch( InterruptedException e )
			{
				// answer at once
			}
			byte[] body = page.getBytes( "UTF-8" );
			exchange.sendResponseHeaders( 200, body.length );
			exchange.getResponseBody().write( body );
			exchange.close();
		} );
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		controller = AppHost.start( Audioplayer_1588900126_56b6878a33.class );
		screen = controller.get();
		// The screen takes its playlist from its manager when the manager says it is loaded.
		Audioplayer_1588900126_56b6878a33_PlaylistManager.setCurrentPlaylist( new Playlist.PlaylistExpander( FOLDER, "Test" ).expand(
				new String[]{ base + "/stream", base + "/song.mp3" },
				new String[]{ "Radio", "Song" },
				new String[]{ "Live radio", "" },
				new String[]{ "live", "remote" } ).build() );
		LocalBroadcastManager.getInstance( screen ).sendBroadcast( new Intent( Audioplayer_1588900126_56b6878a33_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_LOADED" ) );
		// Delivers the broadcast on the main looper so the screen holds the playlist before any
		// test starts.
		idle();
	}

	@After
	public void tearDown()
	{
		server.stop( 0 );
	}

	static void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/** Text of a section of the showing dialog 2, null when the section is hidden. */
	static String shown( int viewId )
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue( dialog.isShowing() );
		TextView view = dialog.findViewById( viewId );
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private void openInfo( int position ) throws Exception
	{
		RoboMenuItem item = new RoboMenuItem( position );
		item.setGroupId( 6 );
		screen.onContextItemSelected( item );
		TrackInfoTask task = screen.trackInfoTask;
		// With a held reply, get would block until the 10-second timeout and throw, so the test
		// goes on with the task still running.
		if( task != null && hold.getCount() == 0 )
		{
			task.get( 10, TimeUnit.SECONDS );
		}
		// Runs what the finished task posted to the main thread, so dialog 2 is showing by the
		// time shown is called.
		idle();
	}

	@Test
	public void silentServerShowsTitleOnly() throws Exception
	{
		// With the server stopped the connection is refused; dialog 2 still shows the item title
		// but hides the stream section.
		server.stop( 0 );
		openInfo( 0 );
		assertEquals( "Radio", shown( R.id.title_text ) );
		assertNull( shown( R.id.shoutcast_text ) );
	}

	@Test
	public void resolverReportsNoAnswerAndUnreadableAnswer() throws Exception
	{
		final List<Object> results = new ArrayList<Object>();
		ItemResolver.PlayerCallback callback = new ItemResolver.PlayerCallback()
		{
			@Override
			public void onTrackInfo( TrackInfo info )
			{
				results.add( info );
			}

			@Override
			public void onError( String message, int code )
			{
				results.add( code );
			}
		};
		// Three failures in turn: a page with no fields, a non-numeric second field, and no server
		// at all. Each gives an error code and then TrackInfo.empty(), so results alternate -3,
		// empty, -3, empty, -1, empty.
		page = "<html><body>Server is busy</body></html>";
		new ItemResolver( callback ).execute( base + "/stream" ).get( 10, TimeUnit.SECONDS );
		page = "<html><body>3,up,9,100,2,128,Song</body></html>";
		new ItemResolver( callback ).execute( base + "/stream" ).get( 10, TimeUnit.SECONDS );
		server.stop( 0 );
		new ItemResolver( callback ).execute( base + "/stream" ).get( 10, TimeUnit.SECONDS );
		// get only waits for the background work; the callbacks come through the main looper, so
		// they are counted only after this.
		idle();
		assertEquals( 6, results.size() );
		assertEquals( -3, results.get( 0 ) );
		assertEquals( -3, results.get( 2 ) );
		assertEquals( -1, results.get( 4 ) );
		for( int i = 1; i < 6; i += 2 )
		{
			assertSame( TrackInfo.empty(), results.get( i ) );
		}
	}

	@Test
	public void remoteFileShowsItsTags() throws Exception
	{
		// Robolectric's retriever shadow returns this artist for a data source of that URL.
		ShadowMediaMetadataRetriever.addMetadata( base + "/song.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Remote artist" );
		openInfo( 1 );
		assertEquals( "Song", shown( R.id.title_text ) );
		assertEquals( "Remote artist", shown( R.id.artist_text ) );
		// The item's description is empty, and the description section is expected to show the URL
		// instead.
		assertEquals( base + "/song.mp3", shown( R.id.description_text ) );
	}

	@Test
	public void cancellingDialog3CancelsTheFetch() throws Exception
	{
		// Holds the reply so the task is still waiting when dialog 3 is cancelled.
		hold = new CountDownLatch( 1 );
		openInfo( 0 );
		TrackInfoTask task = screen.trackInfoTask;
		Dialog loading = ShadowDialog.getLatestDialog();
		loading.cancel();
		idle();
		hold.countDown();
		// Polls at most 500 times at 10 ms, idling each time so the task's final callbacks run.
		for( int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++ )
		{
			Thread.sleep( 10 );
			idle();
		}
		assertTrue( task.isCancelled() );
		assertNull( screen.trackInfoTask );
		assertFalse( loading.isShowing() );
		assertFalse( screen.showingTrackInfo );
		// Dialog 3 is still the latest, so no dialog 2 was built after the cancel.
		assertSame( loading, ShadowDialog.getLatestDialog() );
	}

	@Test
	public void dialog2ComesBackAfterRecreate() throws Exception
	{
		openInfo( 0 );
		Dialog before = ShadowDialog.getLatestDialog();
		// The new activity brings dialog 2 back from the saved state through ShadowManagedDialogs,
		// as a new instance with the same text.
		controller.recreate();
		idle();
		assertNotSame( before, ShadowDialog.getLatestDialog() );
		// The item title and the stream's song title, joined by a blank line.
		assertEquals( "Radio\n\nBand & Co - Song", shown( R.id.title_text ) );
		assertEquals( "Stream is online\nListeners: 3 (2 unique)\nPeak listeners: 9\nMaximum listeners: 100\nBitrate: 128 kbps", shown( R.id.shoutcast_text ) );
		assertEquals( "Live radio", shown( R.id.description_text ) );
	}
}
