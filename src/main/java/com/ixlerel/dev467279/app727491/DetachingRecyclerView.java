/*
 * A RecyclerView that drops its adapter once it is detached from its window; its three
 * constructors only pass their arguments on to RecyclerView.
 */
package com.ixlerel.dev467279.app727491;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true removes and recycles the views already attached, so no item view is left
        // bound to the old adapter.
        swapAdapter(null, true);
    }
}
