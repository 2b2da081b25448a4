/*
 * Gives its AsyncTask subclasses two shared pieces. The first is the Callback through which stream
 * results are passed on. The second is readTags, which a subclass calls from doInBackground with a
 * Source that sets the retriever's input, and which owns its retriever from creation to release.
 */
package com.ixlerel.dev467279.app727491;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Fetches the info of one track in the background and hands the result to its callback on the main
 * thread: a stream's TrackInfo, or a file's MediaDetails. A cancelled task hands on nothing.
 */
public abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R>
{
	public interface Callback
	{
		void onTrackInfo( TrackInfo info );
	}

	/**
	 * Where a retriever reads its file from.
	 */
	interface Source
	{
		void setOn( MediaMetadataRetriever retriever );
	}

	/**
	 * The artist, album, genre and track-number tags of a file; null when it has none of them or
	 * cannot be read.
	 */
	static MediaDetails readTags( Source source )
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try
		{
			// Any RuntimeException from setting the source or extracting a tag, such as one from
			// an unreadable input, lands in the catch and gives a null result.
			source.setOn( retriever );
			MediaDetails details = new MediaDetails();
			details.artist = retriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_ARTIST );
			details.album = retriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_ALBUM );
			details.genre = retriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_GENRE );
			details.track = retriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER );

			// A file with only some of the four tags still yields details, with the missing ones
			// left null.
			if( details.artist == null && details.album == null && details.genre == null && details.track == null )
			{
				return null;
			}

			return details;
		}
		catch( RuntimeException e )
		{
			return null;
		}
		finally
		{
			// The finally block releases the retriever on every path, including both null returns;
			// the catch is needed because release is declared to throw IOException.
			try
			{
				retriever.release();
			}
			catch( IOException e )
			{
				// Nothing is left to do with it.
			}
		}
	}
}
