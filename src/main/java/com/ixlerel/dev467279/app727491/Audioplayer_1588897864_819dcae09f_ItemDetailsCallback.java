package com.ixlerel.dev467279.app727491;

final class Audioplayer_1588897864_819dcae09f_ItemDetailsCallback implements DetailsCallback {
	
	Audioplayer_1588897864_819dcae09f_ItemDetailsCallback(Audioplayer_1588897864_819dcae09f outer, AudioItem item)
	{
		super();
		this.this$0 = outer;
		this.val$item = item;
	}
	
	@Override
	public final void onDetails(MediaDetails details)
	{
		// Closes dialog 3, fills the info fields and only then shows dialog 2.
		this.this$0.removeDialog(3);
		this.this$0.stopAnimateMarqueeZoomOut();
		this.this$0.title = this.val$item.title;
		// Missing details become empty strings, so these fields are never left null here.
		if (details != null)
		{
			this.this$0.album = details.album;
			this.this$0.artist = details.artist;
			this.this$0.track = details.track;
		}
		else
		{
			this.this$0.album = "";
			this.this$0.artist = "";
			this.this$0.track = "";
		}
		this.this$0.info = "";
		this.this$0.path = this.val$item.location;
		this.this$0.startAnimateMarqueeZoomIn();
		// Set before showDialog(2) so the info popup stays blocked while this dialog is up.
		this.this$0.infoPopupBlocked = true;
		this.this$0.stopAmZoomOut();
		this.this$0.showDialog(2);
		return;
	}
	
	final Audioplayer_1588897864_819dcae09f this$0;
	
	final AudioItem val$item;
	
}
