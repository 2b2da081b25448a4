package com.ixlerel.dev467279.app727491;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset through its file descriptor, which it closes when done. An asset that
 * cannot be read gives TrackInfo.empty().
 */
public class AssetMetadataTask extends TrackInfoTask<AssetFileDescriptor>
{
	public AssetMetadataTask( TrackInfoTask.Callback callback )
	{
		super( callback );
	}

	@Override
	protected TrackInfo doInBackground( AssetFileDescriptor... afds )
	{
		final AssetFileDescriptor afd = afds[ 0 ];

		try
		{
			return readTags( new Source()
			{
				@Override
				public void setOn( MediaMetadataRetriever retriever )
				{
					retriever.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
				}
			} );
		}
		finally
		{
			try
			{
				afd.close();
			}
			catch( IOException e )
			{
				// Nothing is left to do with it.
			}
		}
	}
}
