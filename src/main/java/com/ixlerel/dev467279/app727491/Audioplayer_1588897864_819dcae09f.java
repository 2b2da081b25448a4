package com.ixlerel.dev467279.app727491;

/**
 * Player screen. Its track-info callbacks ($16..$19) fill the fields below and show them in the
 * inherited info dialog.
 */
public class Audioplayer_1588897864_819dcae09f extends Audioplayer_1588900126_56b6878a33 {
	
	String trackInfoError;
	
	String title;
	
	String album;
	
	String artist;
	
	// The genre slot of the info dialog.
	String track;
	
	String info;
	
	String path;
	
	boolean infoPopupBlocked;
	
	final void setTagsOrFail(AudioItem item, TrackInfo trackInfo)
	{
		showTrackInfo(item, trackInfo);
	}
	
	final void stopAnimateMarqueeZoomOut()
	{
		access$5300(this);
	}
	
	final void startAnimateMarqueeZoomIn()
	{
		showDetails(this.title, this.artist, this.album, this.track, this.info, this.path);
	}
	
	final void stopAmZoomOut()
	{
		access$5500(this);
	}
	
}
