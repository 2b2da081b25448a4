package com.ixlerel.dev467279.app727491;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote audio file from its URL. A file that cannot be read gives
 * TrackInfo.empty().
 */
public class RemoteMetadataTask extends TrackInfoTask<String>
{
	public RemoteMetadataTask( TrackInfoTask.Callback callback )
	{
		super( callback );
	}

	@Override
	protected TrackInfo doInBackground( String... urls )
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try
		{
			retriever.setDataSource( urls[ 0 ], new HashMap<String, String>() );
			return readTags( retriever );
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
