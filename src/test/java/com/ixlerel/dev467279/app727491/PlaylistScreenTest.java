/*
 * Checks the launcher player screen against its playlist manager under Robolectric. One test
 * presses the refresh menu item and watches its action view expand, then collapse only once
 * AppHost.runStartedServices has run the queued job. It ends with the manager's stored status at
 * SAVED. The other test scrolls the list and tears the activity down so its pause and stop path
 * can save the position. It then expects a fresh launch to show the same first fully visible row.
 */
package com.ixlerel.dev467279.app727491;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher screen with its playlist manager: refresh re-expands the playlist, and the list's
 * position comes back.
 */
@RunWith( RobolectricTestRunner.class )
public class PlaylistScreenTest
{
	@Test
	public void refreshReexpandsWithTheSpinnerUntilExpanded()
	{
		Audioplayer_1588900126_56b6878a33 screen = AppHost.start( Audioplayer_1588900126_56b6878a33.class ).get();
		// A PopupMenu supplies a plain Menu without a toolbar, and the screen's own
		// onCreateOptionsMenu fills it so that R.id.refresh can be found.
		Menu menu = new PopupMenu( screen, screen.findViewById( R.id.recycler ) ).getMenu();
		screen.onCreateOptionsMenu( menu );
		// Records expand and collapse events in the order they happen; it is final so the
		// anonymous listener can append to it.
		final List<String> spinner = new ArrayList<>();
		menu.findItem( R.id.refresh ).setOnActionExpandListener( new MenuItem.OnActionExpandListener()
		{
			@Override
			public boolean onMenuItemActionExpand( MenuItem item )
			{
				// ArrayList.add always returns true, so the listener also lets the expand go
				// ahead.
				return spinner.add( "shown" );
			}

			@Override
			public boolean onMenuItemActionCollapse( MenuItem item )
			{
				return spinner.add( "hidden" );
			}
		} );

		assertTrue( screen.onOptionsItemSelected( menu.findItem( R.id.refresh ) ) );
		// Only "shown" at this point: the job has been started but not run, so the spinner must
		// stay up until runStartedServices.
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
		// Scrolling to row 3 makes the first fully visible row non-zero, so a restore that fell
		// back to the top would fail the last assertion; idle lets the layout pass run.
		list.scrollToPosition( 3 );
		AppHost.idle();
		int shown = ( ( LinearLayoutManager ) list.getLayoutManager() ).findFirstCompletelyVisibleItemPosition();
		assertTrue( shown > 0 );
		// The full teardown, followed by running the started services, lets anything queued while
		// pausing or stopping finish before the second launch reads it.
		first.pause().stop().destroy();
		AppHost.runStartedServices();

		Audioplayer_1588900126_56b6878a33 later = AppHost.start( Audioplayer_1588900126_56b6878a33.class ).get();
		list = ( RecyclerView ) later.findViewById( R.id.recycler );
		assertEquals( shown, ( ( LinearLayoutManager ) list.getLayoutManager() ).findFirstCompletelyVisibleItemPosition() );
	}
}
