/*
 * An asynchronous task that gives TrackInfoTask's readTags a Source pointing at an asset's byte
 * range, then passes the result to the callback after the background work ends.
 */
package com.ixlerel.dev467279.app727491;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset through its file descriptor, which it closes when done, and hands them
 * to its DetailsCallback: null when the asset has none or cannot be read.
 */
public class AssetMetadataTask extends TrackInfoTask<AssetFileDescriptor, MediaDetails>
{
	private final DetailsCallback callback;

	public AssetMetadataTask( DetailsCallback callback )
	{
		this.callback = callback;
	}

	@Override
	protected MediaDetails doInBackground( AssetFileDescriptor... afds )
	{
		// Only the first descriptor is read, and any others passed in are ignored.
		final AssetFileDescriptor afd = afds[ 0 ];

		try
		{
			return readTags( new Source()
			{
				@Override
				public void setOn( MediaMetadataRetriever retriever )
				{
					// The offset and length limit the read to the asset's own bytes within the
					// file that holds it.
					retriever.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
				}
			} );
		}
		finally
		{
			// The descriptor is closed whether readTags returns or throws.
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

	@Override
	protected void onPostExecute( MediaDetails details )
	{
		callback.onDetails( details );
	}
}
