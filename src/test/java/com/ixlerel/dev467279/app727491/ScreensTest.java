package com.ixlerel.dev467279.app727491;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each of the eight player screens runs its own parts: its title, its tracks from its own playlist
 * manager and files, and its own track-info callbacks.
 */
@RunWith( ParameterizedRobolectricTestRunner.class )
@Config( shadows = ShadowManagedDialogs.class )
public class ScreensTest
{
	private static final String LAUNCHER = "Audioplayer_1588900126_56b6878a33";

	/** Screen, its title and its tracks once expanded. */
	@Parameters( name = "{0}" )
	public static List<Object[]> screens()
	{
		return Arrays.asList( new Object[][]{
				{ LAUNCHER, "Audio Player", "Tone A,Tone B,Tone C,Tone D" },
				{ "Audioplayer_1588897864_819dcae09f", "Audio Player 2", "Tone A 2,Tone B 2" },
				{ "Audioplayer_1588898760_a9fb3a6b8b", "Audio Player 3", "Tone A 3,Tone B 3" },
				{ "Audioplayer_1588900435_d0ee1548ce", "Audio Player 4", "Tone A 4,Tone B 4" },
				{ "Audioplayer_1605197327_c00b520f85", "Audio Player 5", "Tone A 5,Tone B 5" },
				{ "Audioplayer_1605198502_927e0dacae", "Audio Player 6", "Tone A 6,Tone B 6" },
				{ "Audioplayer_1605266262_36a4885458", "Audio Player 7", "Tone A 7,Tone B 7" },
				{ "Audioplayer_1605266501_81a9c6a9ab", "Audio Player 8", "Tone A 8,Tone B 8" } } );
	}

	private final String name;
	private final String title;
	private final List<String> tracks;
	private final Class<? extends Audioplayer_1588900126_56b6878a33> screen;

	public ScreensTest( String name, String title, String tracks ) throws Exception
	{
		this.name = name;
		this.title = title;
		this.tracks = Arrays.asList( tracks.split( "," ) );
		screen = Class.forName( "com.ixlerel.dev467279.app727491." + name ).asSubclass( Audioplayer_1588900126_56b6878a33.class );
	}

	/** The titles of the list's rows (the rows past the screen's height are not laid out). */
	private static List<String> rows( Audioplayer_1588900126_56b6878a33 screen )
	{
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
		return AppHost.app().getSharedPreferences( "com.ixlerel.dev467279.app727491." + screenName + ".PlaylistManager", 0 ).getString( "STATUS", null );
	}

	@Test
	public void firstStartExpandsAndSavesThroughItsOwnManagerAndALaterStartLoadsTheSavedFile() throws Exception
	{
		File file = new File( AppHost.app().getFilesDir(), name + "_playlist.json" );
		ActivityController<? extends Audioplayer_1588900126_56b6878a33> first = AppHost.start( screen );
		assertEquals( title, first.get().getTitle().toString() );
		assertEquals( tracks, rows( first.get() ) );
		assertEquals( "SAVED", managerStatus( name ) );
		assertEquals( name.equals( LAUNCHER ) ? "SAVED" : null, managerStatus( LAUNCHER ) );
		assertTrue( file.delete() );
		first.pause().stop();
		AppHost.runStartedServices();
		assertTrue( "onStop saves", file.exists() );
		first.destroy();

		// A title changed in the saved file shows that the list now comes from the file.
		String text = new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 );
		Files.write( file.toPath(), text.replace( tracks.get( 1 ), "Saved" ).getBytes( StandardCharsets.UTF_8 ) );
		List<String> saved = new ArrayList<>( tracks );
		saved.set( 1, "Saved" );
		assertEquals( saved, rows( AppHost.start( screen ).get() ) );
	}
}
