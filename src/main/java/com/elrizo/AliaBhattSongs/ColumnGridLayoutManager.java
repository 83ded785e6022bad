package com.elrizo.AliaBhattSongs;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Layout manager for grids that adjusts the span count to the width of its RecyclerView.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

	/**
	 * Weak so the layout manager does not keep the view alive; cleared on detach.
	 */
	protected WeakReference<RecyclerView> recyclerRef;
	/**
	 * Last count passed to setSpanCount.
	 */
	protected int spanCount;
	/**
	 * The count given at construction: the ideal count every recompute starts from.
	 */
	protected final int idealSpanCount;

	public ColumnGridLayoutManager(Context context, int columns) {
		super(context, columns);
		idealSpanCount = columns;
		recyclerRef = new WeakReference<RecyclerView>(null);
	}

	/**
	 * @param idealCount preferred number of columns
	 */
	@SuppressWarnings("WeakerAccess")
	protected final int computeSpanCount(int idealCount) {
		final RecyclerView recyclerView = recyclerRef.get();
		if (recyclerView == null) return idealCount;
		if (recyclerView.getWidth() == 0) {
			// Not laid out yet; recompute once the width is known
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ColumnGridLayoutManager.SpanCountUpdater(recyclerView));
			return idealCount;
		}
		final Context context = recyclerView.getContext();
		final int count;
		if (DisplayUtils.isTablet(context)) {
			// Tablet - variable columns: pick the count whose column width is closest to the target width
			int width = recyclerView.getWidth();
			// Target column width; idealCount must be positive. Example: min dimension 1200 and
			// idealCount 3 give 400.
			int mid = DisplayUtils.getMinScreenDimension(context) / idealCount;
			int bestDiff = Integer.MAX_VALUE;
			int prevDiff = Integer.MAX_VALUE;
			int adjustedCount = idealCount;
			// Tries idealCount to idealCount + 8 and stops once the difference grows. With width
			// 1920: 3→640 (240), 4→480 (80), 5→384 (16), 6→320 (80, break), so 5.
			for (int adj = 0; adj < 9; ++adj) {
				int thisCount = idealCount + adj;
				int thisWidth = width / thisCount;
				int diff = Math.abs(thisWidth - mid);
				if (diff < bestDiff) {
					bestDiff = diff;
					adjustedCount = thisCount;
				} else if (diff > prevDiff) break;
				prevDiff = diff;
			}
			count = adjustedCount;
		} else {
			// Phone - fixed columns
			count = idealCount;
		}
		return count;
	}

	@Override
	public void onAttachedToWindow(RecyclerView recyclerView) {
		super.onAttachedToWindow(recyclerView);
		recyclerRef = new WeakReference<RecyclerView>(recyclerView);
		// Recomputed on attach because the width may differ from the last view.
		setSpanCount(computeSpanCount(idealSpanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(recyclerView, recycler);
		recyclerRef = new WeakReference<RecyclerView>(null);
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		this.spanCount = spanCount;
	}

	protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

		private RecyclerView recyclerView;

		public SpanCountUpdater(RecyclerView view) { recyclerView = view; }

		@Override
		public final void onGlobalLayout() {
			// Runs once: the listener removes itself
			// Below API 16 only the older removal method exists.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				//noinspection deprecation
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			// Assumes the view still holds a GridLayoutManager when layout completes.
			GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
			// Recompute the span count now that the width is known
			lm.setSpanCount(computeSpanCount(idealSpanCount));
		}
	}
}
