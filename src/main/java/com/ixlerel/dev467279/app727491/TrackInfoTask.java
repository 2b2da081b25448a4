package com.ixlerel.dev467279.app727491;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Fetches the info of one track in the background and hands the result to its callback on the main
 * thread. A cancelled task hands on nothing.
 */
public abstract class TrackInfoTask<P> extends AsyncTask<P, Void, TrackInfo>
{
	public interface Callback
	{
		void onTrackInfo( TrackInfo info );
	}

	protected final Callback callback;

	protected TrackInfoTask( Callback callback )
	{
		this.callback = callback;
	}

	@Override
	protected void onPostExecute( TrackInfo info )
	{
		callback.onTrackInfo( info );
	}

	/**
	 * Where a retriever reads its file from.
	 */
	interface Source
	{
		void setOn( MediaMetadataRetriever retriever );
	}

	/**
	 * The tags of a file as the info dialog shows them: the title tag as song title and the bitrate in
	 * kbps. A file without either, or one that cannot be read, gives TrackInfo.empty().
	 */
	static TrackInfo readTags( Source source )
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try
		{
			source.setOn( retriever );
			String title = retriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_TITLE );
			String bitrate = retriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_BITRATE );
			int kbps = 0;

			try
			{
				kbps = bitrate != null ? Integer.parseInt( bitrate.trim() ) / 1000 : 0;
			}
			catch( NumberFormatException e )
			{
				// An unreadable bitrate is left out.
			}

			if( ( title == null || title.length() == 0 ) && kbps == 0 )
			{
				return TrackInfo.empty();
			}

			return new TrackInfo( 0, 0, 0, 0, 0, kbps, title );
		}
		catch( RuntimeException e )
		{
			return TrackInfo.empty();
		}
		finally
		{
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
