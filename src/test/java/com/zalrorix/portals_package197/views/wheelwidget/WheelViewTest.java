/*
 * Checks WheelView with a NumericWheelAdapter of the years 1970 to 2022, which are 53 items with
 * indexes 0 to 52. The test expects out-of-range indexes to be clamped, and expects synthetic
 * drags to turn the wheel without leaving that range.
 */
package com.zalrorix.portals_package197.views.wheelwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	/**
	 * Sends down, move and up events at x = 10, all with the same timestamp. A smaller toY moves
	 * the finger up.
	 */
	private static void drag(WheelView wheel, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		float[] ys = { fromY, toY, toY };
		for (int i = 0; i < 3; i++) {
			MotionEvent e = MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0);
			wheel.onTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void wheelKeepsIndexInRangeAndTurnsByDrag() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		NumericWheelAdapter years = new NumericWheelAdapter(1970, 2022);
		wheel.setAdapter(years);
		// The index 60 lies past the last index, 52, and is expected to land on 52, "2022".
		wheel.setCurrentItem(2030 - 1970);
		assertEquals("2022", years.getItem(wheel.getCurrentItem()));
		wheel.setCurrentItem(-3);
		assertEquals("1970", years.getItem(wheel.getCurrentItem()));

		wheel.setCurrentItem(20);
		drag(wheel, 400, 250); // up: later years come to the centre
		int turned = wheel.getCurrentItem();
		assertTrue(turned > 20 && turned < 52);
		drag(wheel, 250, 330); // down: back towards earlier years
		assertTrue(wheel.getCurrentItem() < turned);
		// A drag of 100000 pixels is far more than the rows above the current item, so the wheel
		// must stop at index 0.
		drag(wheel, 0, 100000); // far down stops at the first item
		assertEquals("1970", years.getItem(wheel.getCurrentItem()));
	}
}
