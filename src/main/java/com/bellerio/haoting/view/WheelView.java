/*
 * Draws the adapter's items in a column and lets a vertical drag change currentItem. Change
 * listeners hear each new index, and scroll listeners hear when a touch starts and ends. Touch
 * moves build up dragOffset, which shifts the drawn rows and is turned into whole item steps, so
 * the item changes during the drag rather than on release. setAdapter must come before the first
 * draw, because only onMeasure allows a null adapter.
 */
package com.bellerio.haoting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of the adapter's items with the current one in the middle band and the label beside
 * it. A vertical drag moves one item per item height: down to earlier items, up to later ones.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label = "";
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint centerPaint = new Paint();
	private int itemHeight;
	private float lastY;
	// How far the items are dragged past the current one, under one item height
	private float dragOffset = 0;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemPaint.setTextSize(24 * context.getResources().getDisplayMetrics().density);
		itemPaint.setColor(Color.BLACK);
		centerPaint.setColor(0x4433B5E5);
		// Rows are twice the text size. At density 1 the text is 24 px, a row is 48 px, and the
		// view asks for 240 px to show five rows.
		itemHeight = (int) (itemPaint.getTextSize() * 2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * A cyclic wheel wraps the index round; another one stops at its first and last items.
	 */
	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		// With count 10, a cyclic wheel turns -1 into 9 and 12 into 2, while a non-cyclic one
		// turns -1 into 0 and 12 into 9.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width holds the longest item plus one more character, measured as copies of "0",
		// then the label and the padding.
		int chars = adapter == null ? 0 : adapter.getMaximumLength() + 1;
		int width = (int) (itemPaint.measureText("0") * chars + itemPaint.measureText(label))
				+ getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = adapter.getItemsCount();
		float center = getHeight() / 2f;
		// ascent is negative and descent positive, so this baseline puts the text's vertical
		// middle on the centre line.
		float baseline = center - (itemPaint.ascent() + itemPaint.descent()) / 2;
		float x = getPaddingLeft();
		canvas.drawRect(0, center - itemHeight / 2f, getWidth(), center + itemHeight / 2f, centerPaint);
		// Draws one row more than fits on each side, from currentItem - 3 to currentItem + 3, so a
		// row dragged in from an edge is already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			canvas.drawText(adapter.getItem(index), x, baseline + i * itemHeight + dragOffset, itemPaint);
		}
		float labelX = x + itemPaint.measureText("0") * (adapter.getMaximumLength() + 1);
		canvas.drawText(label, labelX, baseline, itemPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			// The cast truncates toward zero. With 48 px rows, moves of +30 then +30 give 60: one
			// step back to the earlier item, leaving 12. Negative offsets step forward the same
			// way.
			int steps = (int) (dragOffset / itemHeight);
			if (steps != 0) {
				setCurrentItem(currentItem - steps);
				dragOffset -= steps * itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go drops any partial offset, so the current item snaps back into the middle
			// band.
			dragOffset = 0;
			invalidate();
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
			break;
		}
		// Returning true keeps the move and up events coming after the down.
		return true;
	}
}
