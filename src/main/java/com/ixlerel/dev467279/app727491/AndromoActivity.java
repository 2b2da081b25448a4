/*
 * Abstract base activity whose subclasses supply the layout, the toolbar and parent flags, the
 * analytics strings and the parent class names through abstract hooks. onCreate runs the
 * framework's setup, then the setContentView() hook, then sets up the action bar from
 * isToolbarEnabled and isParentReachable, and finally calls onToolbarSwatchReady. ParentChecker
 * works only through the public getParentClassNamesArray, so it can be used from outside a
 * subclass.
 */
package com.ixlerel.dev467279.app727491;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base of the app's screens. onCreate sets the content through the setContentView() hook, enables Up
 * when a parent screen is reachable, and then reports that no toolbar swatch was obtained.
 */
public abstract class AndromoActivity extends FragmentActivity
{
	/**
	 * A parent counts as reachable when one of the screen's parent class names names a class of the app.
	 */
	public static class ParentChecker
	{
		public boolean isReachable( AndromoActivity activity, String style )
		{
			// Names are tried in array order and the first one that loads decides the answer, so
			// an empty array gives false.
			for( String name : activity.getParentClassNamesArray() )
			{
				try
				{
					// Class.forName also initializes the class it finds, so the static
					// initializers of a found parent run here.
					Class.forName( name );
					return true;
				}
				catch( ClassNotFoundException e )
				{
					// Not part of this app; try the next name.
				}
			}

			return false;
		}
	}

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract void onToolbarSwatchReady( int swatchColor, int textColor );

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isParentReachable();

	protected abstract boolean isDetailActivity();

	public abstract String[] getParentClassNamesArray();

	protected abstract void setContentView();

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// The subclass sets its layout only after super.onCreate has set up the window, and before
		// the action bar is read.
		setContentView();

		ActionBar actionBar = getActionBar();

		// getActionBar is null when the theme gives the window no action bar; then neither Up nor
		// hiding applies.
		if( actionBar != null )
		{
			if( isToolbarEnabled() )
			{
				// The Up arrow is enabled only when the subclass reports a reachable parent, and
				// it is disabled otherwise.
				actionBar.setDisplayHomeAsUpEnabled( isParentReachable() );
			}
			else
			{
				actionBar.hide();
			}
		}

		// This is reached on every path, even when the action bar is missing or hidden, so
		// subclasses always get this call once per onCreate.
		onToolbarSwatchReady( -1, -1 );
	}

	protected void setToolbarTitle( int stringResId )
	{
		setTitle( stringResId );
	}

	public boolean onCreateOptionsMenu( MenuInflater inflater, Menu menu, boolean showSearch )
	{
		// The result is the framework's single-argument onCreateOptionsMenu.
		return super.onCreateOptionsMenu( menu );
	}

	/**
	 * Hook for screens that load their ad after the content; ads are not part of this build.
	 */
	public void onDelayedAdLoad()
	{
	}
}
