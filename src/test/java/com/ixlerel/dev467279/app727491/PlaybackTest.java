/*
 * Drives the player screen Audioplayer_1588900126_56b6878a33 against a bound AudioService and
 * compares what the service plays with what the screen shows. setUp fixes every track's duration
 * and binds the service. Each test calls start(), then acts through tap, click and menu. Each of
 * these ends in play(20), which runs the main looper and hands the screen's started service
 * intents over through AppHost.runStartedServices before any assertion. tearDown destroys the
 * activity and the service, so every test must first set controller. playing() reads the service
 * rather than the views, so the two sides can be checked apart.
 */
package com.ixlerel.dev467279.app727491;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Playback on the player screen, with AudioService bound and driven as the screen does it.
 * Every track lasts 65 s here.
 */
@RunWith( RobolectricTestRunner.class )
@Config( qualifiers = "h1000dp" )
public class PlaybackTest
{
	/**
	 * Prefix of the AudioService intent extras, as in TRACK_INDEX, PLAYLIST_ID and
	 * PLAYLIST_LOAD_INTENT.
	 */
	private static final String EXTRA = "com.ixlerel.dev467279.app727491.extra.";
	/**
	 * Id of the playlist the screen loads; a freshly bound service must end up holding it.
	 */
	private static final String PLAYLIST_ID = "Audioplayer_1588900126_56b6878a33/playlist_2";
	/**
	 * 65000 ms is 1 min 5 s, so the total time reads "1:05" and the seek bar's max is 65000.
	 */
	private static final int TRACK_MS = 65000;

	private final Application app = AppHost.app();
	private ActivityController<Audioplayer_1588900126_56b6878a33> controller;
	private Audioplayer_1588900126_56b6878a33 screen;
	private AudioService service;

	@Before
	public void setUp()
	{
		AppHost.prepare();
		// Every data source reports TRACK_MS as its duration and 0 as its preparation delay, so
		// prepare finishes at once.
		ShadowMediaPlayer.setMediaInfoProvider( source -> new ShadowMediaPlayer.MediaInfo( TRACK_MS, 0 ) );
		// The audio cache takes no part in playback: its bind is refused.
		shadowOf( app ).declareComponentUnbindable( new ComponentName( app, AudioCacheService.class ) );
		// Bound before the screen starts, so tests can query and replace this instance directly.
		service = AppHost.bind( AudioService.class );
	}

	/**
	 * The screen and the service of a test end with it: the local broadcast manager is one for all
	 * tests, so receivers and players left behind would act on the next test.
	 */
	@After
	public void tearDown()
	{
		// Assumes controller was set, by start() or by a direct build as in
		// nextWithoutPlaylistShowsError.
		controller.pause().stop().destroy();
		service.onDestroy();
	}

	private void start()
	{
		// setup() runs the screen through create, start and resume.
		controller = Robolectric.buildActivity( Audioplayer_1588900126_56b6878a33.class ).setup();
		screen = controller.get();
		// The screen starts services while it starts; their intents are delivered only here.
		AppHost.runStartedServices();
	}

	/** Lets time pass (the player plays on), then hands the services what was started meanwhile. */
	private void play( long ms )
	{
		// Advances the main looper's clock by ms and runs whatever falls due, including the shadow
		// player's progress and completion.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( ms ) );
		AppHost.runStartedServices();
	}

	private void click( int id )
	{
		screen.findViewById( id ).performClick();
		play( 20 );
	}

	private void menu( int id )
	{
		shadowOf( screen ).clickMenuItem( id );
		play( 20 );
	}

	private View row( int position )
	{
		// findViewHolderForAdapterPosition returns null for a row that is not laid out, which
		// makes this line throw.
		return ( ( RecyclerView ) screen.findViewById( R.id.recycler ) ).findViewHolderForAdapterPosition( position ).itemView;
	}

	private void tap( int position )
	{
		row( position ).performClick();
		play( 20 );
	}

	private String text( int id )
	{
		return ( ( TextView ) screen.findViewById( id ) ).getText().toString();
	}

	private String playing()
	{
		// While something plays this is the track title, otherwise the state name, such as
		// "Stopped" after the last track ends.
		return service.isPlaying() ? service.getCurrentItem().title : service.getState().name();
	}

	private boolean checked( int id )
	{
		Menu options = shadowOf( screen ).getOptionsMenu();
		// The menu's check marks are refreshed from the current modes before they are read.
		screen.onPrepareOptionsMenu( options );
		return options.findItem( id ).isChecked();
	}

	private String shared()
	{
		menu( R.id.share );
		// getNextStartedActivity consumes the share intent, so each call to shared() reads a new
		// one.
		return shadowOf( screen ).getNextStartedActivity().getStringExtra( Intent.EXTRA_TEXT );
	}

	@Test
	public void tappedRowPlaysAndScreenFollows()
	{
		start();
		tap( 1 );

		assertEquals( "Tone B", playing() );
		assertEquals( "Tone B", text( R.id.track_title ) );
		assertEquals( "1:05", text( R.id.time_total ) );
		assertEquals( TRACK_MS, ( ( SeekBar ) screen.findViewById( R.id.seekbar ) ).getMax() );
		assertEquals( View.VISIBLE, screen.findViewById( R.id.pause ).getVisibility() );
		assertEquals( View.GONE, screen.findViewById( R.id.play ).getVisibility() );
		// Only the current row is activated and shows its title in bold.
		assertTrue( row( 1 ).isActivated() );
		assertEquals( Typeface.BOLD, ( ( TextView ) row( 1 ).findViewById( R.id.row_title ) ).getTypeface().getStyle() );
		assertFalse( row( 0 ).isActivated() );
	}

	@Test
	public void buttonsMenuStopAndSeekBarDriveThePlayer()
	{
		start();
		tap( 0 );
		click( R.id.pause );
		assertEquals( AudioService.State.Paused, service.getState() );
		assertEquals( View.VISIBLE, screen.findViewById( R.id.play ).getVisibility() );
		click( R.id.play );
		assertEquals( "Tone A", playing() );
		click( R.id.next );
		assertEquals( "Tone B", playing() );
		click( R.id.prev );
		assertEquals( "Tone A", playing() );

		SeekBar seekBar = ( SeekBar ) screen.findViewById( R.id.seekbar );
		// Calls the listener with fromUser true, as if the user had dragged to 61000 ms. 61000 /
		// 1000 = 61 s, which shows as "1:01".
		shadowOf( seekBar ).getOnSeekBarChangeListener().onProgressChanged( seekBar, 61000, true );
		play( 20 );
		assertEquals( 61, service.getPosition() / 1000 );
		assertEquals( "1:01", text( R.id.time_current ) );

		menu( R.id.stop );
		assertEquals( AudioService.State.Stopped, service.getState() );
		// Stopping clears the title, while the play button comes back.
		assertEquals( "", text( R.id.track_title ) );
		assertEquals( View.VISIBLE, screen.findViewById( R.id.play ).getVisibility() );
	}

	@Test
	public void modesAreSavedShownAndHonoured()
	{
		start();
		// The screen keeps its repeat and play modes in this preferences file.
		SharedPreferences prefs = app.getSharedPreferences( "com.ixlerel.dev467279.app727491.AudioActivity", 0 );
		// One click on the repeat indicator switches it to ONE_TRACK.
		click( R.id.indicator_repeat );
		assertEquals( "ONE_TRACK", prefs.getString( "REPEAT_MODE", null ) );
		assertTrue( checked( R.id.repeat_mode_single ) );
		menu( R.id.shuffle_mode_on );
		assertEquals( "SHUFFLE", prefs.getString( "PLAYLIST_MODE", null ) );
		assertTrue( checked( R.id.shuffle_mode_on ) );

		tap( 2 );
		String title = playing();
		// After a full track plus 100 ms the same title plays again, so ONE_TRACK wins over
		// shuffle.
		play( TRACK_MS + 100 );
		assertEquals( title, playing() );
	}

	@Test
	public void shuffledRowsPlayTheTrackTheyName()
	{
		start();
		// The seed is set before shuffle is switched on.
		Playlist.prepare().setSeed( 1 );
		menu( R.id.shuffle_mode_on );
		// The title row 0 shows after shuffling must be the one that tapping row 0 plays, so
		// positions follow the shuffled order.
		String title = ( ( TextView ) row( 0 ).findViewById( R.id.row_title ) ).getText().toString();
		tap( 0 );
		assertEquals( title, playing() );
	}

	@Test
	public void shareTellsWhatIsPlayingOrSelected()
	{
		start();
		// Before anything plays, the shared text names the screen's default theme through the
		// listening_to string.
		assertEquals( screen.getString( R.string.listening_to, AppResources.getName( screen, screen.defaultTheme ) ), shared() );
		tap( 1 );
		assertEquals( "Listening to Tone B", shared() );
		menu( R.id.stop );
		// After stop, sharing still names the last track.
		assertEquals( "Listening to Tone B", shared() );
	}

	@Test
	public void currentTimeBlinksWhilePaused()
	{
		start();
		tap( 0 );
		// The position is now near the end of the track, so the pause freezes it there.
		play( 62500 );
		click( R.id.pause );
		View time = screen.findViewById( R.id.time_current );
		assertEquals( "1:01", text( R.id.time_current ) );
		play( 500 );
		// While paused, the current time switches between invisible and visible every 500 ms.
		assertEquals( View.INVISIBLE, time.getVisibility() );
		play( 500 );
		assertEquals( View.VISIBLE, time.getVisibility() );
		play( 500 );
		click( R.id.play );
		play( 500 );
		// Once playback resumes the time stays visible.
		assertEquals( View.VISIBLE, time.getVisibility() );
	}

	@Test
	public void playForAPlaylistNotHeldLoadsItFirst()
	{
		start();
		// A new service (as after a restart) holds no playlist; the screen's playlist is saved.
		service.onDestroy();
		AppHost.bound.remove( AudioService.class );
		service = AppHost.bind( AudioService.class );
		// LOAD intent for the saved playlist file. The service fires it through the pending intent
		// when it lacks the requested playlist.
		Intent load = Audioplayer_1588900126_56b6878a33_PlaylistManager.createLoadIntent( app,
				"Audioplayer_1588900126_56b6878a33_playlist.json" );
		Intent play = new Intent( "com.ixlerel.dev467279.app727491.audio.action.PLAY", null, app, AudioService.class );
		play.putExtra( EXTRA + "TRACK_INDEX", 1 );
		play.putExtra( EXTRA + "PLAYLIST_ID", PLAYLIST_ID );
		play.putExtra( EXTRA + "PLAYLIST_LOAD_INTENT",
				PendingIntent.getService( app, RequestCodes.next(), load, PendingIntent.FLAG_IMMUTABLE ) );
		app.startService( play );
		play( 20 );

		// Index 1 of the loaded playlist plays, proving the load happened before playback.
		assertEquals( "Tone B", playing() );
		assertEquals( PLAYLIST_ID, service.getPlaylist().id );
	}

	@Test
	public void playerErrorShowsInTitle()
	{
		start();
		ShadowMediaPlayer.setMediaInfoProvider( source ->
		{
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo( TRACK_MS, 0 );
			// Schedules error what 1 (MediaPlayer.MEDIA_ERROR_UNKNOWN), extra 0, at 1000 ms of
			// playback; play(1500) passes that point.
			info.scheduleErrorAtOffset( 1000, 1, 0 );
			return info;
		} );
		tap( 0 );
		play( 1500 );

		// The error replaces the title with the failed track's name, and the service stops.
		assertEquals( "Unable to play Tone A", text( R.id.track_title ) );
		assertEquals( AudioService.State.Stopped, service.getState() );
	}

	@Test
	public void completionAdvancesByRepeatAndPlayMode()
	{
		start();
		// Row 3 is the last track. With the default repeat mode, playback stops when it ends and
		// the index stays at 3.
		tap( 3 );
		play( TRACK_MS + 100 );
		assertEquals( "Stopped", playing() );
		assertEquals( 3, service.getPlaylist().getCurrentIndex() );

		// Two more clicks move the repeat mode past ONE_TRACK to the one that wraps from the last
		// track back to the first.
		click( R.id.indicator_repeat );
		click( R.id.indicator_repeat );
		tap( 3 );
		play( TRACK_MS + 100 );
		assertEquals( "Tone A", playing() );

		click( R.id.indicator_shuffle );
		Playlist shuffled = service.getPlaylist();
		int index = shuffled.getCurrentIndex();
		play( TRACK_MS );
		// The modulo covers the wrap: from index size - 1 the next item is index 0.
		assertSame( shuffled.getItem( ( index + 1 ) % shuffled.size() ), service.getCurrentItem() );
	}

	@Test
	public void reexpandedPlaylistKeepsThePlayingTrack()
	{
		start();
		tap( 2 );
		Playlist before = service.getPlaylist();
		// Refresh builds a new Playlist object, yet index 2 stays current and its row stays
		// activated.
		menu( R.id.refresh );

		assertNotSame( before, service.getPlaylist() );
		assertEquals( 2, service.getPlaylist().getCurrentIndex() );
		assertTrue( row( 2 ).isActivated() );
		play( TRACK_MS );
		// When Tone C ends, the next track is taken from the new playlist.
		assertEquals( "Tone D", playing() );
	}

	@Test
	public void anotherPlaylistsPlaybackIsNotShown()
	{
		start();
		// A one-track playlist with an id other than the screen's, made through
		// Playlist.PlaylistExpander.
		Playlist other = new Playlist.PlaylistExpander( "Other/playlist_1", "Other" ).expand( new String[] { "http://127.0.0.1/other.mp3" },
				new String[] { "Other" }, new String[] { "" }, new String[] { "remote" } ).build();
		service.setPlaylist( other );
		app.startService( new Intent( service.getPlayAction(), null, app, AudioService.class ) );
		play( 20 );

		assertEquals( "Other", playing() );
		// The service plays the other playlist while the screen shows no track, the play button
		// and "0:00".
		assertEquals( screen.getString( R.string.no_track ), text( R.id.track_title ) );
		assertEquals( View.VISIBLE, screen.findViewById( R.id.play ).getVisibility() );
		assertEquals( "0:00", text( R.id.time_total ) );
	}

	@Test
	public void nextWithoutPlaylistShowsError()
	{
		// The playlist manager has not answered yet.
		controller = Robolectric.buildActivity( Audioplayer_1588900126_56b6878a33.class ).setup();
		screen = controller.get();
		screen.findViewById( R.id.next ).performClick();

		assertEquals( screen.getString( R.string.error_no_playlist ), ShadowToast.getTextOfLatestToast() );
	}
}
