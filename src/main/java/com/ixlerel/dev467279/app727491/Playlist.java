/*
 * Holds an ordered track list with a current index, which the navigation methods move under the
 * repeat and play modes, plus a set of public metadata fields. PlaylistExpander gathers tracks
 * from resource arrays and M3U lists into its own list, and build() turns that list into a
 * Playlist, copying the METADATA fields by reflection. PlaylistLoader turns a Playlist into JSON
 * in a private file and back, and open() must succeed before read(). The static appContext is
 * shared by all of them: every Context-taking entry point refreshes it, and asset lists are read
 * through it later.
 */
package com.ixlerel.dev467279.app727491;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.webkit.URLUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The tracks of one player screen, with the current index and the repeat and play modes. Its id
 * is its path (for example "Audioplayer_1588900126_56b6878a33/playlist_2"), which is also the
 * asset folder of its tracks. PlaylistExpander builds one from the track arrays; PlaylistLoader
 * reads and writes it as JSON in the app's files directory.
 */
public class Playlist
{
	public enum RepeatMode
	{
		OFF, ONE_TRACK, ALL_TRACKS
	}

	public enum PlayMode
	{
		SEQUENTIAL, SHUFFLE
	}

	public enum UpdatePolicy
	{
		MANUAL, AUTOMATIC
	}

	public enum AdvanceReason
	{
		MANUAL, COMPLETED
	}

	/**
	 * The metadata fields that Playlist and PlaylistExpander both hold. Each playlist manager copies
	 * four of them from the source playlist into its expander; build() carries all of them over and
	 * the JSON file keeps them. timestamp is the time the playlist was last saved.
	 */
	private static final String[] METADATA = { "sourceFile", "sourceDir", "sourceType", "sourceLength",
	                                           "filter", "sort", "tag",
	                                           "timestamp", "expiry", "description", "resolution",
	                                           "soundStorageMode", "accessToken", "soundsUri", "format",
	                                           "artist", "album", "artwork", "genre",
	                                           "author", "category",
	                                           "creator", "info", "annotation", "image",
	                                           "coverArt" };

	/**
	 * The application context that the Context-taking entry points received. An expander built from
	 * (id, name) has no Context of its own, and reads asset M3U lists through this one.
	 */
	private static volatile Context appContext;
	/**
	 * Created lazily by prepare(), which is synchronized so that threads calling it at the same
	 * time share one instance.
	 */
	private static Random random;

	public String id;
	public String name;
	public String folder;
	public RepeatMode repeatMode = RepeatMode.OFF;
	public PlayMode playMode = PlayMode.SEQUENTIAL;
	/**
	 * toJson does not write this field, so a playlist read back from its file always starts as
	 * Stopped.
	 */
	public AudioService.State playerState = AudioService.State.Stopped;

	public String sourceFile, sourceDir, sourceType;
	public long sourceLength;
	public String filter, sort, tag;
	public long timestamp, expiry;
	public String description, resolution;
	public String soundStorageMode, accessToken, soundsUri, format;
	public String artist, album, artwork, genre;
	public String author, category;
	public String creator, info, annotation, image;
	public String coverArt;

	/**
	 * Every index in this class, currentIndex included, refers to this list.
	 */
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * -1 means no current track. Otherwise the value stays within 0 to size() - 1, because
	 * setCurrentIndex, previous, next and shuffle only ever store valid positions.
	 */
	private int currentIndex = -1;

	/**
	 * Package-private, so code outside this package gets a Playlist only through build() or
	 * PlaylistLoader.read().
	 */
	Playlist()
	{
	}

	private static void remember( Context context )
	{
		if( context != null )
		{
			// Keeps the application context when the given context has one, else the context
			// itself. A null context leaves the previous value in place.
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	/**
	 * Makes the random source that shuffle uses, once, and returns it.
	 */
	static synchronized Random prepare()
	{
		if( random == null )
		{
			random = new Random();
		}

		return random;
	}

	/**
	 * True when any entry of the track arrays is a "playlist" (an M3U list that expanding turns into
	 * its tracks).
	 */
	public static boolean isExpandable( Context context, int trackTypesArrayId, int trackFilesArrayId )
	{
		remember( context );
		Resources resources = context.getResources();
		String[] types = resources.getStringArray( trackTypesArrayId );
		String[] files = resources.getStringArray( trackFilesArrayId );

		// Walks only as far as the shorter array. Types are matched after trimming and ignoring
		// case, so " Playlist " counts, but an entry with an empty file does not.
		for( int i = 0; i < types.length && i < files.length; i++ )
		{
			if( "playlist".equalsIgnoreCase( types[ i ].trim() ) && !TextUtils.isEmpty( files[ i ] ) )
			{
				return true;
			}
		}

		return false;
	}

	public int size()
	{
		return items.size();
	}

	public AudioItem getItem( int index )
	{
		// Out-of-range indexes, including -1, give null rather than throwing.
		return isValidIndex( index ) ? items.get( index ) : null;
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	// An index out of range leaves no current track (-1).
	public void setCurrentIndex( int index )
	{
		currentIndex = isValidIndex( index ) ? index : -1;
	}

	public AudioItem getCurrentItem()
	{
		return getItem( currentIndex );
	}

	public boolean isValidIndex( int index )
	{
		return index >= 0 && index < items.size();
	}

	public boolean isCurrent( int index )
	{
		// This is false when there is no current track.
		return isValidIndex( index ) && index == currentIndex;
	}

	public String getUri( int index )
	{
		AudioItem item = getItem( index );
		return item != null ? item.uri : null;
	}

	// Same uri and type.
	public int indexOf( AudioItem item )
	{
		// The first matching position is returned, so later duplicates are never found; the result
		// is -1 when nothing matches.
		for( int i = 0; i < items.size(); i++ )
		{
			if( items.get( i ).isSame( item ) )
			{
				return i;
			}
		}

		return -1;
	}

	public int indexOfUri( String uri )
	{
		for( int i = 0; i < items.size(); i++ )
		{
			// TextUtils.equals treats two nulls as equal, so a null uri finds the first track that
			// has none.
			if( TextUtils.equals( items.get( i ).uri, uri ) )
			{
				return i;
			}
		}

		return -1;
	}

	public boolean isSame( Playlist other )
	{
		// Only the ids are compared, so two playlists with the same id but different tracks still
		// count as the same here.
		return other != null && TextUtils.equals( id, other.id );
	}

	/**
	 * True for the same playlist (same id) holding the same tracks in the same order, so that its
	 * indexes mean the same tracks.
	 */
	public boolean matches( Object other )
	{
		// instanceof is false for null, so a null argument gives false.
		return other instanceof Playlist && isSame( ( Playlist ) other ) && hasSameTracks( ( Playlist ) other );
	}

	public boolean hasSameTracks( Playlist other )
	{
		// Equal sizes make other.getItem(i) non-null inside the loop; the comparison depends on
		// order.
		if( other == null || other.size() != size() )
		{
			return false;
		}

		for( int i = 0; i < items.size(); i++ )
		{
			if( !items.get( i ).isSame( other.getItem( i ) ) )
			{
				return false;
			}
		}

		return true;
	}

	// The current track stays current at its new place.
	public void shuffle()
	{
		// The current item is taken before the shuffle, because afterwards currentIndex would
		// point at whatever track lands there.
		AudioItem current = getCurrentItem();
		Collections.shuffle( items, prepare() );

		if( current != null )
		{
			// This finds the same track again at its new position. With no current track, the
			// index stays -1.
			currentIndex = items.indexOf( current );
		}
	}

	public void previous()
	{
		if( !items.isEmpty() )
		{
			// Wraps around: from index 0, or from no current track (-1), it moves to the last
			// track. With 4 tracks, 0 goes to 3.
			currentIndex = currentIndex <= 0 ? items.size() - 1 : currentIndex - 1;
		}
	}

	/**
	 * MANUAL always moves on, from the last track to the first. COMPLETED (the track played to its
	 * end) keeps the track for ONE_TRACK, wraps for ALL_TRACKS, and with repeat OFF stops at the
	 * last track: false, index unchanged. Returns true whenever there is a track to play.
	 */
	public boolean next( AdvanceReason reason )
	{
		int count = items.size();

		if( count == 0 )
		{
			return false;
		}

		if( reason == AdvanceReason.COMPLETED )
		{
			// isValidIndex covers the case of no current track: with -1 and ONE_TRACK, control
			// falls through and starts at track 0 instead of returning true with nothing to
			// repeat.
			if( repeatMode == RepeatMode.ONE_TRACK && isValidIndex( currentIndex ) )
			{
				return true;
			}

			// With 3 tracks and currentIndex 2, repeat OFF returns false here, while ALL_TRACKS
			// goes on to (2 + 1) % 3 = 0.
			if( currentIndex >= count - 1 && repeatMode != RepeatMode.ALL_TRACKS )
			{
				return false;
			}
		}

		// From -1 this gives 0, so the first call starts the list. MANUAL reaches this line in
		// every mode, which is how it wraps past the last track.
		currentIndex = ( currentIndex + 1 ) % count;
		return true;
	}

	/**
	 * from and to must both declare every METADATA name as a public field of matching type. A
	 * missing field surfaces as an IllegalStateException that wraps the reflection error.
	 */
	private static void copyMetadata( Object from, Object to )
	{
		try
		{
			for( String field : METADATA )
			{
				to.getClass().getField( field ).set( to, from.getClass().getField( field ).get( from ) );
			}
		}
		catch( ReflectiveOperationException e )
		{
			throw new IllegalStateException( e );
		}
	}

	private JSONObject toJson() throws JSONException, ReflectiveOperationException
	{
		// JSONObject.put with a null value removes the key, so null fields are left out of the
		// file and fromJson reads them back as null. The modes and track types are stored by enum
		// name, and tracks keep their list order.
		JSONObject json = new JSONObject();
		json.put( "id", id );
		json.put( "name", name );
		json.put( "folder", folder );
		json.put( "repeatMode", repeatMode.name() );
		json.put( "playMode", playMode.name() );
		json.put( "currentIndex", currentIndex );

		for( String field : METADATA )
		{
			// Field.get boxes the long fields, so they are written as numbers.
			json.put( field, Playlist.class.getField( field ).get( this ) );
		}

		JSONArray tracks = new JSONArray();

		for( AudioItem item : items )
		{
			JSONObject track = new JSONObject();
			track.put( "uri", item.uri );
			track.put( "location", item.location );
			track.put( "title", item.title );
			track.put( "description", item.description );
			track.put( "album", item.album );
			track.put( "artist", item.artist );
			track.put( "year", item.year );
			track.put( "type", item.type.name() );
			tracks.put( track );
		}

		json.put( "tracks", tracks );
		return json;
	}

	private static Playlist fromJson( JSONObject json ) throws JSONException, ReflectiveOperationException
	{
		// repeatMode, playMode, tracks, and each track's uri and type are required. A missing key
		// throws JSONException and an unknown enum name throws IllegalArgumentException, and
		// read() turns both into IOException.
		Playlist playlist = new Playlist();
		playlist.id = json.optString( "id", null );
		playlist.name = json.optString( "name", null );
		playlist.folder = json.optString( "folder", null );
		playlist.repeatMode = RepeatMode.valueOf( json.getString( "repeatMode" ) );
		playlist.playMode = PlayMode.valueOf( json.getString( "playMode" ) );

		for( String name : METADATA )
		{
			Field field = Playlist.class.getField( name );

			// Long fields become 0 when absent; the others become null.
			if( field.getType() == long.class )
			{
				field.setLong( playlist, json.optLong( name ) );
			}
			else
			{
				field.set( playlist, json.optString( name, null ) );
			}
		}

		JSONArray tracks = json.getJSONArray( "tracks" );

		for( int i = 0; i < tracks.length(); i++ )
		{
			JSONObject track = tracks.getJSONObject( i );
			AudioItem item = new AudioItem( track.getString( "uri" ), track.optString( "location", null ),
			                                track.optString( "title", null ), track.optString( "description", null ),
			                                AudioItem.Type.valueOf( track.getString( "type" ) ) );
			item.album = track.optString( "album", null );
			item.artist = track.optString( "artist", null );
			item.year = track.optString( "year", null );
			playlist.items.add( item );
		}

		// This is set only after all tracks are added, because setCurrentIndex checks the index
		// against the list size. A saved index past the end becomes -1.
		playlist.setCurrentIndex( json.optInt( "currentIndex", -1 ) );
		return playlist;
	}

	/**
	 * Builds a playlist from parallel track arrays (files, titles, descriptions, types). A
	 * "playlist" entry (an M3U list: an asset inside the folder, or an http URL) becomes the tracks
	 * it lists, titled by its #EXTINF lines. build() gives null when an entry could not be expanded
	 * or the expander was cancelled.
	 */
	public static class PlaylistExpander
	{
		/**
		 * The id and asset folder of a new playlist; build() uses it only when the (id, name)
		 * constructor left id null, and folder() uses it only when folder is null.
		 */
		public String path;
		public UpdatePolicy updatePolicy = UpdatePolicy.MANUAL;
		public PlayMode playMode = PlayMode.SEQUENTIAL;
		public RepeatMode repeatMode = RepeatMode.OFF;
		public String ownerClassName;
		public String folder;

		public String sourceFile, sourceDir, sourceType;
		public long sourceLength;
		public String filter, sort, tag;
		public long timestamp, expiry;
		public String description, resolution;
		public String soundStorageMode, accessToken, soundsUri, format;
		public String artist, album, artwork, genre;
		public String author, category;
		public String creator, info, annotation, image;
		public String coverArt;

		/**
		 * Only the (id, name) constructor sets this, and build() prefers it over path.
		 */
		private String id;
		private String name;
		private final List<AudioItem> items = new ArrayList<AudioItem>();
		/**
		 * These flags are volatile so that another thread sees cancel() and the progress flags
		 * while expand() runs.
		 */
		private volatile boolean started;
		private volatile boolean running;
		private volatile boolean cancelled;
		/**
		 * Set when any entry throws; build() then gives null, even though items may hold the
		 * entries read before the failure.
		 */
		private boolean failed;

		/**
		 * For a new playlist: set path (its id and folder) and the modes before build().
		 */
		public PlaylistExpander( Context context )
		{
			remember( context );
		}

		/**
		 * For expanding an existing playlist again: it keeps the id, the name and, since the id is
		 * the path, the folder.
		 */
		public PlaylistExpander( String id, String name )
		{
			this.id = id;
			this.name = name;
			this.folder = id;
		}

		public PlaylistExpander withTracks( Context context, int filesArrayId, int titlesArrayId, int descriptionsArrayId, int typesArrayId )
		{
			// The arguments come in the order files, titles, descriptions, types, unlike
			// isExpandable, which takes types first.
			remember( context );
			Resources resources = context.getResources();
			return expand( resources.getStringArray( filesArrayId ), resources.getStringArray( titlesArrayId ),
			               resources.getStringArray( descriptionsArrayId ), resources.getStringArray( typesArrayId ) );
		}

		public PlaylistExpander expand( String[] files, String[] titles, String[] descriptions, String[] types )
		{
			// Exceptions are caught here, not thrown, so a caller learns of a failure only through
			// build() returning null. Calling expand again appends to the same items.
			started = true;
			running = true;

			try
			{
				// cancelled is checked before each entry, and the first exception ends the loop.
				for( int i = 0; i < files.length && !cancelled; i++ )
				{
					// A missing or empty type reads as "", which makes valueOf throw
					// IllegalArgumentException and marks the expander failed. Types are trimmed
					// and upper-cased, so "playlist" means PLAYLIST.
					AudioItem.Type type = AudioItem.Type.valueOf( at( types, i ).trim().toUpperCase( Locale.US ) );

					if( type == AudioItem.Type.PLAYLIST )
					{
						// The entry's description goes to every track that the list yields; the
						// entry's title is not used.
						readM3u( files[ i ], at( descriptions, i ) );
					}
					else
					{
						// location stays null here; build() fills it in.
						items.add( new AudioItem( files[ i ], null, titleOf( at( titles, i ), files[ i ] ), at( descriptions, i ), type ) );
					}
				}
			}
			catch( IOException | RuntimeException e )
			{
				e.printStackTrace();
				failed = true;
			}
			finally
			{
				running = false;
			}

			return this;
		}

		private static String at( String[] values, int index )
		{
			// A null array or a short array gives "" instead of throwing.
			return values != null && index < values.length ? values[ index ] : "";
		}

		private static String titleOf( String title, String uri )
		{
			// Falls back to the last path segment: "music/song.mp3" gives "song.mp3", and a uri
			// with no '/' is kept whole because lastIndexOf gives -1.
			return !TextUtils.isEmpty( title ) ? title : uri.substring( uri.lastIndexOf( '/' ) + 1 );
		}

		private String folder()
		{
			// An explicitly set folder wins over path.
			return folder != null ? folder : path;
		}

		/**
		 * Entries of an asset list are assets relative to the list's own directory; entries of a
		 * remote list are URLs, relative ones resolved against the list's URL.
		 */
		private void readM3u( String file, String description ) throws IOException
		{
			boolean remote = URLUtil.isNetworkUrl( file );
			HttpURLConnection connection = null;
			InputStream in;

			if( remote )
			{
				connection = ( HttpURLConnection ) new URL( file ).openConnection();
				connection.setConnectTimeout( 15000 );
				connection.setReadTimeout( 15000 );

				int code = connection.getResponseCode();

				// Any status other than 200 fails the list, including other 2xx codes. The
				// connection is closed here because the finally block below has not been reached
				// yet.
				if( code != HttpURLConnection.HTTP_OK )
				{
					connection.disconnect();
					throw new IOException( "HTTP " + code + " for " + file );
				}

				in = connection.getInputStream();
			}
			else
			{
				// appContext is still null if no Context-taking entry point has run yet.
				if( appContext == null )
				{
					throw new IOException( "No context to read the asset " + file );
				}

				in = appContext.getAssets().open( folder() + "/" + file );
			}

			// Keeps everything up to the last '/': "lists/a.m3u" gives "lists/" and "a.m3u" gives
			// "". Entries of an asset list are prefixed with this, so they stay relative to the
			// folder.
			String directory = file.substring( 0, file.lastIndexOf( '/' ) + 1 );

			try
			{
				BufferedReader reader = new BufferedReader( new InputStreamReader( in, "UTF-8" ) );
				String title = null;
				String line;

				// cancelled is checked before each line.
				while( !cancelled && ( line = reader.readLine() ) != null )
				{
					line = line.trim();

					if( line.startsWith( "#EXTINF:" ) )
					{
						// An #EXTINF title applies only to the next entry: "#EXTINF:123,Song"
						// gives "Song". A line with no comma leaves the title null, so the file
						// name is used instead.
						int comma = line.indexOf( ',' );
						title = comma >= 0 ? line.substring( comma + 1 ).trim() : null;
					}
					else if( line.length() > 0 && !line.startsWith( "#" ) )
					{
						boolean url = URLUtil.isNetworkUrl( line );
						// There are three cases. A relative entry of a remote list is resolved
						// against the list's URL, an absolute URL is kept as it is, and an
						// asset-list entry gets the list's directory prefix.
						String uri = remote && !url ? new URL( new URL( file ), line ).toString() : ( url ? line : directory + line );
						// Entries of a remote list and absolute URLs become REMOTE; everything
						// else becomes ASSET.
						items.add( new AudioItem( uri, null, titleOf( title, uri ), description, remote || url ? AudioItem.Type.REMOTE : AudioItem.Type.ASSET ) );
						// The title is reset so that it is not carried to the following entry.
						title = null;
					}
				}
			}
			finally
			{
				in.close();

				if( connection != null )
				{
					connection.disconnect();
				}
			}
		}

		public Playlist build()
		{
			// A failed or cancelled expansion gives null, even when some tracks were gathered.
			if( cancelled || failed )
			{
				return null;
			}

			Playlist playlist = new Playlist();
			playlist.id = id != null ? id : path;
			playlist.folder = folder();
			// Without a name, the last segment of the id is used: "a/playlist_2" gives
			// "playlist_2", and an id with no '/' is kept whole.
			playlist.name = name != null ? name
			                : playlist.id != null ? playlist.id.substring( playlist.id.lastIndexOf( '/' ) + 1 ) : null;
			playlist.repeatMode = repeatMode;
			playlist.playMode = playMode;
			// The METADATA fields are copied after the fields set explicitly above.
			copyMetadata( this, playlist );

			for( AudioItem item : items )
			{
				// Asset tracks get the location folder + "/" + uri, so folder "p" and uri
				// "lists/b.mp3" give "p/lists/b.mp3"; other types keep their uri. The playlist
				// receives the expander's own AudioItem objects, so this also sets location on the
				// expander's items.
				item.location = item.isAsset() ? playlist.folder + "/" + item.uri : item.uri;
				playlist.items.add( item );
			}

			return playlist;
		}

		public void cancel()
		{
			// The flag is checked between entries and between M3U lines, so the entry or line
			// being handled finishes first.
			cancelled = true;
		}

		public boolean isCancelled()
		{
			return cancelled;
		}

		// Once expanding has begun.
		public boolean isStarted()
		{
			return started;
		}

		// While expand() is working through the entries.
		public boolean isRunning()
		{
			return running;
		}
	}

	/**
	 * Reads and writes a playlist as JSON in the app's files directory. open reads the file and its
	 * save time (timestamp), read gives the playlist; save writes the playlist it was made with,
	 * stamped with the current time. Setting state to CANCELLED stops a read in progress.
	 */
	public static class PlaylistLoader
	{
		public enum LoadState
		{
			IDLE, READING, WRITING, DONE, FAILED, CANCELLED
		}

		/**
		 * Volatile so that a CANCELLED set from another thread is seen by the read loop in open().
		 */
		public volatile LoadState state = LoadState.IDLE;
		/**
		 * The save time in milliseconds: open() reads it from the file, and save() sets it to the
		 * time of the write.
		 */
		public long timestamp;
		/**
		 * Only the (Playlist) constructor sets this, and save() requires it.
		 */
		private Playlist playlist;
		/**
		 * The parsed file, kept from open() for read().
		 */
		private JSONObject json;

		public PlaylistLoader()
		{
		}

		public PlaylistLoader( Playlist playlist )
		{
			this.playlist = playlist;
		}

		// A cancel that came in meanwhile is kept.
		private void finish( LoadState end )
		{
			// A CANCELLED state is never overwritten by DONE or FAILED.
			if( state != LoadState.CANCELLED )
			{
				state = end;
			}
		}

		/**
		 * Throws FileNotFoundException (from openFileInput) for a missing file, and IOException for
		 * one that cannot be read or is not a playlist file.
		 */
		public void open( Context context, String fileName ) throws IOException
		{
			remember( context );
			// READING is set before anything is read, so a cancel made before this call is
			// overwritten and has no effect on it.
			state = LoadState.READING;

			try
			{
				StringBuilder text = new StringBuilder();
				InputStreamReader reader = new InputStreamReader( context.openFileInput( fileName ), "UTF-8" );

				try
				{
					char[] buffer = new char[ 4096 ];
					int count;

					// Cancellation is checked between chunks of 4096 characters.
					while( !isCancelled() && ( count = reader.read( buffer ) ) != -1 )
					{
						text.append( buffer, 0, count );
					}
				}
				finally
				{
					reader.close();
				}

				// A cancelled read returns without parsing and without an exception, leaving json
				// unchanged and the state at CANCELLED.
				if( isCancelled() )
				{
					return;
				}

				json = new JSONObject( text.toString() );
				// A file with no timestamp key counts as not a playlist file, because getLong
				// throws JSONException.
				timestamp = json.getLong( "timestamp" );
				finish( LoadState.DONE );
			}
			catch( IOException e )
			{
				finish( LoadState.FAILED );
				throw e;
			}
			catch( JSONException e )
			{
				finish( LoadState.FAILED );
				throw new IOException( "Not a playlist file: " + fileName, e );
			}
		}

		public Playlist read( Context context ) throws IOException
		{
			remember( context );

			// json is never cleared, so read() works after any successful open() and gives a new
			// Playlist on each call.
			if( json == null )
			{
				throw new IOException( "No playlist file was opened" );
			}

			try
			{
				return fromJson( json );
			}
			catch( JSONException | ReflectiveOperationException | IllegalArgumentException e )
			{
				throw new IOException( "Not a playlist file", e );
			}
		}

		public void save( Context context, String fileName ) throws IOException
		{
			remember( context );

			if( playlist == null )
			{
				throw new IOException( "No playlist to save" );
			}

			state = LoadState.WRITING;

			try
			{
				long now = System.currentTimeMillis();
				JSONObject data = playlist.toJson();
				// This replaces the timestamp that toJson copied from the playlist, so the file
				// always carries the time of this save.
				data.put( "timestamp", now );
				// MODE_PRIVATE replaces any existing file with this name.
				OutputStream out = context.openFileOutput( fileName, Context.MODE_PRIVATE );

				try
				{
					out.write( data.toString().getBytes( "UTF-8" ) );
				}
				finally
				{
					out.close();
				}

				// Both timestamps change only after the write and close succeed, so a failed save
				// leaves them as they were.
				timestamp = now;
				playlist.timestamp = now;
				finish( LoadState.DONE );
			}
			catch( IOException e )
			{
				finish( LoadState.FAILED );
				throw e;
			}
			catch( JSONException | ReflectiveOperationException e )
			{
				finish( LoadState.FAILED );
				throw new IOException( "Could not write " + fileName, e );
			}
		}

		public boolean isFailed()
		{
			return state == LoadState.FAILED;
		}

		public boolean isCancelled()
		{
			return state == LoadState.CANCELLED;
		}

		public boolean isReading()
		{
			return state == LoadState.READING;
		}

		public boolean isWriting()
		{
			return state == LoadState.WRITING;
		}
	}
}
