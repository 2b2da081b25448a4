/*
 * Runs an audio playlist screen: a RecyclerView of tracks with transport, shuffle and repeat
 * controls, with playback done by a bound AudioService and download state kept by a bound
 * AudioCacheService. An expandable playlist is requested from this screen's playlist manager
 * service, whose broadcasts reach PlaylistManagerReceiver; otherwise it is built at once from
 * resource arrays, and either way it is handed to the audio service. AudioServiceReceiver turns
 * service broadcasts into title, seek bar and button updates, but only while the service holds
 * this screen's playlist. onStart binds both services and registers the local receivers; onStop
 * saves, unbinds and unregisters them.
 */
package com.ixlerel.dev467279.app727491;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1588900126_56b6878a33 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.OnItemClickListener, AudioListAdapter.OnItemContextMenuListener
{
	private static boolean g_flagEnabled = true;
	protected LinearLayoutManager layoutManager;
	protected RecyclerView recyclerView;
	/**
	 * Static, so one checker serves every instance of this screen; isParentReachable asks it with
	 * the "material" key.
	 */
	private static AndromoActivity.ParentChecker s_parentChecker = new AndromoActivity.ParentChecker();
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * When true, track 0 is started once both a playlist and the service are present, in
	 * onServiceConnected or refreshAdapter, and then the flag is cleared; onCreate sets it false.
	 */
	private boolean restartPlayback;
	private boolean retaining = false;
	/**
	 * Whether the options menu keeps its refresh item; onCreate sets it from whether the playlist
	 * is expandable, and it survives recreation through the saved state.
	 */
	private boolean needRefresh = false;
	/**
	 * True when the playlist comes from the manager's load and expand cycle rather than being
	 * built directly; onStop and onRestart only save or reload playlists of this kind.
	 */
	private boolean playlistExpandable = false;
	/**
	 * Remembers that refresh progress should show while the menu item does not exist yet;
	 * onCreateOptionsMenu applies it once refreshItem is found.
	 */
	private boolean progressPending = false;
	/**
	 * The playlist shown in the rows; null until built or loaded, and it may be replaced by the
	 * service's own instance when both hold the same tracks.
	 */
	private Playlist playlist = null;
	/**
	 * Set by onCreateOptionsMenu when the refresh item is kept, null otherwise; showRefreshAction
	 * and hideRefreshAction expand or collapse its action view.
	 */
	private MenuItem refreshItem = null;
	private AudioServiceReceiver audioServiceReceiver = null;
	private SetRingtoneReceiver ringtoneReceiver = null;
	private PlaylistManagerReceiver playlistReceiver = null;
	/**
	 * Last text given to setTitle; updateSeekBar and the receiver compare it with the no_track
	 * string to decide whether the title may be overwritten.
	 */
	private String statusText;
	private TextView titleView = null;
	private TextView totalTimeView = null;
	private TextView currentTimeView = null;
	private SeekBar seekBar = null;
	private ImageButton playButton = null;
	private ImageButton pauseButton = null;
	/**
	 * Stays -1 until onCreate resolves the theme id; the share actions use it to fetch the app
	 * name for a fallback subject.
	 */
	int defaultTheme = -1;
	/**
	 * pendingRequest holds the request code (1 ringtone, 2 notification, 3 alarm) and pendingType
	 * the track position while permission dialogs are open; -1 in both means nothing is pending.
	 */
	private int pendingRequest = -1;
	private int pendingType = -1;
	private int swatchColor;
	private PlayerType playerType = PlayerType.STREAM;
	private AudioService audioService;
	private AudioCacheService cacheService;
	private boolean cacheBound;
	private AudioCacheApi cacheApi;
	private Toast toast = null;
	/**
	 * Placeholder tint until applyColors replaces both colors from the toolbar swatch or theme.
	 */
	private int activeColor = 0xdfffffff;
	private int inactiveColor = 0xdfffffff;
	/**
	 * Together with bindingPending this keeps onStart from binding the audio service twice; onStop
	 * clears both after unbinding.
	 */
	private boolean serviceConnected = false;
	private boolean bindingPending = false;
	/**
	 * These flags gate context-menu entries and their handlers; they start true and nothing in
	 * this class clears them.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean showShareAction = true;
	/**
	 * Phase of the blink: the blink runnable shows the current time view when true and hides it
	 * when false, flipping on every run.
	 */
	private boolean titleToggle = false;
	private CacheSyncTask cacheSyncTask;
	/**
	 * Created with the activity, so runnables posted to it from track-info callbacks run on the
	 * thread that constructed the activity.
	 */
	private final Handler handler = new Handler();

	private int lastRotation = -1;
	/**
	 * Track position from the launch intent's "AutoPlayTrack" extra, or -1; it is consumed once,
	 * by onServiceConnected or refreshAdapter, and reset to -1.
	 */
	private int autoPlayTrack = -1;
	/**
	 * True while dialog 2 is meant to be visible; its OK and cancel handlers clear it, and
	 * onPrepareDialog only fills the dialog when it is set.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog's scroll view, saved in onSaveInstanceState and applied
	 * after layout in onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * Strings shown by dialog 2; a null or empty one hides its heading, divider and text in
	 * onPrepareDialog.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String shoutcastInfo;
	String trackDescription;
	/**
	 * Item whose info is being fetched; non-null means a fetch is pending, and it is saved as a
	 * parcelable so a recreated screen knows a request was under way.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running fetch for dialog 3, kept so that cancelling the progress dialog or destroying
	 * the activity can cancel it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * A stream uri whose info is not fetched again: when a live item's uri equals it,
	 * onPrepareDialog shows empty info instead. Volatile so a write from any thread is seen by the
	 * UI thread.
	 */
	volatile String lastBadHtml;
	// Set by the track-info and details callbacks; showInfoFields copies the info fields
	// into the dialog's fields above.
	String errorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoLocation;
	boolean showingInfoDialog;

	/**
	 * Builds the text shared for a track, for example title "Song", no album, artist "Band", year
	 * "1999" gives "Song (Band, 1999)"; with all three empty the title stands alone.
	 */
	private String describeItem( AudioItem item )
	{
		String trackDescription = "";

		if( item != null && item.title != null && item.title.length() > 0 )
		{
			String album = item.album;
			boolean hasAlbum = album != null && album.length() > 0;
			String albumArtist = item.artist;
			boolean hasAlbumArtist = albumArtist != null && albumArtist.length() > 0;
			String year = item.year;
			boolean hasYear = year != null && year.length() > 0;
			String title = item.title;

			// The parenthesised part lists album, artist and year in that order, comma separated,
			// skipping empty ones, so album "A" with year "2001" gives "Song (A, 2001)".
			if( hasAlbum || hasAlbumArtist || hasYear )
			{
				trackDescription = title + " (";

				if( hasAlbum )
				{
					trackDescription += album;

					if( hasAlbumArtist )
					{
						trackDescription += ", " + albumArtist;
					}

					if( hasYear )
					{
						trackDescription += ", " + year;
					}
				}
				else
				{
					if( hasAlbumArtist )
					{
						trackDescription += albumArtist;

						if( hasYear )
						{
							trackDescription += ", " + year;
						}
					}
					else
					{
						if( hasYear )
						{
							trackDescription += year;
						}
					}
				}

				trackDescription += ")";
			}
			else
			{
				trackDescription = title;
			}

			// Remote items get a space and their uri appended, so the shared text points at the
			// stream or file.
			if( item.isRemote() )
			{
				if( trackDescription.length() > 0 )
				{
					trackDescription += " ";
				}

				trackDescription += item.uri;
			}
		}
		// An item without a title still yields text: the uri becomes the description; a null item
		// leaves it empty.
		if( item != null )
		{
			String uri = item.uri;
			if( ( null == trackDescription ) || "".equals( trackDescription ) )
			{
				if( null != uri && uri.length() > 0 )
				{
					trackDescription = item.uri;
				}
			}
		}

		// Wraps the description in the listening_to string; with an empty description the result
		// is that string around an empty value.
		return getString( R.string.listening_to, trackDescription );
	}

	/**
	 * First step of setting a track as a sound once write-settings is available; the code and
	 * position are stored so the dialog buttons and onRequestPermissionsResult can finish the job.
	 * Note that the type argument is passed on to setAsSound as the track index.
	 */
	private void requestSoundPermission( int requestCode, int type )
	{
		pendingRequest = requestCode;
		pendingType = type;
		// Storage write permission is checked first; when it is already granted the sound is set
		// at once without any dialog.
		int permissionResult = ContextCompat.checkSelfPermission( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE );
		if( permissionResult != PackageManager.PERMISSION_GRANTED )
		{
			// When Android asks for a rationale, our own dialog explains why before the system
			// prompt is shown; otherwise the system prompt is requested directly.
			if( ActivityCompat.shouldShowRequestPermissionRationale( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
			{
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick( DialogInterface dialog, int which )
					{
						switch( which )
						{
							case DialogInterface.BUTTON_POSITIVE:
							{
								// Reads pendingRequest at click time, so the code stored before
								// the dialog opened is the one the result will carry back.
								ActivityCompat.requestPermissions( Audioplayer_1588900126_56b6878a33.this,
								                                   new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
								                                   pendingRequest );
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE:
							default:
							{
								// Declining clears both pending values so a later permission
								// result cannot set a sound the user refused.
								pendingRequest = -1;
								pendingType = -1;
								break;
							}
						}
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel( DialogInterface dialog )
					{
						pendingRequest = -1;
						pendingType = -1;
					}
				};

				showPermissionDialog( getString( R.string.file_save_permission_request ),
				                      clickListener,
				                      cancelListener );

			}
			else
			{
				// The result arrives in onRequestPermissionsResult with this request code, which
				// maps it back to the sound type.
				ActivityCompat.requestPermissions( Audioplayer_1588900126_56b6878a33.this,
				                                   new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
				                                   requestCode );
			}
		}
		else
		{
			// The codes match the context-menu groups 1 to 3 and map to RingtoneManager's
			// ringtone, notification and alarm types.
			switch( requestCode )
			{
				case 1:
				{
					setAsSound( type, RingtoneManager.TYPE_RINGTONE );
					break;
				}
				case 2:
				{
					setAsSound( type, RingtoneManager.TYPE_NOTIFICATION );
					break;
				}
				case 3:
				{
					setAsSound( type, RingtoneManager.TYPE_ALARM );
					break;
				}
				default:
					break;
			}

			// Cleared after use so a stale code is not acted on by a later callback.
			pendingRequest = -1;
			pendingType = -1;
		}
	}

	/**
	 * Asks the playlist manager to load this screen's saved playlist file; the outcome comes back
	 * as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter leads to
	 * expandPlaylist.
	 */
	private void loadPlaylist( long maxAge )
	{
		Intent intent = new Intent( getPlaylistManagerPrefix() + "action.LOAD",
		                            null,
		                            this,
		                            getPlaylistManagerClass() );
		intent.putExtra( "com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME",
		                 getPlaylistFileName() );
		// maxAge is in milliseconds: onCreate passes 86400000 (one day) normally and 0 when track
		// info was showing, onRestart passes one day.
		intent.putExtra( "com.ixlerel.dev467279.app727491.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge );
		startService( intent );
	}


	/**
	 * Delivers a live stream's info to dialog 2: the pending fetch is cleared at once, and the
	 * dialog work is posted to the handler.
	 */
	void showTrackInfo( final AudioItem item, final TrackInfo info )
	{
		trackInfoTask = null;
		trackInfoItem = null;
		if( null != handler )
		{
			handler.post( new Runnable()
			{
				@Override
				public final void run()
				{
					// Removes the progress dialog rather than dismissing it, so the next
					// showDialog(3) recreates it and runs onPrepareDialog again, which starts a
					// new fetch.
					removeDialog( 3 );
					// Compares against the shared empty instance by identity; null or that
					// instance means no stream data, so only the item's title is shown.
					if( null != info && info != TrackInfo.empty() )
					{
						String crlf = System.getProperty( "line.separator" );
						// With a song title the dialog title becomes the item title, a blank line,
						// then the song, for example "Radio", separator twice, "Artist - Tune".
						if( info.getSongTitle().length() > 0 )
						{
							trackTitle = item.title + crlf + crlf + info.getSongTitle();
						}
						else
						{
							trackTitle = item.title;
						}
						// Five lines: online or offline from status, current and unique listeners,
						// peak, maximum, and bitrate, joined with the platform line separator.
						shoutcastInfo = getString( info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline ) + crlf + getString( R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners ) + crlf + getString( R.string.metadata_peak_listeners, info.peakListeners ) + crlf + getString( R.string.metadata_max_listeners, info.maxListeners ) + crlf + getString( R.string.metadata_bitrate, info.bitrate );

						// Stream info has no artist, album or year, so those sections are emptied
						// and hidden by onPrepareDialog.
						trackArtist = "";
						trackAlbum = "";
						trackYear = "";
					}
					else
					{
						trackTitle = item.title;
						trackArtist = "";
						trackAlbum = "";
						trackYear = "";
						shoutcastInfo = "";
					}

					trackDescription = item.description;

					// A fresh result opens at the top instead of the scroll offset of a previous
					// track.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog( 2 );
					isNewHtml( item.uri );
				}
			} );
		}
	}

	/**
	 * The steps of the track-info and details callbacks, shared by all player screens: the result
	 * goes to showTrackInfo; endTrackInfoFetch ends the pending fetch; showInfoFields fills the
	 * info dialog from this screen's info fields; scrollTrackInfoToTop opens the dialog at its top.
	 */
	void endTrackInfoFetch()
	{
		trackInfoTask = null;
		trackInfoItem = null;
	}

	void showInfoFields()
	{
		showDetails( infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation );
	}

	void scrollTrackInfoToTop()
	{
		trackInfoScrollY = 0;
	}

	/**
	 * Fills the info dialog from a track's details: title, artist and album in their sections; genre,
	 * comment and location as lines of the description, empty ones left out. The year and stream
	 * sections are cleared. Marks the info as showing.
	 */
	void showDetails( String title, String artist, String album, String genre, String comment, String location )
	{
		String crlf = System.getProperty( "line.separator" );
		StringBuilder description = new StringBuilder();

		// Empty parts are skipped without leaving blank lines, so genre "Rock", empty comment and
		// location "music/a.mp3" give "Rock", a line separator, "music/a.mp3".
		for( String line : new String[]{ genre, comment, location } )
		{
			if( line != null && line.length() > 0 )
			{
				if( description.length() > 0 )
				{
					description.append( crlf );
				}
				description.append( line );
			}
		}

		trackTitle = title;
		trackArtist = artist;
		trackAlbum = album;
		trackYear = "";
		shoutcastInfo = "";
		trackDescription = description.toString();
		// No dialog is shown here; onPrepareDialog reads these fields when dialog 2 is next
		// prepared.
		showingTrackInfo = true;
	}

	/*
	 * What each player screen has of its own: its playlist manager with that manager's static
	 * methods, its playlist and cache files, its asset folder, track arrays and title. These name the
	 * launcher's own; each of the other screens overrides them with its own.
	 */
	Class<?> getPlaylistManagerClass()
	{
		// Used as the explicit component of the LOAD, EXPAND and SAVE intents, so those requests
		// go to this screen's manager.
		return Audioplayer_1588900126_56b6878a33_PlaylistManager.class;
	}

	String getPlaylistManagerPrefix()
	{
		// Prepended to manager actions and broadcast names, so this screen's receiver matches only
		// its own manager's broadcasts.
		return Audioplayer_1588900126_56b6878a33_PlaylistManager.getPrefix();
	}

	PlaylistStatus getPlaylistStatus()
	{
		return Audioplayer_1588900126_56b6878a33_PlaylistManager.getStatus( this );
	}

	boolean isPlaylistExpanding()
	{
		return Audioplayer_1588900126_56b6878a33_PlaylistManager.isExpanding( this );
	}

	boolean isPlaylistLoadingOrExpanding()
	{
		return Audioplayer_1588900126_56b6878a33_PlaylistManager.isLoadingOrExpanding( this );
	}

	boolean isPlaylistSavingOrExpanding()
	{
		return Audioplayer_1588900126_56b6878a33_PlaylistManager.isSavingOrExpanding( this );
	}

	Playlist getManagerPlaylist()
	{
		return Audioplayer_1588900126_56b6878a33_PlaylistManager.getCurrentPlaylist();
	}

	void setManagerPlaylist( Playlist playlist )
	{
		Audioplayer_1588900126_56b6878a33_PlaylistManager.setCurrentPlaylist( playlist );
	}

	Intent createPlaylistLoadIntent()
	{
		return Audioplayer_1588900126_56b6878a33_PlaylistManager.createLoadIntent( this, getPlaylistFileName() );
	}

	/**
	 * The JSON file the manager loads from and saves to; the cache file below is loaded into the
	 * cache service on connect.
	 */
	String getPlaylistFileName()
	{
		return "Audioplayer_1588900126_56b6878a33_playlist.json";
	}

	String getCacheFileName()
	{
		return "Audioplayer_1588900126_56b6878a33_cache.dat";
	}

	String getPlaylistFolder()
	{
		return "Audioplayer_1588900126_56b6878a33/playlist_2";
	}

	int getTrackFilesId()
	{
		return R.array.Audioplayer_1588900126_56b6878a33_track_files;
	}

	int getTrackTitlesId()
	{
		return R.array.Audioplayer_1588900126_56b6878a33_track_titles;
	}

	int getTrackDescriptionsId()
	{
		return R.array.Audioplayer_1588900126_56b6878a33_track_descriptions;
	}

	int getTrackTypesId()
	{
		return R.array.Audioplayer_1588900126_56b6878a33_track_types;
	}

	int getTitleId()
	{
		return R.string.Audioplayer_1588900126_56b6878a33_activity_title;
	}

	/*
	 * The screen's own track-info callbacks: for a live stream's resolver, for the tag lookups, for
	 * an asset that cannot be opened, and for no item.
	 */
	ItemResolver.PlayerCallback createTrackInfoCallback( AudioItem item )
	{
		return new Audioplayer_1588900126_56b6878a33_ItemPlayerCallback( this, item );
	}

	DetailsCallback createDetailsCallback( AudioItem item )
	{
		return new Audioplayer_1588900126_56b6878a33_ItemDetailsCallback( this, item );
	}

	Runnable createNoDetailsRunnable( AudioItem item )
	{
		return new Audioplayer_1588900126_56b6878a33_ItemDialogRunnable( this, item );
	}

	Runnable createNoItemRunnable()
	{
		return new Audioplayer_1588900126_56b6878a33_UnableToGetInfoRunnable( this );
	}

	/**
	 * The name is fixed, so the repeat and shuffle modes stored here are shared by every player
	 * screen, while list position uses the per-activity getPreferences.
	 */
	private static SharedPreferences getPlayerPrefs( Context context )
	{
		return context.getSharedPreferences( "com.ixlerel.dev467279.app727491.AudioActivity", MODE_PRIVATE );
	}

	/**
	 * getSavedRepeatMode yields a mode whenever the preferences exist (OFF when the key is
	 * absent), so the playlist, service and OFF fallbacks apply only when it returns null.
	 */
	private Playlist.RepeatMode getRepeatMode()
	{
		Playlist.RepeatMode repeatMode = getSavedRepeatMode();

		if( repeatMode == null )
		{
			if( playlist != null )
			{
				repeatMode = playlist.repeatMode;
			}
			else if( audioService != null )
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Same order as getRepeatMode: saved preference first, defaulting to SEQUENTIAL, then
	 * playlist, service, and SEQUENTIAL.
	 */
	private Playlist.PlayMode getPlaylistMode()
	{
		Playlist.PlayMode playlistMode = getSavedPlaylistMode();

		if( playlistMode == null )
		{
			if( playlist != null )
			{
				playlistMode = playlist.playMode;
			}
			else if( audioService != null )
			{
				playlistMode = audioService.getPlayMode();
			}
			else
			{
				playlistMode = Playlist.PlayMode.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * valueOf throws IllegalArgumentException if the stored string is not a RepeatMode name.
	 */
	private Playlist.RepeatMode getSavedRepeatMode()
	{
		SharedPreferences prefs = getPlayerPrefs( this );
		return prefs != null ? Playlist.RepeatMode.valueOf( prefs.getString( "REPEAT_MODE", Playlist.RepeatMode.OFF.name() ) ) : null;
	}

	private Playlist.PlayMode getSavedPlaylistMode()
	{
		SharedPreferences prefs = getPlayerPrefs( this );
		return prefs != null ? Playlist.PlayMode.valueOf( prefs.getString( "PLAYLIST_MODE", Playlist.PlayMode.SEQUENTIAL.name() ) ) : null;
	}

	/**
	 * Applies a shuffle setting to the screen's playlist, the service's playlist, the indicator
	 * and the shared preferences, then shows the optional toast.
	 */
	private void setPlaylistMode( Playlist.PlayMode new_mode, String toast )
	{
		boolean changePlaylist;

		if( playlist != null )
		{
			playlist.playMode = new_mode;
			if( new_mode == Playlist.PlayMode.SHUFFLE )
			{
				playlist.shuffle();
				// The rows show the new order at once, so a tapped row plays the track it names.
				recyclerView.getAdapter().notifyDataSetChanged();
			}
		}

		Playlist capPlaylist;

		// The service may hold another screen's playlist; it still receives the new mode, since
		// the preference is shared across screens.
		if( audioService != null )
		{
			capPlaylist = audioService.getPlaylist();
		}
		else
		{
			capPlaylist = null;
		}

		if( capPlaylist != null )
		{
			capPlaylist.playMode = new_mode;
			if( new_mode == Playlist.PlayMode.SHUFFLE )
			{
				// The service's playlist is reshuffled only when it holds other tracks than this
				// screen's (or there is no screen playlist); with the same tracks it keeps its
				// current order.
				changePlaylist = playlist != null ? !capPlaylist.hasSameTracks( playlist ) : true;

				if( changePlaylist )
				{
					capPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator( new_mode );

		// commit writes synchronously, so a screen opened right after reads the new mode.
		SharedPreferences playerPrefs = getPlayerPrefs( this );

		if( playerPrefs != null )
		{
			SharedPreferences.Editor editor = playerPrefs.edit();
			if( editor != null )
			{
				editor.putString( "PLAYLIST_MODE", new_mode.name() );
				editor.commit();
			}
		}

		// The menu items pass null here and change the mode silently; the indicator buttons pass a
		// message.
		if( toast != null && toast.length() > 0 )
		{
			showToast( toast );
		}
	}

	/**
	 * SEQUENTIAL sets the plain shuffle icon in the inactive tint, SHUFFLE keeps the icon and uses
	 * the active tint; other values take the inactive tint and return early.
	 */
	private void updateShuffleIndicator( Playlist.PlayMode playlist_mode )
	{
		final ImageButton shuffle_mode = ( ImageButton ) this.findViewById( R.id.indicator_shuffle );

		if( shuffle_mode != null )
		{
			int textColor;

			switch( playlist_mode )
			{
				case SEQUENTIAL:
				{
					shuffle_mode.setImageDrawable( this.getResources().getDrawable( R.drawable.ic_shuffle_black_24dp ) );
					textColor = this.inactiveColor;
					break;
				}
				case SHUFFLE:
				{
					textColor = this.activeColor;
					break;
				}
				default:
				{
					shuffle_mode.setImageDrawable( this.getResources().getDrawable( R.drawable.ic_shuffle_black_24dp ) );
					shuffle_mode.setColorFilter( this.inactiveColor, PorterDuff.Mode.SRC_IN );
					return;
				}
			}

			shuffle_mode.setColorFilter( textColor, PorterDuff.Mode.SRC_IN );
		}
	}


	private void setRepeatMode( Playlist.RepeatMode new_mode, String toast )
	{
		if( this.audioService != null )
		{
			this.audioService.setRepeatMode( new_mode );
		}

		if( this.playlist != null )
		{
			this.playlist.repeatMode = new_mode;
		}

		this.updateRepeatIndicator( new_mode );
		SharedPreferences prefs = getPlayerPrefs( this );
		if( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			if( editor != null )
			{
				editor.putString( "REPEAT_MODE", new_mode.name() );
				editor.commit();
			}
		}

		if( toast != null && toast.length() > 0 )
		{
			this.showToast( toast );
		}
	}

	/**
	 * OFF shows the plain repeat icon inactive, ONE_TRACK the repeat-one icon active, ALL_TRACKS
	 * the plain icon active; the shared filter call at the end applies the chosen tint.
	 */
	private void updateRepeatIndicator( Playlist.RepeatMode repeat_mode )
	{
		ImageView repeat_mode_indicator = ( ImageView )this.findViewById( R.id.indicator_repeat );

		if( repeat_mode_indicator != null )
		{
			int color;

			switch( repeat_mode )
			{
				case OFF:
				{
					repeat_mode_indicator.setImageDrawable( this.getResources().getDrawable( R.drawable.ic_repeat_black_24dp ) );
					color = this.inactiveColor;
					break;
				}
				case ONE_TRACK:
				{
					repeat_mode_indicator.setImageDrawable( this.getResources().getDrawable( R.drawable.ic_repeat_one_black_24dp ) );
					color = this.activeColor;
					break;
				}
				case ALL_TRACKS:
				{
					repeat_mode_indicator.setImageDrawable( this.getResources().getDrawable( R.drawable.ic_repeat_black_24dp ) );
					repeat_mode_indicator.setColorFilter( DisplayUtils.getAttrColor( this, R.attr.colorPrimary ) );
					color = this.activeColor;
					break;
				}
				default:
				{
					repeat_mode_indicator.setImageDrawable( this.getResources().getDrawable( R.drawable.ic_repeat_black_24dp ) );
					repeat_mode_indicator.setColorFilter( this.inactiveColor, PorterDuff.Mode.SRC_IN );
					return;
				}
			}

			repeat_mode_indicator.setColorFilter( color, PorterDuff.Mode.SRC_IN );
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which argument; back or
	 * outside touch goes to the cancel listener.
	 */
	private void showPermissionDialog( String message,
	                                   DialogInterface.OnClickListener listener,
	                                   DialogInterface.OnCancelListener cancelListener )
	{
		new AlertDialog.Builder( this ).setMessage( message ).setPositiveButton( android.R.string.ok, listener ).setNegativeButton( android.R.string.cancel, listener ).setOnCancelListener( cancelListener ).create().show();
	}

	/**
	 * Shows exactly one of play and pause: pause only when active is true and the service holds
	 * this playlist. The buttons are looked up lazily because onStop and playTrack drop cached
	 * views.
	 */
	private void updatePlayButtons( boolean active )
	{
		boolean playing = active && isPlayingThisPlaylist();

		if( this.playButton == null )
		{
			this.playButton = ( ImageButton ) this.findViewById( R.id.play );
		}

		if( this.playButton != null )
		{
			if( playing )
			{
				this.playButton.setVisibility( View.GONE );
			}
			else
			{
				this.playButton.setVisibility( View.VISIBLE );
			}
		}

		if( this.pauseButton == null )
		{
			this.pauseButton = ( ImageButton ) this.findViewById( R.id.pause );
		}

		if( this.pauseButton != null )
		{
			if( playing )
			{
				this.pauseButton.setVisibility( View.VISIBLE );
			}
			else
			{
				this.pauseButton.setVisibility( View.GONE );
			}
		}
	}

	/**
	 * False without a bound cache service or a file name; otherwise checks the disk for the path
	 * the cache service gives for that name.
	 */
	private boolean isCachedFileAvailable( String fileName )
	{
		return cacheService != null && fileName != null && fileName.length() > 0
				&& new File( cacheService.getCacheFilePath( fileName ) ).exists();
	}

	/**
	 * False for null and for the uri recorded in lastBadHtml, which onPrepareDialog treats as not
	 * worth fetching again.
	 */
	private boolean isNewHtml( String html )
	{
		return html != null && !html.equals( lastBadHtml );
	}

	/**
	 * Asks the user to grant write-settings in the system screen; the result returns to
	 * onActivityResult with request code 50, which continues with requestSoundPermission using the
	 * stored values.
	 */
	private void requestSettingsPermission( int requestCode, final int type )
	{
		this.pendingRequest = requestCode;
		this.pendingType = type;

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick( DialogInterface dialog, int which )
			{
				switch( which )
				{
					case DialogInterface.BUTTON_POSITIVE:
					{
						// Opens the write-settings page for this app's package.
						Intent intent = new Intent( android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS );
						intent.setData( Uri.parse( "package:com.ixlerel.dev467279.app727491" ) );
						startActivityForResult( intent, 50 );
						break;
					}
					default:
					{
						// Any button other than OK drops the pending request.
						pendingRequest = -1;
						pendingType = -1;
						break;
					}
				}
			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
		{
			@Override
			public final void onCancel( DialogInterface dialog )
			{
				pendingRequest = -1;
				pendingType = -1;
			}
		};

		showPermissionDialog( this.getString( R.string.write_settings_permission_request ),
		                                 listener,
		                                 cancelListener );
	}

	/**
	 * Adopts the given playlist in the audio service, keeping the service's current track selected.
	 */
	private void syncPlaylistWithService( Playlist newPlaylist )
	{
		// Both a service and a new playlist are needed; with no service playlist yet, the new one
		// is handed over without index work.
		if( audioService != null && newPlaylist != null )
		{
			Playlist servicePlaylist = audioService.getPlaylist();

			if( servicePlaylist != null )
			{
				Playlist.prepare();

				// When the service plays a playlist other than this screen's, it is replaced only
				// if the new one is the same playlist; otherwise the method leaves the service
				// untouched.
				if( !servicePlaylist.matches( this.playlist ) )
				{
					if( !servicePlaylist.isSame( newPlaylist ) )
					{
						return;
					}

					// The service's index is trusted only when its item equals the current item;
					// otherwise the current item is searched in the new playlist, then its uri,
					// ending at -1 if absent.
					int index = servicePlaylist.getCurrentIndex();

					if( index == -1 || !AudioItem.same( servicePlaylist.getItem( index ), audioService.getCurrentItem() ) )
					{
						AudioItem current = audioService.getCurrentItem();

						if( current != null )
						{
							index = newPlaylist.indexOf( current );

							if( index == -1 )
							{
								index = newPlaylist.indexOfUri( current.uri );
							}
						}
						else
						{
							index = -1;
						}
					}

					// An index of -1 or out of range leaves the new playlist's own selection
					// alone.
					if( newPlaylist.isValidIndex( index ) )
					{
						newPlaylist.setCurrentIndex( index );
					}
				}

				// The new playlist takes over the player state so rows show playing or paused
				// correctly.
				newPlaylist.playerState = audioService.getState();
			}

			// Resume position 0 means the handover itself does not seek.
			audioService.setPlaylist( newPlaylist );
			audioService.resumePosition = 0;
		}
	}

	/**
	 * Before Android M writing settings needed no runtime grant, so the check passes.
	 */
	private boolean canWriteSettings()
	{
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
		{
			return Settings.System.canWrite( this );
		}
		else
		{
			return true;
		}
	}

	/**
	 * Treats telephony as present when no TelephonyManager is returned; PHONE_TYPE_NONE marks a
	 * device without a phone radio, such as a Wi-Fi tablet.
	 */
	private boolean hasTelephony()
	{
		boolean telephonyPresent = true;
		TelephonyManager telManager = ( TelephonyManager ) getSystemService( TELEPHONY_SERVICE );
		if( telManager != null )
		{
			telephonyPresent = telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return telephonyPresent;
	}

	/**
	 * Checks in order mounted storage, a playlist, a valid position, a non-stream track and, for
	 * ringtones, telephony; any failure ends in a long toast with the reason, and success hands
	 * the item, folder and type to SetRingtoneService.
	 */
	private void setAsSound( int trackIndex, int type )
	{
		if( isExternalStorageReady() )
		{
			String error = null;

			if( playlist != null )
			{
				AudioItem item = null;

				if( playlist.isValidIndex( trackIndex ) )
				{
					item = playlist.getItem( trackIndex );
				}

				if( item != null )
				{
					if( item.type.isLiveStream() )
					{
						error = getString( R.string.unable_to_set_live_stream, getSoundTypeName( type ) );

						Toast.makeText( this, error, Toast.LENGTH_LONG ).show();
					}
					else
					{
						// Ringtones need a phone; notification and alarm sounds are still allowed
						// without one.
						if( !hasTelephony() && type == RingtoneManager.TYPE_RINGTONE )
						{
							error = getString( R.string.unable_to_set_ringtone_on_wifi );

							Toast.makeText( this, error, Toast.LENGTH_LONG ).show();
						}
						else
						{

							// The folder is passed because asset items are stored relative to the
							// playlist folder.
							Intent setRingtone = new Intent( this, SetRingtoneService.class );
							setRingtone.putExtra( "com.ixlerel.dev467279.app727491.SetRingtoneService.AUDIO_ITEM", item );
							setRingtone.putExtra( "com.ixlerel.dev467279.app727491.SetRingtoneService.AUDIO_FOLDER", playlist.folder );
							setRingtone.putExtra( "com.ixlerel.dev467279.app727491.SetRingtoneService.RINGTONE_TYPE", type );
							startService( setRingtone );
						}
					}
				}
				else
				{
					error = getString( R.string.error_could_not_get_selected_item );
					Toast.makeText( this, error, Toast.LENGTH_LONG ).show();
				}
			}
			else
			{
				error = getString( R.string.error_no_playlist );
				Toast.makeText( this, error, Toast.LENGTH_LONG ).show();
			}
		}
		else
		{
			String error = getString( R.string.unable_to_set_no_external_storage, getSoundTypeName(type ) );
			Toast.makeText( this, error, Toast.LENGTH_LONG ).show();
		}
	}

	/**
	 * "mounted" is the value of Environment.MEDIA_MOUNTED, meaning readable and writable storage.
	 */
	private static boolean isExternalStorageReady()
	{
		String state = Environment.getExternalStorageState();
		return "mounted".equals( state );
	}

	private void setTotalTime( String time )
	{
		if( this.totalTimeView == null )
		{
			this.totalTimeView = ( TextView ) this.findViewById( R.id.time_total );
		}

		if( this.totalTimeView != null )
		{
			this.totalTimeView.setText( time );
		}
	}

	private void setCurrentTime( String time )
	{
		if( this.currentTimeView == null )
		{
			this.currentTimeView = ( TextView ) this.findViewById( R.id.time_current );
		}

		if( this.currentTimeView != null )
		{
			this.currentTimeView.setText( time );
		}
	}

	/**
	 * Looks up the seek bar if needed, zeroes it and shows 0:00; total time is left as it is.
	 */
	private void resetProgress()
	{
		if( this.seekBar == null )
		{
			this.seekBar = ( SeekBar ) this.findViewById( R.id.seekbar );
		}

		if( this.seekBar != null )
		{
			this.seekBar.setProgress( 0 );
		}

		setCurrentTime( "0:00" );
	}

	private static String getEventName()
	{
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Callers pass the three RingtoneManager types only; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName( int what )
	{
		String message;
		switch( what )
		{
			case RingtoneManager.TYPE_RINGTONE:
				message = getString( R.string.ringtone );
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				message = getString( R.string.notification_sound );
				break;
			case RingtoneManager.TYPE_ALARM:
				message = getString( R.string.alarm_sound );
				break;
			default:
				throw new IllegalArgumentException( "Invalid type: " + what );
		}
		return message;
	}

	/**
	 * One Toast is reused, so a quick second message replaces the text of the first instead of
	 * queuing behind it.
	 */
	private void showToast( String toastText )
	{
		if( toastText != null && toastText.length() > 0 )
		{
			if( toast == null )
			{
				toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			}
			if( toast != null )
			{
				toast.setText( toastText );
				toast.show();
			}
		}
	}

	private ServiceConnection audioConnection = new ServiceConnection()
	{
		/**
		 * Called when a connection to the Service has been established, with
		 * the {@link IBinder} of the communication channel to the
		 * Service.
		 *
		 * @param name    The concrete component name of the service that has
		 *                been connected.
		 * @param service The IBinder of the Service's communication channel,
		 *                which you can now make calls on.
		 */
		@Override
		public void onServiceConnected( ComponentName name, IBinder service )
		{
			LocalBinder binder = ( LocalBinder ) service;
			// The binder holds a reference to the service; get() can return null, which the checks
			// below allow for.
			audioService = ( AudioService ) binder.serviceRef.get();
			serviceConnected = true;
			// Refreshes the seek bar, buttons and title now that the service can be queried.
			updateSeekBar();

			if( audioService != null )
			{
				// Resumes blinking of the time display when the connection finds this playlist
				// paused.
				if( isPlayingThisPlaylist() )
				{
					if( audioService.getState() == AudioService.State.Paused )
					{
						startBlink();
					}
				}
			}

			if( playlist != null )
			{
				if( audioService != null )
				{
					Playlist capPlaylist = audioService.getPlaylist();

					// An empty service gets this screen's playlist without resuming playback.
					if( capPlaylist == null || capPlaylist.size() == 0 )
					{
						audioService.setPlaylist( playlist );
						audioService.resumePosition = 0;
						audioService.setResumePlayback( false );
					}
					else
					{
						// When the service already holds this playlist, its instance is adopted
						// and given to the adapter, so the screen and service share one object for
						// index and order.
						if( playlist.isSame( capPlaylist ) )
						{
							playlist = capPlaylist;
							audioService.resumePosition = 0;
							audioService.setResumePlayback( false );

							final RecyclerView.Adapter adapter = recyclerView.getAdapter();

							if( adapter != null )
							{
								( ( AudioListAdapter ) adapter ).setPlaylist( capPlaylist );
							}
						}
					}

					// A launch request for a specific track wins over restartPlayback; both are
					// cleared after one play.
					if( autoPlayTrack >= 0 )
					{
						playTrack( autoPlayTrack );
						autoPlayTrack = -1;
						restartPlayback = false;
					}
					else
					{
						if( restartPlayback )
						{
							playTrack( 0 );
							restartPlayback = false;
						}
					}
				}
			}

			// Indicators are redrawn after the playlist handover so they show the adopted modes.
			updateIndicators();
		}

		/**
		 * Called when a connection to the Service has been lost.  This typically
		 * happens when the process hosting the service has crashed or been killed.
		 * This does <em>not</em> remove the ServiceConnection itself -- this
		 * binding to the service will remain active, and you will receive a call
		 * to {@link #onServiceConnected} when the Service is next running.
		 *
		 * @param name The concrete component name of the service that has
		 *             been disconnected.
		 */
		@Override
		public void onServiceDisconnected( ComponentName name ) {

			serviceConnected = false;
		}
	};

	/**
	 * Selects the track in the playlist, then starts the service's play action with that position;
	 * without an item at that row or without a service, only the selection changes.
	 */
	private void playTrack( int trackIndex )
	{
		if( playlist != null )
		{
			playlist.setCurrentIndex( trackIndex );
		}

		final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();

		AudioItem item = null;

		if( adapter != null )
		{
			// The adapter supplies the item, so a row without an item does not start playback.
			item = ( ( AudioListAdapter ) adapter ).getItem( trackIndex );
		}

		if( item != null )
		{
			if( audioService != null )
			{
				// The service is given this playlist before the play intent, so the index in the
				// intent refers to it.
				audioService.setPlaylist( playlist );
				audioService.resumePosition = 0;
				audioService.setResumePlayback( false );
				Intent playTrack = new Intent( audioService.getPlayAction(),
				                               null,
				                               this,
				                               audioService.getClass() );
				playTrack.putExtra( "com.ixlerel.dev467279.app727491.extra.TRACK_INDEX", trackIndex );
				startService( playTrack );
				// Dropping the cached title view makes the next setTitle look it up again.
				titleView = null;

				// If the connection was lost, binding again lets onServiceConnected refresh the
				// UI; otherwise the seek bar is updated now.
				if( !serviceConnected )
				{
					this.bindingPending = true;
					this.bindService( playTrack, this.audioConnection, Context.BIND_AUTO_CREATE );
				}
				else
				{
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Shows status text in the track title view of the controls, not the toolbar, and records it
	 * in statusText for later comparisons.
	 */
	private void setTitle( String status )
	{
		this.statusText = status;
		if( this.titleView == null )
		{
			this.titleView = ( TextView ) this.findViewById( R.id.track_title );
		}

		if( this.titleView != null )
		{
			this.titleView.setText( status );
		}
	}

	/**
	 * Starts a rebuild of the playlist from the screen's resource arrays: an empty playlist with
	 * folder, modes and owner is built here, then the EXPAND request follows, and the
	 * PLAYLIST_EXPANDED broadcast hands the result back.
	 */
	private void expandPlaylist()
	{
		Context appContext = this.getApplicationContext();

		Intent expand = new Intent( getPlaylistManagerPrefix() + "action.EXPAND", null, appContext, getPlaylistManagerClass() );

		Playlist.PlaylistExpander pex = new Playlist.PlaylistExpander( this );
		pex.path = getPlaylistFolder();
		pex.updatePolicy = Playlist.UpdatePolicy.AUTOMATIC;
		pex.playMode = getPlaylistMode();
		pex.repeatMode = getRepeatMode();
		pex.ownerClassName = this.getClass().getName();
		// The playlist is stored in the manager before the intent is sent, since the intent
		// carries only resource ids and the file name.
		setManagerPlaylist( pex.build() );
		expand.putExtra( "com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILES_RES_ID", getTrackFilesId() );
		expand.putExtra( "com.ixlerel.dev467279.app727491.PlaylistManager.extra.TITLES_RES_ID", getTrackTitlesId() );
		expand.putExtra( "com.ixlerel.dev467279.app727491.PlaylistManager.extra.DESCRIPTIONS_RES_ID", getTrackDescriptionsId() );
		expand.putExtra( "com.ixlerel.dev467279.app727491.PlaylistManager.extra.TRACK_TYPES_RES_ID", getTrackTypesId() );
		expand.putExtra( "com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME",
		                 getPlaylistFileName() );
		expand.putExtra( "com.ixlerel.dev467279.app727491.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
		this.startService( expand );
		// Shows refresh progress, or records it as pending if the menu item does not exist yet.
		this.showRefreshAction();
	}

	/**
	 * Creates the adapter on first use and later just swaps its playlist, then restores the scroll
	 * position and handles pending auto play or restart.
	 */
	private void refreshAdapter()
	{
		if( recyclerView == null )
		{
			return;
		}
		
		if( recyclerView.getAdapter() == null )
		{
			recyclerView.setAdapter( new AudioListAdapter( this,
			                                 this,
			                                 this,
			                                 playlist,
			                                 R.layout.audio_list_row_audioplayer_1588900126_56b6878a33 ) );
		}
		else
		{
			AudioListAdapter adapter = ( AudioListAdapter ) recyclerView.getAdapter();

			if( adapter != null )
			{
				adapter.setPlaylist( playlist );
			}
		}

		// Scrolls to the saved first row before any playback starts.
		this.restoreListPosition();

		if( playlist != null )
		{
			if( audioService != null )
			{
				// The launch track plays only when the service is stopped, or paused on another
				// playlist; playing or paused on this one is left alone. autoPlayTrack is cleared
				// either way.
				if( autoPlayTrack >= 0 )
				{
					boolean sameAsCurrent = playlist.isSame( audioService.getPlaylist() );
					if( audioService.isStopped() || ( audioService.isPaused() && !sameAsCurrent ) )
					{
						playTrack( autoPlayTrack );
					}
					autoPlayTrack = -1;
				}
				else
				{
					// Without a restart request nothing more happens and restartPlayback stays
					// unchanged.
					if( !restartPlayback )
					{
						return;
					}

					boolean sameAsCurrent = playlist.isSame( audioService.getPlaylist() );
					if( audioService.isStopped() || ( audioService.isPaused() && !sameAsCurrent ) )
					{
						playTrack( 0 );
					}
				}

				// Cleared after a service was present so the restart happens once.
				restartPlayback = false;
			}
		}
	}

	/**
	 * Reads the row index stored by saveListPosition, 0 when none was stored.
	 */
	private void restoreListPosition()
	{
		SharedPreferences preferences = getPreferences( MODE_PRIVATE );

		if( preferences != null )
		{
			int listItemTop = preferences.getInt( "listIndex", 0 );

			if( layoutManager != null )
			{
				layoutManager.scrollToPosition( listItemTop );
			}
		}
	}

	/**
	 * Saves the first fully visible row, with the player state and current track of the playlist
	 * beside it.
	 */
	private void saveListPosition()
	{
		if( layoutManager != null )
		{
			// NO_POSITION, for example with an empty list, is stored as row 0.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

			if( listIndex == RecyclerView.NO_POSITION )
			{
				listIndex = 0;
			}

			SharedPreferences preferences = getPreferences( MODE_PRIVATE );

			if( preferences != null )
			{
				SharedPreferences.Editor editor = preferences.edit();
				if( editor != null )
				{
					editor.putInt( "listIndex", listIndex );
					if( playlist != null )
					{
						editor.putString( "playerState", playlist.playerState.name() );
						editor.putInt( "currentTrack", playlist.getCurrentIndex() );
					}

					editor.commit();
				}
			}
		}
	}

	/**
	 * True whenever the service holds a playlist that isSame with this screen's, whatever the
	 * player state, including paused and stopped.
	 */
	private boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSame( audioService.getPlaylist() );
	}

	/**
	 * Saves asynchronously through the manager service; the manager is first given this screen's
	 * playlist so it saves the current object.
	 */
	private void savePlaylistState()
	{
		Intent save = new Intent( getPlaylistManagerPrefix() + "action.SAVE", null, this, getPlaylistManagerClass() );
		save.putExtra( "com.ixlerel.dev467279.app727491.PlaylistManager.extra.FILENAME",
		               getPlaylistFileName() );
		setManagerPlaylist( playlist );
		this.startService( save );
	}

	private void updateIndicators()
	{
		updateShuffleIndicator( getPlaylistMode() );
		updateRepeatIndicator( getRepeatMode() );
	}

	private void startBlink()
	{
		if( this.blinkHelper != null )
		{
			this.blinkHelper.start();
		}
	}

	/**
	 * Leaves the time view visible after stopping, since the blink may have stopped on the hidden
	 * phase.
	 */
	private void stopBlink()
	{
		if( ( this.blinkHelper != null ) && ( this.currentTimeView != null ) )
		{
			this.blinkHelper.stop();
			this.currentTimeView.setVisibility( View.VISIBLE );
		}
	}

	/**
	 * Negative positions such as RecyclerView.NO_POSITION are ignored.
	 */
	@Override
	public final void onItemClick( int position )
	{
		if( position < 0 )
		{
			return;
		}

		playTrack( position );
		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Group ids name the action and item ids carry the row position; onContextItemSelected reads
	 * both back.
	 */
	@Override
	public final void onCreateItemContextMenu( ContextMenu menu, int position )
	{
		if( playlist != null && playlist.isValidIndex( position ) )
		{
			AudioItem item = playlist.getItem( position );

			if( item != null )
			{
				menu.setHeaderTitle( item.title );
				// Track info appears only for rows with an item.
				menu.add( 6, position, 0, R.string.audio_context_menu_track_info );
			}
			else
			{
				menu.setHeaderTitle( R.string.audio_context_menu_title );
			}

			// The ringtone entry needs telephony as well as the flag, matching the check in
			// setAsSound.
			if( ringtoneAllowed && hasTelephony() )
			{
				menu.add( 1, position, 0, R.string.audio_context_menu_ringtone );
			}

			if( notificationAllowed )
			{
				menu.add( 2, position, 0, R.string.audio_context_menu_notification_sound );
			}

			if( alarmAllowed )
			{
				menu.add( 3, position, 0, R.string.audio_context_menu_alarm_sound );
			}

			if( shareAllowed )
			{
				menu.add( 4, position, 0, R.string.audio_context_menu_share );
			}

			// Groups 11 to 19 are added only where their handlers act: downloads of cacheable
			// tracks that are neither cached nor pending, cancel of a pending download, play (14,
			// or 15 on the current track), pause and stop of the playing track, play from the start
			// of the current track or of a track with a stored position, and delete of a download.
			if( item != null )
			{
				// The cache entry is looked up by uri; without a bound cache service it is null
				// and the download entries are judged as if nothing is cached.
				CacheItem cacheItem = cacheService != null && cacheService.contains( item.uri ) ? cacheService.getCacheItem( item.uri ) : null;
				boolean pending = cacheItem != null && ( cacheItem.status == CacheItem.Status.QUEUED || cacheItem.status == CacheItem.Status.DOWNLOADING );
				// Current means the service holds this playlist and this row is its current index,
				// which also implies a non-null service for the calls below.
				boolean current = isPlayingThisPlaylist() && playlist.isCurrent( position );

				if( item.isCacheable() && !item.type.isLiveStream() && !pending && ( cacheItem == null || !cacheItem.cached ) )
				{
					menu.add( 11, position, 0, R.string.audio_context_menu_download_and_play );
					menu.add( 12, position, 0, R.string.audio_context_menu_download );
				}

				if( pending )
				{
					menu.add( 13, position, 0, R.string.audio_context_menu_cancel_download );
				}

				// Pause for the playing current track, play (group 15) for the current track when
				// not playing, play (group 14) for other rows when a service exists.
				if( current && audioService.isPlaying() )
				{
					menu.add( 16, position, 0, R.string.audio_context_menu_pause );
				}
				else if( current )
				{
					menu.add( 15, position, 0, R.string.audio_context_menu_play );
				}
				else if( audioService != null )
				{
					menu.add( 14, position, 0, R.string.audio_context_menu_play );
				}

				// Stop appears for the current track unless already stopped.
				if( current && !audioService.isStopped() )
				{
					menu.add( 17, position, 0, R.string.audio_context_menu_stop );
				}

				if( current || ( audioService != null && cacheItem != null && cacheItem.position > 0 ) )
				{
					menu.add( 18, position, 0, R.string.audio_context_menu_play_from_start );
				}

				if( cacheItem != null && cacheItem.cached )
				{
					menu.add( 19, position, 0, R.string.audio_context_menu_delete_download );
				}
			}
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString( getTitleId() );
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Audio";
	}

	/**
	 * Hook method called after the action bar swatch (if any) has become ready for use.
	 * <p/>
	 * {@inheritDoc}
	 *
	 * @param swatchColor the color of the newly-obtained action bar swatch or -1 if no swatch was obtained
	 * @param textColor   the new contrasting text color of the toolbar or the same color as above if no swatch was obtained
	 */
	@Override
	protected void onToolbarSwatchReady( int swatchColor, int textColor )
	{
		// -1 means no swatch; the controls keep their background and only the text tint is
		// applied.
		if( swatchColor != -1 )
		{
			this.swatchColor = swatchColor;

			LinearLayout layout = ( LinearLayout ) this.findViewById( R.id.music_controls );

			if( layout != null )
			{
				layout.setBackgroundColor( swatchColor );
			}
		}

		applyColors( textColor );
	}

	/**
	 * Applies the activity colors to all applicable views.
	 *
	 * @param textColor     the new contrasting text color of the toolbar and bottom bar, or -1 to derive it from the toolbar theme
	 */
	private void applyColors( int textColor )
	{
		int toolbarThemeStyle;

		// Prepare colors.

		if( textColor == -1 )
		{
			// With -1 the tint is the contrast color of the toolbar theme's primary color; if the
			// theme attribute is absent activeColor keeps its earlier value.
			int toolbar_theme = DisplayUtils.getAttrResourceId( this, R.attr.toolbar_theme );

			if( toolbar_theme != 0 )
			{
				textColor = DisplayUtils.getContrastColor( DisplayUtils.getPrimaryColor( this, toolbar_theme ) );
				this.activeColor = textColor;
			}
		}
		else
		{
			this.activeColor = textColor;
		}

		// Inactive starts equal to active and is derived from the primary color only when a
		// toolbar theme exists.
		this.inactiveColor = this.activeColor;

		toolbarThemeStyle = DisplayUtils.getAttrResourceId( this, R.attr.toolbar_theme );

		if( toolbarThemeStyle != 0 )
		{
			this.inactiveColor = DisplayUtils.getInactiveColor( DisplayUtils.getPrimaryColor( this, toolbarThemeStyle ), this.activeColor );
		}

		// Apply colors.

		ImageView play = ( ImageView ) this.findViewById( R.id.play );

		if( play != null )
		{
			play.setColorFilter( this.activeColor, PorterDuff.Mode.SRC_IN );
		}

		ImageView pause = ( ImageView ) this.findViewById( R.id.pause );

		if( pause != null )
		{
			pause.setColorFilter( this.activeColor, PorterDuff.Mode.SRC_IN );
		}

		TextView trackTitle = ( TextView ) this.findViewById( R.id.track_title );

		if( trackTitle != null )
		{
			trackTitle.setTextColor( this.activeColor );
		}

		TextView currentTime = ( TextView ) this.findViewById( R.id.time_current );

		if( currentTime != null )
		{
			currentTime.setTextColor( this.activeColor );
		}

		ImageView prev = ( ImageView ) this.findViewById( R.id.prev );

		if( prev != null )
		{
			prev.setColorFilter( this.activeColor, PorterDuff.Mode.SRC_IN );
		}

		ImageView next = ( ImageView ) this.findViewById( R.id.next );

		if( next != null )
		{
			next.setColorFilter( this.activeColor, PorterDuff.Mode.SRC_IN );
		}

		// Indicators are painted inactive here; updateIndicators repaints them from the current
		// modes when it runs.
		ImageView indicator_shuffle = ( ImageView ) this.findViewById( R.id.indicator_shuffle );

		if( indicator_shuffle != null )
		{
			indicator_shuffle.setColorFilter( this.inactiveColor, PorterDuff.Mode.SRC_IN );
		}

		ImageView indicator_repeat = ( ImageView ) this.findViewById( R.id.indicator_repeat );

		if( indicator_repeat != null )
		{
			indicator_repeat.setColorFilter( this.inactiveColor, PorterDuff.Mode.SRC_IN );
		}

		TextView totalTime = ( TextView ) this.findViewById( R.id.time_total );

		if( totalTime != null )
		{
			totalTime.setTextColor( this.activeColor );
		}
	}

	/**
	 * On connect loads this screen's cache file into the cache service and starts a CacheSyncTask
	 * to reconcile track states; onStop cancels that task and unbinds.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected( ComponentName name, IBinder service )
		{

			LocalBinder binder = ( LocalBinder ) service;
			cacheService = ( AudioCacheService ) binder.serviceRef.get();
			cacheBound = true;
			// The shared cache file is selected before the screen's own cache file is loaded.
			cacheService.selectFile( "audio_cache.dat" );
			cacheService.loadCacheFile( getCacheFileName() );
			// The task reads the playlist and both services off the UI thread, so it runs after
			// cacheService is set.
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.execute();
		}

		@Override
		public final void onServiceDisconnected( ComponentName name )
		{
			// Clearing cacheService makes the menu and handlers fall back to sending intents to
			// the cache service.
			cacheBound = false;
			cacheService = null;
		}
	};

	/**
	 * Updates the seek bar and elapsed time, then reschedules itself every 1000 ms while the
	 * service is playing; it stops when playback stops or the seek bar is gone.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public final void run()
		{
			if( audioService != null )
			{
				if( seekBar != null )
				{
					int pos = audioService.getPosition();
					// -1 is the service's unknown position, shown as 0:00.
					if( pos != -1 )
					{
						seekBar.setProgress( pos );
						setCurrentTime( TimeUtils.formatTime( pos ) );
					}
					else
					{
						seekBar.setProgress( pos );
						setCurrentTime( "0:00" );
					}

					if( audioService.isPlaying() )
					{
						seekBar.postDelayed( progressUpdater, 1000 );
					}
				}
			}
		}
	};

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent data )
		{
			String action = data.getAction();

			if( !"com.ixlerel.dev467279.app727491.SetRingtoneService.RINGTONE_SET".equals( action ) )
			{
				"com.ixlerel.dev467279.app727491.SetRingtoneService.ERROR".equals( action );
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent data )
		{
		}
	}

	/**
	 * Converts service broadcasts into UI updates; every broadcast is ignored unless the service
	 * holds this screen's playlist, so another screen's playback never touches this one.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent data )
		{
			String action = data.getAction();

			if( !isPlayingThisPlaylist() )
			{
				return;
			}

			if( "com.ixlerel.dev467279.app727491.broadcast.STATE_CHANGED".equals( action ) )
			{
				String state = data.getStringExtra( "com.ixlerel.dev467279.app727491.extra.STATE" );
				data.getIntExtra( "com.ixlerel.dev467279.app727491.extra.PLAYER_TYPE", 0 );

				// valueOf throws IllegalArgumentException for an unknown state name and
				// NullPointerException when the extra is missing.
				switch( AudioService.State.valueOf( state ) )
				{
					// Preparing shows the now-playing text and the pause button and zeroes
					// progress before playback starts.
					case Preparing:
					{
						if( audioService != null )
						{
							setTitle( audioService.getNowPlayingText() );
						}

						updatePlayButtons( true );
						stopBlink();

						if( seekBar != null )
						{
							seekBar.setProgress( 0 );
						}

						setCurrentTime( "0:00" );
						break;
					}
					case Stopped:
					{
						resetProgress();
						updatePlayButtons( false );
						stopBlink();

						// Stopped blanks the title unless it already shows the no_track text.
						if( statusText != null && !statusText.equals( getString( R.string.no_track ) ) )
						{
							setTitle( "" );
						}
						break;
					}
					// updateSeekBar reads the new duration and restarts the progress updater.
					case Playing:
					{
						updateSeekBar();
						updatePlayButtons( true );
						stopBlink();
						break;
					}
					// Paused shows play and makes the elapsed time blink.
					case Paused:
					{
						updatePlayButtons( false );
						startBlink();
						break;
					}
					default:
						break;
				}

				// Rows are redrawn after any state change so they reflect playing, paused or
				// stopped.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if( adapter != null )
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if( "com.ixlerel.dev467279.app727491.broadcast.POSITION_CHANGED".equals( action ) )
			{
				// Position changes from seeking move the bar and time text at once, without
				// waiting for the updater.
				if( seekBar != null )
				{
					int position = data.getIntExtra( "com.ixlerel.dev467279.app727491.extra.SEEK_POSITION", 0 );
					seekBar.setProgress( position );
					setCurrentTime( TimeUtils.formatTime( position ) );
				}
			}
			else if( "com.ixlerel.dev467279.app727491.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) )
			{
				String text = data.getStringExtra( "com.ixlerel.dev467279.app727491.extra.NOW_PLAYING_TEXT" );

				if( text != null && text.length() != 0 )
				{
					// Text arriving while stopped is blanked unless the title shows no_track;
					// empty text becomes no_track.
					if( audioService != null
							&& audioService.getState() == AudioService.State.Stopped
							&& statusText != null
							&& !statusText.equals( getString( R.string.no_track ) ) )
					{
						text = "";
					}
				}
				else
				{
					text = getString( R.string.no_track );
				}

				setTitle( text );
			}
			else if( !"com.ixlerel.dev467279.app727491.broadcast.TRACK_CHANGED".equals( action )
					&& "com.ixlerel.dev467279.app727491.broadcast.ERROR".equals( action ) )
			{
				// TRACK_CHANGED changes nothing here; an ERROR broadcast puts its message in the
				// title.
				String error = data.getStringExtra( "com.ixlerel.dev467279.app727491.extra.ERROR_MESSAGE" );

				if( error != null )
				{
					setTitle( error );
				}
			}
		}
	}

	/**
	 * Handles replies from this screen's playlist manager; every broadcast name carries the
	 * prefix, so other screens' managers are not matched.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent data )
		{
			String action = data.getAction();

			if( ( getPlaylistManagerPrefix() + "broadcast.PLAYLIST_LOADED" ).equals( action ) )
			{
				// Computed before playlist is replaced: the service takes the new playlist when it
				// has none or held the old screen playlist.
				boolean apply;

				if( audioService == null )
				{
					apply = false;
				}
				else
				{
					Playlist capPlaylist = audioService.getPlaylist();
					apply = capPlaylist == null || capPlaylist.isSame( playlist );
				}

				// The shared preferences win over the modes stored in the loaded file.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.PlayMode playlistMode = getPlaylistMode();
				Playlist managerPlaylist = getManagerPlaylist();

				if( managerPlaylist != null )
				{
					// The manager's current playlist is the loaded result and becomes the screen's
					// playlist.
					playlist = managerPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.playMode = playlistMode;
					// The order matters: the service first gets the new playlist with its current
					// track kept, then the rows show it, then the modes are drawn.
					syncPlaylistWithService( playlist );
					refreshAdapter();
					updateIndicators();
					// A loaded playlist is saved again through the manager with the modes just
					// applied.
					savePlaylistState();

					if( apply )
					{
						audioService.setPlaylist( playlist );
						audioService.resumePosition = 0;
					}

					updateSeekBar();

					if( audioService != null )
					{
						if( isPlayingThisPlaylist() )
						{
							if( audioService.getState() == AudioService.State.Paused )
							{
								startBlink();
							}
						}
					}
				}
			}
			else if( ( getPlaylistManagerPrefix() + "broadcast.PLAYLIST_NOT_LOADED" ).equals( action ) )
			{
				// No saved playlist, or one older than the maximum age, so the playlist is rebuilt
				// from the resource arrays.
				expandPlaylist();
			}
			else if( ( getPlaylistManagerPrefix() + "broadcast.PLAYLIST_EXPANDED" ).equals( action ) )
			{
				// Same adoption as PLAYLIST_LOADED, without the save, because the expand request
				// already asks the manager to save after expanding.
				boolean apply;

				if( audioService == null )
				{
					apply = false;
				}
				else
				{
					Playlist capPlaylist = audioService.getPlaylist();
					apply = capPlaylist == null || capPlaylist.isSame( playlist );
				}

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.PlayMode playlistMode = getPlaylistMode();
				Playlist managerPlaylist = getManagerPlaylist();

				if( managerPlaylist != null )
				{
					playlist = managerPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.playMode = playlistMode;
					syncPlaylistWithService( playlist );
					refreshAdapter();
					updateIndicators();

					if( apply )
					{
						audioService.setPlaylist( playlist );
						audioService.resumePosition = 0;
					}
				}

				// Expansion finished, so the refresh progress stops even when no playlist came
				// back.
				hideRefreshAction();
			}
			else if( ( getPlaylistManagerPrefix() + "broadcast.PLAYLIST_SAVED" ).equals( action ) )
			{

			}
			else if( ( getPlaylistManagerPrefix() + "broadcast.ERROR" ).equals( action ) )
			{
				String status = data.getStringExtra( "com.ixlerel.dev467279.app727491.PlaylistManager.extra.STATUS" );

				if( status != null )
				{
					// valueOf throws for an unknown status name; only ERROR_EXPANDING needs
					// handling, since it ends refresh progress.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf( status );

					switch( playlistStatus )
					{
						case ERROR_EXPANDING:
						{
							hideRefreshAction();
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}

	// Makes the current time view blink by toggling its visibility.
	private BlinkHelper blinkHelper = new BlinkHelper( new Runnable()
	{
		@Override
		public final void run()
		{
			if( currentTimeView != null )
			{
				currentTimeView.setVisibility( titleToggle ? View.VISIBLE : View.INVISIBLE );
				titleToggle = !titleToggle;
			}
		}
	} );

	/**
	 * Central UI refresh: a disabled, zeroed seek bar with no_track when the service is absent or
	 * plays another playlist, otherwise duration, position, title, updater and seek listener.
	 */
	private void updateSeekBar()
	{
		// Looked up every time because onStop drops the cached seek bar.
		seekBar = ( SeekBar ) findViewById( R.id.seekbar );

		if( seekBar != null )
		{
			// This branch also redraws the rows so none stays marked as playing.
			if( audioService == null || !isPlayingThisPlaylist() )
			{
				seekBar.setEnabled( false );
				seekBar.setProgress( 0 );
				updatePlayButtons( false );
				setCurrentTime( "0:00" );
				setTotalTime( "0:00" );
				setTitle( getString( R.string.no_track ) );
				stopBlink();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if( adapter != null )
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				seekBar.setEnabled( true );
				String title;

				// Without a track the bar stays enabled at 0 but the times and title are left as
				// they are.
				if( audioService.hasTrack() )
				{
					int dur = audioService.getDuration();
					seekBar.setMax( dur );

					// The now-playing text replaces the title only when no title is shown yet or
					// it reads no_track, so error text set earlier stays visible.
					if( titleView == null || statusText == null || statusText.equals( getString( R.string.no_track ) ) )
					{
						title = audioService.getNowPlayingText();
						setTitle( title );
					}

					int pos = audioService.getPosition();

					// -1 is an unknown position; the bar and text show 0.
					if( pos != -1 )
					{
						seekBar.setProgress( pos );
						title = TimeUtils.formatTime( pos );
					}
					else
					{
						seekBar.setProgress( 0 );
						title = "0:00";
					}
					setCurrentTime( title );

					int max = audioService.getDuration();

					String duration = "0:00";

					// An unknown duration of -1 is shown as 0:00.
					if( max != -1 )
					{
						duration = TimeUtils.formatTime( max );
					}

					setTotalTime( duration );

					// Starts the once-a-second updater while playing.
					if( audioService.isPlaying() )
					{
						seekBar.postDelayed( progressUpdater, 1000 );
					}
				}
				else
				{
					seekBar.setProgress( 0 );
				}

				seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public final void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
					{
						// Only user drags seek, and only while the service holds this playlist;
						// programmatic setProgress calls arrive with fromUser false.
						if( fromUser && audioService != null )
						{
							if( isPlayingThisPlaylist() )
							{
								audioService.seekTo( progress );
							}

							setCurrentTime( TimeUtils.formatTime( progress ) );
						}
					}

					@Override
					public final void onStartTrackingTouch( SeekBar seekBar )
					{

					}

					@Override
					public final void onStopTrackingTouch( SeekBar seekBar )
					{

					}
				} );

				// Button visibility follows the service's playing state.
				updatePlayButtons( audioService.isPlaying() );
			}
		}
	}

	/**
	 * Builds the controls, restores dialog, title and refresh state from a saved bundle, reads the
	 * auto-play track, then either asks the manager to load the playlist or builds it directly.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		localBroadcastManager = LocalBroadcastManager.getInstance( this );
		boolean wasShowingTrackInfo = false;
		this.setToolbarTitle( getTitleId() );
		// The controls live in a ViewStub inflated with the music_controls layout; if inflation
		// yields nothing the stub is hidden.
		ViewStub controls = ( ViewStub ) findViewById( R.id.music_controls );

		if( controls != null )
		{
			controls.setLayoutResource( R.layout.music_controls );
			// With NO_ID the inflated layout keeps the id from its own layout file.
			controls.setInflatedId( View.NO_ID );
			View inflated = controls.inflate();
			if( inflated == null )
			{
				controls.setVisibility( View.GONE );
			}
		}

		if( playButton == null )
		{
			playButton = ( ImageButton ) findViewById( R.id.play );
		}
		if( playButton != null )
		{
			playButton.setOnClickListener( this );
		}

		if( pauseButton == null )
		{
			pauseButton = ( ImageButton ) findViewById( R.id.pause );
		}
		if( pauseButton != null )
		{
			pauseButton.setOnClickListener( this );
		}

		ImageButton prevButton = ( ImageButton ) findViewById( R.id.prev );
		if( prevButton != null )
		{
			prevButton.setOnClickListener( this );
		}
		ImageButton nextButton = ( ImageButton ) findViewById( R.id.next );

		if( nextButton != null )
		{
			nextButton.setOnClickListener( this );
		}

		ImageButton indicatorShuffle = ( ImageButton ) findViewById( R.id.indicator_shuffle );
		if( indicatorShuffle != null )
		{
			indicatorShuffle.setOnClickListener( this );
		}

		ImageButton indicatorRepeat = ( ImageButton ) findViewById( R.id.indicator_repeat );
		if( indicatorRepeat != null )
		{
			indicatorRepeat.setOnClickListener( this );
		}

		// The list needs recycler in the layout; its absence would throw at setHasFixedSize.
		recyclerView = ( RecyclerView ) findViewById( R.id.recycler );
		recyclerView.setHasFixedSize( true );
		layoutManager = new LinearLayoutManager( this );
		recyclerView.setLayoutManager( layoutManager );

		// The default theme id is resolved once per instance.
		if( defaultTheme == -1 )
		{
			defaultTheme = AppResources.getDefaultThemeId( this );
		}

		// Keys mirror those written in onSaveInstanceState.
		if( savedInstanceState != null )
		{
			showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
			wasShowingTrackInfo = showingTrackInfo;

			// The stored uri keeps a stream's info from being fetched again after recreation.
			lastBadHtml = savedInstanceState.getString( "LastBad7Html" );

			trackInfoItem = savedInstanceState.getParcelable( "GettingTrackInfo" );

			// A pending track info request counts as showing track info.

			if( trackInfoItem != null )
			{
				wasShowingTrackInfo = true;
			}

			trackTitle = savedInstanceState.getString( "TrackInfoTitle" );

			trackAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
			trackArtist = savedInstanceState.getString( "TrackInfoArtist" );
			trackYear = savedInstanceState.getString( "TrackInfoYear" );
			shoutcastInfo = savedInstanceState.getString( "TrackInfoShoutcast" );
			trackDescription = savedInstanceState.getString( "TrackInfoDescription" );
			trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );

			statusText = savedInstanceState.getString( "StatusText" );

			if( statusText != null )
			{
				setTitle( statusText );
			}

			progressPending = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
			needRefresh = savedInstanceState.getBoolean( "NeedRefreshAction" );
			playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
		}

		Intent launchIntent = this.getIntent();

		if( launchIntent != null )
		{
			// -1 when the launcher sent no track to play.
			autoPlayTrack = launchIntent.getIntExtra( "AutoPlayTrack", -1 );
			launchIntent.getBooleanExtra( "fromNotification", false );
		}

		restartPlayback = false;

		// When the manager is already loading or expanding, as after recreation mid-load, no new
		// request is made; its broadcast will deliver the playlist.
		boolean playlistPending = isPlaylistLoadingOrExpanding();

		if( !playlistPending )
		{
			// isExpandable decides from the track types and files whether the manager must build
			// the playlist.
			playlistExpandable = Playlist.isExpandable( this, getTrackTypesId(), getTrackFilesId() );

			if( playlistExpandable )
			{
				// We have a playlist expander.
				needRefresh = true;

				// Try to load the playlist to start with; it is expanded if it cannot be loaded.
				long maxAge = ( !showingTrackInfo && !wasShowingTrackInfo ) ? 86400000L : 0L; // One day unless track info is shown.
				loadPlaylist( maxAge );
			}
			else
			{
				// A plain playlist is built synchronously from the four resource arrays with the
				// saved modes and owner class.
				Playlist.PlaylistExpander pex = new Playlist.PlaylistExpander( this );
				pex.path = getPlaylistFolder();
				Playlist.PlaylistExpander withTracks = pex.withTracks( this, getTrackFilesId()
								, getTrackTitlesId()
								, getTrackDescriptionsId()
								, getTrackTypesId() );

				withTracks.updatePolicy = Playlist.UpdatePolicy.AUTOMATIC;
				withTracks.playMode = this.getPlaylistMode();
				withTracks.repeatMode = this.getRepeatMode();
				withTracks.ownerClassName = this.getClass().getName();
				// The adapter gets the playlist immediately, which also handles auto play if the
				// service is already bound.
				playlist = withTracks.build();

				refreshAdapter();
			}
		}
		else
		{
			// On a fresh start the refresh flags are derived again; after recreation they came
			// from the bundle.
			if( savedInstanceState == null )
			{
				playlistExpandable = Playlist.isExpandable( this, getTrackTypesId(), getTrackFilesId() );
				needRefresh = playlistExpandable;
			}

			// Progress shows if the pending work is an expansion rather than a load.
			if( isPlaylistExpanding() )
			{
				showRefreshAction();
			}
		}

		// Volume keys now change the music stream.
		this.setVolumeControlStream( AudioManager.STREAM_MUSIC );

		AdHelper.loadAd( this, ( LinearLayout ) this.findViewById( R.id.contentAdLayout ) );

		WindowManager wm = ( WindowManager ) getSystemService( WINDOW_SERVICE );
		Display dspl = wm.getDefaultDisplay();

		if( dspl != null )
		{
			lastRotation = dspl.getRotation();
		}

		// Colors are derived from the theme until the toolbar swatch reports a color through
		// onToolbarSwatchReady.
		applyColors( -1 );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Code 50 is the write-settings screen opened by requestSettingsPermission.
		if( requestCode == 50 )
		{
			if( canWriteSettings() )
			{
				// With write-settings granted the flow continues to the storage permission step
				// using the stored code and position.
				if( pendingRequest != -1 && pendingType != -1 )
				{
					requestSoundPermission( pendingRequest, pendingType );
				}
			}
			else
			{
				pendingRequest = -1;
				pendingType = -1;
			}
		}

		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onClick( View view )
	{
		if( view != null )
		{
			int id = view.getId();

			if( id == R.id.play )
			{
				// Play does nothing without a bound service; it hands over this playlist and plays
				// its current index, or 0 without a playlist.
				if( audioService != null )
				{
					audioService.setPlaylist( playlist );
					audioService.resumePosition = 0;
					Intent playTrack = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
					playTrack.putExtra( "com.ixlerel.dev467279.app727491.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0 );
					playTrack.putExtra( "com.ixlerel.dev467279.app727491.extra.PLAYER_TYPE", 0 );
					this.startService( playTrack );
					getEventName();
					getActivityTitleForAnalytics();
				}
			}
			else if( id == R.id.pause )
			{
				if( audioService != null )
				{
					Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
					this.startService( intent );
				}
			}
			else if( id == R.id.stop )
			{
				if( audioService != null )
				{
					Intent intent = new Intent( audioService.getStopAction(),
							null,
							this,
							audioService.getClass() );
					this.startService( intent );
				}
			}
			else if( id == R.id.prev )
			{
				// While the service holds this playlist, previous and next are sent to it;
				// otherwise only the screen's selection moves and rows are redrawn, without
				// playing.
				if( isPlayingThisPlaylist() )
				{
					Intent intent = new Intent( audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass() );
					this.startService( intent );
				}
				else
				{
					if( playlist != null )
					{
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();

						if( adapter != null )
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
					}
				}
			}
			else if( id == R.id.next )
			{
				if( isPlayingThisPlaylist() )
				{
					Intent intent = new Intent( audioService.getNextAction(),
							null,
							this,
							audioService.getClass() );
					this.startService( intent );
				}
				else
				{
					if( playlist != null )
					{
						playlist.next( Playlist.AdvanceReason.MANUAL );
						RecyclerView.Adapter adapter = recyclerView.getAdapter();

						if( adapter != null )
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
					}
				}
			}
			else if( id == R.id.indicator_shuffle )
			{
				Playlist.PlayMode currentMode = getPlaylistMode();

				// The shuffle button toggles between SEQUENTIAL and SHUFFLE with a toast.
				if( currentMode == Playlist.PlayMode.SEQUENTIAL )
				{
					setPlaylistMode( Playlist.PlayMode.SHUFFLE,
							getString( R.string.audio_shuffle_is_on ) );
				}
				else
				{
					setPlaylistMode( Playlist.PlayMode.SEQUENTIAL,
							getString( R.string.audio_shuffle_is_off ) );
				}
			}
			else if( id == R.id.indicator_repeat )
			{
				Playlist.RepeatMode currentMode = getRepeatMode();

				// The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, each with
				// its toast.
				switch( currentMode )
				{
					case OFF:
					{
						setRepeatMode( Playlist.RepeatMode.ONE_TRACK,
								getString( R.string.repeating_current_song ) );
						break;
					}
					case ONE_TRACK:
					{
						setRepeatMode( Playlist.RepeatMode.ALL_TRACKS,
								getString( R.string.repeating_all_songs ) );
						break;
					}
					case ALL_TRACKS:
					{
						setRepeatMode( Playlist.RepeatMode.OFF,
								getString( R.string.repeat_is_off ) );
						break;
					}
					default:
				}
			}
		}
	}

	/**
	 * Runs the action picked from a row's context menu: the group id chooses the action and the
	 * item id is the row position.
	 */
	@Override
	public boolean onContextItemSelected( MenuItem item )
	{
		int itemId = item.getItemId();

		// Item id -1 is not a row position, so the base class handles it.
		if( itemId == -1 )
		{
			return super.onContextItemSelected( item );
		}

		int groupId = item.getGroupId();

		if( groupId == 6 )
		{
			if( playlist != null )
			{
				AudioItem audioItem = playlist.getItem( itemId );

				if( audioItem != null )
				{
					trackInfoItem = audioItem;
					// Dialog 3 shows progress, and its onPrepareDialog starts the fetch for
					// trackInfoItem.
					showDialog( 3 );
				}
			}

			return true;
		}

		switch( groupId )
		{
			case 1:
			{
				if( ringtoneAllowed )
				{
					// Write-settings is checked first; only when it is granted does the storage
					// permission step run.
					if( canWriteSettings() )
					{
						requestSoundPermission( 1, itemId );
					}
					else
					{
						requestSettingsPermission( 1, itemId );
					}
				}
				break;
			}
			case 2:
			{
				if( notificationAllowed )
				{
					if( canWriteSettings() )
					{
						requestSoundPermission( 2, itemId );
					}
					else
					{
						requestSettingsPermission( 2, itemId );
					}
				}
				break;
			}
			case 3:
			{
				if( alarmAllowed )
				{
					if( canWriteSettings() )
					{
						requestSoundPermission( 3, itemId );
					}
					else
					{
						requestSettingsPermission( 3, itemId );
					}
				}
				break;
			}
			case 4:
			{
				if( shareAllowed )
				{
					Intent share = null;

					if( playlist != null )
					{
						AudioItem audioItem = playlist.getItem( itemId );

						if( audioItem != null )
						{
							// The description is never empty when it reaches the subject check,
							// since describeItem wraps it in listening_to.
							String description = describeItem( audioItem );
							String subject = description.length() == 0
									? getString( R.string.listening_to, AppResources.getName( this, defaultTheme ) )
									: description;
							share = new Intent( "android.intent.action.SEND" );
							share.setType( "text/plain" );
							share.putExtra( "android.intent.extra.TEXT", subject );
						}
						else
						{
							Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
						}
					}
					else
					{
						Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
					}

					if( share != null )
					{
						startActivity( share );
					}
				}
				break;
			}
			case 11:
			{
				// Download the track and play it once it is cached.
				if( playlist != null )
				{
					AudioItem audioItem = playlist.getItem( itemId );

					if( audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream() )
					{
						// Each PendingIntent gets its own request code; with flags 0 a
						// PendingIntent whose intent equals an earlier one would otherwise be
						// returned with the earlier extras.
						int requestCode = RequestCodes.next();
						Playlist currentPlaylist = playlist;
						String title = audioItem.title;
						Intent play = new Intent( "com.ixlerel.dev467279.app727491.audio.action.PLAY", null, this, AudioService.class );
						play.putExtra( "com.ixlerel.dev467279.app727491.extra.TRACK_INDEX", itemId );
						play.putExtra( "com.ixlerel.dev467279.app727491.extra.PLAYER_TYPE", 0 );

						if( currentPlaylist != null )
						{
							play.putExtra( "com.ixlerel.dev467279.app727491.extra.PLAYLIST_ID", currentPlaylist.id );
						}

						play.putExtra( "com.ixlerel.dev467279.app727491.extra.PLAYLIST_MANAGER_PREFIX",
								getPlaylistManagerPrefix() );

						if( title != null && !title.isEmpty() )
						{
							play.putExtra( "com.ixlerel.dev467279.app727491.extra.TITLE", title );
						}

						// The play intent carries a PendingIntent that reloads this screen's
						// playlist, together with the playlist id and manager prefix.
						Intent load = createPlaylistLoadIntent();
						play.putExtra( "com.ixlerel.dev467279.app727491.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService( this, RequestCodes.next(), load, 0 ) );
						// The download starts playback through this PendingIntent once the file is
						// cached.
						PendingIntent autoplay = PendingIntent.getService( this, requestCode, play, 0 );

						if( autoplay != null )
						{
							// With a bound cache service the download is requested directly;
							// otherwise a DOWNLOAD intent with the same uri and autoplay data
							// starts the service.
							if( cacheService != null )
							{
								cacheService.download( audioItem.uri, false, true, autoplay );
							}
							else
							{
								Intent download = new Intent( "com.ixlerel.dev467279.app727491.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class );
								download.putExtra( "com.ixlerel.dev467279.app727491.extra.FROM_URI", audioItem.uri );
								download.putExtra( "com.ixlerel.dev467279.app727491.extra.AUTOPLAY", true );
								download.putExtra( "com.ixlerel.dev467279.app727491.extra.AUTOPLAY_INTENT", autoplay );
								startService( download );
							}

							getEventName();
							getActivityTitleForAnalytics();
						}
						else
						{
							Toast.makeText( this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG ).show();
						}
					}
				}
				break;
			}
			case 12:
			{
				if( playlist != null )
				{
					AudioItem audioItem = playlist.getItem( itemId );

					if( audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream() )
					{
						// Queue a download without autoplay, by intent when the cache service is
						// not bound.
						if( cacheService == null )
						{
							Intent download = new Intent( "com.ixlerel.dev467279.app727491.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class );
							download.putExtra( "com.ixlerel.dev467279.app727491.extra.FROM_URI", audioItem.uri );
							download.putExtra( "com.ixlerel.dev467279.app727491.extra.AUTOPLAY", false );
							startService( download );
						}
						else
						{
							cacheService.queueDownload( audioItem.uri );
						}
					}
				}
				break;
			}
			case 13:
			{
				// Cancelling needs the bound cache service; otherwise the entry does nothing.
				if( playlist != null && cacheService != null )
				{
					AudioItem audioItem = playlist.getItem( itemId );

					if( audioItem != null )
					{
						cacheService.cancelDownload( audioItem.uri );
					}
				}
				break;
			}
			case 14:
			case 15:
			{
				// Both play groups share the same action; they differ only in whether the row was
				// current when the menu opened.
				playTrack( itemId );
				getEventName();
				getActivityTitleForAnalytics();
				break;
			}
			case 16:
			{
				// Pause and stop check again that the row is still the service's current track,
				// since playback may have moved on after the menu was built.
				if( audioService != null && playlist != null
						&& playlist.isSame( audioService.getPlaylist() ) && playlist.isCurrent( itemId ) )
				{
					audioService.resumePosition = 0;
					audioService.setResumePlayback( false );
					startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
				}
				break;
			}
			case 17:
			{
				if( audioService != null && playlist != null
						&& playlist.isSame( audioService.getPlaylist() ) && playlist.isCurrent( itemId ) )
				{
					audioService.resumePosition = 0;
					audioService.setResumePlayback( false );
					startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
				}
				break;
			}
			case 18:
			{
				if( audioService != null && playlist != null )
				{
					boolean changed = false;

					// For the current track the player seeks to 0 and the stored position is
					// cleared; for other rows only the stored position is reset.
					if( playlist.isSame( audioService.getPlaylist() ) && playlist.isCurrent( itemId ) )
					{
						audioService.resumePosition = 0;
						audioService.setResumePlayback( false );
						audioService.seekTo( 0 );

						if( cacheService != null )
						{
							cacheService.setPlaybackPosition( playlist.getUri( itemId ), 0 );
						}

						changed = true;
					}
					else if( cacheService != null )
					{
						cacheService.setPlaybackPosition( playlist.getUri( itemId ), 0 );
						changed = true;
					}

					// Rows are redrawn when a stored position changed, so resume markers
					// disappear.
					if( changed )
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();

						if( adapter != null )
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case 19:
			{
				if( playlist != null )
				{
					AudioItem audioItem = playlist.getItem( itemId );

					if( audioItem != null )
					{
						// Deleting a download goes through a DELETE intent when the cache service
						// is not bound.
						if( cacheService == null )
						{
							Intent delete = new Intent( "com.ixlerel.dev467279.app727491.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class );
							delete.putExtra( "com.ixlerel.dev467279.app727491.extra.FROM_URI", audioItem.uri );
							startService( delete );
						}
						else
						{
							cacheService.deleteCached( audioItem.uri );
						}
					}
				}
				break;
			}
			default:
				return super.onContextItemSelected( item );
		}

		return true;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected boolean isParentReachable()
	{
		// Asks the shared checker whether the parent screen can be reached under the "material"
		// key.
		return s_parentChecker.isReachable( this, "material" );
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray( R.array.activity_000_classes );
	}

	@Override
	protected void setContentView()
	{
		setContentView( R.layout.audio_main );
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Adds the share action when enabled, keeps or removes the refresh item according to
	 * needRefresh, and applies refresh progress requested before the menu existed.
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate( R.menu.audio_list_options_menu, menu );

		if( showShareAction )
		{
			MenuItem shareMenuItem = menu.findItem( R.id.share );

			if( shareMenuItem != null )
			{
				shareMenuItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );

				if( shareMenuItem != null )
				{
					shareMenuItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
					shareMenuItem.setIcon( R.drawable.ic_share_black_24dp );
				}
			}
		}
		else
		{
			menu.removeItem( R.id.share );
		}

		// refreshItem is stored so showRefreshAction and hideRefreshAction can reach it later.
		if( needRefresh )
		{
			refreshItem = menu.findItem( R.id.refresh );
			if( progressPending )
			{
				showRefreshAction();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem( R.id.refresh );
		}

		// The base class receives the inflater and menu and adds its own items.
		return super.onCreateOptionsMenu( inflater, menu, false );
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdHelper.loadAd( this, ( LinearLayout ) this.findViewById( R.id.contentAdLayout ) );
	}

	/**
	 * The repeat items need a playlist; a handled item returns true, anything else goes to the
	 * base class.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean handled = false;

		switch( item.getItemId() )
		{
			case R.id.repeat_mode_off:
			{
				if( this.playlist != null )
				{
					setRepeatMode( Playlist.RepeatMode.OFF, null );
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single:
			{
				if( this.playlist != null )
				{
					setRepeatMode( Playlist.RepeatMode.ONE_TRACK, null );
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_all:
			{
				if( this.playlist != null )
				{
					setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, null );
					handled = true;
				}
				break;
			}
			case R.id.shuffle_mode_off:
			{
				setPlaylistMode( Playlist.PlayMode.SEQUENTIAL, null );
				handled = false;
				break;
			}
			case R.id.shuffle_mode_on:
			{
				setPlaylistMode( Playlist.PlayMode.SHUFFLE, null );
				handled = false;
				break;
			}
			case R.id.goto_current_track:
			{
				Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
				handled = true;
				break;
			}
			case R.id.share:
			{
				StringBuilder sb = new StringBuilder();

				// With a track loaded the share text is the now-playing text plus the uri of a
				// remote item; otherwise it describes the playlist's current item.
				if( audioService != null && audioService.hasTrack() )
				{
					String playingTitle = audioService.getNowPlayingText();

					if( playingTitle != null )
					{
						if( playingTitle.length() > 0 && !playingTitle.equals( this.getString( R.string.no_track ) ) )
						{
							sb.append( this.getString( R.string.listening_to, playingTitle ) );
						}
					}

					AudioItem actItem = audioService.getCurrentItem();

					if( actItem != null )
					{
						if( actItem.isRemote() )
						{
							if( sb.length() > 0 )
							{
								sb.append( " " );
							}

							sb.append( actItem.uri );
						}
					}
				}
				else
				{
					// Index -1 means nothing is selected, so nothing is appended.
					if( this.playlist != null )
					{
						int currentTrack = this.playlist.getCurrentIndex();
						if( currentTrack != -1 )
						{
							sb.append( describeItem( this.playlist.getCurrentItem() ) );
						}
					}
				}

				String shareText = sb.toString();
				String subject;
				// Empty text falls back to listening_to with the app name.
				if( shareText.length() == 0 )
				{
					subject = this.getString( R.string.listening_to,
							AppResources.getName( this, defaultTheme ) );
				}
				else
				{
					subject = shareText;
				}

				Intent share = new Intent( "android.intent.action.SEND" );
				share.setType( "text/plain" );
				share.putExtra( "android.intent.extra.TEXT", subject );
				this.startActivity( share );
				handled = true;
				break;
			}
			case R.id.stop:
			{
				if( audioService != null )
				{
					Intent stop = new Intent( this.audioService.getStopAction(),
							null,
							this,
							audioService.getClass() );
					this.startService( stop );
				}
				handled = true;
				break;
			}
			case R.id.refresh:
			{
				// The list position is saved first so the rebuilt playlist reopens at the same
				// rows.
				saveListPosition();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			}
			default:
			{
				handled = false;
				break;
			}
		}

		return handled || super.onOptionsItemSelected( item );
	}

	/**
	 * Collapses the refresh action view and drops any pending request to show progress.
	 */
	private void hideRefreshAction()
	{
		if( this.refreshItem != null )
		{
			MenuItemCompat.collapseActionView( this.refreshItem );
		}

		this.progressPending = false;
	}

	/**
	 * Without the menu item yet, progress is remembered in progressPending for onCreateOptionsMenu
	 * to apply.
	 */
	private void showRefreshAction()
	{
		if( this.refreshItem != null )
		{
			MenuItemCompat.expandActionView( this.refreshItem );
			this.progressPending = false;
		}
		else
		{
			this.progressPending = true;
		}
	}

	/**
	 * Dialog 2 shows track info from the track fields; dialog 3 is the progress shown while a
	 * fetch runs. Other ids go to the base class.
	 */
	@Override
	protected Dialog onCreateDialog( final int id )
	{
		Dialog dialog;

		switch( id )
		{
			case 2:
			{
				// The view is kept so onPrepareDialog and onSaveInstanceState can reach its fields
				// and scroll position.
				trackInfoView = LayoutInflater.from( this ).inflate( R.layout.audio_track_info, null );

				dialog = new AlertDialog.Builder( this ).setCancelable( true ).setView( trackInfoView ).setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick( DialogInterface dialog, int which )
					{
						// Clearing the flag stops onPrepareDialog refilling the dialog and is
						// saved with the state.
						showingTrackInfo = false;
					}
				} ).setOnCancelListener( new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel( DialogInterface dialog )
					{
						showingTrackInfo = false;
					}
				} ).create();

				break;

			}
			case 3:
			{
				ProgressDialog loadingProgress = new ProgressDialog( this );
				loadingProgress.setMessage( getString( R.string.getting_track_info ) );
				loadingProgress.setIndeterminate( true );
				loadingProgress.setOnCancelListener( new
						DialogInterface.OnCancelListener()
						{
							@Override
							public final void onCancel( DialogInterface dialog )
							{
								// Cancelling the progress stops the fetch and removes the dialog
								// so a later request builds it afresh.
								if( trackInfoTask != null )
								{
									trackInfoTask.cancel( true );
									trackInfoTask = null;
									trackInfoItem = null;
									removeDialog( 3 );
								}
							}
						} );
				dialog = loadingProgress;
				break;
			}
			default:
			{
				dialog = super.onCreateDialog( id );
				break;
			}
		}

		return dialog;
	}

	/**
	 * Fills dialog 2 from the track fields, and for dialog 3 starts the fetch that will later
	 * replace it with dialog 2.
	 */
	@Override
	protected void onPrepareDialog( int id, Dialog dialog )
	{
		super.onPrepareDialog( id, dialog );

		switch( id )
		{
			case 2:
			{
				// Filling is skipped unless the info is meant to be showing.
				if( showingTrackInfo )
				{
					if( trackInfoView != null )
					{
						TextView trackTitleView = ( TextView ) trackInfoView.findViewById( R.id.title_text );
						if( trackTitleView != null )
						{
							String title;

							// A missing or empty title shows track_has_no_title.
							if( trackTitle != null && trackTitle.length() > 0 )
							{
								title = trackTitle;
							}
							else
							{
								title = getString( R.string.track_has_no_title );
							}

							trackTitleView.setText( title );
						}

						View artistHeading = trackInfoView.findViewById( R.id.artist_heading );
						View artistLine = trackInfoView.findViewById( R.id.artist_line );
						TextView artistTextView = ( TextView ) trackInfoView.findViewById( R.id.artist_text );
						// Each section is a heading, a divider line and a text; all three are
						// shown with a value or hidden without one. Album, year, stream and
						// description follow the same pattern.
						if( trackArtist != null && trackArtist.length() > 0 )
						{
							if( artistHeading != null )
							{
								artistHeading.setVisibility( View.VISIBLE );
							}

							if( artistLine != null )
							{
								artistLine.setVisibility( View.VISIBLE );
							}

							if( artistTextView != null )
							{
								artistTextView.setText( trackArtist );
								artistTextView.setVisibility( View.VISIBLE );
							}
						}
						else
						{
							if( artistHeading != null )
							{
								artistHeading.setVisibility( View.GONE );
							}

							if( artistLine != null )
							{
								artistLine.setVisibility( View.GONE );
							}

							if( artistTextView != null )
							{
								artistTextView.setVisibility( View.GONE );
							}
						}

						View albumHeading = trackInfoView.findViewById( R.id.album_heading );
						View albumLine = trackInfoView.findViewById( R.id.album_line );
						TextView albumTextView = ( TextView ) trackInfoView.findViewById( R.id.album_text );
						if( trackAlbum != null && trackAlbum.length() > 0 )
						{
							if( albumHeading != null )
							{
								albumHeading.setVisibility( View.VISIBLE );
							}

							if( albumLine != null )
							{
								albumLine.setVisibility( View.VISIBLE );
							}

							if( albumTextView != null )
							{
								albumTextView.setText( trackAlbum );
								albumTextView.setVisibility( View.VISIBLE );
							}
						}
						else
						{
							if( albumHeading != null )
							{
								albumHeading.setVisibility( View.GONE );
							}

							if( albumLine != null )
							{
								albumLine.setVisibility( View.GONE );
							}

							if( albumTextView != null )
							{
								albumTextView.setVisibility( View.GONE );
							}
						}

						View yearHeading = trackInfoView.findViewById( R.id.year_heading );
						View yearLine = trackInfoView.findViewById( R.id.year_line );
						TextView yearTextView = ( TextView ) trackInfoView.findViewById( R.id.year_text );
						if( trackYear != null && trackYear.length() > 0 )
						{
							if( yearHeading != null )
							{
								yearHeading.setVisibility( View.VISIBLE );
							}

							if( yearLine != null )
							{
								yearLine.setVisibility( View.VISIBLE );
							}

							if( yearTextView != null )
							{
								yearTextView.setText( trackYear );
								yearTextView.setVisibility( View.VISIBLE );
							}
						}
						else
						{
							if( yearHeading != null )
							{
								yearHeading.setVisibility( View.GONE );
							}

							if( yearLine != null )
							{
								yearLine.setVisibility( View.GONE );
							}

							if( yearTextView != null )
							{
								yearTextView.setVisibility( View.GONE );
							}
						}

						View shoutcastHeading = trackInfoView.findViewById( R.id.shoutcast_heading );
						View shoutcastLine = trackInfoView.findViewById( R.id.shoutcast_line );
						TextView shoutcastTextView = ( TextView ) trackInfoView.findViewById( R.id.shoutcast_text );
						if( shoutcastInfo != null && shoutcastInfo.length() > 0 )
						{
							if( shoutcastHeading != null )
							{
								shoutcastHeading.setVisibility( View.VISIBLE );
							}

							if( shoutcastLine != null )
							{
								shoutcastLine.setVisibility( View.VISIBLE );
							}

							if( shoutcastTextView != null )
							{
								shoutcastTextView.setText( shoutcastInfo );
								shoutcastTextView.setVisibility( View.VISIBLE );
							}
						}
						else
						{
							if( shoutcastHeading != null )
							{
								shoutcastHeading.setVisibility( View.GONE );
							}

							if( shoutcastLine != null )
							{
								shoutcastLine.setVisibility( View.GONE );
							}

							if( shoutcastTextView != null )
							{
								shoutcastTextView.setVisibility( View.GONE );
							}
						}

						View descriptionHeading = trackInfoView.findViewById( R.id.description_heading );
						View descriptionLine = trackInfoView.findViewById( R.id.description_line );
						TextView descriptionTextView = ( TextView ) trackInfoView.findViewById( R.id.description_text );
						if( trackDescription != null && trackDescription.length() > 0 )
						{
							if( descriptionHeading != null )
							{
								descriptionHeading.setVisibility( View.VISIBLE );
							}

							if( descriptionLine != null )
							{
								descriptionLine.setVisibility( View.VISIBLE );
							}

							if( descriptionTextView != null )
							{
								descriptionTextView.setText( trackDescription );
								descriptionTextView.setVisibility( View.VISIBLE );

								// The scroll is posted so it runs after layout, when the text
								// height is known.
								final ScrollView scrollView = ( ScrollView ) trackInfoView.findViewById( R.id.scrollview );

								if( scrollView != null )
								{
									scrollView.post( new Runnable()
									{
										@Override
										public void run()
										{
											scrollView.scrollTo( 0, trackInfoScrollY );
										}
									} );
								}
							}
						}
						else
						{
							if( descriptionHeading != null )
							{
								descriptionHeading.setVisibility( View.GONE );
							}

							if( descriptionLine != null )
							{
								descriptionLine.setVisibility( View.GONE );
							}

							if( descriptionTextView != null )
							{
								descriptionTextView.setVisibility( View.GONE );
							}
						}
					}
				}

				break;
			}
			case 3:
			{

				// No item means nothing to fetch; that case is handled after the item branch.
				final AudioItem item = trackInfoItem;

				if( item != null )
				{
					if( item.type.isLiveStream() )
					{
						// A stream whose uri matches lastBadHtml skips the network and shows empty
						// info at once.
						if( !isNewHtml( item.uri ) )
						{
							showTrackInfo( item, TrackInfo.empty() );
							break;
						}

						trackInfoItem = item;

						// The live stream resolver reports to this screen's callback, which ends
						// in showTrackInfo.
						ItemResolver itemResolver = new ItemResolver( createTrackInfoCallback( item ) );
						trackInfoTask = itemResolver;
						itemResolver.execute( new String[]{ item.uri } );
					}
					else
					{
						trackInfoItem = item;

						DetailsCallback callback = createDetailsCallback( item );

						// Assets are read through a file descriptor; other items are read from
						// their uri by RemoteMetadataTask.
						if( item.isAsset() )
						{
							AssetMetadataTask metadataGrabber = new AssetMetadataTask( callback );
							trackInfoTask = metadataGrabber;

							try
							{
								String itemPath = item.uri;
								String playlistFolder = playlist.folder;

								// If a folder is specified then enclose the item path in it, otherwise leave the item path as it is.

								if( ( null == playlistFolder ) || "".equals( playlistFolder ) )
								{
								}
								else
								{
									// For example folder "tracks" and uri "a.mp3" open asset
									// "tracks/a.mp3"; an empty or null folder leaves the uri as it
									// is.
									itemPath = playlistFolder + "/" + itemPath;
								}

								// A missing asset ends in the IOException path: the info dialog with
								// the item's title and location alone.
								AssetFileDescriptor afd = getAssets().openFd( itemPath );
								metadataGrabber.execute( new AssetFileDescriptor[]{ afd } );
							}
							catch( IOException e )
							{
								// The fetch state is cleared before posting so the dialog treats
								// the request as finished.
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;

								if( handler != null )
								{
									handler.post( createNoDetailsRunnable( item ) );
								}
							}
						}
						else
						{
							// Non-asset tracks are read from their uri in the background and
							// reported to the same details callback.
							RemoteMetadataTask task = new RemoteMetadataTask( callback );
							trackInfoTask = task;
							task.execute( new String[]{ item.uri } );
						}
					}

					break;
				}

				// Without an item nothing is fetched: dialog 3 closes and an error toast appears.
				if( handler != null )
				{
					handler.post( createNoItemRunnable() );
				}

				break;
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		// Checks the submenu items matching the current shuffle and repeat modes each time the
		// menu opens.
		MenuItem shuffleModeItem = menu.findItem( R.id.shuffle_mode );

		if( shuffleModeItem != null )
		{
			SubMenu shuffleModeSubMenu = shuffleModeItem.getSubMenu();

			if( shuffleModeSubMenu != null )
			{
				Playlist.PlayMode shuffleMode = this.getPlaylistMode();
				MenuItem modeToSelect;

				if( shuffleMode == Playlist.PlayMode.SEQUENTIAL )
				{
					modeToSelect = shuffleModeSubMenu.findItem( R.id.shuffle_mode_off );
				}
				else
				{
					modeToSelect = shuffleModeSubMenu.findItem( R.id.shuffle_mode_on );
				}

				if( modeToSelect != null )
				{
					modeToSelect.setChecked( true );
				}
			}
		}

		MenuItem repeatModeItem = menu.findItem( R.id.repeat_mode );

		if( repeatModeItem != null )
		{
			SubMenu repeatModeSubMenu = repeatModeItem.getSubMenu();

			if( repeatModeSubMenu != null )
			{
				Playlist.RepeatMode repeatMode = this.getRepeatMode();
				MenuItem modeToSelect;

				// Any other repeat mode checks the OFF item.
				switch( repeatMode )
				{
					case OFF:
						modeToSelect = repeatModeSubMenu.findItem( R.id.repeat_mode_off );
						break;
					case ONE_TRACK:
						modeToSelect = repeatModeSubMenu.findItem( R.id.repeat_mode_single );
						break;
					case ALL_TRACKS:
						modeToSelect = repeatModeSubMenu.findItem( R.id.repeat_mode_all );
						break;
					default:
					{
						modeToSelect = repeatModeSubMenu.findItem( R.id.repeat_mode_off );
						break;
					}
				}

				if( modeToSelect != null )
				{
					modeToSelect.setChecked( true );
				}
			}
		}

		return super.onPrepareOptionsMenu( menu );
	}

	/**
	 * Codes 1 to 3 come from requestSoundPermission; the track position is taken from pendingType,
	 * stored before the prompt.
	 */
	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		switch( requestCode )
		{
			case 1:
			{
				// A refused or empty result sets nothing; the pending values are cleared below in
				// every case.
				if( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
				{
					// We have permission.
					setAsSound( pendingType, RingtoneManager.TYPE_RINGTONE );
				}
				break;
			}
			case 2:
			{
				if( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
				{
					// We have permission.
					setAsSound( pendingType, RingtoneManager.TYPE_NOTIFICATION );
				}
				break;
			}
			case 3:
			{
				if( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
				{
					// We have permission.
					setAsSound( pendingType, RingtoneManager.TYPE_ALARM );
				}
				break;
			}
			default:
				super.onRequestPermissionsResult( requestCode, permissions, grantResults );
				break;
		}

		pendingRequest = -1;
		pendingType = -1;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * On return to the screen an expandable playlist may be stale: EXPANDED status triggers
	 * another expansion, SAVED reloads with a one-day maximum age, other statuses do nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Check if the playlist needs to be reloaded.

		if( playlistExpandable )
		{
			AdHelper.refresh();

			PlaylistStatus playlistStatus = getPlaylistStatus();

			if( playlistStatus == PlaylistStatus.EXPANDED )
			{
				expandPlaylist();
			}
			else if( playlistStatus == PlaylistStatus.SAVED )
			{
				loadPlaylist( 86400000L );
			}
		}
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
	}

	/**
	 * Saves the dialog, title and refresh state read back in onCreate; the scroll offset is read
	 * from the view only while the info dialog shows.
	 */
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );

		if( trackInfoItem != null )
		{
			outState.putParcelable( "GettingTrackInfo", trackInfoItem );
		}
		
		outState.putString( "LastBad7Html", lastBadHtml );

		outState.putBoolean( "ShowingTrackInfo", showingTrackInfo );

		if( showingTrackInfo && trackInfoView != null )
		{
			View scrollView = trackInfoView.findViewById( R.id.scrollview );

			if( scrollView != null )
			{
				trackInfoScrollY = scrollView.getScrollY();

				outState.putInt( "TrackInfoScrollY", trackInfoScrollY );
			}
		}

		outState.putString( "TrackInfoTitle", trackTitle );

		outState.putString( "TrackInfoAlbum", trackAlbum );
		outState.putString( "TrackInfoArtist", trackArtist );
		outState.putString( "TrackInfoYear", trackYear );
		outState.putString( "TrackInfoShoutcast", shoutcastInfo );
		outState.putString( "TrackInfoDescription", trackDescription );

		outState.putBoolean( "StartProgressWhenActionReady", progressPending );
		outState.putBoolean( "NeedRefreshAction", needRefresh );
		outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );

		outState.putString( "StatusText", statusText );
	}

	/**
	 * Reads the player type, binds the audio service unless bound or binding, binds the cache
	 * service, registers the three receivers and refreshes the seek bar.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		playerType = PodcastPreferences.getPlayerType( this );

		// bindingPending keeps a second onStart from binding again before onServiceConnected
		// arrives.
		if( !serviceConnected && !bindingPending )
		{
			bindingPending = true;

			Intent bind = new Intent( "com.ixlerel.dev467279.app727491.audio.action.START", null, this, AudioService.class );
			bind.putExtra( "com.ixlerel.dev467279.app727491.extra.PLAYER_TYPE", 0 );
			bindService( bind, audioConnection, Context.BIND_AUTO_CREATE );
		}

		// The cache service is bound on every start and unbound in every onStop.
		bindService( new Intent( this, AudioCacheService.class ), cacheConnection, Context.BIND_AUTO_CREATE );

		// The null checks make each receiver register once per start; onStop unregisters them and
		// sets them back to null.
		if( audioServiceReceiver == null )
		{
			IntentFilter filter = new IntentFilter( "com.ixlerel.dev467279.app727491.broadcast.STATE_CHANGED" );
			filter.addAction( "com.ixlerel.dev467279.app727491.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			filter.addAction( "com.ixlerel.dev467279.app727491.broadcast.POSITION_CHANGED" );
			filter.addAction( "com.ixlerel.dev467279.app727491.broadcast.TRACK_CHANGED" );
			filter.addAction( "com.ixlerel.dev467279.app727491.broadcast.ERROR" );

			filter.addCategory( Intent.CATEGORY_DEFAULT );

			audioServiceReceiver = new AudioServiceReceiver();

			if( audioServiceReceiver != null )
			{
				localBroadcastManager.registerReceiver( audioServiceReceiver, filter );
			}
		}

		if( ringtoneReceiver == null )
		{
			IntentFilter filter = new IntentFilter( "com.ixlerel.dev467279.app727491.SetRingtoneService.RINGTONE_SET" );
			filter.addAction( "com.ixlerel.dev467279.app727491.SetRingtoneService.ERROR" );

			filter.addCategory( Intent.CATEGORY_DEFAULT );

			ringtoneReceiver = new SetRingtoneReceiver();

			if( ringtoneReceiver != null )
			{
				localBroadcastManager.registerReceiver( ringtoneReceiver, filter );
			}
		}

		if( playlistReceiver == null )
		{
			IntentFilter filter = new IntentFilter( getPlaylistManagerPrefix() + "broadcast.PLAYLIST_LOADED" );
			filter.addAction( getPlaylistManagerPrefix() + "broadcast.PLAYLIST_NOT_LOADED" );
			filter.addAction( getPlaylistManagerPrefix() + "broadcast.PLAYLIST_SAVED" );
			filter.addAction( getPlaylistManagerPrefix() + "broadcast.PLAYLIST_EXPANDED" );
			filter.addAction( getPlaylistManagerPrefix() + "broadcast.ERROR" );

			filter.addCategory( Intent.CATEGORY_DEFAULT );

			playlistReceiver = new PlaylistManagerReceiver();

			if( playlistReceiver != null )
			{
				localBroadcastManager.registerReceiver( playlistReceiver, filter );
			}
		}

		// Refreshes the controls before the service connects; onServiceConnected refreshes them
		// again.
		updateSeekBar();
	}

	/**
	 * Saves the playlist unless the manager is already busy, stops the cache scan, unbinds,
	 * unregisters receivers and drops cached views.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		// Save playlist if necessary.

		if( playlistExpandable && !isPlaylistSavingOrExpanding() )
		{
			// Saving is skipped while the manager is already saving or expanding, which would
			// write the file itself.
			savePlaylistState();
		}

		// Stop any pending scan.

		if( cacheSyncTask != null )
		{
			cacheSyncTask.cancel( true );
			cacheSyncTask = null;
		}

		// Unbinding without a check matches the unconditional bind in onStart.
		unbindService( cacheConnection );

		// The audio service is unbound only when connected, and both flags are reset so the next
		// onStart binds again.
		if( serviceConnected )
		{
			unbindService( audioConnection );
			serviceConnected = false;
			this.bindingPending = false;
		}

		if( audioServiceReceiver != null )
		{
			localBroadcastManager.unregisterReceiver( audioServiceReceiver );
			audioServiceReceiver = null;
		}

		if( ringtoneReceiver != null )
		{
			localBroadcastManager.unregisterReceiver( ringtoneReceiver );
			ringtoneReceiver = null;
		}

		if( playlistReceiver != null )
		{
			localBroadcastManager.unregisterReceiver( playlistReceiver );
			playlistReceiver = null;
		}

		// The cached views are dropped so the next use looks them up again.
		titleView = null;
		seekBar = null;

		hideRefreshAction();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retaining = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Called when the activity is about to be destroyed.
	 */
	@Override
	public void onDestroy()
	{
		// A running fetch is cancelled so its callback does not reach a destroyed activity.
		if( trackInfoTask != null )
		{
			trackInfoTask.cancel( true );
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Every pause stores the list position, so a recreated screen reopens at the same rows.
		saveListPosition();

		retaining = false;
	}

	/**
	 * Brings the cache states of the playlist's tracks in line with the cached files and the player state.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		/**
		 * Runs off the UI thread over the screen's playlist, stopping early when cancelled, and
		 * returns whether any cache entry changed.
		 */
		@Override
		protected final Object doInBackground( Object[] params )
		{
			boolean changed = false;

			// Without a playlist or bound cache service nothing is checked and false is returned.
			if( playlist != null && cacheService != null )
			{
				boolean storageAvailable = DeviceState.isStorageAvailable();
				boolean networkAvailable = DeviceState.isNetworkAvailable();

				if( audioService != null )
				{
					// When the service holds another playlist, current is AudioItem.empty() and
					// playingThis is false, so the player-state updates below are skipped.
					boolean playingThis = playlist.isSame( audioService.getPlaylist() );
					AudioItem current = playingThis ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();

					for( int i = 0; i < count && !isCancelled(); i++ )
					{
						AudioItem track = playlist.getItem( i );

						if( track != null )
						{
							String uri = track.uri;
							boolean isCurrent = track.isSame( current );

							if( cacheService.contains( uri ) )
							{
								CacheItem cached = cacheService.getCacheItem( uri );

								// A track marked cached loses the mark if storage is unavailable
								// or its file is gone.
								if( cached.cached )
								{
									if( !( storageAvailable && isCachedFileAvailable( cached.fileName ) ) )
									{
										cacheService.setCached( uri, false );
										changed = true;
									}
								}
								else if( cached.status == CacheItem.Status.DOWNLOADED )
								{
									// A downloaded track without the cached mark gets it when its
									// file exists; otherwise its status returns to NONE.
									if( storageAvailable && isCachedFileAvailable( cached.fileName ) )
									{
										cacheService.setCached( uri, true );
									}
									else
									{
										cacheService.setStatus( uri, CacheItem.Status.NONE );
									}

									changed = true;
								}

								CacheItem.Status status = cached.status;

								// Queued downloads are queued again when the network is up, if the
								// track can still be cached.
								if( networkAvailable && status == CacheItem.Status.QUEUED )
								{
									if( track.isCacheable() && !track.type.isLiveStream() )
									{
										cacheService.queueDownload( track.uri );
									}
								}
								else if( ( status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING ) && ( !playingThis || !isCurrent ) )
								{
									// A PLAYING or STREAMING status left on a track that is no
									// longer current becomes STOPPED.
									cacheService.setStatus( uri, CacheItem.Status.STOPPED );
									changed = true;
								}
							}

							// The current track's status follows the player: STREAMING or PLAYING
							// while playing, PAUSED while paused.
							if( playingThis && isCurrent )
							{
								if( audioService.isPlaying() )
								{
									if( audioService.isStreaming() )
									{
										cacheService.setStatus( uri, CacheItem.Status.STREAMING );
									}
									else
									{
										cacheService.setStatus( uri, CacheItem.Status.PLAYING );
									}

									changed = true;
								}
								else if( audioService.isPaused() )
								{
									cacheService.setStatus( uri, CacheItem.Status.PAUSED );
									changed = true;
								}
							}
						}
					}
				}
				else
				{
					// Without the audio service only the cached files are reconciled; player
					// statuses are left as they are.
					int count = playlist.size();

					for( int i = 0; i < count && !isCancelled(); i++ )
					{
						AudioItem track = playlist.getItem( i );

						if( track != null )
						{
							String uri = track.uri;

							if( cacheService.contains( uri ) )
							{
								CacheItem cached = cacheService.getCacheItem( uri );

								// A cached track whose file is present is skipped without counting
								// as a change.
								if( cached.cached )
								{
									if( storageAvailable && isCachedFileAvailable( cached.fileName ) )
									{
										continue;
									}

									cacheService.setCached( uri, false );
								}
								else
								{
									// Entries neither cached nor DOWNLOADED are left alone.
									if( cached.status != CacheItem.Status.DOWNLOADED )
									{
										continue;
									}

									if( storageAvailable && isCachedFileAvailable( cached.fileName ) )
									{
										cacheService.setCached( uri, true );
									}
									else
									{
										cacheService.setStatus( uri, CacheItem.Status.NONE );
									}
								}

								changed = true;
							}
						}
					}
				}
			}

			return changed;
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute( Object result )
		{
			Boolean changed = ( Boolean ) result;

			// Rows are redrawn only when the scan changed something and was not cancelled.
			if( !isCancelled() && changed && recyclerView != null )
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if( adapter != null )
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
