/*
 * Pages scroll through the view's own scroll offset: child i sits at i times the width, and the
 * scroll x decides which page shows. onInterceptTouchEvent decides when a gesture becomes a swipe.
 * onTouchEvent moves the offset with the finger and, on release, picks a page through snapToPage,
 * which starts the Scroller and reports a change. computeScroll then steps that animation frame by
 * frame. currentPage is the state that the touch, layout and snap code share.
 */
package com.bravavik.netkey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: every child is one page, as wide and high as this view, laid side by side in
 * the order added. A horizontal swipe drags the pages and, on release, snaps to the nearest page
 * (or to the next one in the direction of a fling). A new page is reported to the
 * OnPageSelectListener; the tag given with it picks the call: "phoneApp" → updatePhoneDots,
 * "fastApp" → updateGridDots.
 */
public class PagedView extends ViewGroup {

	/**
	 * Told which page is shown after a page change, so the page dots can follow.
	 */
	public interface OnPageSelectListener {
		void updatePhoneDots(int position);

		void updateGridDots(int position);
	}

	/** A release faster than this (px/s) goes on to the next page in its direction. */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	/**
	 * Distance in pixels a finger must move before a move can count as a swipe, scaled for screen
	 * density.
	 */
	private final int touchSlop;
	/**
	 * Obtained on the first event onTouchEvent sees and recycled in endDrag.
	 */
	private VelocityTracker velocityTracker;
	/**
	 * downX and downY hold the gesture's start, for the slop and direction tests. lastX holds the
	 * previous x, so each move scrolls only by the step since the last event.
	 */
	private float downX;
	private float downY;
	private float lastX;
	private boolean beingDragged;
	/**
	 * Page last snapped to; it starts at 0 and only snapToPage changes it.
	 */
	private int currentPage;
	private OnPageSelectListener pageSelectListener;
	/**
	 * Any tag other than "phoneApp" or "fastApp", including null, means snapToPage calls nothing.
	 */
	private String listenerTag;

	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPageSelectListener(OnPageSelectListener listener, String tag) {
		this.pageSelectListener = listener;
		this.listenerTag = tag;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			// Without a fixed height the tallest page decides.
			height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(childWidthSpec, heightMeasureSpec);
				height = Math.max(height, child.getMeasuredHeight());
			}
			// resolveSize keeps the tallest page within an AT_MOST limit; for example, a tallest
			// page of 500 under AT_MOST 400 gives 400.
			height = resolveSize(height, heightMeasureSpec);
		}
		// Second pass: every page is measured to the same exact height, so shorter pages fill the
		// view.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			// Example: with width 720, page 2 lies at 1440 to 2160. Pages are placed in scroll
			// coordinates, not offset by l.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
		// A new width (e.g. after rotation) keeps the current page in view.
		if (scroller.isFinished()) {
			// Skipped while an animation runs, so a layout pass does not cut a snap short.
			scrollTo(currentPage * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			// A finger on pages still settling takes them over at once.
			beingDragged = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// A mostly horizontal move past the slop is a page swipe; anything else stays with the
			// page (clicks, long presses, drags that asked not to be intercepted).
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				beingDragged = true;
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		// Returning true takes the rest of the gesture from the child: the child gets
		// ACTION_CANCEL, and later events go to onTouchEvent.
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				// Aborting leaves the offset where the animation was, so the finger grabs the
				// pages mid-way.
				scroller.abortAnimation();
			}
			downX = lastX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			// Needed when events reach this view directly, with no child to intercept from; then
			// only the horizontal slop is tested.
			if (!beingDragged && Math.abs(x - downX) > touchSlop) {
				beingDragged = true;
			}
			if (beingDragged) {
				// The clamp keeps the offset between 0 and (count-1)*width. For example, 3 pages
				// of 720 px allow 0 to 1440, and no pages allow only 0.
				int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
				// A finger moving left (x decreasing) raises the offset and brings in the page to
				// the right.
				int target = getScrollX() + (int) (lastX - x);
				scrollTo(Math.max(0, Math.min(target, maxScroll)), 0);
				lastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (beingDragged) {
				// Units of 1000 give pixels per second, to match SNAP_VELOCITY.
				velocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) velocityTracker.getXVelocity();
				// A positive velocity is a fling to the right and shows the previous page. For
				// example, 900 px/s on page 2 goes to page 1, judged from currentPage and not from
				// how far the drag went.
				if (velocityX > SNAP_VELOCITY && currentPage > 0) {
					snapToPage(currentPage - 1);
				} else if (velocityX < -SNAP_VELOCITY && currentPage < getChildCount() - 1) {
					snapToPage(currentPage + 1);
				} else {
					snapToNearestPage();
				}
			}
			// A tap that never became a drag only frees the tracker; the pages stay as they are.
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				snapToNearestPage();
			}
			endDrag();
			break;
		}
		return true;
	}

	private void endDrag() {
		beingDragged = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void snapToNearestPage() {
		int width = getWidth();
		// Before layout the width is 0, and the division below would fail, so nothing happens
		// then.
		if (width > 0) {
			// Adding half a width rounds to the closest page. With width 720, offset 1000 gives
			// (1000+360)/720 = 1, and offset 1100 gives 1460/720 = 2.
			snapToPage((getScrollX() + width / 2) / width);
		}
	}

	/**
	 * Scrolls to the page (clamped to the pages there are) and reports it when it changed.
	 */
	private void snapToPage(int page) {
		// With no children, the clamp gives max(0, -1) = 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		// dx is the distance still to go and is negative when moving back; the Scroller uses its
		// default duration.
		int dx = page * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0);
		// The redraw calls computeScroll, which applies the first step of the animation.
		invalidate();
		// Only changes reach the listener; snapping back to the same page reports nothing.
		if (page != currentPage) {
			currentPage = page;
			if (pageSelectListener != null) {
				if ("phoneApp".equals(listenerTag)) {
					pageSelectListener.updatePhoneDots(page);
				} else if ("fastApp".equals(listenerTag)) {
					pageSelectListener.updateGridDots(page);
				}
			}
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation has ended, which stops the
		// postInvalidate loop.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
