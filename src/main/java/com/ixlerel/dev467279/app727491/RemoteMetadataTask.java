package com.ixlerel.dev467279.app727491;

import android.media.MediaMetadataRetriever;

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
	protected TrackInfo doInBackground( final String... urls )
	{
		return readTags( new Source()
		{
			@Override
			public void setOn( MediaMetadataRetriever retriever )
			{
				retriever.setDataSource( urls[ 0 ], new HashMap<String, String>() );
			}
		} );
	}
}
