/*
 * When run, maps the grid's recorded down position to a visible child and asks the grid to start
 * dragging it. Subtracting the first visible position turns the adapter position into a child
 * index; getChildAt gives null when that index is out of range.
 */
package com.bravavik.netkey.view;

import android.view.View;

/**
 * The grid's long press: starts dragging the item that the finger went down on (downPosition,
 * recorded in dispatchTouchEvent). A press that began between items starts nothing.
 */
class LongPressRunnable implements Runnable {

	final DragGridView grid;

	LongPressRunnable(DragGridView grid) {
		this.grid = grid;
	}

	@Override
	public void run() {
		View pressed = grid.getChildAt(grid.downPosition - grid.getFirstVisiblePosition());
		if (pressed != null) {
			grid.beginDrag(pressed);
		}
	}
}
