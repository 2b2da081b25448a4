package com.ixlerel.dev467279.app727491;

import static com.ixlerel.dev467279.app727491.TrackInfoTest.FOLDER;
import static com.ixlerel.dev467279.app727491.TrackInfoTest.idle;
import static com.ixlerel.dev467279.app727491.TrackInfoTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each player screen starts, and its own track-info callbacks ($16..$19, or the Item* classes) work
 * on it: the track-info callback, the details callback, the blank-details runnable and the failure
 * runnable.
 */
@RunWith( ParameterizedRobolectricTestRunner.class )
@Config( shadows = ShadowManagedDialogs.class )
public class ScreenCallbacksTest
{
	private static final String PACKAGE = "com.ixlerel.dev467279.app727491.";
	private static final String ITEM_CLASSES = "ItemPlayerCallback ItemDetailsCallback ItemDialogRunnable UnableToGetInfoRunnable";

	/** Screen; its fields for error, title, artist, album, genre slot, comment, location, flag. */
	@Parameters( name = "{0}" )
	public static List<Object[]> screens()
	{
		return Arrays.asList( new Object[][]{
				{ "Audioplayer_1588897864_819dcae09f", "trackInfoError title artist album track info path infoPopupBlocked" },
				{ "Audioplayer_1588898760_a9fb3a6b8b", "lastErrorMessage dialogTitle dialogArtist dialogAlbum dialogGenre dialogComment dialogLocation showingDetails" },
				{ "Audioplayer_1588900126_56b6878a33", "errorMessage infoTitle infoArtist infoAlbum infoGenre infoComment infoLocation showingInfoDialog" },
				{ "Audioplayer_1588900435_d0ee1548ce", "lastErrorMessage infoTitle infoArtist infoAlbum infoGenre infoComment infoPath infoDialogPending" },
				{ "Audioplayer_1605197327_c00b520f85", "trackInfoError infoTitle infoArtist infoAlbum infoGenre infoComment infoUrl infoAvailable" },
				{ "Audioplayer_1605198502_927e0dacae", "errorMessage detailsTitle detailsArtist detailsAlbum detailsGenre detailsComment detailsLocation detailsReady" },
				{ "Audioplayer_1605266262_36a4885458", "trackInfoError trackInfoTitle trackInfoArtist trackInfoAlbum trackInfoGenre trackInfoComment trackInfoLocation trackInfoReady" },
				{ "Audioplayer_1605266501_81a9c6a9ab", "lastFailedCall infoTitle infoArtist infoAlbum infoGenre infoComment infoLocation trackInfoLoaded" } } );
	}

	private final String name;
	private final String[] fields;

	public ScreenCallbacksTest( String name, String fields )
	{
		this.name = name;
		this.fields = fields.split( " " );
	}

	/** Callback number 0..3 ($16..$19) of this screen, made as the screen would make it. */
	private Object callback( int number, Object... args ) throws Exception
	{
		String cls = name.endsWith( "927e0dacae" ) ? ITEM_CLASSES.split( " " )[ number ] : name + "$" + ( 16 + number );
		Constructor<?> constructor = Class.forName( PACKAGE + cls ).getDeclaredConstructors()[ 0 ];
		constructor.setAccessible( true );
		return constructor.newInstance( Arrays.copyOf( args, constructor.getParameterTypes().length ) );
	}

	private List<Object> values( Object screen )
	{
		List<Object> values = new ArrayList<Object>();
		for( int i = 1; i < fields.length; i++ )
		{
			values.add( ReflectionHelpers.getField( screen, fields[ i ] ) );
		}
		return values;
	}

	@Test
	public void callbacksFillTheInfoDialog() throws Exception
	{
		Audioplayer_1588900126_56b6878a33 screen = ( Audioplayer_1588900126_56b6878a33 )
				AppHost.start( Class.forName( PACKAGE + name ).asSubclass( Audioplayer_1588900126_56b6878a33.class ) ).get();
		String location = FOLDER + "/tone_a.wav";
		AudioItem item = new AudioItem( "tone_a.wav", location, "Tone A", "", AudioItem.Type.ASSET );

		// Track-info callback: keeps the message of codes -3 and -1 only, hands the info on.
		ItemResolver.PlayerCallback info = ( ItemResolver.PlayerCallback ) callback( 0, screen, item );
		info.onError( "unreadable", -3 );
		info.onError( "other", -2 );
		assertEquals( "unreadable", ReflectionHelpers.getField( screen, fields[ 0 ] ) );
		info.onError( "no answer", -1 );
		assertEquals( "no answer", ReflectionHelpers.getField( screen, fields[ 0 ] ) );
		info.onTrackInfo( new TrackInfo( 3, 1, 9, 100, 2, 128, "Song" ) );
		idle();
		assertEquals( "Tone A\n\nSong", shown( R.id.title_text ) );

		// Details callback, during a pending fetch that it ends.
		MediaDetails details = new MediaDetails();
		details.artist = "Artist";
		details.album = "Album";
		details.genre = "Genre";
		details.track = "Genre";
		screen.trackInfoItem = item;
		( ( DetailsCallback ) callback( 1, screen, item ) ).onDetails( details );
		idle();
		assertEquals( Arrays.asList( "Tone A", "Artist", "Album", "Genre", "", location, true ), values( screen ) );
		assertNull( screen.trackInfoItem );
		assertEquals( Arrays.asList( "Tone A", "Artist", "Album", "Genre\n" + location ),
				Arrays.asList( shown( R.id.title_text ), shown( R.id.artist_text ), shown( R.id.album_text ), shown( R.id.description_text ) ) );
		assertNull( shown( R.id.shoutcast_text ) );

		// Blank-details runnable: the item alone.
		ReflectionHelpers.setField( screen, fields[ 7 ], false );
		( ( Runnable ) callback( 2, screen, item ) ).run();
		idle();
		assertEquals( Arrays.asList( "Tone A", "", "", "", "", location, true ), values( screen ) );
		assertEquals( Arrays.asList( "Tone A", null, location ), Arrays.asList( shown( R.id.title_text ), shown( R.id.artist_text ), shown( R.id.description_text ) ) );

		// Failure runnable: closes dialog 3 and tells.
		screen.showDialog( 3 );
		idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		( ( Runnable ) callback( 3, screen ) ).run();
		idle();
		assertFalse( loading.isShowing() );
		assertEquals( "Unable to get the track info", ShadowToast.getTextOfLatestToast() );
	}
}
