/*
 * Draws the adapter's integers as a vertical wheel of rows one itemHeight apart, centred on
 * currentItem, and turns it by touch. onTouchEvent adds the drag distance to offset, moves
 * currentItem whenever the drag passes half a row, and invalidates. onDraw then paints the rows
 * shifted by offset. Without an adapter, drawing and touch do nothing, so setAdapter must be
 * called first.
 */
package com.zalrorix.portals_package197.views.wheelwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of the adapter's items: the visible items as lines of text, the
 * centred one is the current item and is highlighted. Dragging up or down
 * turns the wheel.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter adapter;
	private int currentItem = 0;
	private Paint textPaint;
	private Paint currentPaint;
	private Paint barPaint;
	private int itemHeight;
	private float lastY;
	/** How far the wheel is dragged from the current item, in pixels. */
	private float offset = 0;

	public WheelView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(18 * density);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint = new Paint(textPaint);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setFakeBoldText(true);
		barPaint = new Paint();
		barPaint.setColor(Color.rgb(0xcc, 0xdd, 0xff));
		// Row height is 1.8 times the density-scaled text size: at density 2, 36 px text gives 64
		// px rows after truncation.
		itemHeight = (int) (textPaint.getTextSize() * 1.8f);
		setBackgroundColor(Color.WHITE);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Re-clamps the current index into the new adapter's range and re-measures, because the
		// width depends on the widest item.
		setCurrentItem(currentItem);
		requestLayout();
	}

	/** Makes index the current item, kept within the adapter's items. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// With no adapter the count is 0 and the index becomes 0; with 12 items, index 20 becomes
		// 11.
		currentItem = Math.max(0, Math.min(index, count - 1));
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		for (int i = 0; i < count; i++) {
			width = Math.max(width, currentPaint.measureText(adapter.getItem(i)));
		}
		// Leaves one row height of spare width beyond the widest bold label, plus padding; the
		// height fits exactly five rows.
		int w = (int) width + itemHeight + getPaddingLeft() + getPaddingRight();
		int h = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		float centreY = getHeight() / 2f;
		float x = getWidth() / 2f;
		canvas.drawRect(0, centreY - itemHeight / 2f, getWidth(), centreY
				+ itemHeight / 2f, barPaint);
		// Ascent is negative, so this shift moves the baseline down until the text is vertically
		// centred on its row.
		float textShift = -(textPaint.descent() + textPaint.ascent()) / 2;
		// half is 3, so seven rows are drawn, one beyond each visible edge, which lets a row slide
		// in while dragging.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			float y = centreY + i * itemHeight + offset + textShift;
			canvas.drawText(adapter.getItem(index), x, y, i == 0 ? currentPaint
					: textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// dragging up (offset < 0) brings the following items to the centre
			int steps = Math.round(offset / itemHeight);
			int target = Math.max(0, Math.min(currentItem - steps,
					adapter.getItemsCount() - 1));
			offset -= (currentItem - target) * itemHeight;
			currentItem = target;
			// At either end the wheel cannot be pulled further, so any drag past the first or last
			// item is dropped.
			if (currentItem == 0 && offset > 0
					|| currentItem == adapter.getItemsCount() - 1 && offset < 0) {
				offset = 0;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release snaps straight back to the current item, without animation.
			offset = 0;
			invalidate();
			return true;
		}
		return true;
	}
}
