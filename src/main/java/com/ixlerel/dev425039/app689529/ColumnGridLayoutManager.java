/*
 * A GridLayoutManager that picks a span count to fit the width of its RecyclerView. When attached,
 * it keeps a weak reference to the view and recomputes the span count. If the view has no width
 * yet, a one-shot global layout listener recomputes it after layout. When ThemeUtils enables
 * adaptive columns, it tries span counts from the default upward and picks the one whose column
 * width comes closest to the reference width divided by the default. Otherwise it keeps the
 * default.
 */
package com.ixlerel.dev425039.app689529;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Mirrors the last value passed to setSpanCount.
     */
    protected int spanCount;
    /**
     * The span count given at construction; every recount starts from it.
     */
    private final int defaultSpanCount;
    /**
     * Weak, so the manager does not keep a detached view alive; an empty reference makes
     * calculateSpanCount return the default.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        defaultSpanCount = spanCount;
    }

    @SuppressWarnings("deprecation")
    protected final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public LayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(calculateSpanCount(defaultSpanCount));
        }
    }

    protected final int calculateSpanCount(int defaultSpanCount) {
        final RecyclerView rv = recyclerViewRef.get();
        if (rv == null) {
            return defaultSpanCount;
        }

        if (rv.getWidth() == 0) {
            rv.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(rv));
            return defaultSpanCount;
        }

        final Context context = rv.getContext();

        if (ThemeUtils.useAdaptiveColumns(context)) {
            // Example: a reference width of 1200 with a default of 2 gives a target of 600. With a
            // view width of 1800, a count of 2 gives 900 (gap 300) and 3 gives 600 (gap 0). Then 4
            // gives 450 (gap 150), which is bigger than the previous gap, so the result is 3.
            final int targetColumnWidth = ThemeUtils.getReferenceWidth(context) / defaultSpanCount;
            final int threshold = 9; // Number of span counts tried, starting at the given one.
            int iGridIdx;
            int gridWidthGap;
            int minGWGap = Integer.MAX_VALUE;
            int prevMinGWGap = minGWGap;
            int adjustedSpanCount = defaultSpanCount;

            // Tries the counts from default to default+8, using integer division for the column
            // width.
            for (iGridIdx = 0; iGridIdx < threshold; iGridIdx++) {
                gridWidthGap = Math.abs(rv.getWidth() / (defaultSpanCount + iGridIdx) - targetColumnWidth);
                if (gridWidthGap < minGWGap) {
                    minGWGap = gridWidthGap;
                    adjustedSpanCount = defaultSpanCount + iGridIdx;
                }
                else if (gridWidthGap > prevMinGWGap) {
                    // The gap curve is already on rise again so we already have the optimal
                    // span count now.
                    return adjustedSpanCount;
                }

                prevMinGWGap = gridWidthGap;
            }

            return adjustedSpanCount;
        }

        return defaultSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        // Stores the attached view so that calculateSpanCount can read its width.
        recyclerViewRef = new WeakReference<>(view);

        setSpanCount(calculateSpanCount(defaultSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        // Clears the reference so later calculations fall back to the default.
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }
}
