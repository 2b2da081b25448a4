package com.ixlerel.dev467279.app727491;

final class Audioplayer_1588897864_819dcae09f_ItemDialogRunnable implements Runnable {
	
	Audioplayer_1588897864_819dcae09f_ItemDialogRunnable(Audioplayer_1588897864_819dcae09f outer, AudioItem item)
	{
		super();
		this.this$0 = outer;
		this.val$item = item;
	}
	
	@Override
	public final void run()
	{
		// Same as the details callback, but with blank tags. Here stopAmZoomOut runs before the
		// zoom-in starts, not after it.
		this.this$0.removeDialog(3);
		this.this$0.stopAnimateMarqueeZoomOut();
		this.this$0.stopAmZoomOut();
		this.this$0.title = this.val$item.title;
		this.this$0.album = "";
		this.this$0.artist = "";
		this.this$0.track = "";
		this.this$0.info = "";
		this.this$0.path = this.val$item.location;
		this.this$0.startAnimateMarqueeZoomIn();
		this.this$0.infoPopupBlocked = true;
		this.this$0.showDialog(2);
		return;
	}
	
	final Audioplayer_1588897864_819dcae09f this$0;
	
	final AudioItem val$item;
	
}
