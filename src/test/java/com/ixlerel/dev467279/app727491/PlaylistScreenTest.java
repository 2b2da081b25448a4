package com.ixlerel.dev467279.app727491;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The player screen with its playlist manager: the first start expands the shipped playlist, a
 * later start loads the file that was saved.
 */
@RunWith( RobolectricTestRunner.class )
public class PlaylistScreenTest
{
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

	@Test
	public void firstStartExpandsTheShippedPlaylistAndALaterStartLoadsTheSavedFile() throws Exception
	{
		File file = new File( AppHost.app().getFilesDir(), "Audioplayer_1588900126_56b6878a33_playlist.json" );
		Audioplayer_1588900126_56b6878a33_PlaylistManager.setCurrentPlaylist( null );

		ActivityController<Audioplayer_1588900126_56b6878a33> first = AppHost.start( Audioplayer_1588900126_56b6878a33.class );
		assertEquals( Arrays.asList( "Tone A", "Tone B", "Tone C", "Tone D" ), rows( first.get() ) );
		assertEquals( PlaylistStatus.SAVED, Audioplayer_1588900126_56b6878a33_PlaylistManager.getStatus( AppHost.app() ) );
		assertTrue( file.delete() );
		first.pause().stop();
		AppHost.runStartedServices();
		assertTrue( "onStop saves", file.exists() );
		first.destroy();

		// A title changed in the saved file shows that the list now comes from the file.
		String text = new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 );
		Files.write( file.toPath(), text.replace( "Tone B", "Tone B, saved" ).getBytes( StandardCharsets.UTF_8 ) );
		ActivityController<Audioplayer_1588900126_56b6878a33> later = AppHost.start( Audioplayer_1588900126_56b6878a33.class );
		assertEquals( Arrays.asList( "Tone A", "Tone B, saved", "Tone C", "Tone D" ), rows( later.get() ) );
		assertFalse( Audioplayer_1588900126_56b6878a33_PlaylistManager.isLoadingOrExpanding( AppHost.app() ) );
	}

	@Test
	public void refreshReexpandsWithTheSpinnerUntilExpanded()
	{
		Audioplayer_1588900126_56b6878a33 screen = AppHost.start( Audioplayer_1588900126_56b6878a33.class ).get();
		Menu menu = new PopupMenu( screen, screen.findViewById( R.id.recycler ) ).getMenu();
		screen.onCreateOptionsMenu( menu );
		final List<String> spinner = new ArrayList<>();
		menu.findItem( R.id.refresh ).setOnActionExpandListener( new MenuItem.OnActionExpandListener()
		{
			@Override
			public boolean onMenuItemActionExpand( MenuItem item )
			{
				return spinner.add( "shown" );
			}

			@Override
			public boolean onMenuItemActionCollapse( MenuItem item )
			{
				return spinner.add( "hidden" );
			}
		} );

		assertTrue( screen.onOptionsItemSelected( menu.findItem( R.id.refresh ) ) );
		assertEquals( Arrays.asList( "shown" ), spinner );
		AppHost.runStartedServices();
		assertEquals( Arrays.asList( "shown", "hidden" ), spinner );
		assertEquals( PlaylistStatus.SAVED, Audioplayer_1588900126_56b6878a33_PlaylistManager.getStatus( AppHost.app() ) );
	}

	@Test
	public void listPositionIsSavedOnPauseAndComesBack()
	{
		ActivityController<Audioplayer_1588900126_56b6878a33> first = AppHost.start( Audioplayer_1588900126_56b6878a33.class );
		RecyclerView list = ( RecyclerView ) first.get().findViewById( R.id.recycler );
		list.scrollToPosition( 3 );
		AppHost.idle();
		int shown = ( ( LinearLayoutManager ) list.getLayoutManager() ).findFirstCompletelyVisibleItemPosition();
		assertTrue( shown > 0 );
		first.pause().stop().destroy();
		AppHost.runStartedServices();

		Audioplayer_1588900126_56b6878a33 later = AppHost.start( Audioplayer_1588900126_56b6878a33.class ).get();
		list = ( RecyclerView ) later.findViewById( R.id.recycler );
		assertEquals( shown, ( ( LinearLayoutManager ) list.getLayoutManager() ).findFirstCompletelyVisibleItemPosition() );
	}
}
