/*
 * Tests Playlist.PlaylistExpander and the playlist's index moves, with no screen involved. The
 * first test serves an M3U body from a local HTTP server on a free port and expands it next to an
 * asset entry. It checks that relative entries resolve against the list's URL and take the entry's
 * description, and that a 404 makes build return null. The second test walks a table of repeat
 * modes and advance reasons through next, then checks that previous from the first track wraps to
 * the last.
 */
package com.ixlerel.dev467279.app727491;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The rules the playlist jobs and playback rest on: a remote M3U entry becoming tracks, and moving
 * on by the repeat mode.
 */
@RunWith( RobolectricTestRunner.class )
public class PlaylistTest
{
	/**
	 * Every test builds from the same folder and name, and asset entries get the folder prefixed,
	 * as "screen/list/a.wav" below shows.
	 */
	private static Playlist.PlaylistExpander expander()
	{
		return new Playlist.PlaylistExpander( "screen/list", "List" );
	}

	@Test
	public void remoteM3uEntriesBecomeRemoteTracksAndAnUnreachableListFailsTheExpansion() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back through getAddress when
		// building the URLs.
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/lists/", exchange -> {
			byte[] body = "#EXTM3U\n#EXTINF:10,Song One\nsong1.mp3\n\n#EXTINF:-1,Radio\nhttp://127.0.0.1:9/live\n".getBytes( "UTF-8" );
			// The same body goes out for every path; only paths ending in good.m3u get 200, so
			// "gone.m3u" gets a 404 even though a body is written.
			exchange.sendResponseHeaders( exchange.getRequestURI().getPath().endsWith( "good.m3u" ) ? 200 : 404, body.length );
			OutputStream out = exchange.getResponseBody();
			out.write( body );
			out.close();
		} );
		server.start();
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/lists/";
			Playlist playlist = expander().expand( new String[] { "a.wav", base + "good.m3u" }, new String[] { "A", "Good" },
			                                       new String[] { "first", "from the list" }, new String[] { "asset", "playlist" } ).build();
			// Three items: the asset plus the two M3U entries, since the header, the #EXTINF lines
			// and the blank line add none.
			assertEquals( 3, playlist.size() );
			assertEquals( "screen/list/a.wav", playlist.getItem( 0 ).location );
			AudioItem song = playlist.getItem( 1 );
			// "song1.mp3" is relative, so it resolves against base, giving base + "song1.mp3" for
			// both uri and location.
			assertEquals( base + "song1.mp3", song.uri );
			assertEquals( base + "song1.mp3", song.location );
			assertEquals( "Song One", song.title );
			assertEquals( "from the list", song.description );
			// The resolved HTTP track must be cacheable; for the radio entry only the title taken
			// from its #EXTINF line is checked.
			assertTrue( song.isCacheable() );
			assertEquals( "Radio", playlist.getItem( 2 ).title );

			// A single unreachable list fails the whole expansion: build gives null rather than a
			// playlist without that entry.
			assertNull( expander().expand( new String[] { base + "gone.m3u" }, new String[] { "Gone" }, new String[] { "" },
			                               new String[] { "playlist" } ).build() );
		}
		finally
		{
			server.stop( 0 );
		}
	}

	@Test
	public void nextMovesOnByTheRepeatModeAndPreviousWraps()
	{
		// The titles and descriptions arrays are empty, so titles fall back to the file names, as
		// "c.wav" at the end shows.
		Playlist playlist = expander().expand( new String[] { "a.wav", "b.wav", "c.wav" }, new String[ 0 ], new String[ 0 ],
		                                       new String[] { "asset", "asset", "asset" } ).build();
		// Each row sets the mode and index, calls next with the reason, and checks the return
		// value and the index after. For example, OFF with COMPLETED at the last index 2 returns
		// false and stays at 2, while MANUAL at 2 wraps to 0. ONE_TRACK stays put only on
		// COMPLETED, and an index of -1 moves to 0.
		Object[][] cases = {
			// repeat mode, reason, index before, result, index after
			{ Playlist.RepeatMode.OFF, Playlist.AdvanceReason.COMPLETED, 1, true, 2 },
			{ Playlist.RepeatMode.OFF, Playlist.AdvanceReason.COMPLETED, 2, false, 2 },
			{ Playlist.RepeatMode.OFF, Playlist.AdvanceReason.MANUAL, 2, true, 0 },
			{ Playlist.RepeatMode.ONE_TRACK, Playlist.AdvanceReason.COMPLETED, 1, true, 1 },
			{ Playlist.RepeatMode.ONE_TRACK, Playlist.AdvanceReason.MANUAL, 1, true, 2 },
			{ Playlist.RepeatMode.ALL_TRACKS, Playlist.AdvanceReason.COMPLETED, 2, true, 0 },
			{ Playlist.RepeatMode.OFF, Playlist.AdvanceReason.COMPLETED, -1, true, 0 } };
		for( Object[] c : cases )
		{
			playlist.repeatMode = ( Playlist.RepeatMode ) c[ 0 ];
			playlist.setCurrentIndex( ( Integer ) c[ 2 ] );
			assertEquals( c[ 3 ], playlist.next( ( Playlist.AdvanceReason ) c[ 1 ] ) );
			assertEquals( c[ 4 ], playlist.getCurrentIndex() );
		}
		// From index 0 of three tracks, previous wraps to index 2.
		playlist.setCurrentIndex( 0 );
		playlist.previous();
		assertEquals( 2, playlist.getCurrentIndex() );
		assertEquals( "c.wav", playlist.getCurrentItem().title );
	}
}
