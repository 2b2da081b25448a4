/*
 * Robolectric checks of list widgets. The player screen's RecyclerView gives up its adapter once
 * it is removed from its parent. ColumnGridLayoutManager raises its column count after layout on
 * an xlarge screen but keeps the requested count on a phone. Glide is set up with the app's own
 * module. Both grid tests share layOutGrid, which checks the requested count before layout and
 * returns the manager only after the second AppHost.idle call.
 */
package com.ixlerel.dev467279.app727491;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

@RunWith( RobolectricTestRunner.class )
public class ListWidgetsTest
{
	@Test
	public void screenListDropsItsAdapterWhenItLeavesTheWindow()
	{
		Audioplayer_1588900126_56b6878a33 screen = SetSoundTest.startScreen();
		RecyclerView list = ( RecyclerView ) screen.findViewById( R.id.recycler );
		assertNotNull( list.getAdapter() );

		( ( ViewGroup ) list.getParent() ).removeView( list );

		// Removing the list from its parent detaches it from the window, and that detach alone
		// must leave the list with no adapter.
		assertNull( list.getAdapter() );
	}

	/** A grid twice the screen's width, asked for 3 columns, attached before its first layout. */
	private static ColumnGridLayoutManager layOutGrid()
	{
		Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
		FrameLayout root = new FrameLayout( activity );
		activity.setContentView( root );
		AppHost.idle();
		RecyclerView grid = new RecyclerView( activity );
		ColumnGridLayoutManager manager = new ColumnGridLayoutManager( activity, 3 );
		grid.setLayoutManager( manager );
		// The grid is 2 × the screen width in pixels and 400 px tall. On the tablet qualifiers, 3
		// columns spanning one screen width means 6 columns at twice that width.
		root.addView( grid, new FrameLayout.LayoutParams( 2 * DisplayUtils.getScreenWidth( activity ), 400 ) );
		// attached with width 0: the count waits for the first layout pass
		assertEquals( 3, manager.getSpanCount() );
		// Only after this second idle does getSpanCount report the count that the measured width
		// gives.
		AppHost.idle();
		return manager;
	}

	@Test
	@Config( qualifiers = "w1280dp-h800dp-xlarge" )
	public void tabletGridWidensToColumnsOfTheRequestedWidth()
	{
		// 3 columns of the screen's width fit 6 times into twice that width
		assertEquals( 6, layOutGrid().getSpanCount() );
	}

	@Test
	@Config( qualifiers = "w360dp-h640dp-normal" )
	public void phoneGridKeepsTheRequestedCount()
	{
		// On normal phone qualifiers the requested 3 columns hold, even at twice the screen width.
		assertEquals( 3, layOutGrid().getSpanCount() );
	}

	@Test
	public void glideAppliesTheAppsModule() throws Exception
	{
		// getDecodeFormat is a declared, non-public method, so it is read through reflection with
		// setAccessible.
		Method decodeFormat = Glide.class.getDeclaredMethod( "getDecodeFormat" );
		decodeFormat.setAccessible( true );

		// Glide's own default is PREFER_RGB_565
		assertEquals( DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke( Glide.get( AppHost.app() ) ) );
	}
}
