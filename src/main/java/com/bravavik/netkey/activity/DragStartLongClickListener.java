/*
 * Expects parent to be a DragGridView; on any other AdapterView the cast throws ClassCastException
 * at the first long press. The pressed cell's view is handed to beginDrag; position and id are not
 * used.
 */
package com.bravavik.netkey.activity;

import android.view.View;
import android.widget.AdapterView;

import com.bravavik.netkey.view.DragGridView;

/**
 * Shared long-press handler of the manager grids: the pressed item starts a drag, which
 * DragDropListener receives when it is dropped. The press is reported as handled, so no click
 * follows.
 */
class DragStartLongClickListener implements AdapterView.OnItemLongClickListener {

	final AppManagerActivity activity;

	DragStartLongClickListener(AppManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		((DragGridView) parent).beginDrag(view);
		return true;
	}
}
