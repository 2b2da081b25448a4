/*
 * A Parcelable value describing one playlist track. Its type decides how it is played and cached.
 * Equality for playback goes by type and uri only.
 */
package com.ixlerel.dev467279.app727491;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist. uri is the entry as the track arrays or an M3U list give it (an asset
 * path relative to the playlist folder, or an http URL); location is where the audio is: the
 * folder plus "/" plus uri for an asset, the URL otherwise.
 */
public class AudioItem implements Parcelable
{
	/**
	 * The kinds of entry named by the track-types array ("asset", "remote", "live", "playlist").
	 */
	public enum Type
	{
		/**
		 * The order is not written anywhere; only names go into a Parcel.
		 */
		ASSET, REMOTE, LIVE, PLAYLIST;

		public boolean isLiveStream()
		{
			return this == LIVE;
		}
	}

	public String uri;
	public String location;
	public String title;
	public String description;
	public String album;
	public String artist;
	public String year;
	public Type type;

	public AudioItem( String uri, String location, String title, String description, Type type )
	{
		this.uri = uri;
		this.location = location;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	protected AudioItem( Parcel in )
	{
		uri = in.readString();
		location = in.readString();
		title = in.readString();
		description = in.readString();
		album = in.readString();
		artist = in.readString();
		year = in.readString();
		String typeName = in.readString();
		// Fields are read in the order writeToParcel writes them, and a null type round-trips as
		// null.
		type = typeName != null ? Type.valueOf( typeName ) : null;
	}

	/**
	 * A placeholder that stands for "no item": it has no uri, so it is the same as no track.
	 */
	public static AudioItem empty()
	{
		return new AudioItem( null, null, "", "", Type.ASSET );
	}

	public boolean isRemote()
	{
		// Live streams count as remote and are played from their location.
		return type == Type.REMOTE || type == Type.LIVE;
	}

	// Only whole remote files are kept in the audio cache; a live stream has no end to download.
	public boolean isCacheable()
	{
		return type == Type.REMOTE;
	}

	public boolean isAsset()
	{
		return type == Type.ASSET;
	}

	public boolean isSame( AudioItem other )
	{
		// Titles and other text fields are ignored, and two null uris are equal, so two empty()
		// items are the same.
		return other != null && type == other.type && TextUtils.equals( uri, other.uri );
	}

	public static boolean same( AudioItem first, AudioItem second )
	{
		// A null first item is never the same as anything, even null.
		return first != null && first.isSame( second );
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// Any change to this order must be matched in the Parcel constructor.
		dest.writeString( uri );
		dest.writeString( location );
		dest.writeString( title );
		dest.writeString( description );
		dest.writeString( album );
		dest.writeString( artist );
		dest.writeString( year );
		dest.writeString( type != null ? type.name() : null );
	}

	public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>()
	{
		@Override
		public AudioItem createFromParcel( Parcel in )
		{
			return new AudioItem( in );
		}

		@Override
		public AudioItem[] newArray( int size )
		{
			return new AudioItem[ size ];
		}
	};
}
