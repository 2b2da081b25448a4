/*
 * Fetches a server's /7.html status page in the background and turns its comma-separated body into
 * a TrackInfo. doInBackground never throws. Network failures and unreadable bodies go through
 * fail, which records a message and a code in fields and returns TrackInfo.empty(). onPostExecute
 * then reports the recorded error, only to a PlayerCallback, and always passes the resulting
 * TrackInfo on.
 */
package com.ixlerel.dev467279.app727491;

import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a live stream's server for its status page /7.html, whose body holds "current listeners,
 * status, peak, max, unique, bitrate, song title" (often wrapped in HTML tags). A failure hands on
 * TrackInfo.empty(), and a PlayerCallback also gets onError: -1 when the server does not answer, -3
 * when its answer cannot be read.
 */
public class ItemResolver extends TrackInfoTask<String, TrackInfo>
{
	public interface PlayerCallback extends TrackInfoTask.Callback
	{
		void onError( String message, int code );
	}

	/**
	 * Applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT_MILLISECS = 10000;

	private final TrackInfoTask.Callback callback;
	/**
	 * Null means the run succeeded; only fail sets it.
	 */
	private String errorMessage;
	private int errorCode;

	public ItemResolver( TrackInfoTask.Callback callback )
	{
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground( String... uris )
	{
		String body;

		try
		{
			// Resolving the absolute path "/7.html" against the stream URI keeps its scheme, host
			// and port and replaces its path and query.
			URL statusPage = new URL( new URL( uris[ 0 ] ), "/7.html" );
			HttpURLConnection connection = ( HttpURLConnection ) statusPage.openConnection();
			connection.setConnectTimeout( TIMEOUT_MILLISECS );
			connection.setReadTimeout( TIMEOUT_MILLISECS );
			// Stream servers send the stream itself instead of the page to clients that are not browsers.
			connection.setRequestProperty( "User-Agent", "Mozilla/5.0" );

			try
			{
				// HttpURLConnection.getInputStream throws IOException for error status codes,
				// which leads to the -1 branch.
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[ 1024 ];
				int count;

				// A cancel stops reading early, and the partial body is still parsed below.
				while( !isCancelled() && ( count = in.read( buffer ) ) != -1 )
				{
					out.write( buffer, 0, count );
				}

				in.close();
				body = out.toString( "UTF-8" );
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch( IOException e )
		{
			return fail( "No answer for " + uris[ 0 ] + ": " + e, -1 );
		}

		// Html.fromHtml drops the tags. The limit of 7 keeps any commas of the song title in the
		// last field: "12,1,30,100,45,128,Artist, Band - Song" gives fields[6] = "Artist, Band -
		// Song".
		String[] fields = Html.fromHtml( body ).toString().trim().split( ",", 7 );

		if( fields.length < 7 )
		{
			return fail( "Unreadable status page for " + uris[ 0 ], -3 );
		}

		try
		{
			// The first six fields, in page order, become the integer arguments. A non-numeric
			// field such as "n/a" throws NumberFormatException.
			return new TrackInfo( Integer.parseInt( fields[ 0 ].trim() ),
			                      Integer.parseInt( fields[ 1 ].trim() ),
			                      Integer.parseInt( fields[ 2 ].trim() ),
			                      Integer.parseInt( fields[ 3 ].trim() ),
			                      Integer.parseInt( fields[ 4 ].trim() ),
			                      Integer.parseInt( fields[ 5 ].trim() ),
			                      fields[ 6 ].trim() );
		}
		catch( NumberFormatException e )
		{
			return fail( "Unreadable status page for " + uris[ 0 ] + ": " + e.getMessage(), -3 );
		}
	}

	private TrackInfo fail( String message, int code )
	{
		errorMessage = message;
		errorCode = code;
		return TrackInfo.empty();
	}

	@Override
	protected void onPostExecute( TrackInfo info )
	{
		// errorMessage is non-null only after fail. A callback that is not a PlayerCallback gets
		// no error report, only the empty TrackInfo.
		if( errorMessage != null && callback instanceof PlayerCallback )
		{
			( ( PlayerCallback ) callback ).onError( errorMessage, errorCode );
		}

		// This is called on failure as well, with TrackInfo.empty().
		callback.onTrackInfo( info );
	}
}
