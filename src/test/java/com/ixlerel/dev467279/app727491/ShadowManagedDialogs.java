/*
 * Sends showDialog, dismissDialog and removeDialog on every Activity to Activity's own framework
 * code. Each method builds a reflector over the real object, and the @Direct calls in
 * ActivityDialogs skip any shadow, so the call reaches Activity's body rather than
 * ShadowActivity's.
 */
package com.ixlerel.dev467279.app727491;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ShadowActivity keeps showDialog dialogs to itself: it calls onPrepareDialog only when
 * it creates a dialog and never saves them with the instance state. This shadow lets Activity's own
 * managed dialogs run, as on a device.
 */
@Implements( Activity.class )
public class ShadowManagedDialogs extends ShadowActivity
{
	/**
	 * The Activity under test, filled in by Robolectric; every reflector call targets it.
	 */
	@RealObject
	private Activity activity;

	@Implementation
	protected boolean showDialog( int id, Bundle args )
	{
		return reflector( ActivityDialogs.class, activity ).showDialog( id, args );
	}

	@Implementation
	protected void dismissDialog( int id )
	{
		reflector( ActivityDialogs.class, activity ).dismissDialog( id );
	}

	@Implementation
	protected void removeDialog( int id )
	{
		reflector( ActivityDialogs.class, activity ).removeDialog( id );
	}

	@ForType( Activity.class )
	interface ActivityDialogs
	{
		@Direct
		boolean showDialog( int id, Bundle args );

		@Direct
		void dismissDialog( int id );

		@Direct
		void removeDialog( int id );
	}
}
