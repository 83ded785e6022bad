/*
 * Checks how ColumnGridLayoutManager chooses its span count from the RecyclerView's laid-out
 * width, using Robolectric screen qualifiers for a 360dp phone and a 1280dp tablet. With an ideal
 * count of 3, the phone keeps 3 while the tablet moves to 5. Until a layout gives the view a
 * width, the ideal count stands. Re-attaching the manager gives the same result again.
 */
package com.elrizo.AliaBhattSongs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

	/**
	 * Lays out a bare RecyclerView before any manager is set, so its width is already known when
	 * the manager is attached.
	 */
	private RecyclerView laidOutRecyclerView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecyclerView recyclerView = new RecyclerView(activity);
		activity.setContentView(recyclerView);
		shadowOf(Looper.getMainLooper()).idle();
		return recyclerView;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void phoneKeepsTheIdealCount() {
		RecyclerView recyclerView = laidOutRecyclerView();
		ColumnGridLayoutManager manager = new ColumnGridLayoutManager(recyclerView.getContext(), 3);
		recyclerView.setLayoutManager(manager);
		// At the default density one dp is one pixel, so the width reads 360, and 3 is kept.
		assertEquals(360, recyclerView.getWidth());
		assertEquals(3, manager.getSpanCount());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void tabletPicksTheCountClosestToTheTargetColumnWidth() {
		RecyclerView recyclerView = laidOutRecyclerView();
		ColumnGridLayoutManager manager = new ColumnGridLayoutManager(recyclerView.getContext(), 3);
		recyclerView.setLayoutManager(manager);
		// target 800 / 3 = 266: 1280 / 5 = 256 is the closest
		assertEquals(1280, recyclerView.getWidth());
		assertEquals(5, manager.getSpanCount());

		// Detached and attached again, it starts again from the ideal count.
		recyclerView.setLayoutManager(null);
		recyclerView.setLayoutManager(manager);
		assertEquals(5, manager.getSpanCount());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void notLaidOutKeepsTheIdealCountUntilLayout() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecyclerView recyclerView = new RecyclerView(activity);
		ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
		// The manager is attached before the view is in a window, so no width exists yet.
		recyclerView.setLayoutManager(manager);
		activity.setContentView(recyclerView);
		assertEquals(0, recyclerView.getWidth());
		assertEquals(3, manager.getSpanCount());
		// Idling runs the first layout, and only then does the count move to 5.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, manager.getSpanCount());
	}
}
