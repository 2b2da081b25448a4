/*
 * Holds one immutable result of a track-info lookup, with one shared empty instance standing for
 * no info.
 */
package com.ixlerel.dev467279.app727491;

/**
 * What a track-info lookup found: the figures of a live stream's status page and the song title.
 * The one instance of empty() stands for "no info" and is compared by reference.
 */
public class TrackInfo
{
	/**
	 * All figures are 0 and the title is empty; a new TrackInfo built with these same values is
	 * still not empty() by reference.
	 */
	private static final TrackInfo EMPTY = new TrackInfo( 0, 0, 0, 0, 0, 0, "" );

	public final int currentListeners;
	public final int status;
	public final int peakListeners;
	public final int maxListeners;
	public final int uniqueListeners;
	public final int bitrate;
	private final String songTitle;

	/**
	 * The arguments come in the order of the status page: current listeners, status, peak, max,
	 * unique, bitrate (kbps), song title.
	 */
	public TrackInfo( int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle )
	{
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		// A null title is stored as the empty string, so getSongTitle never returns null.
		this.songTitle = songTitle != null ? songTitle : "";
	}

	public static TrackInfo empty()
	{
		return EMPTY;
	}

	public String getSongTitle()
	{
		return songTitle;
	}
}
