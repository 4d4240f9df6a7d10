/*
 * Keeps one integer current index and refills its five child views around it whenever the adapter,
 * the cyclic flag or the index changes; touch drags and setCurrentItem both go through the same
 * clamp or wrap and then notify listeners.
 */
package com.obmevex.widget.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obmevex.widget.wheelview.adapters.WheelViewAdapter;

/**
 * A vertical wheel picker. It shows VISIBLE_ITEMS item views from its adapter, one under the other,
 * with the current item in the middle slot on a highlighted band. A vertical drag moves the current
 * item by one for each item height dragged. A cyclic wheel wraps around at both ends; a wheel that
 * is not cyclic stops at its first and last items and shows empty items beyond them.
 */
public class WheelView extends LinearLayout {

	/** 显示的项数，当前项在中间 */
	private static final int VISIBLE_ITEMS = 5;

	/**
	 * Null until setViewAdapter; until then updateItems does nothing and setCurrentItem ignores
	 * every call.
	 */
	private WheelViewAdapter m_viewAdapter;
	private int m_currentItem = 0;
	private boolean m_isCyclic = false;
	/**
	 * Called in the order they were added, after the new index is already stored and the slots
	 * refilled.
	 */
	private List<OnWheelChangedListener> m_changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint m_highlightPaint = new Paint();
	/**
	 * Y from which the last whole item steps were counted; only whole steps move it, so leftover
	 * drag carries into the next move.
	 */
	private float m_lastTouchY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		m_highlightPaint.setColor(0x40888888);
	}

	/**
	 * 设置滑轮的数据源. The current item is kept, moved to the last item if the new adapter has
	 * fewer items. No changing listener is called.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		m_viewAdapter = viewAdapter;
		int count = viewAdapter != null ? viewAdapter.getItemsCount() : 0;
		// Example: current 15 with a new adapter of 12 items becomes 11; an empty adapter gives
		// max(0, -1) = 0.
		m_currentItem = Math.max(0, Math.min(m_currentItem, count - 1));
		// Views made by the old adapter are not handed to the new one.
		removeAllViews();
		updateItems();
	}

	/**
	 * 设置是否循环滚动
	 */
	public void setCyclic(boolean isCyclic) {
		m_isCyclic = isCyclic;
		updateItems();
	}

	/**
	 * 当前项的索引, always between 0 and the item count minus 1 (0 for an empty wheel).
	 */
	public int getCurrentItem() {
		return m_currentItem;
	}

	/**
	 * 设置当前项. A cyclic wheel wraps an index outside its items round to a valid one; any other
	 * wheel takes the nearest item. When the item changes, the changing listeners get the old and
	 * the new index.
	 */
	public void setCurrentItem(int index) {
		int count = m_viewAdapter != null ? m_viewAdapter.getItemsCount() : 0;
		if (count == 0) {
			return;
		}
		if (m_isCyclic) {
			// Wraps negatives too, e.g. -1 with 12 items gives ((-1 % 12) + 12) % 12 = 11, and 13
			// gives 1.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// An index that is unchanged after wrapping or clamping neither refills the slots nor
		// notifies.
		if (index == m_currentItem) {
			return;
		}
		int oldValue = m_currentItem;
		m_currentItem = index;
		updateItems();
		for (OnWheelChangedListener listener : m_changingListeners) {
			listener.onChanged(this, oldValue, index);
		}
	}

	/**
	 * 添加滑轮改变监听
	 */
	public void addChangingListener(OnWheelChangedListener listener) {
		m_changingListeners.add(listener);
	}

	/**
	 * Fills the VISIBLE_ITEMS slots with the items around the current one, reusing the views
	 * already in the slots.
	 */
	private void updateItems() {
		if (m_viewAdapter == null) {
			return;
		}
		int count = m_viewAdapter.getItemsCount();
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			View cachedView = getChildAt(i);
			// Slot i shows current - 2 + i, so current 0 asks for -2 to 2; a cyclic wheel of 12
			// turns that into 10, 11, 0, 1, 2, while another wheel fills the first two slots with
			// empty items.
			int index = m_currentItem - VISIBLE_ITEMS / 2 + i;
			if (m_isCyclic && count > 0) {
				index = ((index % count) + count) % count;
			}
			View view;
			if (index >= 0 && index < count) {
				view = m_viewAdapter.getItem(index, cachedView, this);
			} else {
				view = m_viewAdapter.getEmptyItem(cachedView, this);
			}
			// Only a view the adapter did not reuse is swapped in, at the same slot i so the slot
			// order stays.
			if (view != cachedView) {
				if (cachedView != null) {
					removeViewAt(i);
				}
				addView(view, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// 中间(当前)项的高亮背景
		View centre = getChildAt(VISIBLE_ITEMS / 2);
		if (centre != null) {
			canvas.drawRect(0, centre.getTop(), getWidth(), centre.getBottom(), m_highlightPaint);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_lastTouchY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging down by one item height brings the item above into the middle.
			View centre = getChildAt(VISIBLE_ITEMS / 2);
			int itemHeight = centre != null ? centre.getHeight() : 0;
			if (itemHeight > 0) {
				// The cast truncates toward zero, e.g. a drag of -2.5 item heights gives -2 steps:
				// current 11 goes to 13, which wraps to 1.
				int steps = (int) ((event.getY() - m_lastTouchY) / itemHeight);
				if (steps != 0) {
					m_lastTouchY += steps * itemHeight;
					setCurrentItem(m_currentItem - steps);
				}
			}
			break;
		}
		return true;
	}
}
