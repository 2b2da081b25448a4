/*
 * Grid layout manager that adjusts its column count to the RecyclerView it is attached to. On
 * attach it runs computeSpanCount with the current count as the target. If the view has no width
 * yet, the computation is deferred to a one-shot global layout listener, which applies the result
 * through the view's layout manager. The overridden setSpanCount keeps the spanCount field equal
 * to the applied count, so each recomputation starts from the last applied value.
 */
package com.ixlerel.dev467279.app727491;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Weak so the manager does not keep a detached view alive; reset on detach so computeSpanCount
     * then returns its input unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef;

    protected int spanCount;

    public ColumnGridLayoutManager(final Context context,
            final int spanCount) {
        super(context, spanCount);

        this.recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void onAttachedToWindow(final RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);

        this.recyclerViewRef =
                new WeakReference<RecyclerView>(recyclerView);
        setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(final RecyclerView view,
            final RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        this.recyclerViewRef =
                new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(final int spanCount) {
        super.setSpanCount(spanCount);

        this.spanCount = spanCount;
    }

    protected final int computeSpanCount(final int desiredSpanCount) {
        int result = desiredSpanCount;

        final RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return result;
        }

        // A zero width means no layout yet, so the desired count is kept for now.
        if (recyclerView.getWidth() == 0) {
            // Not laid out yet; recompute once the width is known
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new
                    SpanCountLayoutListener(recyclerView));
            return result;
        }

        final Context context = recyclerView.getContext();

        final boolean isTablet = DisplayUtils.isTablet(context);

        if (isTablet) {
            final int desiredContainerWidth =
                    recyclerView.getWidth();
            // The target column width assumes desiredSpanCount columns across the full screen,
            // while the candidates below divide the RecyclerView's own width.
            final int desiredColumnWidth =
                    DisplayUtils.getScreenWidth(context) / desiredSpanCount;

            // Try up to 8 extra columns and pick the count whose column width
            // is closest to the desired one, stopping once the deviation grows
            int bestDeviation = Integer.MAX_VALUE;
            int previousDeviation = Integer.MAX_VALUE;
            int spanCount = desiredSpanCount;
            int actualColumnWidth;
            // Example: screen width 1200 and desired 3 give a target of 400; with a view width of
            // 1000, candidate 3 gives 333 (deviation 67) and candidate 4 gives 250 (deviation
            // 150), so the growth returns 3.
            for (int i = 0; i < 9; i++) {
                final int candidate = desiredSpanCount + i;

                actualColumnWidth = desiredContainerWidth /
                        candidate;

                final int deviation =
                        Math.abs(actualColumnWidth - desiredColumnWidth);

                if (deviation < bestDeviation) {
                    spanCount = candidate;
                    bestDeviation = deviation;
                } else if (deviation > previousDeviation) {
                    // The deviation has started rising, so later candidates are not tried.
                    return spanCount;
                }

                previousDeviation = deviation;
            }

            result = spanCount;
        } else {
            // Non-tablet devices keep the desired span count unchanged.
            final int viewWidth = recyclerView.getWidth();
        }

        return result;
    }

    protected final class SpanCountLayoutListener
            implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountLayoutListener(final RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            // The listener removes itself before recomputing so it runs only once; older platforms
            // only offer the deprecated removal method.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                this.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            ((GridLayoutManager) this.recyclerView.getLayoutManager())
                    .setSpanCount(ColumnGridLayoutManager.this.computeSpanCount(
                            ColumnGridLayoutManager.this.spanCount));
        }
    }
}
