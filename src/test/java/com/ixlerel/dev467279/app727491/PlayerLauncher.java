/*
 * Not a real test: it starts the player screen through AppHost.start and prints it. The print
 * covers the title, each track row and the playback widgets. It then taps the first row, hands the
 * started services their intents and prints the screen again, so the effect of one tap can be read
 * from the output. Nothing is asserted.
 */
package com.ixlerel.dev467279.app727491;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the player screen under Robolectric and prints what it shows; run with
 * mvn -q test -Dtest=PlayerLauncher (the plain test run skips it).
 */
@RunWith( RobolectricTestRunner.class )
public class PlayerLauncher
{
	@Test
	public void launch()
	{
		Audioplayer_1588900126_56b6878a33 screen = AppHost.start( Audioplayer_1588900126_56b6878a33.class ).get();
		print( screen, "Started" );
		RecyclerView list = ( RecyclerView ) screen.findViewById( R.id.recycler );
		// Right after start, child 0 is the row at adapter position 0.
		list.getChildAt( 0 ).performClick();
		// The tap's intent reaches the service only through this call.
		AppHost.runStartedServices();
		print( screen, "After tapping the first track" );
	}

	private static void print( Audioplayer_1588900126_56b6878a33 screen, String heading )
	{
		System.out.println( "== " + heading + ": " + screen.getTitle() );
		RecyclerView list = ( RecyclerView ) screen.findViewById( R.id.recycler );
		AudioListAdapter adapter = ( AudioListAdapter ) list.getAdapter();
		for( int i = 0; i < adapter.getItemCount(); i++ )
		{
			// findViewByPosition returns null for a position that is not laid out, so such tracks
			// are marked as below the visible rows.
			View row = list.getLayoutManager().findViewByPosition( i );
			System.out.println( "  track " + ( i + 1 ) + ": " + ( ( AudioItem ) adapter.getItem( i ) ).title
					+ ( row == null ? " (below the visible rows)" : row.isActivated() ? " (current)" : "" ) );
		}
		// Looks the widgets up from the decor view and reads their current text.
		System.out.println( "  now playing: " + text( screen.getWindow().getDecorView(), R.id.track_title ) );
		System.out.println( "  time: " + text( screen.getWindow().getDecorView(), R.id.time_current ) + " / "
				+ text( screen.getWindow().getDecorView(), R.id.time_total ) );
		System.out.println( "  play button " + shown( screen, R.id.play ) + ", pause button " + shown( screen, R.id.pause ) );
	}

	private static String text( View root, int id )
	{
		return ( ( TextView ) root.findViewById( id ) ).getText().toString();
	}

	private static String shown( Audioplayer_1588900126_56b6878a33 screen, int id )
	{
		return screen.findViewById( id ).getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}
}
