/*
 * Lets the user lift a grid cell and drag a translucent copy of it across the screen, then reports
 * where the copy was let go. On each ACTION_DOWN, dispatchTouchEvent records the touched position,
 * the finger's offset inside the cell and a bitmap snapshot of the cell. beginDrag, which other
 * code triggers, turns dragging on and adds that snapshot to the window as a floating ImageView.
 * onTouchEvent then moves the copy on ACTION_MOVE, gives its screen rectangle to the DropListener
 * on ACTION_UP, and removes it without a drop on ACTION_CANCEL.
 */
package com.bravavik.netkey.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.List;

@SuppressLint("NewApi")
public class DragGridView extends GridView {

	private static final int SCROLL_STEP = 80;

	private List<?> items;

	/**
	 * Receives the starting adapter position, the copy's on-screen rectangle at release, and the
	 * list given to setItems; dropItem calls it only when that list is non-null.
	 */
	public interface DropListener {
		/**
		 * 
		 * @param fromPosition
		 *            由该位置
		 * @param rect
		 *            拖动到该区域
		 * @param items
		 *            数据来源
		 */
		void onDrop(int fromPosition, Rect rect, List<?> items);
	}

	int moveY;
	/**
	 * Finger position inside the touched cell at ACTION_DOWN, so the floating copy keeps the same
	 * grip point under the finger.
	 */
	private int pointOffsetX;
	private int pointOffsetY;
	private int moveX;
	/**
	 * Difference between screen (raw) and grid-local coordinates at ACTION_DOWN; adding it turns
	 * grid coordinates into screen coordinates for the floating window.
	 */
	private int rawOffsetX;
	private int rawOffsetY;

	private int downX;
	private int downY;
	/**
	 * Adapter position under the finger at the last ACTION_DOWN, or INVALID_POSITION when the
	 * touch missed every cell; it is passed to the listener as fromPosition.
	 */
	int downPosition;

	private View downView = null;

	public List<?> getItems() {
		return items;
	}

	public void setItems(List<?> items) {
		this.items = items;
	}

	/*
	 * 拖动的实现类，（通过setDrawingCacheEnabled）
	 */
	private ImageView dragImage;
	private DropListener dropListener;
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragParams;
	private int statusBarHeight;
	/**
	 * Set by beginDrag and cleared on release or cancel; onTouchEvent handles drag moves only
	 * while this is true and a floating copy exists.
	 */
	public boolean dragging = false;
	private Bitmap dragBitmap;

	private Vibrator vibrator;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight = getStatusBarHeight(context);
	}

	/**
	 * Relies on an earlier ACTION_DOWN on a cell, because it shows the snapshot and uses the
	 * offsets that dispatchTouchEvent captured; without a snapshot no copy is added and
	 * onTouchEvent keeps deferring to GridView.
	 */
	public void beginDrag(View view) {
		dragging = true;
		vibrator.vibrate(50);

		if (dragBitmap != null) {
			showDragImage(dragBitmap, downX, downY);
		}

		/*
		 * 设置是否允许上层父容器拦截事件。 当有滚动控件的时候需要这么做
		 */
		ViewParent parent = getParent();
		// Without this, a scrolling parent could intercept the following moves and end the drag.
		parent.requestDisallowInterceptTouchEvent(true);
	}

	/*
	 * 重写父类方法，主要是为了获取 down时的motionEvent中rawX和Y，为拖动图標的绝对位置摆放做个补偿值
	 * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is inspected; every event still goes on to GridView's own dispatch, so
		// clicks and scrolling work as usual.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			downPosition = pointToPosition(downX, downY);
			if (downPosition == INVALID_POSITION) {
				return super.dispatchTouchEvent(ev);
			}

			// getChildAt takes an index among the visible children, not an adapter position: for
			// position 7 with first visible 4, the child index is 3.
			downView = getChildAt(downPosition - getFirstVisiblePosition());

			if (null != downView) {
				// Example: a touch at x=100 in a cell whose left edge is 80 gives pointOffsetX=20;
				// with rawX 130, rawOffsetX is 30, so a later move to x=150 places the window at
				// 150-20+30=160.
				pointOffsetY = downY - downView.getTop();
				pointOffsetX = downX - downView.getLeft();

				// 补偿值
				rawOffsetY = (int) (ev.getRawY() - downY);
				rawOffsetX = (int) (ev.getRawX() - downX);

				// For an 800px tall grid these are 200 and 600, the quarter and three-quarter
				// lines.
				topEdge = this.getHeight() / 4;
				bottomEdge = this.getHeight() * 3 / 4;

				downView.setDrawingCacheEnabled(true);
				Bitmap source = downView.getDrawingCache();
				// The copy is taken before destroyDrawingCache runs, so dragBitmap stays usable
				// after the cache is dropped.
				dragBitmap = Bitmap.createBitmap(source);
				downView.destroyDrawingCache();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Uses the child's bounds in this grid's coordinates, inclusive on every side: a child at left
	 * 10 with width 50 counts x=60 as inside.
	 */
	public boolean isPointInView(View v, int x, int y) {
		int left = v.getLeft();
		int top = v.getTop();
		int right = left + v.getWidth();
		int bottom = top + v.getHeight();
		if (x >= left && x <= right && y >= top && y <= bottom) {
			return true;
		} else {
			return false;
		}
	}

	int topEdge, bottomEdge;

	Handler handler = new Handler();
	Runnable longPressTask = new LongPressRunnable(this);

	/*
	 * 捕获Touch事件：拖动时移动拖动图像，松开手指时放下该项
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Until a drag is active with a visible copy, the grid behaves as a plain GridView.
		if (!dragging || dragImage == null) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			ViewParent parent = getParent();
			parent.requestDisallowInterceptTouchEvent(true);
			moveX = (int) ev.getX();
			moveY = (int) ev.getY();
			moveDragImage(moveX, moveY);
			break;
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			// dropItem reads the copy's on-screen location, so it has to run while the copy is
			// still attached; it removes the copy itself afterwards.
			dropItem();
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// The system took the gesture away: the copy goes without a drop.
			hideDragImage();
			dragging = false;
			break;
		}

		// Consumes every event of an active drag, so GridView neither scrolls nor clicks while the
		// copy moves.
		return true;
	}

	private void showDragImage(Bitmap downBitmap, int x, int y) {

		dragParams = new WindowManager.LayoutParams();

		dragParams.format = PixelFormat.TRANSLUCENT;

		// With top-left gravity, x and y are offsets from the top-left corner of the screen.
		dragParams.gravity = Gravity.TOP | Gravity.LEFT;

		dragParams.x = x - pointOffsetX + rawOffsetX;
		dragParams.y = y - pointOffsetY + rawOffsetY - statusBarHeight;

		dragParams.alpha = 0.55f;
		dragParams.width = LayoutParams.WRAP_CONTENT;
		dragParams.height = LayoutParams.WRAP_CONTENT;
		// The floating window takes neither focus nor touches, so the finger's events keep
		// reaching this grid.
		dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

		dragImage = new ImageView(getContext());
		dragImage.setImageBitmap(downBitmap);
		// The copy is drawn above the activity's content until hideDragImage removes it from the
		// WindowManager.
		windowManager.addView(dragImage, dragParams);
	}

	private void hideDragImage() {
		if (dragImage != null) {
			// The null check makes repeated calls do nothing after the first.
			windowManager.removeView(dragImage);
			dragImage = null;
		}
	}

	private void moveDragImage(int x, int y) {
		dragParams.x = x - pointOffsetX + rawOffsetX;
		dragParams.y = y - pointOffsetY + rawOffsetY - statusBarHeight;
		// Uses the same formula as showDragImage, so the copy keeps the finger's offset inside the
		// cell.
		windowManager.updateViewLayout(dragImage, dragParams);
	}

	/**
	 * 通过相同的position的view的可见性，模拟出直接改变顺序，找替补和拖动的效果
	 * 
	 * @param x
	 * @param y
	 */
	private void updateHoverItem(int x, int y) {
		// 获取当前位置和blank位置

		int hoverPosition = pointToPosition(x, y);

		if (hoverPosition != downPosition && hoverPosition != INVALID_POSITION) {
			// 设置不可见，交换
			View target = getChildAt(hoverPosition - getFirstVisiblePosition());
			target.setVisibility(View.INVISIBLE);
			View blankView = getChildAt(downPosition
					- getFirstVisiblePosition());
			blankView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 该方法对外提供了下落点和来源数据项，条件合理就可以进行数据的交换
	 * 一般来说，都会有一个替代策略，当下落项形成逼近，则进行交换（setVisibility(int)） 当手指松开的时候，就可以交换数据项了 或者是一经出发就来一个数据的原地交换
	 */
	private void dropItem() {
		if (dropListener != null) {
			int[] location = new int[2];
			// getLocationOnScreen fills in the copy's left and top; adding its width and height
			// gives the rectangle's right and bottom.
			dragImage.getLocationOnScreen(location);
			Rect rect = new Rect(location[0], location[1], location[0]
					+ dragImage.getWidth(),
					location[1] + dragImage.getHeight());
			if (items != null) {
				dropListener.onDrop(downPosition, rect, items);
			}
		}
		// The copy is removed whether or not a listener or list was set.
		hideDragImage();
	}

	/**
	 * 獲取狀態欄高度以便正常顯示拖動View時, 爲了拖動view時避免被狀態條遮擋, 根據拖動狀態重新設置Y坐標
	 */
	private static int getStatusBarHeight(Context context) {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int statusBarHeightId = 0;
		int statusBarHeight = 0;
		Rect localRect = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(localRect);
		statusBarHeight = localRect.top;
		// When the frame top is 0, the platform's internal status_bar_height dimension is read by
		// reflection instead; any failure there is printed and leaves 0.
		if (0 == statusBarHeight) {
			try {
				c = Class.forName("com.android.internal.R$dimen");
				obj = c.newInstance();
				field = c.getField("status_bar_height");
				statusBarHeightId = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = context.getResources()
						.getDimensionPixelSize(statusBarHeightId);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return statusBarHeight;
	}
}
