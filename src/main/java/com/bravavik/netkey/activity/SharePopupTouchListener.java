/*
 * Dismisses the share popup when a touch lifts above the top of its pop_layout panel, and consumes
 * every touch by returning true. For example, with a top of 600, a release at y 450 dismisses the
 * popup and one at y 700 does not.
 */
package com.bravavik.netkey.activity;

import android.view.MotionEvent;
import android.view.View;

import com.bravavik.netkey.R;

class SharePopupTouchListener implements View.OnTouchListener {

	final SharePopupWindow popup;

	SharePopupTouchListener(SharePopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int top = popup.contentView.findViewById(R.id.pop_layout).getTop();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y < top) {
				popup.dismiss();
			}
		}
		return true;
	}
}
