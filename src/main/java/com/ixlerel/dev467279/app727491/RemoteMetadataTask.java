/*
 * Runs readTags off the main thread with a source that points the retriever at the first URL given
 * to execute. It then passes the result, which may be null, to the callback on the main thread.
 */
package com.ixlerel.dev467279.app727491;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a remote audio file from its URL and hands them to its DetailsCallback: null
 * when the file has none or cannot be read.
 */
public class RemoteMetadataTask extends TrackInfoTask<String, MediaDetails>
{
	private final DetailsCallback callback;

	public RemoteMetadataTask( DetailsCallback callback )
	{
		this.callback = callback;
	}

	@Override
	protected MediaDetails doInBackground( final String... urls )
	{
		return readTags( new Source()
		{
			@Override
			public void setOn( MediaMetadataRetriever retriever )
			{
				// Only urls[0] is read, and the empty header map adds no request headers. A
				// failure here is caught in readTags and becomes a null result.
				retriever.setDataSource( urls[ 0 ], new HashMap<String, String>() );
			}
		} );
	}

	@Override
	protected void onPostExecute( MediaDetails details )
	{
		callback.onDetails( details );
	}
}
