/*
 * Tests the launcher screen's track menu actions and the SetRingtoneService behind them. setUp
 * mounts external storage and starts the screen with AudioService bound and the cache service
 * unbindable. It also records each RINGTONE_SET or ERROR local broadcast into results by its
 * action suffix. The assertions pair menu groups 1, 2 and 3 with ringtone, notification and alarm
 * sound, and group 4 with sharing. Every selection runs the started services so the service has
 * finished before anything is checked. Later tests cover refusals, remote downloads, cached files,
 * and the storage and write-settings permission dialogs, where requestPending tells whether the
 * screen still holds the request after a dialog closes.
 */
package com.ixlerel.dev467279.app727491;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Setting a track as ringtone, notification or alarm sound, and sharing it, from the player
 * screen's track menu. Row 0 is the asset "Tone A".
 */
@RunWith( RobolectricTestRunner.class )
public class SetSoundTest
{
	/**
	 * A prefix shared by the service's broadcast actions and intent extras; the receiver strips it
	 * so results hold short names such as "ERROR".
	 */
	private static final String SERVICE = "com.ixlerel.dev467279.app727491.SetRingtoneService.";
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	private final Application app = AppHost.app();
	/**
	 * Filled in arrival order by the receiver registered in setUp; tests compare its toString.
	 */
	private final List<String> results = new ArrayList<>();
	private Audioplayer_1588900126_56b6878a33 screen;

	@Before
	public void setUp()
	{
		// Storage starts mounted in every test; the refusal test unmounts it and mounts it again.
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
		screen = startScreen();
		IntentFilter filter = new IntentFilter( SERVICE + "RINGTONE_SET" );
		filter.addAction( SERVICE + "ERROR" );
		// An intent matches only if every category it carries is also in the filter, so this lets
		// broadcasts sent with CATEGORY_DEFAULT through.
		filter.addCategory( Intent.CATEGORY_DEFAULT );
		LocalBroadcastManager.getInstance( app ).registerReceiver( new BroadcastReceiver()
		{
			@Override
			public void onReceive( Context context, Intent intent )
			{
				results.add( intent.getAction().substring( SERVICE.length() ) );
			}
		}, filter );
	}

	/** The player screen with the audio service bound; the cache takes no part. */
	static Audioplayer_1588900126_56b6878a33 startScreen()
	{
		Application app = AppHost.app();
		AppHost.prepare();
		// Both the unbindable cache service and the bound AudioService are arranged before the
		// activity is built, so setup already finds them.
		shadowOf( app ).declareComponentUnbindable( new ComponentName( app, AudioCacheService.class ) );
		AppHost.bind( AudioService.class );
		Audioplayer_1588900126_56b6878a33 screen = Robolectric.buildActivity( Audioplayer_1588900126_56b6878a33.class ).setup().get();
		// Running the services started during setup lets the list fill before menu() reads its
		// child 0.
		AppHost.runStartedServices();
		return screen;
	}

	/** The track menu of row 0, as a long press builds it. */
	private ContextMenuBuilder menu()
	{
		// Built from row 0's own view, so the items and group ids are exactly those the screen
		// adds on a long press.
		ContextMenuBuilder menu = new ContextMenuBuilder( screen );
		( ( RecyclerView ) screen.findViewById( R.id.recycler ) ).getChildAt( 0 ).createContextMenu( menu );
		return menu;
	}

	private static MenuItem item( ContextMenuBuilder menu, int group )
	{
		// Returns the first item in the group, or null when there is none, which the telephony
		// check relies on.
		for( int i = 0; i < menu.size(); i++ )
		{
			if( menu.getItem( i ).getGroupId() == group )
			{
				return menu.getItem( i );
			}
		}
		return null;
	}

	private void select( MenuItem item )
	{
		// Running the started services right after lets SetRingtoneService handle its intent
		// before results and settings are checked.
		screen.onContextItemSelected( item );
		AppHost.runStartedServices();
	}

	private void select( int group )
	{
		select( item( menu(), group ) );
	}

	private void setCanWriteSettings( boolean allowed )
	{
		// Write-settings access is modelled as the app-op mode for this uid and package;
		// MODE_ERRORED denies it.
		shadowOf( ( AppOpsManager ) app.getSystemService( Context.APP_OPS_SERVICE ) ).setMode(
				AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
				allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED );
	}

	private static void click( AlertDialog dialog, int button )
	{
		dialog.getButton( button ).performClick();
		AppHost.idle();
	}

	/** Whether the screen still holds a request: the write-settings grant would go on with it. */
	private boolean requestPending()
	{
		// Turns the grant on and delivers an OK result for request code 50, the write-settings
		// code. A request still held would then go on and show a new dialog, ask for a permission
		// or start a service. Each of these is compared before and after.
		setCanWriteSettings( true );
		int dialogs = ShadowAlertDialog.getShownDialogs().size();
		ShadowActivity.PermissionsRequest asked = shadowOf( screen ).getLastRequestedPermission();
		screen.onActivityResult( 50, Activity.RESULT_OK, null );
		return dialogs != ShadowAlertDialog.getShownDialogs().size()
				|| asked != shadowOf( screen ).getLastRequestedPermission()
				|| shadowOf( app ).peekNextStartedService() != null;
	}

	private static long length( InputStream in ) throws Exception
	{
		long length = 0;
		// Counts the bytes one at a time until read returns -1, then closes the stream.
		while( in.read() != -1 )
		{
			length++;
		}
		in.close();
		return length;
	}

	/** The MediaStore row of the current default sound of the setting: its file and its type flag. */
	private static void assertDefaultSound( String setting, String folder, String flag, long length )
	{
		// The setting holds a content URI of a MediaStore row; the query reads its file path, its
		// relative path and the given type flag.
		Uri uri = Uri.parse( Settings.System.getString( AppHost.app().getContentResolver(), setting ) );
		Cursor row = AppHost.app().getContentResolver().query( uri, new String[]{ MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.RELATIVE_PATH, flag }, null, null, null );
		assertTrue( row.moveToFirst() );
		assertEquals( length, new File( row.getString( 0 ) ).length() );
		// The relative path may carry slashes, as in "Ringtones/", so they are stripped before
		// comparing with the directory name.
		assertEquals( folder, row.getString( 1 ).replace( "/", "" ) );
		// A flag of 1 marks the row as that kind of sound.
		assertEquals( 1, row.getInt( 2 ) );
		row.close();
	}

	@Test
	public void setsTheTrackAsRingtoneNotificationAndAlarmSound() throws Exception
	{
		// Storage is granted up front, so no rationale or request dialog comes between the
		// selections.
		shadowOf( app ).grantPermissions( STORAGE );
		// The length of the asset behind row 0; every copied sound file must have exactly this
		// length.
		long length = length( app.getAssets().open( "Audioplayer_1588900126_56b6878a33/playlist_2/tone_a.wav" ) );

		select( 1 );
		assertDefaultSound( Settings.System.RINGTONE, Environment.DIRECTORY_RINGTONES,
		                    MediaStore.Audio.AudioColumns.IS_RINGTONE, length );
		select( 2 );
		assertDefaultSound( Settings.System.NOTIFICATION_SOUND, Environment.DIRECTORY_NOTIFICATIONS,
		                    MediaStore.Audio.AudioColumns.IS_NOTIFICATION, length );
		select( 3 );
		assertDefaultSound( Settings.System.ALARM_ALERT, Environment.DIRECTORY_ALARMS,
		                    MediaStore.Audio.AudioColumns.IS_ALARM, length );
		// Three selections give three RINGTONE_SET broadcasts and no ERROR.
		assertEquals( "[RINGTONE_SET, RINGTONE_SET, RINGTONE_SET]", results.toString() );
	}

	@Test
	public void sharesTheListeningToTextOfTheTrack()
	{
		select( 4 );

		// Sharing starts a plain-text ACTION_SEND directly, with the listening_to string filled
		// with row 0's title.
		Intent share = shadowOf( screen ).getNextStartedActivity();
		assertEquals( Intent.ACTION_SEND, share.getAction() );
		assertEquals( "text/plain", share.getType() );
		assertEquals( app.getString( R.string.listening_to, "Tone A" ), share.getStringExtra( Intent.EXTRA_TEXT ) );
	}

	@Test
	public void refusesLiveStreamsMissingStorageAndRingtonesWithoutTelephony()
	{
		shadowOf( app ).grantPermissions( STORAGE );
		// The menu is built once while telephony is present, so the group 1 item still exists for
		// the ringtone refusal below.
		ContextMenuBuilder menu = menu();

		// Changing the item's type in the bound service's playlist makes row 0 live for the next
		// selection only; it is set back to ASSET right after.
		AppHost.bind( AudioService.class ).getPlaylist().getItem( 0 ).type = AudioItem.Type.LIVE;
		select( item( menu, 2 ) );
		assertEquals( app.getString( R.string.unable_to_set_live_stream, app.getString( R.string.notification_sound ) ),
		              ShadowToast.getTextOfLatestToast() );
		AppHost.bind( AudioService.class ).getPlaylist().getItem( 0 ).type = AudioItem.Type.ASSET;

		// With storage unmounted, the alarm sound is refused with a message naming it.
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_UNMOUNTED );
		select( item( menu, 3 ) );
		assertEquals( app.getString( R.string.unable_to_set_no_external_storage, app.getString( R.string.alarm_sound ) ),
		              ShadowToast.getTextOfLatestToast() );
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );

		// With PHONE_TYPE_NONE, the ringtone is refused with the Wi-Fi message, and a newly built
		// menu has no group 1 item at all.
		shadowOf( ( TelephonyManager ) app.getSystemService( Context.TELEPHONY_SERVICE ) )
				.setPhoneType( TelephonyManager.PHONE_TYPE_NONE );
		select( item( menu, 1 ) );
		assertEquals( app.getString( R.string.unable_to_set_ringtone_on_wifi ), ShadowToast.getTextOfLatestToast() );
		assertNull( "no ringtone item without telephony", item( menu(), 1 ) );

		// None of the refusals reached the service, so no broadcast arrived.
		assertTrue( results.isEmpty() );
	}

	@Test
	public void serviceDownloadsARemoteTrackAndReportsAFailedOne() throws Exception
	{
		// 3000 zero bytes; the saved notification file must have exactly this length.
		final byte[] sound = new byte[ 3000 ];
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/", exchange ->
		{
			boolean found = exchange.getRequestURI().getPath().equals( "/ding.wav" );
			// A length of -1 sends no body, so gone.wav gets an empty 404.
			exchange.sendResponseHeaders( found ? 200 : 404, found ? sound.length : -1 );
			OutputStream body = exchange.getResponseBody();
			body.write( found ? sound : new byte[ 0 ] );
			body.close();
		} );
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try
		{
			for( String file : new String[]{ "ding.wav", "gone.wav" } )
			{
				// The service is driven directly, without the screen, with RINGTONE_TYPE 2, which
				// the assertions pair with the notification sound.
				Intent intent = new Intent( app, SetRingtoneService.class )
						.putExtra( SERVICE + "AUDIO_ITEM", new AudioItem( url + file, url + file, "Ding", "", AudioItem.Type.REMOTE ) )
						.putExtra( SERVICE + "RINGTONE_TYPE", 2 );
				Robolectric.buildIntentService( SetRingtoneService.class, intent ).create().handleIntent().destroy();
				AppHost.idle();
			}
		}
		finally
		{
			server.stop( 0 );
		}

		// ding.wav sets the sound and gone.wav reports ERROR, while the notification sound stays
		// the downloaded 3000-byte file.
		assertEquals( "[RINGTONE_SET, ERROR]", results.toString() );
		assertDefaultSound( Settings.System.NOTIFICATION_SOUND, Environment.DIRECTORY_NOTIFICATIONS,
		                    MediaStore.Audio.AudioColumns.IS_NOTIFICATION, sound.length );
	}

	@Test
	public void serviceTakesADownloadedTrackFromTheCache() throws Exception
	{
		// Nothing answers at this address, so the sound can only come from the cached file.
		String url = "http://127.0.0.1:9/cached.wav";
		// The file at the cache's temp path for the URL is written, recorded with setPath and
		// setFlag true, and registered under audio_cache.dat, so the service can read its 1234
		// bytes.
		AudioCacheMap cache = new AudioCacheMap();
		File file = new File( cache.getTempPath( url ) );
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream( file );
		out.write( new byte[ 1234 ] );
		out.close();
		cache.setPath( url, file.getPath() );
		cache.setFlag( url, true );
		AudioCacheService.registerCache( "audio_cache.dat", cache );
		try
		{
			Intent intent = new Intent( app, SetRingtoneService.class )
					.putExtra( SERVICE + "AUDIO_ITEM", new AudioItem( url, url, "Cached", "", AudioItem.Type.REMOTE ) )
					.putExtra( SERVICE + "RINGTONE_TYPE", 4 );
			// RINGTONE_TYPE 4 is paired by the assertions with the alarm sound.
			Robolectric.buildIntentService( SetRingtoneService.class, intent ).create().handleIntent().destroy();
			AppHost.idle();
		}
		finally
		{
			// The registration is cleared in finally, so the cache entry never outlives this test.
			AudioCacheService.registerCache( "audio_cache.dat", null );
		}

		assertEquals( "[RINGTONE_SET]", results.toString() );
		assertDefaultSound( Settings.System.ALARM_ALERT, Environment.DIRECTORY_ALARMS,
		                    MediaStore.Audio.AudioColumns.IS_ALARM, 1234 );
	}

	@Test
	public void storageRationaleAsksOnlyOnThePositiveButton()
	{
		// Forcing the rationale makes each storage selection show the explanation dialog before
		// any request.
		shadowOf( app.getPackageManager() ).setShouldShowRequestPermissionRationale( STORAGE, true );

		select( 2 );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( app.getString( R.string.file_save_permission_request ), shadowOf( dialog ).getMessage().toString() );
		click( dialog, AlertDialog.BUTTON_POSITIVE );
		// Only the positive button asks for the permission; the request code here is 2, the same
		// as the selected group.
		assertEquals( 2, shadowOf( screen ).getLastRequestedPermission().requestCode );

		select( 3 );
		// The negative button must drop the pending action.
		click( ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE );
		assertFalse( requestPending() );

		select( 3 );
		// Cancelling the dialog must drop the pending action too.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		AppHost.idle();
		assertFalse( requestPending() );
	}

	@Test
	public void writeSettingsAnswerGoesOnOnlyWithTheGrant()
	{
		shadowOf( app ).grantPermissions( STORAGE );
		// Storage is granted but write settings are denied, so the ringtone selection shows the
		// write-settings dialog.
		setCanWriteSettings( false );

		select( 1 );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( app.getString( R.string.write_settings_permission_request ), shadowOf( dialog ).getMessage().toString() );
		click( dialog, AlertDialog.BUTTON_POSITIVE );
		ShadowActivity.IntentForResult settings = shadowOf( screen ).getNextStartedActivityForResult();
		assertEquals( Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction() );
		// The settings screen is opened for result code 50, the same code that requestPending
		// delivers.
		assertEquals( 50, settings.requestCode );
		// The grant is switched on before the result arrives, so the result alone lets the
		// ringtone setting go on.
		setCanWriteSettings( true );
		shadowOf( screen ).receiveResult( settings.intent, Activity.RESULT_OK, null );
		AppHost.runStartedServices();
		assertEquals( "[RINGTONE_SET]", results.toString() );

		setCanWriteSettings( false );
		select( 2 );
		click( ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE );
		// A cancelled result without the grant must not leave the request held.
		shadowOf( screen ).receiveResult( shadowOf( screen ).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null );
		assertFalse( requestPending() );

		setCanWriteSettings( false );
		select( 3 );
		click( ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE );
		assertFalse( requestPending() );

		setCanWriteSettings( false );
		select( 3 );
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		AppHost.idle();
		assertFalse( requestPending() );
	}
}
