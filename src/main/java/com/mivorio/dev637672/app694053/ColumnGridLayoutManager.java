/*
 * Grid layout manager that raises its column count to suit the attached RecyclerView's width. On
 * attach it recomputes the count from the last externally set value. If the view has no width yet,
 * a one-shot global layout listener repeats the computation after layout. Computed counts are
 * applied without replacing the base count kept in spanCount.
 */
package com.mivorio.dev637672.app694053;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Last value passed to setSpanCount from outside, which computeSpanCount uses as its base
     * count. The computed counts are applied without replacing it.
     */
    protected int spanCount;
    /**
     * Weak and reset on detach, so the manager does not keep a detached view reachable. While it
     * is empty, computeSpanCount returns its input unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference(view);
        // Goes to super directly so the override does not overwrite the base count with the
        // computed one.
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference(null);
    }

    protected final int computeSpanCount(int spanCount) {

        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return spanCount;
        }

        // Hold back calculating the increase spancount until the layout has been complete
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ResizeListener(recyclerView));
            return spanCount;
        }

        Context context = recyclerView.getContext();

        if (DisplayUtils.shouldAdjustColumns(context)) {
            int recyclerViewWidth = recyclerView.getWidth();
            // Target column width is the screen width split into the base count. For example, a
            // 1080 px screen with base 3 gives 360.
            int desiredColumnWidth = DisplayUtils.getScreenWidth(context) / spanCount;

            int bestSpanCount = spanCount;
            int bestColumnWidthDifference = Integer.MAX_VALUE;

            int prevDiff = Integer.MAX_VALUE;

            // Tries the base count up to base+8 and keeps the count whose column width is closest
            // to the target, stopping once the gap starts growing. For example, with a 1440 px
            // view and a 360 target: 3 gives 480 (gap 120), 4 gives 360 (gap 0), 5 gives 288 (gap
            // 72 > 0), so it breaks and returns 4.
            for (int i = 0; i < 9; i++) {
                int sc = spanCount + i;
                int diff = Math.abs((recyclerViewWidth / sc) - desiredColumnWidth);
                if (diff < bestColumnWidthDifference) {
                    bestColumnWidthDifference = diff;
                    bestSpanCount = sc;
                } else if (diff > prevDiff) {
                    break;
                }
                prevDiff = diff;
            }

            return bestSpanCount;
        }

        return spanCount;
    }

    protected final class ResizeListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public ResizeListener(RecyclerView recyclerView) {

            this.recyclerView = recyclerView;
        }

        @Override
        @SuppressWarnings("deprecation")
        public final void onGlobalLayout() {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Removed first so each registration triggers exactly one recomputation.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            GridLayoutManager glm = (GridLayoutManager)recyclerView.getLayoutManager();
            // If the view's manager is this one, its setSpanCount override stores the computed
            // count. Saving and restoring the base keeps later computations starting from the
            // externally set value.
            int baseSpanCount = spanCount;
            glm.setSpanCount(computeSpanCount(baseSpanCount));
            spanCount = baseSpanCount;
        }
    }
}
