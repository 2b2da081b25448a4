/*
 * Test helper that stands in for the system around the app. bind builds each service once, stores
 * it in bound and registers its binder for the intents the screens bind with. runStartedServices
 * drains Robolectric's list of started intents into those services. prepare resets this shared
 * state once per test, and start calls prepare, the binds and the screen setup in the order they
 * need.
 */
package com.ixlerel.dev467279.app727491;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the device's part for the app under Robolectric: binds the app's bound services, runs the
 * services that the app starts, and gives MediaPlayer the media info that real files would have.
 */
final class AppHost
{
	/**
	 * Holds one instance per service class and is shared by bind and runStartedServices, so a
	 * start command reaches the same object a screen is bound to; prepare clears it.
	 */
	static final Map<Class<?>, Service> bound = new HashMap<>();
	/** The screens bind the cache service plainly, and the player with its START or PLAY action. */
	private static final String[] BIND_ACTIONS = { null, "com.ixlerel.dev467279.app727491.audio.action.START",
	                                               "com.ixlerel.dev467279.app727491.audio.action.PLAY" };

	private AppHost()
	{
	}

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Starts a screen as the launcher does, with the services it binds, and runs what it starts. */
	static <A extends Audioplayer_1588900126_56b6878a33> ActivityController<A> start( Class<A> screen )
	{
		// The binds come before setup because the screen binds while it is being set up, and only
		// a binder registered beforehand answers it.
		prepare();
		bind( AudioCacheService.class );
		bind( AudioService.class );
		ActivityController<A> controller = Robolectric.buildActivity( screen ).setup();
		runStartedServices();
		return controller;
	}

	/**
	 * Called once a test, before the screen starts: the services of an earlier test, and the
	 * receivers they left with the process-wide LocalBroadcastManager, are gone.
	 */
	static void prepare()
	{
		bound.clear();
		try
		{
			// Clearing the static singleton makes the next getInstance build a fresh manager with
			// no receivers.
			Field instance = LocalBroadcastManager.class.getDeclaredField( "mInstance" );
			instance.setAccessible( true );
			instance.set( null, null );
		}
		catch( ReflectiveOperationException e )
		{
			throw new AssertionError( e );
		}
		// Every data source reports a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider( source -> new ShadowMediaPlayer.MediaInfo( 1000, 0 ) );
	}

	@SuppressWarnings( "unchecked" )
	static <S extends Service> S bind( Class<S> cls )
	{
		S service = ( S ) bound.get( cls );
		if( service == null )
		{
			// create runs onCreate; onBind is called once, and its binder is reused for all three
			// actions.
			service = Robolectric.buildService( cls ).create().get();
			bound.put( cls, service );
			IBinder binder = service.onBind( new Intent( app(), cls ) );
			for( String action : BIND_ACTIONS )
			{
				shadowOf( app() ).setComponentNameAndServiceForBindServiceForIntent( new Intent( action, null, app(), cls ),
				                                                                    new ComponentName( app(), cls ), binder );
			}
		}
		return service;
	}

	static void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/**
	 * Hands each started intent to its service until none is left: an IntentService handles it on this
	 * thread, a bound service gets it through onStartCommand.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	static void runStartedServices()
	{
		// Idling first delivers what is already posted, which may start more services.
		idle();
		Intent intent;
		while( ( intent = shadowOf( app() ).getNextStartedService() ) != null )
		{
			try
			{
				Class cls = Class.forName( intent.getComponent().getClassName() );
				if( IntentService.class.isAssignableFrom( cls ) )
				{
					// handleIntent runs onHandleIntent on this thread, and destroy follows, as it
					// would after a real IntentService's last intent.
					Robolectric.buildIntentService( cls, intent ).create().handleIntent().destroy();
				}
				else if( intent.getAction() != null && !intent.getAction().equals( BIND_ACTIONS[ 1 ] ) )
				{
					// Robolectric lists the screens' binds (no action, or the player's START) with
					// the started services; a bind is no start command.
					bind( cls ).onStartCommand( intent, 0, 1 );
				}
			}
			catch( ClassNotFoundException e )
			{
				throw new AssertionError( e );
			}
			// Idling after each intent delivers its broadcasts, and any service those start is
			// picked up by the next pass of the loop.
			idle();
		}
	}
}
